// Stand-in for the Quararix platform's listener told when a request ends.
package quararix.framework;

import javax.servlet.http.HttpServletRequest;

public interface IRequestListener {
	void doEndRequest(HttpServletRequest request);
}
