// Stand-in for Aspose.Words' Cell: a w:tc element of word/document.xml.
package com.aspose.words;

import org.w3c.dom.Element;

public class Cell extends CompositeNode<Node> {
	public Cell(Document doc) {
		this(doc, doc.make("tc"));
		pr(el, "tcPr");
	}

	Cell(Document doc, Element el) {
		super(doc, el);
	}

	public ParagraphCollection getParagraphs() {
		return new ParagraphCollection(this);
	}

	public CellFormat getCellFormat() {
		return new CellFormat(this);
	}

	// 各段落文本以 \r 分隔，单元格以 \u0007 结尾
	public String getText() {
		StringBuilder sb = new StringBuilder();
		for (Element p : kids(el, "p"))
			sb.append(text(p)).append('\r');
		if (sb.length() > 0)
			sb.setLength(sb.length() - 1);
		return sb.append('\u0007').toString();
	}
}
