// Stand-in for Aspose.Slides' IPortion (a text run), over Apache POI XSLF.
package com.aspose.slides;

import org.openxmlformats.schemas.drawingml.x2006.main.CTRegularTextRun;

public class IPortion {
	private final CTRegularTextRun run;

	IPortion(CTRegularTextRun run) {
		this.run = run;
	}

	public IPortionFormat getPortionFormat() {
		return new IPortionFormat(run);
	}
}
