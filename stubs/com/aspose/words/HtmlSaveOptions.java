// Stand-in for Aspose.Words' HtmlSaveOptions: options of the plain HTML page Document.save writes.
package com.aspose.words;

public class HtmlSaveOptions {
	boolean useAntiAliasing;

	/**
	 * Only stored: Document.save ignores these options, whereas Aspose.Words applies anti-aliasing
	 * when rendering.
	 */
	public void setUseAntiAliasing(boolean value) {
		useAntiAliasing = value;
	}
}
