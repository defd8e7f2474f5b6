// Stand-in for Aspose.Slides' IImageCollection (the presentation's images), over Apache POI XSLF.
package com.aspose.slides;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import org.apache.poi.poifs.filesystem.FileMagic;
import org.apache.poi.sl.usermodel.PictureData.PictureType;
import org.apache.poi.util.IOUtils;
import org.apache.poi.xslf.usermodel.XMLSlideShow;

public class IImageCollection {
	private final XMLSlideShow show;

	IImageCollection(XMLSlideShow show) {
		this.show = show;
	}

	public IPPImage addImage(InputStream stream) {
		try {
			byte[] data = IOUtils.toByteArray(stream);
			PictureType type;
			try {
				type = PictureType.valueOf(FileMagic.valueOf(data).name());
			}
			catch (IllegalArgumentException e) {
				type = PictureType.PNG;
			}
			return new IPPImage(show.addPicture(data, type));
		}
		catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
