// Stand-in for the Quararix platform's state module: one user (setting quararix.user), one session and one request per process.
package quararix.state;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

import quararix.framework.IRequestListener;
import quararix.framework.ServletRegistry;
import quararix.usermanager.User;

public class StateModule implements IStateModule {
	private static final StateModule instance = new StateModule();
	private final User user = new User(System.getProperty("quararix.user", "admin"));
	// JobService的线程同时读写会话
	private final MockHttpSession session = new MockHttpSession() {
		@Override
		public synchronized Object getAttribute(String name) {
			return super.getAttribute(name);
		}

		@Override
		public synchronized void setAttribute(String name, Object value) {
			super.setAttribute(name, value);
		}

		@Override
		public synchronized void removeAttribute(String name) {
			super.removeAttribute(name);
		}
	};
	private final MockHttpServletRequest request = new MockHttpServletRequest() {
		@Override
		public RequestDispatcher getRequestDispatcher(String path) {
			return ServletRegistry.getRequestDispatcher(path);
		}
	};
	private final List<IRequestListener> listeners = new CopyOnWriteArrayList<IRequestListener>();

	private StateModule() {
		request.setSession(session);
	}

	public static StateModule getInstance() {
		return instance;
	}

	public Object getSessionAttribute(String name) {
		return session.getAttribute(name);
	}

	public void setSessionAttribute(String name, Object value) {
		session.setAttribute(name, value);
	}

	public void removeSessionAttribute(String name) {
		session.removeAttribute(name);
	}

	public User getCurrentUser() {
		return user;
	}

	public HttpSession getSession() {
		return session;
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public List<IRequestListener> getAttachedListeners() {
		return listeners;
	}
}
