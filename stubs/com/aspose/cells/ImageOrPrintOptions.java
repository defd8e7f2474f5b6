// Stand-in for Aspose.Cells' ImageOrPrintOptions.
package com.aspose.cells;

import java.awt.RenderingHints;
import java.util.LinkedHashMap;
import java.util.Map;

public class ImageOrPrintOptions {
	ImageFormat format = ImageFormat.getPng();
	boolean onlyArea;
	final Map<RenderingHints.Key, Object> hints = new LinkedHashMap<RenderingHints.Key, Object>();

	public void setImageFormat(ImageFormat format) {
		this.format = format;
	}

	public void setOnlyArea(boolean onlyArea) {
		this.onlyArea = onlyArea;
	}

	public void setRenderingHint(RenderingHints.Key key, Object value) {
		hints.put(key, value);
	}
}
