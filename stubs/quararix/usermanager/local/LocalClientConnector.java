// Stand-in for the Quararix platform's local client connector: calls a registered servlet in process, with the current session.
package quararix.usermanager.local;

import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import quararix.QuararixException;
import quararix.framework.ServletRegistry;
import quararix.state.StateModule;
import quararix.util.CommonErrorCode;

public class LocalClientConnector {
	public void openWithCurrentUser() {
	}

	public void download(String servletName, String query, OutputStream out) {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/" + servletName);
		request.setSession(StateModule.getInstance().getSession());
		request.setQueryString(query);
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				request.addParameter(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		try {
			ServletRegistry.find(servletName).service(request, response);
			if (response.getStatus() >= 400)
				throw new QuararixException(CommonErrorCode.UNKOWN_ERROR).setDetail(servletName + ": " + response.getErrorMessage());
			out.write(response.getContentAsByteArray());
		} catch (QuararixException e) {
			throw e;
		} catch (Exception e) {
			throw new QuararixException(CommonErrorCode.UNKOWN_ERROR, e);
		}
	}
}
