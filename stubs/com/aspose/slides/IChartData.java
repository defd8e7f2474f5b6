// Stand-in for Aspose.Slides' IChartData: the chart's series (c:ser caches and formulas) and its embedded workbook, over Apache POI XSLF.
package com.aspose.slides;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.poi.ss.usermodel.*;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xslf.usermodel.XSLFChart;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class IChartData {
	private static final String C = "http://schemas.openxmlformats.org/drawingml/2006/chart";
	final XSLFChart chart;

	IChartData(XSLFChart chart) {
		this.chart = chart;
	}

	public byte[] readWorkbookStream() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		book().write(out);
		return out.toByteArray();
	}

	// 换掉内嵌工作簿, 再按公式刷新所有系列的缓存
	public void writeWorkbookStream(byte[] data) throws IOException {
		chart.setWorkbook(new XSSFWorkbook(new ByteArrayInputStream(data)));
		for (Element ser : series())
			for (String part : new String[] {"tx", "cat", "val", "xVal", "yVal"}) {
				Element ref = ref(ser, part);
				int[] a = ref == null ? null : area(ref);
				if (a == null)
					continue;
				List<String> values = new ArrayList<>();
				for (int k = 0, n = a[1] == a[3] ? a[2] - a[0] + 1 : a[3] - a[1] + 1; k < n; k++)
					values.add(value(ref, a, k));
				cache(ref, values);
			}
	}

	public IChartSeriesCollection getSeries() {
		return new IChartSeriesCollection(this);
	}

	public IChartCategoryCollection getCategories() {
		return new IChartCategoryCollection(this);
	}

	public IChartDataWorkbook getChartDataWorkbook() {
		return new IChartDataWorkbook(this);
	}

	XSSFWorkbook book() {
		try {
			return chart.getWorkbook();
		}
		catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	List<Element> series() {
		List<Element> list = new ArrayList<>();
		for (Node n = chart.getCTChart().getPlotArea().getDomNode().getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getLocalName() != null && n.getLocalName().endsWith("Chart"))
				for (Node s = n.getFirstChild(); s != null; s = s.getNextSibling())
					if ("ser".equals(s.getLocalName()))
						list.add((Element)s);
		return list;
	}

	static Element kid(Node parent, String name) {
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (name.equals(n.getLocalName()))
				return (Element)n;
		return null;
	}

	// 系列某部分 (cat, val...) 的 c:numRef / c:strRef
	Element ref(Element ser, String part) {
		Element d = kid(ser, part), r = kid(d, "numRef");
		return r != null ? r : kid(d, "strRef");
	}

	List<String> cache(Element ref) {
		Element c = kid(ref, isNum(ref) ? "numCache" : "strCache"), count = kid(c, "ptCount");
		List<String> values = new ArrayList<>(Collections.nCopies(count == null ? 0 : Integer.parseInt(count.getAttribute("val")), (String)null));
		for (Node n = c == null ? null : c.getFirstChild(); n != null; n = n.getNextSibling()) {
			int i = "pt".equals(n.getLocalName()) ? Integer.parseInt(((Element)n).getAttribute("idx")) : -1;
			if (i >= 0 && i < values.size())
				values.set(i, text(kid(n, "v")));
		}
		return values;
	}

	void cache(Element ref, List<String> values) {
		boolean num = isNum(ref);
		Element c = kid(ref, num ? "numCache" : "strCache");
		if (c == null) {
			c = add(ref, num ? "numCache" : "strCache", kid(ref, "extLst"));
			if (num)
				text(add(c, "formatCode", null), "General");
		}
		for (Element pt; (pt = kid(c, "pt")) != null;)
			c.removeChild(pt);
		Element end = kid(c, "extLst"), count = kid(c, "ptCount");
		if (count == null)
			count = add(c, "ptCount", end);
		count.setAttribute("val", String.valueOf(values.size()));
		for (int i = 0; i < values.size(); i++)
			if (values.get(i) != null) {
				Element pt = add(c, "pt", end);
				pt.setAttribute("idx", String.valueOf(i));
				text(add(pt, "v", null), values.get(i));
			}
	}

	private static Element add(Element parent, String name, Node before) {
		return (Element)parent.insertBefore(parent.getOwnerDocument().createElementNS(C, "c:" + name), before);
	}

	// XmlBeans 的 DOM 没有 getTextContent / setTextContent
	private static String text(Node n) {
		StringBuilder sb = new StringBuilder();
		for (Node t = n == null ? null : n.getFirstChild(); t != null; t = t.getNextSibling())
			sb.append(t.getNodeValue() == null ? "" : t.getNodeValue());
		return sb.toString();
	}

	private static void text(Element e, String s) {
		while (e.getFirstChild() != null)
			e.removeChild(e.getFirstChild());
		e.appendChild(e.getOwnerDocument().createTextNode(s));
	}

	private static boolean isNum(Element ref) {
		return "numRef".equals(ref.getLocalName());
	}

	void removeAt(Element ref, int index) {
		List<String> values = cache(ref);
		if (index >= values.size())
			return;
		values.remove(index);
		cache(ref, values);
		resize(ref, Math.max(1, values.size()));
	}

	// 追加一个点: 值取自给定的单元格, 公式区域延长到该单元格
	void add(Element ref, IChartDataCell cell) {
		List<String> values = cache(ref);
		values.add(value(cell.sheet, cell.row, cell.col, isNum(ref)));
		int[] a = area(ref);
		if (a != null)
			area(ref, new int[] {Math.min(a[0], cell.row), Math.min(a[1], cell.col), Math.max(a[2], cell.row), Math.max(a[3], cell.col)});
		cache(ref, values);
	}

	// {首行, 首列, 末行, 末列}
	private static int[] area(Element ref) {
		Element f = kid(ref, "f");
		String s = text(f);
		if (s.indexOf('!') < 0 || s.indexOf(',') >= 0)
			return null;
		try {
			CellRangeAddress r = CellRangeAddress.valueOf(s.substring(s.lastIndexOf('!') + 1));
			return new int[] {r.getFirstRow(), r.getFirstColumn(), r.getLastRow(), r.getLastColumn()};
		}
		catch (RuntimeException e) {
			return null;
		}
	}

	private static void resize(Element ref, int length) {
		int[] a = area(ref);
		if (a == null)
			return;
		if (a[1] == a[3])
			a[2] = a[0] + length - 1;
		else
			a[3] = a[1] + length - 1;
		area(ref, a);
	}

	private static void area(Element ref, int[] a) {
		Element f = kid(ref, "f");
		String s = text(f);
		text(f, s.substring(0, s.lastIndexOf('!') + 1) + new CellRangeAddress(a[0], a[2], a[1], a[3]).formatAsString(null, true));
	}

	private String value(Element ref, int[] a, int k) {
		String s = text(kid(ref, "f"));
		s = s.substring(0, s.lastIndexOf('!'));
		if (s.startsWith("'"))
			s = s.substring(1, s.length() - 1).replace("''", "'");
		return value(s, a[1] == a[3] ? a[0] + k : a[0], a[1] == a[3] ? a[1] : a[1] + k, isNum(ref));
	}

	String value(String sheet, int r, int c, boolean num) {
		Sheet sh = book().getSheet(sheet);
		Row row = sh == null ? null : sh.getRow(r);
		Cell cell = row == null ? null : row.getCell(c);
		CellType type = cell == null ? CellType.BLANK : cell.getCellType() == CellType.FORMULA ? cell.getCachedFormulaResultType() : cell.getCellType();
		switch (type) {
			case NUMERIC:
				double d = cell.getNumericCellValue();
				CellStyle st = cell.getCellStyle();
				return num ? BigDecimal.valueOf(d).stripTrailingZeros().toPlainString() : new DataFormatter().formatRawCellContents(d, st.getDataFormat(), st.getDataFormatString());
			case STRING:
				String s = cell.getStringCellValue();
				return !num ? s : s.trim().matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?") ? s.trim() : null;
			case BOOLEAN:
				return num ? (cell.getBooleanCellValue() ? "1" : "0") : String.valueOf(cell.getBooleanCellValue()).toUpperCase();
			default:
				return null;
		}
	}
}
