// Stand-in for Aspose.Words' Table: a w:tbl element of word/document.xml.
package com.aspose.words;

import org.w3c.dom.Element;

public class Table extends CompositeNode<Row> {
	static final String ORDER = "tblStyle,tblpPr,tblOverlap,bidiVisual,tblStyleRowBandSize,tblStyleColBandSize,tblW,jc,"
			+ "tblCellSpacing,tblInd,tblBorders,shd,tblLayout,tblCellMar,tblLook,tblCaption,tblDescription,tblPrChange";

	public Table(Document doc) {
		this(doc, doc.make("tbl"));
		Element width = prop(pr(el, "tblPr"), "tblW", ORDER);
		setVal(width, "w", "0");
		setVal(width, "type", "auto");
		el.appendChild(doc.make("tblGrid"));
	}

	Table(Document doc, Element el) {
		super(doc, el);
	}

	public RowCollection getRows() {
		return new RowCollection(this);
	}

	public Style getStyle() {
		String id = val(kid(kid(el, "tblPr"), "tblStyle"));
		return new Style(id, doc.styleName(id));
	}

	public void setStyle(Style style) {
		Element pr = pr(el, "tblPr");
		if (style == null || style.id == null || style.id.isEmpty()) {
			Element old = kid(pr, "tblStyle");
			if (old != null)
				pr.removeChild(old);
		} else
			setVal(prop(pr, "tblStyle", ORDER), "val", style.id);
	}

	public int getAlignment() {
		return RowFormat.align(kid(kid(el, "tblPr"), "jc"));
	}

	public void setAlignment(int value) {
		RowFormat.align(this, pr(el, "tblPr"), ORDER, value);
	}
}
