// Stand-in for Aspose.Slides' IChartDataPointCollection (a series' points: c:val), over Apache POI XSLF.
package com.aspose.slides;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class IChartDataPointCollection {
	private final IChartData data;
	private final Element ser;

	IChartDataPointCollection(IChartData data, Element ser) {
		this.data = data;
		this.ser = ser;
	}

	public int size() {
		Element val = data.ref(ser, "val");
		return val == null ? 0 : data.cache(val).size();
	}

	public void removeAt(int index) {
		Element val = data.ref(ser, "val");
		if (val != null)
			data.removeAt(val, index);
		for (Node n = ser.getFirstChild(), next; n != null; n = next) {
			next = n.getNextSibling();
			Element idx = "dPt".equals(n.getLocalName()) ? IChartData.kid(n, "idx") : null;
			int i = idx == null ? -1 : Integer.parseInt(idx.getAttribute("val"));
			if (i == index)
				ser.removeChild(n);
			else if (i > index)
				idx.setAttribute("val", String.valueOf(i - 1));
		}
	}

	public void addDataPointForBarSeries(IChartDataCell value) {
		add(value);
	}

	public void addDataPointForLineSeries(IChartDataCell value) {
		add(value);
	}

	public void addDataPointForPieSeries(IChartDataCell value) {
		add(value);
	}

	public void addDataPointForAreaSeries(IChartDataCell value) {
		add(value);
	}

	private void add(IChartDataCell value) {
		Element val = data.ref(ser, "val");
		if (val != null)
			data.add(val, value);
	}
}
