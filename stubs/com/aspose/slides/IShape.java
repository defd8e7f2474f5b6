// Stand-in for Aspose.Slides' IShape, the common type of the slide shapes, over Apache POI XSLF.
package com.aspose.slides;

import org.apache.poi.xslf.usermodel.XSLFShape;

public abstract class IShape {
	final XSLFShape shape;

	IShape(XSLFShape shape) {
		this.shape = shape;
	}

	public String getName() {
		return shape.getShapeName();
	}
}
