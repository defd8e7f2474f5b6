// Stand-in for the Quararix platform's query report service: a report's SQL (t_query) runs for real over JDBC, its ^P_<parameter id>^ marks replaced by the panel's values.
package quararix.freequery.client.simplereport;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import quararix.QuararixException;
import quararix.framework.ServletRegistry;
import quararix.freequery.FreeQueryErrorCode;
import quararix.freequery.metadata.BusinessViewBO;
import quararix.freequery.metadata.OutputParameter;
import quararix.freequery.querydata.CellData;
import quararix.freequery.querydata.CellData.ValueType;
import quararix.freequery.report.ReportField;
import quararix.freequery.report.ReportParameterBO;
import quararix.freequery.report.SimpleReportBO;
import quararix.freequery.repository.Parameter;
import quararix.olap.meta.OutputOlapParameter;
import quararix.oltp.FreeQueryModule;
import quararix.param.IParameter;
import quararix.param.ParameterPanel;
import quararix.param.ParameterPanelService;
import quararix.state.StateModule;
import quararix.util.CommonErrorCode;
import quararix.util.UUIDGenerator;

public class ClientReportService {
	private static final ClientReportService instance = new ClientReportService();
	private final Map<String, ClientReportView> views = new ConcurrentHashMap<String, ClientReportView>();

	static {
		ServletRegistry.register("ExportServlet", new ExportServlet());
	}

	public static ClientReportService getInstance() {
		return instance;
	}

	private static Connection connection() {
		return FreeQueryModule.getInstance().getDaoModule().getConnection();
	}

	public ClientReportView openQuery(String reportId) {
		try {
			ClientReportView view;
			boolean olap;
			try (PreparedStatement stmt = connection().prepareStatement(
					"select q.c_sql, q.c_multiheaders, c.c_type from t_query q left join t_catalog c on c.c_id = q.c_id where q.c_id = ?")) {
				stmt.setString(1, reportId);
				try (ResultSet rs = stmt.executeQuery()) {
					if (!rs.next())
						throw new QuararixException(FreeQueryErrorCode.REPORT_NOT_EXIST).setDetail(reportId);
					view = new ClientReportView(UUIDGenerator.generate(), rs.getString(1), rs.getString(2));
					olap = "OLAP_REPORT".equals(rs.getString(3));
				}
			}
			try (PreparedStatement stmt = connection().prepareStatement(
					"select c_param_id, c_display from t_query_param where c_query_id = ? order by c_order")) {
				stmt.setString(1, reportId);
				try (ResultSet rs = stmt.executeQuery()) {
					while (rs.next()) {
						Parameter base = Parameter.load(rs.getString(1));
						IParameter param;
						if (olap)
							param = new OutputOlapParameter("OutputOlapParameter." + reportId + "." + base.getName(), base);
						else
							param = new ReportParameterBO(new OutputParameter("OutputParameter." + reportId + "." + base.getName(), base),
									rs.getBoolean(2));
						param.setValue(base.getDefaultValue(), base.getDefaultDisplayValue());
						view.panel.getParams().put(param.getId(), param);
						view.baseParamIds.put(param.getId(), base.getId());
					}
				}
			}
			views.put(view.getClientId(), view);
			StateModule.getInstance().setSessionAttribute(view.getParameterPanelId(), view.panel);
			return view;
		} catch (SQLException e) {
			throw new QuararixException(CommonErrorCode.UNKOWN_ERROR, e);
		}
	}

	public void setRowsPerPage(String clientId, int rowsPerPage) {
		getView(clientId).rowsPerPage = rowsPerPage;
	}

	public List<List<CellData>> getReportDataWS(String clientId, int page) {
		ClientReportView view = getView(clientId);
		String sql = view.sql;
		for (IParameter p : view.panel.getParams().values()) {
			String value = p.getValue() == null ? "" : p.getValue().replace("'", "''");
			sql = sql.replace("^P_" + view.baseParamIds.get(p.getId()) + "^", value);
		}
		List<List<CellData>> rows = new ArrayList<List<CellData>>();
		try (Statement stmt = connection().createStatement(); ResultSet rs = stmt.executeQuery(sql)) {
			ResultSetMetaData md = rs.getMetaData();
			List<ReportField> fields = new ArrayList<ReportField>();
			for (int i = 1; i <= md.getColumnCount(); i++)
				fields.add(new ReportField(md.getColumnLabel(i), md.getColumnLabel(i)));
			for (long skip = (long) page * view.rowsPerPage; skip > 0 && rs.next(); skip--)
				;
			while (rows.size() < view.rowsPerPage && rs.next()) {
				List<CellData> row = new ArrayList<CellData>();
				for (int i = 1; i <= md.getColumnCount(); i++)
					row.add(cell(rs, i, md.getColumnType(i)));
				rows.add(row);
			}
			view.fields = fields;
		} catch (SQLException e) {
			throw new QuararixException(CommonErrorCode.UNKOWN_ERROR, e).setDetail(sql);
		}
		return rows;
	}

