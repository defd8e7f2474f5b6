// Stand-in for Aspose.Slides' IColumnCollection (a table's grid columns), over Apache POI XSLF.
package com.aspose.slides;

public class IColumnCollection {
	private final Table table;

	IColumnCollection(Table table) {
		this.table = table;
	}

	public int size() {
		return table.tbl.getTblGrid().sizeOfGridColArray();
	}

	public void removeAt(int index, boolean withAttachedColumns) {
		table.remove(index, false);
	}
}
