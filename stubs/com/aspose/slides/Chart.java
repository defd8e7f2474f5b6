// Stand-in for Aspose.Slides' Chart, over Apache POI XSLF (XSLFChart and its embedded workbook).
package com.aspose.slides;

import org.apache.poi.xslf.usermodel.XSLFChart;
import org.apache.poi.xslf.usermodel.XSLFGraphicFrame;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Chart extends IShape {
	static final int OTHER = 0, COLUMN = 1, BAR = 2, LINE = 3, PIE = 4, AREA = 5;
	private final XSLFChart chart;

	Chart(XSLFGraphicFrame frame) {
		super(frame);
		chart = frame.getChart();
	}

	public IChartData getChartData() {
		return new IChartData(chart);
	}

	// 取绘图区的第一个图表类型
	public int getType() {
		// This stub returns only six coarse kinds, so stacked, clustered and 3-D variants collapse
		// together; Aspose.Slides reports each variant as its own chart type.
		for (Node n = chart.getCTChart().getPlotArea().getDomNode().getFirstChild(); n != null; n = n.getNextSibling()) {
			String name = n.getLocalName();
			if (name == null || !name.endsWith("Chart"))
				continue;
			if (name.startsWith("bar")) {
				Element dir = IChartData.kid(n, "barDir");
				return dir != null && "bar".equals(dir.getAttribute("val")) ? BAR : COLUMN;
			}
			if (name.startsWith("line"))
				return LINE;
			if (name.startsWith("pie") || name.startsWith("doughnut") || name.startsWith("ofPie"))
				return PIE;
			return name.startsWith("area") ? AREA : OTHER;
		}
		return OTHER;
	}
}
