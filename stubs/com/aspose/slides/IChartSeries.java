// Stand-in for Aspose.Slides' IChartSeries (one c:ser), over Apache POI XSLF.
package com.aspose.slides;

import org.w3c.dom.Element;

public class IChartSeries {
	private final IChartData data;
	private final Element ser;

	IChartSeries(IChartData data, Element ser) {
		this.data = data;
		this.ser = ser;
	}

	public IChartDataPointCollection getDataPoints() {
		return new IChartDataPointCollection(data, ser);
	}
}
