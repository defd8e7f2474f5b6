// Stand-in for the Quararix platform's servlet callback, handed to a servlet run in-process (nothing is called back here).
package quararix;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServletCallback {
	public ServletCallback(HttpServletRequest request, HttpServletResponse response) {
	}
}
