// Stand-in for Aspose.Slides' GroupShape, over Apache POI XSLF.
package com.aspose.slides;

import org.apache.poi.xslf.usermodel.XSLFShape;

public class GroupShape extends Shape {
	GroupShape(XSLFShape shape) {
		super(shape);
	}
}
