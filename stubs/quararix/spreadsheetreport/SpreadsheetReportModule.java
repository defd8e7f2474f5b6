// Stand-in for the Quararix platform's spreadsheet report module: opened queries, their parameter panels, and system settings.
package quararix.spreadsheetreport;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import quararix.QuararixException;
import quararix.SpreadsheetQuery;
import quararix.freequery.metadata.OutputParameter;
import quararix.freequery.report.ReportParameterBO;
import quararix.freequery.repository.Parameter;
import quararix.oltp.FreeQueryModule;
import quararix.param.ParameterPanel;
import quararix.state.StateModule;

public class SpreadsheetReportModule {
	private static final SpreadsheetReportModule instance = new SpreadsheetReportModule();
	private final Map<String, SpreadsheetQuery> queries = new ConcurrentHashMap<String, SpreadsheetQuery>();
	private final SystemConfigService systemConfigService = new SystemConfigService();

	public static SpreadsheetReportModule getInstance() {
		return instance;
	}

	public SpreadsheetQuery openQuery(String reportId) {
		SpreadsheetQuery query = new SpreadsheetQuery(reportId, UUID.randomUUID().toString());
		ParameterPanel panel = new ParameterPanel();
		try (PreparedStatement stmt = FreeQueryModule.getInstance().getDaoModule().getConnection()
				.prepareStatement("SELECT c_param_id, c_display FROM t_query_param WHERE c_query_id = ? ORDER BY c_order")) {
			stmt.setString(1, reportId);
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				Parameter base = Parameter.load(rs.getString(1));
				ReportParameterBO param = new ReportParameterBO(
						new OutputParameter("OutputParameter." + reportId + "." + base.getName(), base), rs.getBoolean(2));
				param.setValue(base.getDefaultValue(), base.getDefaultDisplayValue());
				panel.getParams().put(param.getId(), param);
			}
		} catch (Exception e) {
			throw new QuararixException(SpreadsheetErrorCode.SPREADSHEET_ERROR, e);
		}
		StateModule.getInstance().setSessionAttribute(query.getParameterPanelClientId(), panel);
		queries.put(query.getClientId(), query);
		return query;
	}

	public SpreadsheetQuery getQuery(String clientId) {
		return queries.get(clientId);
	}

	public void closeQuery(String clientId) {
		SpreadsheetQuery query = queries.remove(clientId);
		if (query != null)
			StateModule.getInstance().removeSessionAttribute(query.getParameterPanelClientId());
	}

	public SystemConfigService getSystemConfigService() {
		return systemConfigService;
	}

	public static class SystemConfigService {
		public String getValue(String key) {
			return System.getProperty(key, "SPREAD_SHEET_REPORT_ANTI_ALIAS".equals(key) ? "true" : null);
		}
	}
}
