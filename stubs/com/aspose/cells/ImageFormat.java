// Stand-in for Aspose.Cells' ImageFormat (the renderer writes PNG for both).
package com.aspose.cells;

public class ImageFormat {
	private static final ImageFormat PNG = new ImageFormat(), EMF = new ImageFormat();

	private ImageFormat() {
	}

	public static ImageFormat getPng() {
		return PNG;
	}

	public static ImageFormat getEmf() {
		return EMF;
	}
}
