// Stand-in for Aspose.Words' CompositeNode: an element of word/document.xml that holds child nodes.
package com.aspose.words;

import org.w3c.dom.Element;

public class CompositeNode<T extends Node> extends Node {
	CompositeNode(Document doc, Element el) {
		super(doc, el);
	}

	Element box() {
		return el;
	}

	public Node getFirstChild() {
		return wrap(doc, step(box().getFirstChild(), true));
	}

	public Node getLastChild() {
		return wrap(doc, step(box().getLastChild(), false));
	}

	public Node appendChild(Node newChild) {
		org.w3c.dom.Node ref = box().getLastChild();
		while (ref != null && !(ref instanceof Element))
			ref = ref.getPreviousSibling();
		return insert(newChild, ref instanceof Element && is((Element) ref, "sectPr") ? ref : null);
	}

	public Node insertBefore(Node newChild, Node refChild) {
		return refChild == null ? appendChild(newChild) : insert(newChild, refChild.el);
	}

	public Node removeChild(Node oldChild) {
		box().removeChild(oldChild.el);
		return oldChild;
	}

	public void removeAllChildren() {
		for (Element e = step(box().getFirstChild(), true); e != null;) {
			Element next = step(e.getNextSibling(), true);
			box().removeChild(e);
			e = next;
		}
	}

	int count() {
		int n = 0;
		for (Element e = step(box().getFirstChild(), true); e != null; e = step(e.getNextSibling(), true))
			n++;
		return n;
	}

	private Node insert(Node c, org.w3c.dom.Node ref) {
		// A node from another document is imported here and then inserted, unlike Aspose.Words,
		// which throws for such a node until Document.importNode is called first.
		if (c.el.getOwnerDocument() != doc.dom) {
			c.el.setUserData(KEY, null, null);
			c.el = (Element) doc.dom.importNode(c.el, true);
			c.doc = doc;
			c.bind();
		}
		box().insertBefore(c.el, ref);
		return c;
	}
}
