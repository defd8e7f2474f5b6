// Stand-in for the Quararix platform's parameter panel: parameters by id, kept in the session under the panel's id.
package quararix.param;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

import javax.servlet.http.HttpSession;

import quararix.state.StateModule;

public class ParameterPanel implements IParameterPanel {
	private final LinkedHashMap<String, IParameter> params = new LinkedHashMap<String, IParameter>();

	public LinkedHashMap<String, IParameter> getParams() {
		return params;
	}

	public String[] getParameterValue(String id) {
		IParameter p = params.get(id);
		return p == null ? null : new String[] { p.getValue(), p.getDisplayValue() };
	}

	public void setParameterValue(String id, String value, String displayValue) {
		IParameter p = params.get(id);
		if (p != null)
			p.setValue(value, displayValue);
	}

	public ArrayList<String> getParamDefaultValue(String id) {
		IParameter p = params.get(id);
		ArrayList<String> value = new ArrayList<String>();
		value.add(p instanceof AbstractParameter ? ((AbstractParameter) p).getDefaultValue() : null);
		value.add(p instanceof AbstractParameter ? ((AbstractParameter) p).getDefaultDisplayValue() : null);
		return value;
	}

	public void close() {
		HttpSession session = StateModule.getInstance().getSession();
		for (String name : Collections.list(session.getAttributeNames())) {
			if (session.getAttribute(name) == this)
				session.removeAttribute(name);
		}
	}
}
