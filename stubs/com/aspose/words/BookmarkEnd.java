// Stand-in for Aspose.Words' BookmarkEnd: a w:bookmarkEnd element of word/document.xml.
package com.aspose.words;

import org.w3c.dom.Element;

public class BookmarkEnd extends Node {
	BookmarkEnd(Document doc, Element el) {
		super(doc, el);
	}
}
