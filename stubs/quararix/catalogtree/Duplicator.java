// Stand-in for the Quararix platform's catalog copy: a module's duplicator copies the resources it accepts.
package quararix.catalogtree;

import quararix.QuararixException;
import quararix.freequery.FreeQueryErrorCode;

public abstract class Duplicator {
	protected ICatalogTreeModule catalogTreeModule;

	public Duplicator(ICatalogTreeModule catalogTreeModule) {
		this.catalogTreeModule = catalogTreeModule;
	}

	public abstract boolean accept(ICatalogElement source);

	public abstract String duplicate(ICatalogElement parent, ICatalogElement source, String name, String alias, String desc);

	public String duplicate(String sourceId, String parentId, String name, String alias, String desc) {
		ICatalogElement source = catalogTreeModule.getCatalogElementById(sourceId);
		ICatalogElement parent = catalogTreeModule.getCatalogElementById(parentId);
		if (source == null || parent == null)
			throw new QuararixException(FreeQueryErrorCode.REPORT_NOT_EXIST).setDetail(source == null ? sourceId : parentId);
		if (!accept(source))
			throw new IllegalArgumentException("Cannot copy a " + source.getType());
		return duplicate(parent, source, name, alias, desc);
	}
}
