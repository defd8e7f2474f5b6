// Stand-in for the Quararix platform's field helpers: a view parameter id is "BusinessViewCustomParameter.<view id>.<name>".
package quararix.freequery.util;

public class TableFieldUtil {
	public static String getBusinessViewIdByParamId(String paramId) {
		int first = paramId.indexOf('.');
		int last = paramId.lastIndexOf('.');
		return first < last ? paramId.substring(first + 1, last) : null;
	}
}
