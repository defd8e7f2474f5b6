// Stand-in for Aspose.Slides' IChartSeriesCollection, over Apache POI XSLF (the chart's c:ser elements).
package com.aspose.slides;

import java.util.List;

import org.w3c.dom.Element;

public class IChartSeriesCollection {
	private final IChartData data;
	private final List<Element> series;

	IChartSeriesCollection(IChartData data) {
		this.data = data;
		series = data.series();
	}

	public int size() {
		return series.size();
	}

	public IChartSeries get_Item(int index) {
		return new IChartSeries(data, series.get(index));
	}
}
