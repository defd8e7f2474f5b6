// Stand-in for Aspose.Words' DrawingML: a run holding a w:drawing (chart or picture).
package com.aspose.words;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DrawingML extends Node {
	DrawingML(Document doc, Element el) {
		super(doc, el);
	}

	// 图形 XML 的副本：根元素为 a:graphic（其下为 a:graphicData）
	private org.w3c.dom.Document graphicXml() throws ParserConfigurationException {
		NodeList drawings = el.getElementsByTagNameNS(W, "drawing");
		Element drawing = is(el, "drawing") || drawings.getLength() == 0 ? el : (Element) drawings.item(0);
		NodeList graphics = drawing.getElementsByTagNameNS("http://schemas.openxmlformats.org/drawingml/2006/main",
				"graphic");
		Element source = graphics.getLength() > 0 ? (Element) graphics.item(0) : drawing;
		org.w3c.dom.Document xml = Document.builder().newDocument();
		xml.appendChild(xml.importNode(source, true));
		return xml;
	}
}
