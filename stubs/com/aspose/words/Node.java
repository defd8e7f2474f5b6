// Stand-in for Aspose.Words' Node: one element of word/document.xml, wrapped on demand.
package com.aspose.words;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Element;

public class Node {
	static final String W = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
	static final String KEY = "com.aspose.words.Node";

	Document doc;
	Element el;

	Node(Document doc, Element el) {
		this.doc = doc;
		this.el = el;
		if (el != null)
			bind();
	}

	void bind() {
		el.setUserData(KEY, this, null);
	}

	public Document getDocument() {
		return doc;
	}

	public CompositeNode<?> getParentNode() {
		org.w3c.dom.Node p = el.getParentNode();
		if (p instanceof Element && is((Element) p, "sdtContent"))
			p = p.getParentNode();
		Node n = p instanceof Element ? wrap(doc, (Element) p) : null;
		return n instanceof CompositeNode ? (CompositeNode<?>) n : null;
	}

	public Node getNextSibling() {
		return wrap(doc, step(el.getNextSibling(), true));
	}

	public void remove() {
		if (el.getParentNode() != null)
			el.getParentNode().removeChild(el);
	}

	// 不带子节点时仍复制属性元素（w:tcPr 等）
	public Node deepClone(boolean isCloneChildren) {
		boolean deep = isCloneChildren || !(this instanceof CompositeNode);
		Element copy = (Element) el.cloneNode(deep);
		for (org.w3c.dom.Node n = deep ? null : el.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && isProp((Element) n))
				copy.appendChild(n.cloneNode(true));
		return wrap(doc, copy);
	}

	// 按元素名包装，每个元素只有一个包装对象（保存在元素的 user data 中）
	static Node wrap(Document d, Element e) {
		if (e == null)
			return null;
		synchronized (e.getOwnerDocument()) {
			Object o = e.getUserData(KEY);
			return o instanceof Node ? (Node) o : create(d, e);
		}
	}

	private static Node create(Document d, Element e) {
		switch (local(e)) {
		case "sdt":
			return new StructuredDocumentTag(d, e);
		case "tbl":
			return new Table(d, e);
		case "tr":
			return new Row(d, e);
		case "tc":
			return new Cell(d, e);
		case "p":
			return new Paragraph(d, e);
		case "bookmarkStart":
			return new BookmarkStart(d, e);
		case "bookmarkEnd":
			return new BookmarkEnd(d, e);
		case "drawing":
			return new DrawingML(d, e);
		case "object":
		case "pict":
			return new Shape(d, e);
		case "r":
			if (e.getElementsByTagNameNS(W, "drawing").getLength() > 0)
				return new DrawingML(d, e);
			if (e.getElementsByTagNameNS(W, "object").getLength() + e.getElementsByTagNameNS(W, "pict").getLength() > 0)
				return new Shape(d, e);
			return new Run(d, e);
		default:
			return new CompositeNode<Node>(d, e);
		}
	}

	static String local(Element e) {
		return W.equals(e.getNamespaceURI()) ? e.getLocalName() : "";
	}

	static boolean is(Element e, String name) {
		return e != null && name.equals(local(e));
	}

	// 属性元素（w:pPr、w:tblGrid 等）不算子节点
	static boolean isProp(Element e) {
		String n = local(e);
		return n.endsWith("Pr") || n.equals("tblPrEx") || n.equals("tblGrid");
	}

	static Element step(org.w3c.dom.Node n, boolean forward) {
		for (; n != null; n = forward ? n.getNextSibling() : n.getPreviousSibling())
			if (n instanceof Element && !isProp((Element) n))
				return (Element) n;
		return null;
	}

	static Element kid(Element e, String name) {
		return at(direct(e, name), 0);
	}

	// 直接子元素，穿过内容控件与 customXml 包装
	static List<Element> kids(Element e, String name) {
		List<Element> list = new ArrayList<Element>();
		for (org.w3c.dom.Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element))
				continue;
			Element c = (Element) n;
			if (is(c, name))
				list.add(c);
			else if (is(c, "sdt") && kid(c, "sdtContent") != null)
				list.addAll(kids(kid(c, "sdtContent"), name));
			else if (is(c, "customXml"))
				list.addAll(kids(c, name));
		}
		return list;
	}

	static List<Element> direct(Element e, String name) {
		List<Element> list = new ArrayList<Element>();
		for (org.w3c.dom.Node n = e == null ? null : e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && is((Element) n, name))
				list.add((Element) n);
		return list;
	}

	static <T> T at(List<T> list, int index) {
		int i = index < 0 ? index + list.size() : index;
		return i >= 0 && i < list.size() ? list.get(i) : null;
	}

	static double num(String s) {
		try {
			return Double.parseDouble(s);
		} catch (Exception e) {
			return 0;
		}
	}

	static String val(Element e) {
		return e == null ? null : e.getAttributeNS(W, "val");
	}

	static void setVal(Element e, String name, String v) {
		e.setAttributeNS(W, e.getPrefix() == null ? name : e.getPrefix() + ":" + name, v);
	}

	static String text(Element e) {
		StringBuilder sb = new StringBuilder();
		text(e, sb);
		return sb.toString();
	}

	private static void text(Element e, StringBuilder sb) {
		for (org.w3c.dom.Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element))
				continue;
			Element c = (Element) n;
			String name = local(c);
			if (name.equals("t"))
				sb.append(c.getTextContent());
			else if (name.equals("tab"))
				sb.append('\t');
			else if (name.equals("br") || name.equals("cr"))
				sb.append('\u000b');
			else if (!isProp(c) && !Arrays.asList("drawing", "pict", "object", "delText", "instrText").contains(name))
				text(c, sb);
		}
	}

	// 取得（或按需创建）属性元素：pr 为 w:tcPr 等，放在 parent 的开头（w:tblPrEx 之后）
	Element pr(Element parent, String name) {
		Element p = kid(parent, name);
		if (p == null) {
			p = doc.make(name);
			org.w3c.dom.Node ref = parent.getFirstChild();
			while (ref != null && (!(ref instanceof Element) || is((Element) ref, "tblPrEx")))
				ref = ref.getNextSibling();
			parent.insertBefore(p, ref);
		}
		return p;
	}

	// 属性元素中的一个子元素，按 order 的顺序插入
	Element prop(Element pr, String name, String order) {
		Element p = kid(pr, name);
		if (p == null) {
			p = doc.make(name);
			List<String> seq = Arrays.asList(order.split(","));
			int at = seq.indexOf(name);
			org.w3c.dom.Node ref = pr.getFirstChild();
			while (ref != null && (!(ref instanceof Element) || seq.indexOf(local((Element) ref)) < at
					|| at < 0))
				ref = ref.getNextSibling();
			pr.insertBefore(p, ref);
		}
		return p;
	}
}
