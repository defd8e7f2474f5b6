// Stand-in for Aspose.Words' StructuredDocumentTag: a w:sdt content control, its children those of w:sdtContent.
package com.aspose.words;

import org.w3c.dom.Element;

public class StructuredDocumentTag extends CompositeNode<Node> {
	StructuredDocumentTag(Document doc, Element el) {
		super(doc, el);
	}

	@Override
	Element box() {
		Element content = kid(el, "sdtContent");
		if (content == null) {
			content = doc.make("sdtContent");
			el.appendChild(content);
		}
		return content;
	}

	public String getTag() {
		String tag = val(kid(kid(el, "sdtPr"), "tag"));
		return tag == null ? "" : tag;
	}
}
