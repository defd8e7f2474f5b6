// Stand-in for the Quararix platform's common helpers: the user's locale.
package quararix.util;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public class CommonUtil {
	private static final CommonUtil instance = new CommonUtil();

	public static CommonUtil getInstance() {
		return instance;
	}

	public Locale getUserLocale(HttpServletRequest request) {
		return request == null ? Locale.getDefault() : request.getLocale();
	}
}
