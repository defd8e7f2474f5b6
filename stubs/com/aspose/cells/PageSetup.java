// Stand-in for Aspose.Cells' PageSetup, over an Apache POI sheet's print settings.
package com.aspose.cells;

import org.apache.poi.ss.usermodel.PageMargin;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellReference;

public class PageSetup {
	private final Sheet sheet;

	PageSetup(Sheet sheet) {
		this.sheet = sheet;
	}

	public double getLeftMarginInch() {
		return sheet.getMargin(PageMargin.LEFT);
	}

	public double getRightMarginInch() {
		return sheet.getMargin(PageMargin.RIGHT);
	}

	public String getPrintTitleRows() {
		CellRangeAddress r = sheet.getRepeatingRows();
		return r == null ? null : "$" + (r.getFirstRow() + 1) + ":$" + (r.getLastRow() + 1);
	}

	public String getPrintTitleColumns() {
		CellRangeAddress r = sheet.getRepeatingColumns();
		return r == null ? null : "$" + CellReference.convertNumToColString(r.getFirstColumn()) + ":$"
				+ CellReference.convertNumToColString(r.getLastColumn());
	}
}
