// Stand-in for Aspose.Cells' CellArea, a rectangle of cells (0-based, inclusive).
package com.aspose.cells;

public class CellArea {
	public int StartRow;
	public int StartColumn;
	public int EndRow;
	public int EndColumn;

	CellArea(int startRow, int startColumn, int endRow, int endColumn) {
		StartRow = startRow;
		StartColumn = startColumn;
		EndRow = endRow;
		EndColumn = endColumn;
	}
}
