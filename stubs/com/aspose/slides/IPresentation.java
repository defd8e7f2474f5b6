// Stand-in for Aspose.Slides' IPresentation (the presentation a shape belongs to), over Apache POI XSLF.
package com.aspose.slides;

import org.apache.poi.xslf.usermodel.XMLSlideShow;

public class IPresentation {
	final XMLSlideShow show;

	IPresentation(XMLSlideShow show) {
		this.show = show;
	}

	public IImageCollection getImages() {
		return new IImageCollection(show);
	}
}
