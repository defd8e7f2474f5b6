// Stand-in for Aspose.Words' CellCollection: a live view of a row's w:tc children.
package com.aspose.words;

public class CellCollection {
	private final Row row;

	CellCollection(Row row) {
		this.row = row;
	}

	public Cell get(int index) {
		return (Cell) Node.wrap(row.doc, Node.at(Node.direct(row.el, "tc"), index));
	}

	public int getCount() {
		return Node.direct(row.el, "tc").size();
	}
}
