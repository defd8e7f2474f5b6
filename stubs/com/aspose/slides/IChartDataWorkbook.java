// Stand-in for Aspose.Slides' IChartDataWorkbook (the chart's embedded workbook), over Apache POI XSLF.
package com.aspose.slides;

public class IChartDataWorkbook {
	private final IChartData data;

	IChartDataWorkbook(IChartData data) {
		this.data = data;
	}

	public IChartDataCell getCell(int worksheetIndex, int row, int column) {
		return new IChartDataCell(data.book().getSheetName(worksheetIndex), row, column);
	}
}
