// Stand-in for the Quararix platform's metadata context: a field id is "<kind>.<view id>.<field>", views are found in the session.
package quararix.freequery.statemanager;

import quararix.freequery.metadata.AbstractFieldBO;
import quararix.freequery.metadata.BusinessViewBO;
import quararix.state.StateModule;

public class MetaDataRuntimeContext {
	private static final MetaDataRuntimeContext instance = new MetaDataRuntimeContext();

	public static MetaDataRuntimeContext getInstance() {
		return instance;
	}

	public AbstractFieldBO searchAbstractFieldBO(String fieldId) {
		int first = fieldId.indexOf('.');
		int last = fieldId.lastIndexOf('.');
		return new AbstractFieldBO(first < last ? fieldId.substring(first + 1, last) : fieldId);
	}

	public BusinessViewBO searchBusinessView(String id) {
		Object view = StateModule.getInstance().getSessionAttribute(id);
		return view instanceof BusinessViewBO ? (BusinessViewBO) view : null;
	}
}
