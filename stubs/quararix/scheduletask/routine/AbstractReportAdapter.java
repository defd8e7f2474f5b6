// Stand-in for the Quararix platform's scheduled-task report adapter: a report exported to a file on schedule.
package quararix.scheduletask.routine;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import quararix.QuararixException;
import quararix.oltp.FreeQueryModule;
import quararix.scheduletask.ScheduleTaskErrorCode;
import quararix.sdk.service.simplereport.NameValuePair;
import quararix.sdk.service.simplereport.Parameter;
import quararix.usermanager.local.LocalClientConnector;

public abstract class AbstractReportAdapter {
	protected LocalClientConnector connector;
	protected String id;
	protected String type;
	private String alias;

	public abstract void open();

	public abstract void close();

	public abstract List<Parameter> getParamList();

	public abstract List<NameValuePair> getParamStandbyValue(String paramName);

	public abstract String getParamDefaultValueByPID(String pid);

	public abstract File export(IParamValue[] params, int fileType, String exportFormat, String exportPath, String cronDate,
			String exportFileName, String formatTableUUID);

	public abstract IParamValue pickParamValue(IParamValue[] params, String paramName);

	protected List<IParamValue> arrayToList(IParamValue[] values) {
		return values == null ? new ArrayList<IParamValue>() : new ArrayList<IParamValue>(Arrays.asList(values));
	}

	protected String makeResourceName(List<IParamValue> values, String type, String exportFileName, String cronDate) {
		StringBuilder name = new StringBuilder(exportFileName == null || exportFileName.isEmpty() ? alias : exportFileName);
		for (IParamValue value : values) {
			String v = value.getValue();
			if (v != null && !v.matches("^\\$.*\\$$"))
				name.append('_').append(value.getDisplayValue() == null ? v : value.getDisplayValue());
		}
		if (cronDate != null)
			name.append('_').append(cronDate);
		return name.toString().replaceAll("[\\\\/:*?\"<>|\\s]", "_");
	}

	public File run(String id, String exportFormat, String dir, IParamValue[] values) {
		this.id = id;
		alias = id;
		try (PreparedStatement stmt = FreeQueryModule.getInstance().getDaoModule().getConnection()
				.prepareStatement("SELECT c_alias, c_type FROM t_catalog WHERE c_id = ?")) {
			stmt.setString(1, id);
			ResultSet rs = stmt.executeQuery();
			if (rs.next()) {
				alias = rs.getString(1) == null ? id : rs.getString(1);
				type = rs.getString(2);
			}
		} catch (Exception e) {
			throw new QuararixException(ScheduleTaskErrorCode.EXECUTE_ERROR, e);
		}
		connector = new LocalClientConnector();
		connector.openWithCurrentUser();
		new File(dir).mkdirs();
		open();
		try {
			List<IParamValue> picked = new ArrayList<IParamValue>();
			for (Parameter p : getParamList()) {
				// 如定时任务的设置页：每个参数的备选值与默认值
				List<String> standby = new ArrayList<String>();
				for (NameValuePair pair : getParamStandbyValue(p.getId()))
					standby.add(pair.getValue() + "=" + pair.getName());
				System.out.println(p.getId() + " stand-by " + standby + " default " + getParamDefaultValueByPID(p.getId()));
				IParamValue value = pickParamValue(values, p.getId());
				if (value != null)
					picked.add(value);
			}
			return export(picked.toArray(new IParamValue[0]), 0, exportFormat, dir, null, null, null);
		} finally {
			close();
		}
	}
}
