// Stand-in for Aspose.Slides' IParagraphCollection, over Apache POI XSLF.
package com.aspose.slides;

import java.util.List;

import org.openxmlformats.schemas.drawingml.x2006.main.CTTextParagraph;

public class IParagraphCollection {
	private final List<CTTextParagraph> paragraphs;

	IParagraphCollection(List<CTTextParagraph> paragraphs) {
		this.paragraphs = paragraphs;
	}

	public int getCount() {
		return paragraphs.size();
	}

	public IParagraph get_Item(int index) {
		return new IParagraph(paragraphs.get(index));
	}
}
