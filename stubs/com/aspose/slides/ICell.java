// Stand-in for Aspose.Slides' ICell (a table cell), over Apache POI XSLF.
package com.aspose.slides;

import org.openxmlformats.schemas.drawingml.x2006.main.CTTableCell;

public class ICell {
	private final Table table;
	final CTTableCell tc;

	ICell(Table table, CTTableCell tc) {
		this.table = table;
		this.tc = tc;
	}

	public int getRowSpan() {
		return tc.getRowSpan();
	}

	public int getColSpan() {
		return tc.getGridSpan();
	}

	public void splitByRowSpan(int rowSpan) {
		table.split(tc, rowSpan, true);
	}

	public void splitByColSpan(int colSpan) {
		table.split(tc, colSpan, false);
	}

	public ITextFrame getTextFrame() {
		return new ITextFrame(tc.isSetTxBody() ? tc.getTxBody() : ITextFrame.init(tc.addNewTxBody()));
	}
}
