// Stand-in for Aspose.Slides' AutoShape (a p:sp shape, text boxes included), over Apache POI XSLF.
package com.aspose.slides;

import org.apache.poi.xslf.usermodel.XSLFAutoShape;
import org.openxmlformats.schemas.presentationml.x2006.main.CTShape;

public class AutoShape extends IShape {
	AutoShape(XSLFAutoShape shape) {
		super(shape);
	}

	public ITextFrame getTextFrame() {
		CTShape sp = (CTShape)shape.getXmlObject();
		return new ITextFrame(sp.isSetTxBody() ? sp.getTxBody() : ITextFrame.init(sp.addNewTxBody()));
	}
}
