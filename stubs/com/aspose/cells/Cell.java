// Stand-in for Aspose.Cells' Cell, over an Apache POI cell (made when first written).
package com.aspose.cells;

import java.util.Date;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FormulaError;
import org.apache.poi.ss.util.CellRangeAddress;

public class Cell {
	private final Cells cells;
	private final int row, column;

	Cell(Cells cells, int row, int column) {
		this.cells = cells;
		this.row = row;
		this.column = column;
	}

	public int getColumn() {
		return column;
	}

	public Object getValue() {
		org.apache.poi.ss.usermodel.Cell c = cells.poi(row, column, false);
		if (c == null)
			return null;
		CellType t = c.getCellType() == CellType.FORMULA ? c.getCachedFormulaResultType() : c.getCellType();
		switch (t) {
		case STRING:
			return c.getStringCellValue();
		case NUMERIC:
			return DateUtil.isCellDateFormatted(c) ? (Object) c.getDateCellValue() : (Object) c.getNumericCellValue();
		case BOOLEAN:
			return c.getBooleanCellValue();
		case ERROR:
			return FormulaError.isValidCode(c.getErrorCellValue()) ? FormulaError.forInt(c.getErrorCellValue()).getString() : "#N/A";
		default:
			return null;
		}
	}

	public void setValue(Object value) {
		org.apache.poi.ss.usermodel.Cell c = cells.poi(row, column, value != null);
		if (c == null)
			return;
		if (c.getCellType() == CellType.FORMULA)
			c.removeFormula();
		// 先清空，旧值（如 t="inlineStr" 的 <is>）不留在新值旁边
		c.setBlank();
		if (value instanceof Number)
			c.setCellValue(((Number) value).doubleValue());
		else if (value instanceof Boolean)
			c.setCellValue((Boolean) value);
		else if (value instanceof Date) {
			c.setCellValue((Date) value);
			if (!DateUtil.isCellDateFormatted(c))
				c.setCellStyle(cells.book.dateStyle(c.getCellStyle()));
		} else if (value != null)
			c.setCellValue(value.toString());
		cells.book.evaluator.clearAllCachedResultValues();
	}

	public String getDisplayStringValue() {
		return cells.book.text(cells.poi(row, column, false));
	}

	public Style getStyle() {
		org.apache.poi.ss.usermodel.Cell c = cells.poi(row, column, false);
		org.apache.poi.ss.usermodel.Row r = cells.sheet.getRow(row);
		CellStyle s = c != null ? c.getCellStyle() : r != null && r.isFormatted() ? r.getRowStyle() : cells.sheet.getColumnStyle(column);
		return new Style(s != null ? s : cells.book.wb.getCellStyleAt(0));
	}

	public void setStyle(Style style) {
		org.apache.poi.ss.usermodel.Cell c = cells.poi(row, column, true);
		try {
			c.setCellStyle(style.style);
		} catch (IllegalArgumentException otherWorkbook) {
			CellStyle s = cells.book.wb.createCellStyle();
			s.cloneStyleFrom(style.style);
			c.setCellStyle(s);
		}
	}

	public Range getMergedRange() {
		for (CellRangeAddress m : cells.sheet.getMergedRegions())
			if (m.isInRange(row, column))
				return new Range(m.getLastRow() - m.getFirstRow() + 1, m.getLastColumn() - m.getFirstColumn() + 1);
		return null;
	}
}
