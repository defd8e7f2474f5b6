// Stand-in for Aspose.Slides' Shape (any shape without a more specific type here), over Apache POI XSLF.
package com.aspose.slides;

import org.apache.poi.xslf.usermodel.XSLFShape;

public class Shape extends IShape {
	Shape(XSLFShape shape) {
		super(shape);
	}
}
