// Stand-in for Aspose.Cells' Worksheet, over an Apache POI sheet.
package com.aspose.cells;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Sheet;

public class Worksheet {
	final Workbook book;
	final Sheet sheet;
	private final Cells cells;

	Worksheet(Workbook book, Sheet sheet) {
		this.book = book;
		this.sheet = sheet;
		cells = new Cells(book, sheet);
	}

	public Cells getCells() {
		return cells;
	}

	public String getName() {
		return sheet.getSheetName();
	}

	public PageSetup getPageSetup() {
		return new PageSetup(sheet);
	}

	// 按手工分页符切分显示区域；打印顺序默认先列后行（先向下）
	public CellArea[] getPrintingPageBreaks(ImageOrPrintOptions options) {
		// This stub ignores options and paginates only at manual breaks; Aspose.Cells also adds
		// automatic breaks from paper size, margins and scaling.
		Range all = cells.getMaxDisplayRange();
		List<int[]> rows = bands(sheet.getRowBreaks(), all.getRowCount()), cols = bands(sheet.getColumnBreaks(), all.getColumnCount());
		boolean overThenDown = sheet.getPrintSetup().getLeftToRight();
		List<CellArea> pages = new ArrayList<CellArea>();
		for (int i = 0; i < rows.size() * cols.size(); i++) {
			int[] r = rows.get(overThenDown ? i / cols.size() : i % rows.size());
			int[] c = cols.get(overThenDown ? i % cols.size() : i / rows.size());
			pages.add(new CellArea(r[0], c[0], r[1], c[1]));
		}
		return pages.toArray(new CellArea[0]);
	}

	private static List<int[]> bands(int[] breaks, int count) {
		List<int[]> bands = new ArrayList<int[]>();
		int start = 0;
		breaks = breaks.clone();
		java.util.Arrays.sort(breaks);
		for (int b : breaks)
			if (b >= start && b < count - 1) {
				bands.add(new int[] { start, b });
				start = b + 1;
			}
		bands.add(new int[] { start, Math.max(start, count - 1) });
		return bands;
	}
}
