// Stand-in for Aspose.Slides' IShapeCollection (a slide's top-level shapes), over Apache POI XSLF.
package com.aspose.slides;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xslf.usermodel.*;

public class IShapeCollection {
	private final List<IShape> shapes = new ArrayList<>();

	IShapeCollection(List<XSLFShape> list, IPresentation pres) {
		for (XSLFShape s : list)
			shapes.add(wrap(s, pres));
	}

	public int size() {
		return shapes.size();
	}

	public IShape get_Item(int index) {
		return shapes.get(index);
	}

	private static IShape wrap(XSLFShape s, IPresentation pres) {
		if (s instanceof XSLFTable)
			return new Table((XSLFTable)s);
		if (s instanceof XSLFObjectShape)
			return new OleObjectFrame((XSLFObjectShape)s);
		if (s instanceof XSLFGraphicFrame && ((XSLFGraphicFrame)s).hasChart())
			return new Chart((XSLFGraphicFrame)s);
		if (s instanceof XSLFPictureShape)
			return new PictureFrame((XSLFPictureShape)s, pres);
		if (s instanceof XSLFAutoShape)
			return new AutoShape((XSLFAutoShape)s);
		if (s instanceof XSLFGroupShape)
			return new GroupShape(s);
		return new Shape(s);
	}
}
