// Stand-in for the Quararix platform's kinds of parameter stand-by values: a JSON list, an SQL query, or a business view field.
package quararix.freequery.util;

public enum ParamExprType {
	STATIC, SQL, OBJECT
}
