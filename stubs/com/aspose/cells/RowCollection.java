// Stand-in for Aspose.Cells' RowCollection, the rows of a sheet.
package com.aspose.cells;

public class RowCollection {
	private final Cells cells;

	RowCollection(Cells cells) {
		this.cells = cells;
	}

	public Row get(int index) {
		return new Row(cells, index);
	}
}
