// Stand-in for the Quararix platform's catalog tree module.
package quararix.catalogtree;

import quararix.freequery.repository.FileResource;

public interface ICatalogTreeModule {
	ICatalogElement getCatalogElementById(String id);

	ICatalogElement createResourceNode(String parentId, FileResource resource, String type);

	ICatalogElement createResourceNode(String parentId, FileResource resource, String type, int order);

	void updateCatalogElement(String id, String alias, String desc);

	void updateCatalogElementImage(String id, String customImage);

	String getCatalogElementFullPath(String id);

	boolean isAccessible(String id, PurviewType type);

	void assertAccessible(String id, PurviewType type);
}
