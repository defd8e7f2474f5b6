/*
 * Adds the custom office report function as the upgrade to version 0.0.1: addFunctions inserts it
 * into t_funclist and then grants it to the ADMINS role in t_role_func.
 */
package quararix.officereport.upgrade;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

import quararix.repository.UpgradeTask;
import quararix.util.DBType;

public class UpgradeTask_New extends UpgradeTask {

	@Override
	public String getNewVersion() {
		return "0.0.1";
	}

	@Override
	public boolean doUpgrade(Connection connection, DBType dbType) {		
		try
		{			
			//添加功能
			String[][] functions = {
				{"CUSTOM_DISPLAYCUSTOM_OFFICEREPORT", "Office"+getProperty("Analysis")}
			};
			addFunctions(connection, functions);
						
		}
		catch (SQLException e) {
			Logger.getLogger(getClass()).error(e.getMessage(),e);
			return false;
		}
		return true;
	}
	
	private void addFunctions(Connection connection, String[][] functions) throws SQLException 
	{
		PreparedStatement pstmt = connection.prepareStatement("insert into t_funclist(c_funcid, c_funcname, c_funcalias, c_funcdesc, c_sysid, c_pfuncid) values(?,?,?,?,?,?)");
		// The flag skips executeBatch when the functions array is empty.
		boolean update = false;

		for (String[] func : functions) {
			String cfuncid = func[0].toUpperCase();
			pstmt.setString(1, cfuncid);
			pstmt.setString(2, func[1]);
			// The display name fills the name, alias and description columns alike.
			pstmt.setString(3, func[1]);
			pstmt.setString(4, func[1]);
			pstmt.setString(5, "DEFAULT_SYS");

			// The parent id is the id cut at its last underscore:
			// CUSTOM_DISPLAYCUSTOM_OFFICEREPORT gives CUSTOM_DISPLAYCUSTOM, and an id with no
			// underscore gets a null parent.
			String cpfuncid = cfuncid;
			int index = cpfuncid.lastIndexOf("_");
			if (index == -1)
				cpfuncid = null;
			else
				cpfuncid = cfuncid.substring(0, index);
			pstmt.setString(6, cpfuncid);
			pstmt.addBatch();

			update = true;
		}
		if (update)
			pstmt.executeBatch();
		pstmt.close();

		pstmt = connection.prepareStatement("insert into t_role_func(c_roleid, c_funcid) values(?,?)");
		update = false;
		for (String[] func : functions) {
			pstmt.setString(1, "ADMINS");
			// Upper-cased as in the first insert, so the grant names the same id as the t_funclist
			// row.
			pstmt.setString(2, func[0].toUpperCase());
			pstmt.addBatch();

			update = true;
		}
		if (update)
			pstmt.executeBatch();
		pstmt.close();
	}
}
