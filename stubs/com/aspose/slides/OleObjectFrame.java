// Stand-in for Aspose.Slides' OleObjectFrame (an embedded object and its preview picture), over Apache POI XSLF.
package com.aspose.slides;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;

import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.poifs.filesystem.FileMagic;
import org.apache.poi.sl.usermodel.ObjectMetaData.Application;
import org.apache.poi.xslf.usermodel.XSLFObjectShape;

public class OleObjectFrame extends IShape {
	OleObjectFrame(XSLFObjectShape shape) {
		super(shape);
	}

	// 嵌入部件是 OLE2 容器 (oleObject*.bin) 时, 新文件放进容器里; 否则直接替换部件内容
	public void setObjectData(byte[] data) {
		XSLFObjectShape ole = (XSLFObjectShape)shape;
		PackagePart part = shape.getSheet().getRelationById(ole.getCTOleObject().getId()).getPackagePart();
		Application app = Application.lookup(ole.getCTOleObject().getProgId());
		try (InputStream in = FileMagic.prepareToCheckMagic(part.getInputStream())) {
			boolean wrap = app != null && app.getMetaData().getOleEntry() != null && FileMagic.valueOf(in) == FileMagic.OLE2 && FileMagic.valueOf(data) != FileMagic.OLE2;
			in.close();
			try (OutputStream out = wrap ? ole.updateObjectData(app, null) : part.getOutputStream()) {
				out.write(data);
			}
		}
		catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public IPictureFillFormat getSubstitutePictureFormat() {
		return new IPictureFillFormat(new ISlidesPicture(shape));
	}
}
