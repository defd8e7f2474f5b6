// Stand-in for Aspose.Slides' IPictureFillFormat, over Apache POI XSLF.
package com.aspose.slides;

public class IPictureFillFormat {
	private final ISlidesPicture picture;

	IPictureFillFormat(ISlidesPicture picture) {
		this.picture = picture;
	}

	public ISlidesPicture getPicture() {
		return picture;
	}
}
