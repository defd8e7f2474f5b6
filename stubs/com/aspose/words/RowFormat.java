// Stand-in for Aspose.Words' RowFormat: a row's w:trPr (height in points, height rule, alignment).
package com.aspose.words;

import org.w3c.dom.Element;

public class RowFormat {
	private static final String[] ALIGN = { "left", "center", "right" };
	// Aspose 的 HeightRule：0 AT_LEAST、1 EXACTLY、2 AUTO
	private static final String[] RULE = { "atLeast", "exact", "auto" };
	private final Row row;

	RowFormat(Row row) {
		this.row = row;
	}

	public double getHeight() {
		return Node.num(Node.val(Node.kid(Node.kid(row.el, "trPr"), "trHeight"))) / 20;
	}

	public void setHeight(double value) {
		Node.setVal(height(), "val", String.valueOf(Math.round(value * 20)));
	}

	public void setHeightRule(int value) {
		Node.setVal(height(), "hRule", RULE[value]);
	}

	public int getAlignment() {
		return align(Node.kid(Node.kid(row.el, "trPr"), "jc"));
	}

	public void setAlignment(int value) {
		align(row, row.pr(row.el, "trPr"), "", value);
	}

	private Element height() {
		return row.prop(row.pr(row.el, "trPr"), "trHeight", "");
	}

	static int align(Element jc) {
		String v = Node.val(jc);
		return "center".equals(v) ? 1 : "right".equals(v) || "end".equals(v) ? 2 : 0;
	}

	// 0 左、1 居中、2 右，其他值去掉 w:jc
	static void align(Node node, Element pr, String order, int value) {
		if (value >= 0 && value < ALIGN.length)
			Node.setVal(node.prop(pr, "jc", order), "val", ALIGN[value]);
		else if (Node.kid(pr, "jc") != null)
			pr.removeChild(Node.kid(pr, "jc"));
	}
}
