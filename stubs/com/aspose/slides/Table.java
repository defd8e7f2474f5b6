// Stand-in for Aspose.Slides' Table, over Apache POI XSLF (the a:tbl XML of the graphic frame).
package com.aspose.slides;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xslf.usermodel.XSLFTable;
import org.openxmlformats.schemas.drawingml.x2006.main.CTPositiveSize2D;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTable;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTableCell;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTableRow;
import org.openxmlformats.schemas.presentationml.x2006.main.CTGraphicalObjectFrame;

public class Table extends IShape {
	final CTTable tbl;

	Table(XSLFTable table) {
		super(table);
		tbl = table.getCTTable();
	}

	public IRowCollection getRows() {
		return new IRowCollection(this);
	}

	public IColumnCollection getColumns() {
		return new IColumnCollection(this);
	}

	/**
	 * allowMergingMergedCells is ignored in this stub, so cells that are already merged get merged
	 * anyway; Aspose.Slides throws when the flag is false.
	 */
	public ICell mergeCells(ICell cell1, ICell cell2, boolean allowMergingMergedCells) {
		int[] p = pos(cell1.tc), q = pos(cell2.tc);
		int r = Math.min(p[0], q[0]), c = Math.min(p[1], q[1]);
		int rs = Math.abs(p[0] - q[0]) + 1, gs = Math.abs(p[1] - q[1]) + 1;
		block(r, c, rs, gs);
		// 被合并的单元格不再显示文字
		for (int i = 0; i < rs; i++)
			for (int j = i == 0 ? 1 : 0; j < gs; j++)
				new ICell(this, tc(r + i, c + j)).getTextFrame().setText("");
		return new ICell(this, tc(r, c));
	}

	CTTableCell tc(int r, int c) {
		return tbl.getTrArray(r).getTcArray(c);
	}

	int[] pos(CTTableCell cell) {
		CTTableRow[] rows = tbl.getTrArray();
		for (int r = 0; r < rows.length; r++)
			for (int c = 0; c < rows[r].sizeOfTcArray(); c++)
				if (rows[r].getTcArray(c) == cell)
					return new int[] {r, c};
		throw new IllegalArgumentException("The cell is not in this table");
	}

	// 合并区域: {首行, 首列, 行数, 列数}
	int[] origin(int r, int c) {
		while (c > 0 && tc(r, c).getHMerge())
			c--;
		while (r > 0 && tc(r, c).getVMerge())
			r--;
		CTTableCell t = tc(r, c);
		return new int[] {r, c, Math.min(t.getRowSpan(), tbl.sizeOfTrArray() - r), Math.min(t.getGridSpan(), tbl.getTrArray(r).sizeOfTcArray() - c)};
	}

	// 把 rs x gs 的区域写成一个合并单元格 (1 x 1 即普通单元格)
	void block(int r, int c, int rs, int gs) {
		for (int i = 0; i < rs; i++)
			for (int j = 0; j < gs; j++) {
				CTTableCell t = tc(r + i, c + j);
				if (j == 0 && gs > 1) t.setGridSpan(gs); else if (t.isSetGridSpan()) t.unsetGridSpan();
				if (i == 0 && rs > 1) t.setRowSpan(rs); else if (t.isSetRowSpan()) t.unsetRowSpan();
				if (j > 0) t.setHMerge(true); else if (t.isSetHMerge()) t.unsetHMerge();
				if (i > 0) t.setVMerge(true); else if (t.isSetVMerge()) t.unsetVMerge();
			}
	}

	void split(CTTableCell cell, int n, boolean byRow) {
		int[] p = pos(cell), o = origin(p[0], p[1]);
		int span = byRow ? o[2] : o[3], k = Math.max(1, Math.min(n, span));
		if (byRow) {
			block(o[0], o[1], k, o[3]);
			block(o[0] + k, o[1], span - k, o[3]);
		}
		else {
			block(o[0], o[1], o[2], k);
			block(o[0], o[1] + k, o[2], span - k);
		}
	}

	/**
	 * Removes only this one row or column and shrinks the merged blocks that cross it; this stub
	 * has no equivalent of Aspose.Slides' option to also delete rows or columns attached through
	 * merged cells.
	 */
	void remove(int index, boolean row) {
		List<int[]> blocks = new ArrayList<>();
		int n = row ? tbl.getTrArray(index).sizeOfTcArray() : tbl.sizeOfTrArray();
		for (int k = 0; k < n; k++) {
			if (!row && index >= tbl.getTrArray(k).sizeOfTcArray())
				continue;
			int[] o = row ? origin(index, k) : origin(k, index);
			if ((o[2] > 1 || o[3] > 1) && blocks.stream().noneMatch(b -> b[0] == o[0] && b[1] == o[1]))
				blocks.add(o);
		}
		if (row) {
			grow(0, -emu(tbl.getTrArray(index).getH()));
			tbl.removeTr(index);
		}
		else {
			grow(-emu(tbl.getTblGrid().getGridColArray(index).getW()), 0);
			tbl.getTblGrid().removeGridCol(index);
			for (CTTableRow tr : tbl.getTrArray())
				if (index < tr.sizeOfTcArray())
					tr.removeTc(index);
		}
		for (int[] o : blocks)
			block(o[0], o[1], o[2] - (row ? 1 : 0), o[3] - (row ? 0 : 1));
	}

	void grow(long dx, long dy) {
		CTPositiveSize2D ext = ((CTGraphicalObjectFrame)shape.getXmlObject()).getXfrm().getExt();
		ext.setCx(Math.max(0, ext.getCx() + dx));
		ext.setCy(Math.max(0, ext.getCy() + dy));
	}

	static long emu(Object v) {
		return v instanceof Number ? ((Number)v).longValue() : 0;
	}
}
