// Stand-in for Aspose.Slides' IPortionCollection (a paragraph's text runs), over Apache POI XSLF.
package com.aspose.slides;

import java.util.List;

import org.openxmlformats.schemas.drawingml.x2006.main.CTRegularTextRun;

public class IPortionCollection {
	private final List<CTRegularTextRun> runs;

	IPortionCollection(List<CTRegularTextRun> runs) {
		this.runs = runs;
	}

	public int getCount() {
		return runs.size();
	}

	public IPortion get_Item(int index) {
		return new IPortion(runs.get(index));
	}
}
