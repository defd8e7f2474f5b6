// Stand-in for the column collection of Aspose.Cells (Cells.getColumns()).
package com.aspose.cells;

public class ColumnCollection {
	private final Cells cells;

	ColumnCollection(Cells cells) {
		this.cells = cells;
	}

	public Column get(int index) {
		return new Column(cells, index);
	}
}
