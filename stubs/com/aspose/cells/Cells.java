// Stand-in for Aspose.Cells' Cells, the cells of a sheet, over Apache POI.
package com.aspose.cells;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;

public class Cells {
	final Workbook book;
	final Sheet sheet;

	Cells(Workbook book, Sheet sheet) {
		this.book = book;
		this.sheet = sheet;
	}

	org.apache.poi.ss.usermodel.Cell poi(int row, int column, boolean create) {
		org.apache.poi.ss.usermodel.Row r = sheet.getRow(row);
		if (r == null && create)
			r = sheet.createRow(row);
		org.apache.poi.ss.usermodel.Cell c = r == null ? null : r.getCell(column);
		return c == null && create ? r.createCell(column) : c;
	}

	public Cell get(int row, int column) {
		return new Cell(this, row, column);
	}

	public RowCollection getRows() {
		return new RowCollection(this);
	}

	public ColumnCollection getColumns() {
		return new ColumnCollection(this);
	}

	public int getMinRow() {
		return bounds(false, true)[0];
	}

	public int getMinColumn() {
		return bounds(false, true)[1];
	}

	public int getMaxRow() {
		return bounds(false, true)[2];
	}

	public int getMaxColumn() {
		return bounds(false, true)[3];
	}

	public int getMaxDataRow() {
		return bounds(true, false)[2];
	}

	public int getMaxDataColumn() {
		return bounds(true, false)[3];
	}

	public Range getMaxDisplayRange() {
		int[] b = bounds(true, true);
		return new Range(b[2] + 1, b[3] + 1);
	}

	// {最小行, 最小列, 最大行, 最大列}，空表为 -1
	private int[] bounds(boolean dataOnly, boolean merged) {
		int[] b = { -1, -1, -1, -1 };
		for (org.apache.poi.ss.usermodel.Row r : sheet)
			for (org.apache.poi.ss.usermodel.Cell c : r)
				if (c.getCellType() != CellType.BLANK || !dataOnly && c.getCellStyle().getIndex() != 0)
					extend(b, c.getRowIndex(), c.getColumnIndex());
		if (merged)
			for (CellRangeAddress m : sheet.getMergedRegions()) {
				extend(b, m.getFirstRow(), m.getFirstColumn());
				extend(b, m.getLastRow(), m.getLastColumn());
			}
		return b;
	}

	private static void extend(int[] b, int row, int column) {
		b[0] = b[0] < 0 ? row : Math.min(b[0], row);
		b[1] = b[1] < 0 ? column : Math.min(b[1], column);
		b[2] = Math.max(b[2], row);
		b[3] = Math.max(b[3], column);
	}

	public void deleteRow(int row) {
		deleteRows(row, 1);
	}

	public void deleteRows(int row, int count) {
		if (count <= 0)
			return;
		List<CellRangeAddress> merged = takeMerged();
		for (int i = row; i < row + count; i++)
			if (sheet.getRow(i) != null)
				sheet.removeRow(sheet.getRow(i));
		if (sheet.getLastRowNum() >= row + count)
			sheet.shiftRows(row + count, sheet.getLastRowNum(), -count);
		putMerged(merged, true, row, count);
	}

	public void deleteColumn(int column) {
		List<CellRangeAddress> merged = takeMerged();
		int last = -1;
		for (org.apache.poi.ss.usermodel.Row r : sheet) {
			last = Math.max(last, r.getLastCellNum() - 1);
			if (r.getCell(column) != null)
				r.removeCell(r.getCell(column));
		}
		if (last > column)
			sheet.shiftColumns(column + 1, last, -1);
		for (int c = column; c <= Math.max(last, column); c++) {
			sheet.setColumnWidth(c, sheet.getColumnWidth(c + 1));
			sheet.setColumnHidden(c, sheet.isColumnHidden(c + 1));
		}
		putMerged(merged, false, column, 1);
	}

	private List<CellRangeAddress> takeMerged() {
		List<CellRangeAddress> merged = sheet.getMergedRegions();
		for (int i = merged.size() - 1; i >= 0; i--)
			sheet.removeMergedRegion(i);
		return merged;
	}

	// 删除 [at, at+count) 之后把合并区域移回原处
	private void putMerged(List<CellRangeAddress> merged, boolean rows, int at, int count) {
		for (CellRangeAddress m : merged) {
			int first = rows ? m.getFirstRow() : m.getFirstColumn(), last = rows ? m.getLastRow() : m.getLastColumn();
			first = first < at ? first : first >= at + count ? first - count : at;
			last = last < at ? last : last >= at + count ? last - count : at - 1;
			if (last < first)
				continue;
			CellRangeAddress n = rows ? new CellRangeAddress(first, last, m.getFirstColumn(), m.getLastColumn())
					: new CellRangeAddress(m.getFirstRow(), m.getLastRow(), first, last);
			if (n.getNumberOfCells() > 1)
				sheet.addMergedRegionUnsafe(n);
		}
	}

	public int getRowHeightPixel(int row) {
		org.apache.poi.ss.usermodel.Row r = sheet.getRow(row);
		if (r != null && r.getZeroHeight())
			return 0;
		return Math.round((r == null ? sheet.getDefaultRowHeightInPoints() : r.getHeightInPoints()) * 96 / 72);
	}

	public int getColumnWidthPixel(int column) {
		return sheet.isColumnHidden(column) ? 0 : Math.round(sheet.getColumnWidthInPixels(column));
	}

	public ArrayList getMergedCells() {
		ArrayList<CellArea> areas = new ArrayList<CellArea>();
		for (CellRangeAddress m : sheet.getMergedRegions())
			areas.add(new CellArea(m.getFirstRow(), m.getFirstColumn(), m.getLastRow(), m.getLastColumn()));
		return areas;
	}
}
