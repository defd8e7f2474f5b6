// Stand-in for Aspose.Words' Shape: a run holding an OLE object (w:object) or a VML picture (w:pict).
package com.aspose.words;

import org.w3c.dom.Element;

public class Shape extends Node {
	Shape(Document doc, Element el) {
		super(doc, el);
	}
}
