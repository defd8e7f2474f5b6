// Stand-in for Aspose.Slides' ISlideCollection, over Apache POI XSLF.
package com.aspose.slides;

import java.util.List;

import org.apache.poi.xslf.usermodel.XSLFSlide;

public class ISlideCollection {
	private final IPresentation pres;
	private final List<XSLFSlide> slides;

	ISlideCollection(IPresentation pres) {
		this.pres = pres;
		slides = pres.show.getSlides();
	}

	public int size() {
		return slides.size();
	}

	public ISlide get_Item(int index) {
		return new ISlide(slides.get(index), pres);
	}
}
