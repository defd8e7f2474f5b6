// Stand-in for the Quararix platform's upgrade task: a module's schema step to one version.
package quararix.repository;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import quararix.util.DBType;
import quararix.util.DbUtil;
import quararix.util.StringUtil;

public abstract class UpgradeTask {
	public abstract String getNewVersion();

	public abstract boolean doUpgrade(Connection connection, DBType dbType);

	protected String getProperty(String key) {
		return StringUtil.getLanguageValue(key);
	}

	protected void closeDBObject(ResultSet rs, Statement stmt) {
		DbUtil.closeDBObject(rs, stmt, null);
	}

	protected void createFunctions(Connection connection, String[][] functions) throws SQLException {
		if (functions.length == 0)
			return;
		PreparedStatement pstmt = connection.prepareStatement("insert into t_funclist(c_funcid, c_funcname, c_funcalias, c_funcdesc, c_sysid, c_pfuncid) values(?,?,?,?,?,?)");
		try {
			for (String[] func : functions) {
				String funcId = func[0].toUpperCase();
				int index = funcId.lastIndexOf('_');
				pstmt.setString(1, funcId);
				pstmt.setString(2, func[1]);
				pstmt.setString(3, func[1]);
				pstmt.setString(4, func[1]);
				pstmt.setString(5, "DEFAULT_SYS");
				pstmt.setString(6, index == -1 ? null : funcId.substring(0, index));
				pstmt.addBatch();
			}
			pstmt.executeBatch();
		} finally {
			pstmt.close();
		}
	}
}
