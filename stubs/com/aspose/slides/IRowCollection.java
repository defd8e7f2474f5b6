// Stand-in for Aspose.Slides' IRowCollection (a table's rows), over Apache POI XSLF.
package com.aspose.slides;

import org.openxmlformats.schemas.drawingml.x2006.main.CTTableCell;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTableRow;

public class IRowCollection {
	private final Table table;

	IRowCollection(Table table) {
		this.table = table;
	}

	public int size() {
		return table.tbl.sizeOfTrArray();
	}

	public IRow get_Item(int index) {
		return new IRow(table, table.tbl.getTrArray(index));
	}

	public void addClone(IRow templ, boolean withAttachedRows) {
		CTTableRow tr = table.tbl.addNewTr();
		tr.set(templ.tr);
		if (tr.isSetExtLst())
			tr.unsetExtLst();
		for (CTTableCell c : tr.getTcArray()) {
			if (c.isSetRowSpan())
				c.unsetRowSpan();
			if (c.isSetVMerge())
				c.unsetVMerge();
		}
		table.grow(0, Table.emu(tr.getH()));
	}

	/**
	 * This stub ignores withAttachedRows; in Aspose.Slides, true also removes the rows joined to
	 * this one by merged cells.
	 */
	public void removeAt(int index, boolean withAttachedRows) {
		table.remove(index, true);
	}
}
