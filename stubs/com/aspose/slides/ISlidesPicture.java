// Stand-in for Aspose.Slides' ISlidesPicture (the image a picture or OLE frame shows), over Apache POI XSLF.
package com.aspose.slides;

import org.apache.poi.xslf.usermodel.*;
import org.openxmlformats.schemas.drawingml.x2006.main.CTBlip;
import org.openxmlformats.schemas.presentationml.x2006.main.CTPicture;

public class ISlidesPicture {
	private final XSLFShape shape;

	ISlidesPicture(XSLFShape shape) {
		this.shape = shape;
	}

	public IPPImage getImage() {
		return new IPPImage(shape instanceof XSLFObjectShape ? ((XSLFObjectShape)shape).getPictureData() : ((XSLFPictureShape)shape).getPictureData());
	}

	// 把图片的 blip 指向新图片
	public void setImage(IPPImage image) {
		CTBlip blip = ((CTPicture)shape.getXmlObject()).getBlipFill().getBlip();
		blip.setEmbed(shape.getSheet().addRelation(null, XSLFRelation.IMAGES, image.data).getRelationship().getId());
		if (blip.isSetExtLst())
			blip.unsetExtLst();
	}
}
