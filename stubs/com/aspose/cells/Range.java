// Stand-in for Aspose.Cells' Range, a block of cells.
package com.aspose.cells;

public class Range {
	private final int rowCount, columnCount;

	Range(int rowCount, int columnCount) {
		this.rowCount = rowCount;
		this.columnCount = columnCount;
	}

	public int getRowCount() {
		return rowCount;
	}

	public int getColumnCount() {
		return columnCount;
	}
}
