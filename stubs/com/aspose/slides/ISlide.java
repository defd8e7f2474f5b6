// Stand-in for Aspose.Slides' ISlide, over Apache POI XSLF.
package com.aspose.slides;

import org.apache.poi.xslf.usermodel.XSLFSlide;

public class ISlide {
	private final XSLFSlide slide;
	private final IPresentation pres;

	ISlide(XSLFSlide slide, IPresentation pres) {
		this.slide = slide;
		this.pres = pres;
	}

	public IShapeCollection getShapes() {
		return new IShapeCollection(slide.getShapes(), pres);
	}
}
