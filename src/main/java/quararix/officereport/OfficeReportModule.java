/*
 * A single shared instance holds the catalog tree module and the state module, both injected
 * through setters, and opens or closes Office reports for remote callers. openReport creates a
 * resource and loads it by resource id. closeReport fetches the session attribute stored under the
 * client id and releases it. The state module must be set before closeReport is called, since it
 * is used without a null check.
 */
package quararix.officereport;

import quararix.OfficeReportResource;
import quararix.catalogtree.ICatalogTreeModule;
import quararix.state.IStateModule;

public class OfficeReportModule {
	/**
	 * Created eagerly when the class loads; getInstance always returns this object.
	 */
	private static final OfficeReportModule instance = new OfficeReportModule();

	private ICatalogTreeModule catalogTreeModule;
	private IStateModule stateModule;

	public static OfficeReportModule getInstance() {
		return instance;
	}

	public ICatalogTreeModule getCatalogTreeModule() {
		return catalogTreeModule;
	}

	public void setCatalogTreeModule(ICatalogTreeModule catalogTreeModule) {
		this.catalogTreeModule = catalogTreeModule;
	}

	public IStateModule getStateModule() {
		return stateModule;
	}

	public void setStateModule(IStateModule stateModule) {
		this.stateModule = stateModule;
	}

	/** 远程方法：打开Office报表 */
	public OfficeReportResource openReport(String resid) {
		OfficeReportResource resource = new OfficeReportResource();
		resource.load(resid);
		return resource;
	}

	/** 远程方法：关闭Office报表 */
	public void closeReport(String clientId) {
		// A missing attribute, or one of another type, is left alone without an error.
		Object resource = stateModule.getSessionAttribute(clientId);
		if (resource instanceof OfficeReportResource)
			((OfficeReportResource) resource).release();
	}
}
