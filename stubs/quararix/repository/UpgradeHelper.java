// Stand-in for the Quararix platform's helper that writes schema changes in each database's dialect.
package quararix.repository;

import quararix.util.DBType;
import quararix.util.ValueType;

public class UpgradeHelper {
	public static String getAddColumnSQL(DBType dbType, String table, String column, ValueType valueType, boolean nullable) {
		String type = getColumnType(dbType, valueType);
		String nullability = nullable ? "" : " NOT NULL";
		switch (dbType) {
		case ORACLE:
		case SQLSERVER:
			return "ALTER TABLE " + table + " ADD " + column + " " + type + nullability;
		case GBASE8T:
		case GBASE8S_V84:
			return "ALTER TABLE " + table + " ADD (" + column + " " + type + nullability + ")";
		default:
			return "ALTER TABLE " + table + " ADD COLUMN " + column + " " + type + nullability;
		}
	}

	public static String getDropColumnSQL(DBType dbType, String table, String column) {
		if (dbType == DBType.GBASE8T || dbType == DBType.GBASE8S_V84)
			return "ALTER TABLE " + table + " DROP (" + column + ")";
		return "ALTER TABLE " + table + " DROP COLUMN " + column;
	}

	private static String getColumnType(DBType dbType, ValueType valueType) {
		switch (valueType) {
		case ASCII:
			switch (dbType) {
			case MYSQL:
				return "LONGTEXT";
			case SQLSERVER:
				return "NVARCHAR(MAX)";
			case DB2_V9:
				return "CLOB(100M)";
			case GBASE8T:
			case GBASE8S_V84:
				return "TEXT";
			default:
				return "CLOB";
			}
		default:
			return dbType == DBType.ORACLE ? "VARCHAR2(255)" : "VARCHAR(255)";
		}
	}
}
