// Stand-in for Aspose.Slides' IRow (a table row's cells), over Apache POI XSLF.
package com.aspose.slides;

import org.openxmlformats.schemas.drawingml.x2006.main.CTTableRow;

public class IRow {
	private final Table table;
	final CTTableRow tr;

	IRow(Table table, CTTableRow tr) {
		this.table = table;
		this.tr = tr;
	}

	public int size() {
		return tr.sizeOfTcArray();
	}

	public ICell get_Item(int index) {
		return new ICell(table, tr.getTcArray(index));
	}
}
