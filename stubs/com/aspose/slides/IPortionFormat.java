// Stand-in for Aspose.Slides' IPortionFormat (a run's character properties), over Apache POI XSLF.
package com.aspose.slides;

import org.openxmlformats.schemas.drawingml.x2006.main.CTRegularTextRun;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextCharacterProperties;

public class IPortionFormat {
	private final CTRegularTextRun run;

	IPortionFormat(CTRegularTextRun run) {
		this.run = run;
	}

	// NullableBool: 1 是, 0 否, -1 未定义
	public void setFontBold(byte value) {
		CTTextCharacterProperties pr = run.isSetRPr() ? run.getRPr() : run.addNewRPr();
		if (value < 0) {
			if (pr.isSetB())
				pr.unsetB();
		}
		else
			pr.setB(value == 1);
	}
}
