// Stand-in for the Quararix platform's JDBC helpers.
package quararix.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

public class DbUtil {
	public static void closeDBObject(ResultSet rs, Statement stmt, Connection conn) {
		for (AutoCloseable c : new AutoCloseable[] { rs, stmt, conn }) {
			try {
				if (c != null)
					c.close();
			} catch (Exception e) {
			}
		}
	}
}
