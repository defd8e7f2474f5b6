/*
 * Grants the office report functions to existing roles as the upgrade to version 0.0.2. The five
 * functions are first registered through createFunctions. Then every role in t_role except ADMINS
 * gets one t_role_func row per function.
 */
package quararix.officereport.upgrade;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

import quararix.repository.UpgradeTask;
import quararix.util.DBType;

public class UpgradeTask_0_0_1 extends UpgradeTask
{
	public String getNewVersion()
	{
		return "0.0.2";
	}

	public boolean doUpgrade(Connection connection, DBType dbType)
	{
		try
		{
			// Column 0 is the function id written to t_role_func below; column 1 is a display name
			// read from getProperty.
			String[][] functions = {
					{"BROWSE_OFFICEREPORT", "Office"+getProperty("Analysis")},
					{"BROWSE_OFFICEREPORT_REFRESH", getProperty("Refresh")},
					{"BROWSE_OFFICEREPORT_ADDTOFAVORITE", getProperty("AddtoFavorites")},
					{"BROWSE_OFFICEREPORT_EXPORT", getProperty("Export")},
					{"BROWSE_OFFICEREPORT_PRINT", getProperty("Print")}
			};
			createFunctions(connection, functions);
			
			PreparedStatement pstmt = null;
			ResultSet rs = null;
			
			// 添加功能
			String sql = "select distinct c_roleid from t_role where c_roleid<>?";
			try
			{
				Set<String> c_roleid_set = new HashSet<String>(); 
				pstmt = connection.prepareStatement(sql);
				pstmt.setString(1, "ADMINS");
				rs = pstmt.executeQuery();
				while (rs.next())
					c_roleid_set.add(rs.getString(1));
				// The query objects are closed and nulled before pstmt is reused for the insert,
				// so the finally block closes only the insert statement.
				closeDBObject(rs, pstmt);
				rs = null;
				pstmt = null;
				
				if (c_roleid_set.size() > 0)
				{
					int count = 0;
					pstmt = connection.prepareStatement("insert into t_role_func(c_roleid, c_funcid) values(?,?)");
					for (String c_roleid : c_roleid_set)
					{
						for (String[] func : functions)
						{
							pstmt.setString(1, c_roleid);
							pstmt.setString(2, func[0]);
							pstmt.addBatch();
							// Batches flush at 500 rows: 120 roles times five functions give 600
							// rows, sent as 500 inside the loop and the last 100 after it.
							if (++count >= 500)
							{
								count = 0;
								pstmt.executeBatch();
							}
						}
					}					
					if (count > 0)
						pstmt.executeBatch();
				}
			}
			finally
			{
				closeDBObject(rs, pstmt);
			}
		}
		catch (SQLException e)
		{
			Logger.getLogger(getClass()).error("Upgrade module '" + this.getClass().getPackage().getName() + "' to " + this.getNewVersion() + " fail.", e);
			return false;
		}
		return true;
	}
}
