/*
 * Recreates the c_setting column of t_fileresource with the ASCII type given to UpgradeHelper,
 * keeping its data, as the upgrade to version 0.0.3. The values move through c_setting_temp: add
 * the temp column, copy into it, drop c_setting, add it again, copy back, then drop the temp
 * column. On DB2_V9 every step is followed by a table reorg through the shared stmt. The two GBASE
 * types copy row by row in Java instead of with one update.
 */
package quararix.officereport.upgrade;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import quararix.repository.UpgradeHelper;
import quararix.repository.UpgradeTask;
import quararix.util.DBType;
import quararix.util.DbUtil;
import quararix.util.ValueType;

public class UpgradeTask_0_0_2 extends UpgradeTask 
{
	public String getNewVersion() 
	{
		return "0.0.3";
	}
	
	public boolean doUpgrade(Connection connection, DBType dbType) 
	{
		Statement stmt = null;
		PreparedStatement pstmt = null;
		PreparedStatement pstmt0 = null;
		PreparedStatement pstmt1 = null;
		PreparedStatement pstmt2 = null;
		PreparedStatement pstmt3 = null;
		PreparedStatement pstmt4 = null;
		PreparedStatement pstmt5 = null;
		ResultSet rs = null;
		try
		{
			//添加c_setting_temp列
			String sql = UpgradeHelper.getAddColumnSQL(dbType, "t_fileresource", "c_setting_temp", ValueType.ASCII, true);
			// stmt runs only the DB2 reorg calls; each column change uses its own prepared
			// statement.
			stmt = connection.createStatement();
			pstmt = connection.prepareStatement(sql);
			pstmt.executeUpdate();
			
			// DB2 can leave an altered table in reorg-pending state, so the reorg lets the next
			// statement use t_fileresource.
			if (dbType == DBType.DB2_V9)
			{
				stmt.executeUpdate( "CALL SYSPROC.ADMIN_CMD('reorg table t_fileresource')");
			}
			
			//复制c_setting内容到c_setting_temp列中
			if(dbType == DBType.GBASE8T || dbType == DBType.GBASE8S_V84){
				pstmt0 = connection.prepareStatement("select c_id,c_setting from t_fileresource");
				rs = pstmt0.executeQuery();
				// The map is keyed by c_id, so if an id repeats, the last value read wins and the
				// update by that id writes it to all matching rows.
				Map<String,String> idsetMap = new HashMap<String,String>();
				while(rs.next()){
					idsetMap.put(rs.getString(1), rs.getString(2));
				}
				pstmt1 = connection.prepareStatement("update t_fileresource set c_setting_temp = ? where c_id = ? ");
				
				for(String c_id : idsetMap.keySet()){
					pstmt1.setString(1, idsetMap.get(c_id));
					pstmt1.setString(2, c_id);
					pstmt1.addBatch();
				}
				pstmt1.executeBatch();
				
				// These objects are closed and nulled and the copy is committed here. A null stmt
				// does no harm, because the reorg branches run only for DB2_V9, never on this
				// path.
				DbUtil.closeDBObject(rs, pstmt,null);
				DbUtil.closeDBObject(null, stmt,null);
				DbUtil.closeDBObject(null, pstmt0,null);
				DbUtil.closeDBObject(null, pstmt1,null);
				rs = null;
				stmt = null;
				pstmt = null;
				pstmt0 = null;
				pstmt1 = null;
				connection.commit();
			}else{
				sql = "update t_fileresource set c_setting_temp = c_setting ";
				pstmt0 = connection.prepareStatement(sql);
				pstmt0.executeUpdate();
			}
			
			if (dbType == DBType.DB2_V9)
			{
				stmt.executeUpdate( "CALL SYSPROC.ADMIN_CMD('reorg table t_fileresource')");
			}
			
			//删除c_setting列
			sql = UpgradeHelper.getDropColumnSQL(dbType, "t_fileresource", "c_setting");
			pstmt2 = connection.prepareStatement(sql);
			pstmt2.executeUpdate();
			
			if (dbType == DBType.DB2_V9)
			{
				stmt.executeUpdate( "CALL SYSPROC.ADMIN_CMD('reorg table t_fileresource')");
			}
			
			//添加c_setting列
			sql = UpgradeHelper.getAddColumnSQL(dbType, "t_fileresource", "c_setting", ValueType.ASCII, true);
			pstmt3 = connection.prepareStatement(sql);
			pstmt3.executeUpdate();
			
			if (dbType == DBType.DB2_V9)
			{
				stmt.executeUpdate( "CALL SYSPROC.ADMIN_CMD('reorg table t_fileresource')");
			}
			
			//恢复原有数据
			sql = "update t_fileresource set c_setting = c_setting_temp ";
			pstmt4 = connection.prepareStatement(sql);
			pstmt4.executeUpdate();
			
			if (dbType == DBType.DB2_V9)
			{
				stmt.executeUpdate( "CALL SYSPROC.ADMIN_CMD('reorg table t_fileresource')");
			}
			
			//删除c_setting_temp列
			sql = UpgradeHelper.getDropColumnSQL(dbType, "t_fileresource", "c_setting_temp");
			pstmt5 = connection.prepareStatement(sql);
			pstmt5.executeUpdate();
			
			if (dbType == DBType.DB2_V9)
			{
				stmt.executeUpdate( "CALL SYSPROC.ADMIN_CMD('reorg table t_fileresource')");
			}
		}
		catch (SQLException e) 
		{
			// A failure returns false at whatever step it hit, so the table may be left with
			// c_setting dropped and the data in c_setting_temp.
			Logger.getLogger(getClass()).error("upgrade failed", e);
			return false;
		}
		finally
		{
			DbUtil.closeDBObject(rs, stmt, null);
			DbUtil.closeDBObject(null, pstmt,null);
			DbUtil.closeDBObject(null, pstmt0,null);
			DbUtil.closeDBObject(null, pstmt2,null);
			DbUtil.closeDBObject(null, pstmt3,null);
			DbUtil.closeDBObject(null, pstmt4,null);
			DbUtil.closeDBObject(null, pstmt5,null);
			DbUtil.closeDBObject(null, pstmt1,null);
		}
		return true;
	}
}
