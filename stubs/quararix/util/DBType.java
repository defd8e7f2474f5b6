// Stand-in for the Quararix platform's kinds of repository database.
package quararix.util;

public enum DBType {
	H2, DB2_V9, GBASE8T, GBASE8S_V84, MYSQL, ORACLE, SQLSERVER
}
