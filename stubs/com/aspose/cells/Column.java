// Stand-in for a column of Aspose.Cells, over an Apache POI sheet.
package com.aspose.cells;

public class Column {
	private final Cells cells;
	private final int index;

	Column(Cells cells, int index) {
		this.cells = cells;
		this.index = index;
	}

	public boolean isHidden() {
		return cells.sheet.isColumnHidden(index);
	}
}
