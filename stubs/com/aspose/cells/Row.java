// Stand-in for Aspose.Cells' Row, over an Apache POI row.
package com.aspose.cells;

import org.apache.poi.ss.usermodel.CellType;

public class Row {
	private final Cells cells;
	private final int index;

	Row(Cells cells, int index) {
		this.cells = cells;
		this.index = index;
	}

	public Cell get(int column) {
		return cells.get(index, column);
	}

	public Cell getLastDataCell() {
		org.apache.poi.ss.usermodel.Row r = cells.sheet.getRow(index);
		for (int c = r == null ? -1 : r.getLastCellNum() - 1; c >= 0; c--) {
			org.apache.poi.ss.usermodel.Cell pc = r.getCell(c);
			if (pc != null && pc.getCellType() != CellType.BLANK)
				return cells.get(index, c);
		}
		return null;
	}

	public boolean isHidden() {
		org.apache.poi.ss.usermodel.Row r = cells.sheet.getRow(index);
		return r != null && r.getZeroHeight();
	}
}
