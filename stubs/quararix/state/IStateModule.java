// Stand-in for the Quararix platform's state module: the current user, session and request.
package quararix.state;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import quararix.framework.IRequestListener;
import quararix.usermanager.User;

public interface IStateModule {
	Object getSessionAttribute(String name);

	void setSessionAttribute(String name, Object value);

	void removeSessionAttribute(String name);

	User getCurrentUser();

	HttpSession getSession();

	HttpServletRequest getRequest();

	List<IRequestListener> getAttachedListeners();
}
