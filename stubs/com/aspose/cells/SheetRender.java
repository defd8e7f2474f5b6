// Stand-in for Aspose.Cells' SheetRender: a plain Java2D renderer of a sheet's pages.
package com.aspose.cells;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.ExtendedColor;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFFont;

public class SheetRender {
	private static final Color GRID = new Color(0xD4D4D4);
	private final Worksheet sheet;
	private final ImageOrPrintOptions options;
	private final CellArea[] pages;

	public SheetRender(Worksheet sheet, ImageOrPrintOptions options) {
		this.sheet = sheet;
		this.options = options;
		pages = sheet.getPrintingPageBreaks(options);
	}

	public void toImage(int pageIndex, OutputStream out) throws Exception {
		int[][] axes = axes(pages[pageIndex]);
		BufferedImage image = new BufferedImage(Math.max(1, size(axes[1], false) + 1), Math.max(1, size(axes[0], true) + 1),
				BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		draw(axes, g);
		g.dispose();
		ImageIO.write(image, "png", out);
	}

	public void toImage(int pageIndex, Graphics2D g) throws Exception {
		draw(axes(pages[pageIndex]), g);
	}

	// 页面要画的行和列：打印标题（不在本页内的部分）在前，隐藏的跳过
	private int[][] axes(CellArea page) {
		return new int[][] { axis(sheet.sheet.getRepeatingRows(), true, page.StartRow, page.EndRow),
				axis(sheet.sheet.getRepeatingColumns(), false, page.StartColumn, page.EndColumn) };
	}

	private int[] axis(CellRangeAddress titles, boolean rows, int from, int to) {
		List<Integer> list = new ArrayList<Integer>();
		if (titles != null)
			for (int i = rows ? titles.getFirstRow() : titles.getFirstColumn(); i <= (rows ? titles.getLastRow() : titles.getLastColumn()) && i < from; i++)
				list.add(i);
		for (int i = from; i <= to; i++)
			list.add(i);
		Cells cells = sheet.getCells();
		List<Integer> shown = new ArrayList<Integer>();
		for (int i : list)
			if ((rows ? cells.getRowHeightPixel(i) : cells.getColumnWidthPixel(i)) > 0)
				shown.add(i);
		int[] result = new int[shown.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = shown.get(i);
		return result;
	}

	private int size(int[] axis, boolean rows) {
		int size = 0;
		for (int i : axis)
			size += rows ? sheet.getCells().getRowHeightPixel(i) : sheet.getCells().getColumnWidthPixel(i);
		return size;
	}

	private void draw(int[][] axes, Graphics2D g) {
		int[] rows = axes[0], cols = axes[1];
		int[] ys = new int[rows.length + 1], xs = new int[cols.length + 1];
		for (int i = 0; i < rows.length; i++)
			ys[i + 1] = ys[i] + sheet.getCells().getRowHeightPixel(rows[i]);
		for (int i = 0; i < cols.length; i++)
			xs[i + 1] = xs[i] + sheet.getCells().getColumnWidthPixel(cols[i]);
		g.addRenderingHints(options.hints);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, xs[cols.length] + 1, ys[rows.length] + 1);
		List<CellRangeAddress> merged = sheet.sheet.getMergedRegions();
		boolean[] drawn = new boolean[merged.size()];
		for (int i = 0; i < rows.length; i++)
			for (int j = 0; j < cols.length; j++) {
				int row = rows[i], col = cols[j], k = i, l = j, m = 0;
				while (m < merged.size() && !merged.get(m).isInRange(row, col))
					m++;
				if (m < merged.size()) {
					CellRangeAddress area = merged.get(m);
					if (drawn[m])
						continue;
					drawn[m] = true;
					row = area.getFirstRow();
					col = area.getFirstColumn();
					while (k + 1 < rows.length && area.containsRow(rows[k + 1]))
						k++;
					while (l + 1 < cols.length && area.containsColumn(cols[l + 1]))
						l++;
				}
				drawCell(g, row, col, xs[j], ys[i], xs[l + 1] - xs[j], ys[k + 1] - ys[i]);
			}
	}

	private void drawCell(Graphics2D g, int row, int col, int x, int y, int w, int h) {
		org.apache.poi.ss.usermodel.Workbook wb = sheet.book.wb;
		org.apache.poi.ss.usermodel.Cell cell = sheet.getCells().poi(row, col, false);
		CellStyle s = cell == null ? null : cell.getCellStyle();
		// This stub fills only solid patterns; other fill patterns leave the cell white, whereas
		// Aspose.Cells renders patterned fills.
		Color fill = s != null && s.getFillPattern() == FillPatternType.SOLID_FOREGROUND ? color(s.getFillForegroundColorColor()) : null;
		if (fill != null) {
			g.setColor(fill);
			g.fillRect(x, y, w, h);
		}
		g.setColor(GRID);
		g.drawRect(x, y, w, h);
		if (s != null) {
			g.setColor(Color.BLACK);
			// This stub draws any border that is set as a thin black line, whatever its style or
			// colour; Aspose.Cells renders each border with its own style and colour.
			if (s.getBorderTop() != BorderStyle.NONE)
				g.drawLine(x, y, x + w, y);
			if (s.getBorderBottom() != BorderStyle.NONE)
				g.drawLine(x, y + h, x + w, y + h);
			if (s.getBorderLeft() != BorderStyle.NONE)
				g.drawLine(x, y, x, y + h);
			if (s.getBorderRight() != BorderStyle.NONE)
				g.drawLine(x + w, y, x + w, y + h);
		}
		String text = sheet.book.text(cell);
		if (text.isEmpty() || w < 3 || h < 3)
			return;
		Font font = wb.getFontAt(s == null ? 0 : s.getFontIndex());
		Color ink = font instanceof XSSFFont ? color(((XSSFFont) font).getXSSFColor())
				: font instanceof HSSFFont ? color(((HSSFFont) font).getHSSFColor((HSSFWorkbook) wb)) : null;
		// This stub clips text to its own cell and breaks lines only at explicit newlines;
		// Aspose.Cells wraps text when wrapping is on and lets it overflow into empty neighbouring
		// cells.
		Graphics2D t = (Graphics2D) g.create(x + 1, y + 1, w - 2, h - 1);
		int style = (font.getBold() ? java.awt.Font.BOLD : 0) | (font.getItalic() ? java.awt.Font.ITALIC : 0), px = Math.round(font.getFontHeightInPoints() * 96f / 72);
		java.awt.Font f = new java.awt.Font(font.getFontName(), style, px);
		t.setFont(f.canDisplayUpTo(text) < 0 ? f : new java.awt.Font(java.awt.Font.DIALOG, style, px));
		t.setColor(ink == null || ink.equals(fill) ? Color.BLACK : ink);
		FontMetrics fm = t.getFontMetrics();
		String[] lines = text.split("\r?\n");
		VerticalAlignment va = s == null ? VerticalAlignment.BOTTOM : s.getVerticalAlignment();
		HorizontalAlignment ha = s == null ? HorizontalAlignment.GENERAL : s.getAlignment();
		CellType type = cell.getCellType() == CellType.FORMULA ? cell.getCachedFormulaResultType() : cell.getCellType();
		if (ha == HorizontalAlignment.GENERAL)
			ha = type == CellType.NUMERIC ? HorizontalAlignment.RIGHT : type == CellType.BOOLEAN ? HorizontalAlignment.CENTER : HorizontalAlignment.LEFT;
		// 数字放不下时横向压缩（替代字体比 Excel 的字体宽）
		if (type == CellType.NUMERIC && fm.stringWidth(text) > w - 5) {
			t.setFont(t.getFont().deriveFont(java.awt.geom.AffineTransform.getScaleInstance((w - 5) / (double) fm.stringWidth(text), 1)));
			fm = t.getFontMetrics();
		}
		int top = va == VerticalAlignment.TOP ? 0 : va == VerticalAlignment.BOTTOM ? h - 2 - fm.getHeight() * lines.length
				: (h - 1 - fm.getHeight() * lines.length) / 2;
		for (int i = 0; i < lines.length; i++) {
			int lw = fm.stringWidth(lines[i]);
			int left = ha == HorizontalAlignment.RIGHT ? w - 4 - lw
					: ha == HorizontalAlignment.CENTER || ha == HorizontalAlignment.CENTER_SELECTION ? (w - 2 - lw) / 2 : 2;
			t.drawString(lines[i], left, top + fm.getAscent() + i * fm.getHeight());
		}
		t.dispose();
	}

	private static Color color(org.apache.poi.ss.usermodel.Color c) {
		if (c instanceof HSSFColor) {
			short[] rgb = ((HSSFColor) c).getTriplet();
			return new Color(rgb[0], rgb[1], rgb[2]);
		}
		byte[] rgb = c instanceof ExtendedColor ? ((ExtendedColor) c).getRGBWithTint() : null;
		return rgb == null || rgb.length < 3 ? null : new Color(rgb[rgb.length - 3] & 255, rgb[rgb.length - 2] & 255, rgb[rgb.length - 1] & 255);
	}
}
