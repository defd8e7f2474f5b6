// Stand-in for Aspose.Words' RunCollection: a live view of a paragraph's text runs (w:r without drawings or objects).
package com.aspose.words;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class RunCollection {
	private final Paragraph paragraph;

	RunCollection(Paragraph paragraph) {
		this.paragraph = paragraph;
	}

	private List<Run> runs() {
		List<Run> list = new ArrayList<Run>();
		for (Element e : Node.direct(paragraph.el, "r")) {
			Node n = Node.wrap(paragraph.doc, e);
			if (n instanceof Run)
				list.add((Run) n);
		}
		return list;
	}

	public Run get(int index) {
		return Node.at(runs(), index);
	}

	public int getCount() {
		return runs().size();
	}

	public void removeAt(int index) {
		get(index).remove();
	}
}
