// Stand-in for Aspose.Words' Style: a table style of word/styles.xml, by id and name.
package com.aspose.words;

public class Style {
	final String id;
	private final String name;

	Style(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
