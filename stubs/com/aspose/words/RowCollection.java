// Stand-in for Aspose.Words' RowCollection: a live view of a table's w:tr children.
package com.aspose.words;

public class RowCollection {
	private final Table table;

	RowCollection(Table table) {
		this.table = table;
	}

	public Row get(int index) {
		return (Row) Node.wrap(table.doc, Node.at(Node.direct(table.el, "tr"), index));
	}

	public int getCount() {
		return Node.direct(table.el, "tr").size();
	}

	public void removeAt(int index) {
		get(index).remove();
	}

	public void add(Row row) {
		table.appendChild(row);
	}
}
