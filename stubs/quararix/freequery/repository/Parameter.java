// Stand-in for the Quararix platform's base parameter definition, a t_parameter row.
package quararix.freequery.repository;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import quararix.QuararixException;
import quararix.freequery.util.ParamExprType;
import quararix.oltp.FreeQueryModule;
import quararix.util.CommonErrorCode;

public class Parameter {
	private final String id;
	private final String name;
	private final String alias;
	private final String defaultValue;
	private final String defaultDisplayValue;
	private final ParamExprType standByType;
	private final String standByValue;

	public Parameter(String id, String name, String alias, String defaultValue, String defaultDisplayValue,
			ParamExprType standByType, String standByValue) {
		this.id = id;
		this.name = name;
		this.alias = alias;
		this.defaultValue = defaultValue;
		this.defaultDisplayValue = defaultDisplayValue;
		this.standByType = standByType;
		this.standByValue = standByValue;
	}

	public static Parameter load(String id) {
		try (PreparedStatement stmt = FreeQueryModule.getInstance().getDaoModule().getConnection().prepareStatement(
				"select c_name, c_alias, c_default_value, c_default_display, c_standby, c_standby_type from t_parameter where c_id = ?")) {
			stmt.setString(1, id);
			try (ResultSet rs = stmt.executeQuery()) {
				if (!rs.next())
					return new Parameter(id, id, id, null, null, null, null);
				String name = rs.getString(1) == null ? id : rs.getString(1);
				String standBy = rs.getString(5);
				ParamExprType type = null;
				if (rs.getString(6) != null)
					type = ParamExprType.valueOf(rs.getString(6).trim().toUpperCase());
				else if (standBy != null)
					type = standBy.trim().startsWith("[") ? ParamExprType.STATIC : ParamExprType.SQL;
				return new Parameter(id, name, rs.getString(2) == null ? name : rs.getString(2), rs.getString(3), rs.getString(4),
						type, standBy);
			}
		} catch (SQLException e) {
			throw new QuararixException(CommonErrorCode.UNKOWN_ERROR, e);
		}
	}

	public List<String[]> getStandByValues() {
		List<String[]> values = new ArrayList<String[]>();
		if (standByType == ParamExprType.STATIC) {
			JSONArray arr = new JSONArray(standByValue);
			for (int i = 0; i < arr.length(); i++) {
				JSONArray pair = arr.optJSONArray(i);
				String value = pair == null ? arr.optString(i) : pair.optString(0);
				values.add(new String[] { value, pair == null || pair.length() < 2 ? value : pair.optString(1) });
			}
		} else if (standByType == ParamExprType.SQL) {
			try (Statement stmt = FreeQueryModule.getInstance().getDaoModule().getConnection().createStatement();
					ResultSet rs = stmt.executeQuery(standByValue)) {
				boolean pair = rs.getMetaData().getColumnCount() > 1;
				while (rs.next())
					values.add(new String[] { rs.getString(1), rs.getString(pair ? 2 : 1) });
			} catch (SQLException e) {
				throw new QuararixException(CommonErrorCode.UNKOWN_ERROR, e);
			}
		}
		return values;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public String getDefaultDisplayValue() {
		return defaultDisplayValue;
	}

	public ParamExprType getStandByType() {
		return standByType;
	}

	public String getStandByValue() {
		return standByValue;
	}
}
