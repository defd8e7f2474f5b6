// Stand-in for Aspose.Words' Paragraph: a w:p element of word/document.xml.
package com.aspose.words;

import org.w3c.dom.Element;

public class Paragraph extends CompositeNode<Node> {
	public Paragraph(Document doc) {
		this(doc, doc.make("p"));
	}

	Paragraph(Document doc, Element el) {
		super(doc, el);
	}

	public RunCollection getRuns() {
		return new RunCollection(this);
	}
}
