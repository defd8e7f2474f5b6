// Stand-in for Aspose.Slides' IPPImage (an image part of the presentation), over Apache POI XSLF.
package com.aspose.slides;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.poi.xslf.usermodel.XSLFPictureData;

public class IPPImage {
	final XSLFPictureData data;

	IPPImage(XSLFPictureData data) {
		this.data = data;
	}

	public void replaceImage(byte[] bytes) {
		try {
			data.setData(bytes);
		}
		catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
