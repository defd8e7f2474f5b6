// Stand-in for Aspose.Words' BookmarkStart: a w:bookmarkStart element of word/document.xml.
package com.aspose.words;

import org.w3c.dom.Element;

public class BookmarkStart extends Node {
	BookmarkStart(Document doc, Element el) {
		super(doc, el);
	}
}
