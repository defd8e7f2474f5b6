// Stand-in for Aspose.Words' Row: a w:tr element of word/document.xml.
package com.aspose.words;

import org.w3c.dom.Element;

public class Row extends CompositeNode<Cell> {
	public Row(Document doc) {
		this(doc, doc.make("tr"));
	}

	Row(Document doc, Element el) {
		super(doc, el);
	}

	public RowFormat getRowFormat() {
		return new RowFormat(this);
	}

	public Cell getFirstCell() {
		return (Cell) wrap(doc, kid(el, "tc"));
	}

	public CellCollection getCells() {
		return new CellCollection(this);
	}

	public int getCount() {
		return count();
	}
}
