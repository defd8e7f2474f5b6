// Stand-in for the Quararix platform's catalog tree element.
package quararix.catalogtree;

public interface ICatalogElement {
	String getId();

	String getName();

	String getAlias();

	String getType();

	String getParentId();

	String getDesc();

	int getOrder();

	String getCustomImage();
}
