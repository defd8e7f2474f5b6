// Stand-in for Aspose.Slides' IChartDataCell: a reference to a cell of the chart's embedded workbook.
package com.aspose.slides;

public class IChartDataCell {
	final String sheet;
	final int row, col;

	IChartDataCell(String sheet, int row, int col) {
		this.sheet = sheet;
		this.row = row;
		this.col = col;
	}
}
