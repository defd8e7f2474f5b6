// Stand-in for Aspose.Words' ParagraphCollection: a live view of a cell's w:p children.
package com.aspose.words;

public class ParagraphCollection {
	private final Cell cell;

	ParagraphCollection(Cell cell) {
		this.cell = cell;
	}

	public Paragraph get(int index) {
		return (Paragraph) Node.wrap(cell.doc, Node.at(Node.direct(cell.el, "p"), index));
	}

	public int getCount() {
		return Node.direct(cell.el, "p").size();
	}

	public void removeAt(int index) {
		get(index).remove();
	}

	public void add(Paragraph paragraph) {
		cell.appendChild(paragraph);
	}
}
