// Stand-in for the Quararix platform's resource reference finder.
package quararix.metadata;

import quararix.catalogtree.ICatalogElement;
import quararix.metadata.assist.RefResource;

public interface IReference {
	boolean accept(String resourceType);

	RefResource getResource(ICatalogElement catalogElement);

	void resetObjectCache();
}
