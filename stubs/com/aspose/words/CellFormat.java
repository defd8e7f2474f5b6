// Stand-in for Aspose.Words' CellFormat: a cell's w:tcPr (width in points, merges, vertical alignment).
package com.aspose.words;

import java.util.List;

import org.w3c.dom.Element;

public class CellFormat {
	private static final String ORDER = "cnfStyle,tcW,gridSpan,hMerge,vMerge,tcBorders,shd,noWrap,tcMar,textDirection,"
			+ "tcFitText,vAlign,hideMark,headers,cellIns,cellDel,cellMerge,tcPrChange";
	private static final String[] VALIGN = { "top", "center", "bottom" };
	private final Cell cell;

	CellFormat(Cell cell) {
		this.cell = cell;
	}

	public void setWidth(double value) {
		Element w = cell.prop(cell.pr(cell.el, "tcPr"), "tcW", ORDER);
		Node.setVal(w, "w", String.valueOf(value > 0 ? Math.round(value * 20) : 0));
		Node.setVal(w, "type", value > 0 ? "dxa" : "auto");
	}

	// w:tcW 不是 dxa 时取表格网格中的列宽
	public double getWidth() {
		Element w = Node.kid(Node.kid(cell.el, "tcPr"), "tcW");
		String type = w == null ? null : w.getAttributeNS(Node.W, "type");
		if (w != null && (type.isEmpty() || type.equals("dxa")) && Node.num(w.getAttributeNS(Node.W, "w")) > 0)
			return Node.num(w.getAttributeNS(Node.W, "w")) / 20;
		org.w3c.dom.Node tr = cell.el.getParentNode();
		while (tr instanceof Element && !Node.is((Element) tr, "tr"))
			tr = tr.getParentNode();
		org.w3c.dom.Node tbl = tr == null ? null : tr.getParentNode();
		while (tbl instanceof Element && !Node.is((Element) tbl, "tbl"))
			tbl = tbl.getParentNode();
		if (!(tbl instanceof Element))
			return 0;
		int col = edge((Element) tr, "gridBefore");
		for (Element tc : Node.kids((Element) tr, "tc")) {
			if (tc == cell.el)
				break;
			col += span(tc);
		}
		List<Element> cols = Node.direct(Node.kid((Element) tbl, "tblGrid"), "gridCol");
		double width = 0;
		for (int i = col; i < col + span(cell.el) && i < cols.size(); i++)
			width += Node.num(cols.get(i).getAttributeNS(Node.W, "w"));
		return width / 20;
	}

	public void setHorizontalMerge(int value) {
		merge("hMerge", value);
	}

	public void setVerticalMerge(int value) {
		merge("vMerge", value);
	}

	public int getVerticalMerge() {
		return merge(cell.el, "vMerge");
	}

	public void setVerticalAlignment(int value) {
		Node.setVal(cell.prop(cell.pr(cell.el, "tcPr"), "vAlign", ORDER), "val", VALIGN[value]);
	}

	public int getVerticalAlignment() {
		String v = Node.val(Node.kid(Node.kid(cell.el, "tcPr"), "vAlign"));
		return "center".equals(v) ? 1 : "bottom".equals(v) ? 2 : 0;
	}

	// 0 不合并、1 首格（restart）、2 续格（continue）
	private void merge(String name, int value) {
		Element pr = cell.pr(cell.el, "tcPr");
		Element m = Node.kid(pr, name);
		if (value == 0) {
			if (m != null)
				pr.removeChild(m);
		} else {
			m = cell.prop(pr, name, ORDER);
			if (value == 1)
				Node.setVal(m, "val", "restart");
			else
				m.removeAttributeNS(Node.W, "val");
		}
	}

	static int merge(Element tc, String name) {
		Element m = Node.kid(Node.kid(tc, "tcPr"), name);
		return m == null ? 0 : "restart".equals(Node.val(m)) ? 1 : 2;
	}

	static int span(Element tc) {
		return Math.max(1, (int) Node.num(Node.val(Node.kid(Node.kid(tc, "tcPr"), "gridSpan"))));
	}

	static int edge(Element tr, String name) {
		return (int) Node.num(Node.val(Node.kid(Node.kid(tr, "trPr"), name)));
	}
}
