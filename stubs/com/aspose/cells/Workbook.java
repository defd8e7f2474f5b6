// Stand-in for Aspose.Cells' Workbook, over Apache POI (XSSF, HSSF for .xls).
package com.aspose.cells;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class Workbook {
	final org.apache.poi.ss.usermodel.Workbook wb;
	final FormulaEvaluator evaluator;
	private final DataFormatter formatter = new DataFormatter(), cachedFormatter = new DataFormatter();
	private final Map<Short, CellStyle> dateStyles = new HashMap<Short, CellStyle>();

	public Workbook(InputStream in) throws Exception {
		wb = WorkbookFactory.create(in);
		evaluator = wb.getCreationHelper().createFormulaEvaluator();
		cachedFormatter.setUseCachedValuesForFormulaCells(true);
	}

	public WorksheetCollection getWorksheets() {
		return new WorksheetCollection(this);
	}

	public void save(OutputStream out, int format) throws Exception {
		boolean xls = wb instanceof HSSFWorkbook;
		// When the requested kind differs from the loaded file, this stub saves the value copy
		// made by copyTo, so formulas, fonts, fills and borders are dropped; Aspose.Cells keeps
		// them when converting.
		if (format == 5 && !xls)
			copyTo(new HSSFWorkbook()).write(out);
		else if (format != 5 && xls)
			copyTo(new XSSFWorkbook()).write(out);
		else
			wb.write(out);
	}

	String text(org.apache.poi.ss.usermodel.Cell cell) {
		if (cell == null)
			return "";
		try {
			return formatter.formatCellValue(cell, evaluator);
		} catch (RuntimeException e) {
			return cachedFormatter.formatCellValue(cell);
		}
	}

	CellStyle dateStyle(CellStyle from) {
		CellStyle s = dateStyles.get(from.getIndex());
		if (s == null) {
			s = wb.createCellStyle();
			s.cloneStyleFrom(from);
			s.setDataFormat((short) 14);
			dateStyles.put(from.getIndex(), s);
		}
		return s;
	}

	// 按值复制到另一种格式的工作簿：单元格值、数字格式、合并区域、列宽、行高
	private org.apache.poi.ss.usermodel.Workbook copyTo(org.apache.poi.ss.usermodel.Workbook to) {
		int maxRow = to.getSpreadsheetVersion().getLastRowIndex(), maxCol = to.getSpreadsheetVersion().getLastColumnIndex();
		Map<String, CellStyle> styles = new HashMap<String, CellStyle>();
		for (int i = 0; i < wb.getNumberOfSheets(); i++) {
			Sheet from = wb.getSheetAt(i), sheet = to.createSheet(from.getSheetName());
			sheet.setDefaultRowHeight(from.getDefaultRowHeight());
			sheet.setDefaultColumnWidth(from.getDefaultColumnWidth());
			int lastCol = -1;
			for (org.apache.poi.ss.usermodel.Row r : from) {
				if (r.getRowNum() > maxRow)
					break;
				org.apache.poi.ss.usermodel.Row row = sheet.createRow(r.getRowNum());
				if (r.isFormatted() || r.getHeight() != from.getDefaultRowHeight())
					row.setHeight(r.getHeight());
				row.setZeroHeight(r.getZeroHeight());
				for (org.apache.poi.ss.usermodel.Cell c : r) {
					if (c.getColumnIndex() > maxCol)
						break;
					lastCol = Math.max(lastCol, c.getColumnIndex());
					org.apache.poi.ss.usermodel.Cell cell = row.createCell(c.getColumnIndex());
					String fmt = c.getCellStyle().getDataFormatString();
					if (fmt != null && !"General".equals(fmt)) {
						CellStyle s = styles.get(fmt);
						if (s == null) {
							styles.put(fmt, s = to.createCellStyle());
							s.setDataFormat(to.createDataFormat().getFormat(fmt));
						}
						cell.setCellStyle(s);
					}
					CellType t = c.getCellType() == CellType.FORMULA ? c.getCachedFormulaResultType() : c.getCellType();
					if (t == CellType.STRING)
						cell.setCellValue(c.getStringCellValue());
					else if (t == CellType.NUMERIC)
						cell.setCellValue(c.getNumericCellValue());
					else if (t == CellType.BOOLEAN)
						cell.setCellValue(c.getBooleanCellValue());
					else if (t == CellType.ERROR)
						cell.setCellErrorValue(c.getErrorCellValue());
				}
			}
			for (int c = 0; c <= Math.min(lastCol, maxCol); c++) {
				sheet.setColumnWidth(c, Math.min(255 * 256, from.getColumnWidth(c)));
				sheet.setColumnHidden(c, from.isColumnHidden(c));
			}
			for (CellRangeAddress m : from.getMergedRegions())
				if (m.getLastRow() <= maxRow && m.getLastColumn() <= maxCol)
					sheet.addMergedRegionUnsafe(m.copy());
		}
		if (to.getNumberOfSheets() > 0) {
			to.setActiveSheet(wb.getActiveSheetIndex());
			to.setSelectedTab(wb.getActiveSheetIndex());
		}
		return to;
	}
}
