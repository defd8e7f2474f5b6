// Stand-in for the Quararix platform's resource read from an import package.
package quararix.catalogtree;

import org.w3c.dom.Element;

public class ImportResourceItem {
	private final String type;
	private final String id;
	private final String name;
	private final String alias;
	private final String customImage;
	private final Element element;

	public ImportResourceItem(String type, String id, String name, String alias, String customImage, Element element) {
		this.type = type;
		this.id = id;
		this.name = name;
		this.alias = alias;
		this.customImage = customImage;
		this.element = element;
	}

	public String getType() {
		return type;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}

	public String getCustomImage() {
		return customImage;
	}

	public Element getElement() {
		return element;
	}
}
