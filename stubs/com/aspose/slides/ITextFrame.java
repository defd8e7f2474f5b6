// Stand-in for Aspose.Slides' ITextFrame (the text body of a shape or table cell), over Apache POI XSLF.
package com.aspose.slides;

import java.util.Arrays;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.openxmlformats.schemas.drawingml.x2006.main.*;

public class ITextFrame {
	private final CTTextBody body;

	ITextFrame(CTTextBody body) {
		this.body = body;
	}

	static CTTextBody init(CTTextBody body) {
		body.addNewBodyPr();
		body.addNewLstStyle();
		return body;
	}

	// 保留第一段、第一个文本块的格式
	public void setText(String text) {
		CTTextParagraph p0 = body.sizeOfPArray() > 0 ? body.getPArray(0) : null;
		XmlObject pPr = p0 != null && p0.isSetPPr() ? p0.getPPr().copy() : null, rPr = null;
		if (p0 != null && p0.sizeOfRArray() > 0 && p0.getRArray(0).isSetRPr())
			rPr = p0.getRArray(0).getRPr().copy();
		else if (p0 != null && p0.isSetEndParaRPr())
			rPr = p0.getEndParaRPr().copy();
		while (body.sizeOfPArray() > 0)
			body.removeP(0);
		for (String line : (text == null ? "" : text).split("\r\n|\r|\n", -1)) {
			CTTextParagraph p = body.addNewP();
			if (pPr != null)
				p.setPPr((CTTextParagraphProperties)pPr);
			CTRegularTextRun r = p.addNewR();
			if (rPr != null)
				r.setRPr((CTTextCharacterProperties)rPr);
			r.setT(line);
		}
	}

	public String getText() {
		StringBuilder sb = new StringBuilder();
		CTTextParagraph[] ps = body.getPArray();
		for (int i = 0; i < ps.length; i++) {
			if (i > 0)
				sb.append('\r');
			try (XmlCursor c = ps[i].newCursor()) {
				for (boolean ok = c.toFirstChild(); ok; ok = c.toNextSibling()) {
					XmlObject o = c.getObject();
					if (o instanceof CTRegularTextRun)
						sb.append(((CTRegularTextRun)o).getT());
					else if (o instanceof CTTextField)
						sb.append(((CTTextField)o).getT());
					else if (o instanceof CTTextLineBreak)
						sb.append('\u000b');
				}
			}
		}
		return sb.toString();
	}

	public IParagraphCollection getParagraphs() {
		return new IParagraphCollection(Arrays.asList(body.getPArray()));
	}
}
