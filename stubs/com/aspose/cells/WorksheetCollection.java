// Stand-in for the worksheet collection of Aspose.Cells (Workbook.getWorksheets()).
package com.aspose.cells;

import org.apache.poi.ss.usermodel.Sheet;

public class WorksheetCollection {
	private final Workbook book;

	WorksheetCollection(Workbook book) {
		this.book = book;
	}

	public Worksheet get(int index) {
		return new Worksheet(book, book.wb.getSheetAt(index));
	}

	public Worksheet get(String name) {
		Sheet sheet = name == null ? null : book.wb.getSheet(name);
		return sheet == null ? null : new Worksheet(book, sheet);
	}

	public int getActiveSheetIndex() {
		return book.wb.getActiveSheetIndex();
	}
}