	private static CellData cell(ResultSet rs, int i, int sqlType) throws SQLException {
		CellData cell = new CellData();
		Object value = rs.getObject(i);
		String display;
		if (value == null) {
			cell.setNull(true);
			display = "";
		} else if (sqlType == Types.TINYINT || sqlType == Types.SMALLINT || sqlType == Types.INTEGER) {
			cell.setType(ValueType.INTEGER);
			value = rs.getInt(i);
			display = value.toString();
		} else if (sqlType == Types.BIGINT) {
			cell.setType(ValueType.LONG);
			value = rs.getLong(i);
			display = value.toString();
		} else if (sqlType == Types.DECIMAL || sqlType == Types.NUMERIC || sqlType == Types.DOUBLE || sqlType == Types.FLOAT
				|| sqlType == Types.REAL) {
			cell.setType(ValueType.DOUBLE);
			display = value instanceof BigDecimal ? ((BigDecimal) value).toPlainString()
					: BigDecimal.valueOf(rs.getDouble(i)).stripTrailingZeros().toPlainString();
			value = rs.getDouble(i);
		} else if (sqlType == Types.DATE) {
			cell.setType(ValueType.DATE);
			value = rs.getDate(i);
			display = new SimpleDateFormat("yyyy-MM-dd").format(value);
		} else if (sqlType == Types.TIMESTAMP || sqlType == Types.TIMESTAMP_WITH_TIMEZONE) {
			cell.setType(ValueType.DATE);
			value = rs.getTimestamp(i);
			display = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(value);
		} else if (sqlType == Types.BOOLEAN || sqlType == Types.BIT) {
			cell.setType(ValueType.BOOLEAN);
			display = value.toString();
		} else {
			cell.setType(ValueType.STRING);
			value = rs.getString(i);
			display = (String) value;
		}
		cell.setValue(value);
		cell.setDisplayValue(display);
		return cell;
	}

	public void closeQuery(String clientId) {
		ClientReportView view = views.remove(clientId);
		if (view != null)
			view.panel.close();
	}

	public ClientReportView createSimpleReport() {
		ClientReportView view = new ClientReportView(UUIDGenerator.generate(), null, null);
		StateModule.getInstance().setSessionAttribute(view.getParameterPanelId(), view.panel);
		StateModule.getInstance().setSessionAttribute(view.getClientId(), new SimpleReportBO(view.getParameterPanelId()));
		return view;
	}

	public Object[] initFromBizViewEx(String clientId, String bizViewId, boolean keepLayout) {
		SimpleReportBO report = (SimpleReportBO) StateModule.getInstance().getSessionAttribute(clientId);
		BusinessViewBO bizView = (BusinessViewBO) StateModule.getInstance().getSessionAttribute(bizViewId);
		ParameterPanel panel = (ParameterPanel) getParameterPanelService().getParameterPanel(report.getParameterPanelId());
		List<IParameter> params = new ArrayList<IParameter>();
		for (OutputParameter op : bizView.getOutputParameters()) {
			ReportParameterBO param = new ReportParameterBO(op, true);
			panel.getParams().put(param.getId(), param);
			params.add(param);
		}
		String layout = bizView.getParamLayout() == null ? "[[]]" : bizView.getParamLayout();
		return new Object[] { clientId, report.getParameterPanelId(), bizViewId, params, null, layout };
	}

	public ParameterPanelService getParameterPanelService() {
		return ParameterPanelService.getInstance();
	}

	private ClientReportView getView(String clientId) {
		ClientReportView view = views.get(clientId);
		if (view == null)
			throw new QuararixException(FreeQueryErrorCode.REPORT_NOT_EXIST).setDetail(clientId);
		return view;
	}
}
