// Stand-in for the Quararix platform's local client connector: calls a registered servlet in process, with the current session.
package quararix.usermanager.local;

import java.io.OutputStream;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import quararix.QuararixException;
import quararix.framework.ServletRegistry;
import quararix.state.StateModule;
import quararix.util.CommonErrorCode;

public class LocalClientConnector {
	public void openWithCurrentUser() {
	}

	public void close() {
	}

	public void download(String servletName, String query, OutputStream out) {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/" + servletName);
		request.setSession(StateModule.getInstance().getSession());
		MockHttpServletResponse response = new MockHttpServletResponse();
		try {
			ServletRegistry.getRequestDispatcher(servletName + "?" + query).forward(request, response);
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
