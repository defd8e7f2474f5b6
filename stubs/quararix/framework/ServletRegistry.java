// Stand-in for the Quararix platform's web container: servlets by path, and dispatchers that forward to them.
package quararix.framework;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Keeps servlets in registration order; each dispatcher parses its URI's query and, on forward or
 * include alike, runs the first servlet whose path matches the URI or a parent of it, with query
 * values overriding request parameters.
 */
public class ServletRegistry {
	private static final Map<String, HttpServlet> servlets = new LinkedHashMap<String, HttpServlet>();

	public static synchronized void register(String path, HttpServlet servlet) {
		servlets.put(path, servlet);
	}

	private static synchronized HttpServlet find(String uri) {
		String path = uri.replaceFirst("^/", "").replaceFirst("\\?.*$", "");
		for (Map.Entry<String, HttpServlet> entry : servlets.entrySet()) {
			if (path.equals(entry.getKey()) || path.startsWith(entry.getKey() + "/"))
				return entry.getValue();
		}
		throw new IllegalArgumentException("No servlet for " + uri);
	}

	public static RequestDispatcher getRequestDispatcher(final String uri) {
		final Map<String, String> query = new HashMap<String, String>();
		int mark = uri.indexOf('?');
		if (mark >= 0) {
			for (String pair : uri.substring(mark + 1).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return new RequestDispatcher() {
			public void forward(ServletRequest request, ServletResponse response) throws ServletException, IOException {
				find(uri).service(new HttpServletRequestWrapper((HttpServletRequest) request) {
					public String getParameter(String name) {
						return query.containsKey(name) ? query.get(name) : super.getParameter(name);
					}

					public String getServletPath() {
						return "/" + uri.replaceFirst("^/", "").replaceFirst("\\?.*$", "");
					}
				}, response);
			}

			public void include(ServletRequest request, ServletResponse response) throws ServletException, IOException {
				forward(request, response);
			}
		};
	}
}
