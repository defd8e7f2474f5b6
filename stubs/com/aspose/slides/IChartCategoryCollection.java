// Stand-in for Aspose.Slides' IChartCategoryCollection (the c:cat of every series), over Apache POI XSLF.
package com.aspose.slides;

import java.util.List;

import org.w3c.dom.Element;

public class IChartCategoryCollection {
	private final IChartData data;

	IChartCategoryCollection(IChartData data) {
		this.data = data;
	}

	public int size() {
		List<Element> series = data.series();
		Element cat = series.isEmpty() ? null : data.ref(series.get(0), "cat");
		return cat == null ? 0 : data.cache(cat).size();
	}

	public void removeAt(int index) {
		for (Element ser : data.series()) {
			Element cat = data.ref(ser, "cat");
			if (cat != null)
				data.removeAt(cat, index);
		}
	}

	public void add(IChartDataCell value) {
		for (Element ser : data.series()) {
			Element cat = data.ref(ser, "cat");
			if (cat != null)
				data.add(cat, value);
		}
	}
}
