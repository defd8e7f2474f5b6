// Stand-in for the Quararix platform's opened query report: its SQL, parameter panel and columns.
package quararix.freequery.client.simplereport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import quararix.freequery.report.ReportField;
import quararix.param.ParameterPanel;

public class ClientReportView {
	private final String clientId;
	private final String parameterPanelId;
	private final String multiHeaders;
	private final ReportBean reportBean = new ReportBean();
	final String sql;
	final ParameterPanel panel = new ParameterPanel();
	final Map<String, String> baseParamIds = new HashMap<String, String>();
	int rowsPerPage = 100;
	List<ReportField> fields;

	public class ReportBean {
		public List<ReportField> getFields() {
			if (fields == null)
				ClientReportService.getInstance().getReportDataWS(clientId, 0);
			return fields;
		}
	}

	ClientReportView(String clientId, String sql, String multiHeaders) {
		this.clientId = clientId;
		this.parameterPanelId = clientId + ".panel";
		this.sql = sql;
		this.multiHeaders = multiHeaders;
	}

	public String getClientId() {
		return clientId;
	}

	public String getParameterPanelId() {
		return parameterPanelId;
	}

	public String getMultiHeaders() {
		return multiHeaders;
	}

	public ReportBean getReportBean() {
		return reportBean;
	}
}
