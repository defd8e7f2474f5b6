// Stand-in for Aspose.Words' CustomXmlPartCollection: the package's customXml/itemN.xml parts.
package com.aspose.words;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CustomXmlPartCollection {
	private final Document doc;
	private final List<CustomXmlPart> parts = new ArrayList<CustomXmlPart>();

	CustomXmlPartCollection(Document doc) {
		this.doc = doc;
		for (Map.Entry<String, byte[]> e : doc.parts.entrySet())
			if (e.getKey().matches("customXml/item\\d+\\.xml"))
				parts.add(new CustomXmlPart(e.getKey(), e.getValue()));
	}

	public int getCount() {
		return parts.size();
	}

	public CustomXmlPart get(int index) {
		return parts.get(index);
	}

	public void clear() {
		List<String> names = new ArrayList<String>();
		for (CustomXmlPart part : parts)
			names.add(part.name);
		try {
			doc.dropParts(names);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		parts.clear();
	}
}
