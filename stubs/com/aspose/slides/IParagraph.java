// Stand-in for Aspose.Slides' IParagraph, over Apache POI XSLF.
package com.aspose.slides;

import java.util.Arrays;

import org.openxmlformats.schemas.drawingml.x2006.main.CTTextParagraph;

public class IParagraph {
	private final CTTextParagraph p;

	IParagraph(CTTextParagraph p) {
		this.p = p;
	}

	public IPortionCollection getPortions() {
		return new IPortionCollection(Arrays.asList(p.getRArray()));
	}
}
