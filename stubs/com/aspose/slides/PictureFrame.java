// Stand-in for Aspose.Slides' PictureFrame, over Apache POI XSLF (XSLFPictureShape).
package com.aspose.slides;

import org.apache.poi.xslf.usermodel.XSLFPictureShape;

public class PictureFrame extends IShape {
	private final IPresentation pres;

	PictureFrame(XSLFPictureShape shape, IPresentation pres) {
		super(shape);
		this.pres = pres;
	}

	public IPresentation getPresentation() {
		return pres;
	}

	public IPictureFillFormat getPictureFormat() {
		return new IPictureFillFormat(new ISlidesPicture(shape));
	}
}
