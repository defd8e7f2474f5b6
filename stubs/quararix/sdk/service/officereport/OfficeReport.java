// Stand-in for the Quararix SDK's office report client: opens the report, sets parameters and exports through the module's servlet.
package quararix.sdk.service.officereport;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import quararix.OfficeReportResource;
import quararix.officereport.OfficeReportModule;
import quararix.param.AbstractParameter;
import quararix.param.IParameter;
import quararix.param.IParameterPanel;
import quararix.sdk.service.simplereport.NameValuePair;
import quararix.sdk.service.simplereport.Parameter;
import quararix.state.StateModule;
import quararix.usermanager.local.LocalClientConnector;

public class OfficeReport {
	private final LocalClientConnector connector;
	private String resid;
	private String clientId;
	private IParameterPanel panel;
	private final JSONArray paramsInfo = new JSONArray();

	public OfficeReport(LocalClientConnector connector) {
		this.connector = connector;
	}

	public void open(String resid) {
		OfficeReportResource resource = OfficeReportModule.getInstance().openReport(resid);
		this.resid = resid;
		clientId = resource.getClientId();
		panel = resource.getParameterPanelClientId() == null ? null
				: (IParameterPanel) StateModule.getInstance().getSessionAttribute(resource.getParameterPanelClientId());
	}

	public void close() {
		OfficeReportModule.getInstance().closeReport(clientId);
	}

	public List<Parameter> getParamList() {
		List<Parameter> list = new ArrayList<Parameter>();
		if (panel != null)
			for (IParameter p : panel.getParams().values())
				list.add(new Parameter(p.getId(), p.getName(), p.getAlias(), p.getValue(), p.getDisplayValue()));
		return list;
	}

	public List<NameValuePair> getParamStandbyValue(String pid) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		IParameter param = panel == null ? null : panel.getParams().get(pid);
		if (param instanceof AbstractParameter)
			for (String[] value : ((AbstractParameter) param).getStandByValues())
				list.add(new NameValuePair(value[1], value[0]));
		return list;
	}

	public String getParamDefaultValueByPID(String pid) {
		List<String> value = panel == null ? null : panel.getParamDefaultValue(pid);
		return value == null || value.isEmpty() ? null : value.get(0);
	}

	public void setParamValue(String pid, String value, String displayValue) {
		for (int i = 0; i < paramsInfo.length(); i++) {
			if (pid.equals(paramsInfo.getJSONObject(i).getString("id"))) {
				paramsInfo.remove(i);
				break;
			}
		}
		paramsInfo.put(new JSONObject().put("id", pid).put("value", value).put("displayValue", displayValue == null ? value : displayValue));
	}

	public void doExport(String format, OutputStream out) {
		connector.download("officeReportServlet", "refreshType=" + encode(format) + "&resid=" + encode(resid) + "&clientId="
				+ encode(clientId) + "&paramsInfo=" + encode(paramsInfo.toString()), new ByteArrayOutputStream());
		connector.download("officehtmls/" + clientId + "/attachment", "", out);
	}

	private static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}
}
