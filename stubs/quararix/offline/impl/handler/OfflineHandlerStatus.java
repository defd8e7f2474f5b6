// Stand-in for the Quararix platform's offline handler status: the resource, its opened client id and parameter panel.
package quararix.offline.impl.handler;

import java.util.HashMap;
import java.util.Map;

import quararix.param.IParameterPanel;

public class OfflineHandlerStatus {
	private final String id;
	private String clientId;
	private IParameterPanel parameterPanel;
	private final Map<String, Object> attributes = new HashMap<String, Object>();

	public OfflineHandlerStatus(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public IParameterPanel getParameterPanel() {
		return parameterPanel;
	}

	public void setParameterPanel(IParameterPanel parameterPanel) {
		this.parameterPanel = parameterPanel;
	}

	public Map<String, Object> getAttributes() {
		return attributes;
	}
}
