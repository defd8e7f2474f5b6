// Stand-in for Aspose.Words' CustomXmlPart: one customXml/itemN.xml part of the package.
package com.aspose.words;

public class CustomXmlPart {
	final String name;
	private final byte[] data;

	CustomXmlPart(String name, byte[] data) {
		this.name = name;
		this.data = data;
	}

	public byte[] getData() {
		return data;
	}
}
