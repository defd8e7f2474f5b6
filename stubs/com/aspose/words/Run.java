// Stand-in for Aspose.Words' Run: a w:r element of word/document.xml holding text.
package com.aspose.words;

import javax.xml.XMLConstants;

import org.w3c.dom.Element;

public class Run extends Node {
	public Run(Document doc) {
		this(doc, doc.make("r"));
	}

	Run(Document doc, Element el) {
		super(doc, el);
	}

	// 保留 w:rPr，\t 写作 w:tab，换行写作 w:br
	public void setText(String text) {
		for (org.w3c.dom.Node n = el.getFirstChild(); n != null;) {
			org.w3c.dom.Node next = n.getNextSibling();
			if (!(n instanceof Element && is((Element) n, "rPr")))
				el.removeChild(n);
			n = next;
		}
		String s = text == null ? "" : text;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i <= s.length(); i++) {
			char c = i < s.length() ? s.charAt(i) : '\n';
			if (c == '\t' || c == '\u000b' || c == '\n' || c == '\r') {
				if (sb.length() > 0) {
					Element t = doc.make("t");
					t.setAttributeNS(XMLConstants.XML_NS_URI, "xml:space", "preserve");
					t.setTextContent(sb.toString());
					el.appendChild(t);
					sb.setLength(0);
				}
				if (i < s.length())
					el.appendChild(doc.make(c == '\t' ? "tab" : "br"));
			} else if (c >= 0x20 && c != 0xFFFE && c != 0xFFFF)
				sb.append(c);
		}
	}
}
