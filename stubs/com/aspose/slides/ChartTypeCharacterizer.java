// Stand-in for Aspose.Slides' ChartTypeCharacterizer, over the chart kinds Chart.getType() reads.
package com.aspose.slides;

public class ChartTypeCharacterizer {
	public static boolean isChartTypeColumn(int type) {
		return type == Chart.COLUMN;
	}

	public static boolean isChartTypeBar(int type) {
		return type == Chart.BAR;
	}

	public static boolean isChartTypeLine(int type) {
		return type == Chart.LINE;
	}

	public static boolean isChartTypePie(int type) {
		return type == Chart.PIE;
	}

	public static boolean isChartTypeArea(int type) {
		return type == Chart.AREA;
	}
}
