// Stand-in for the Quararix platform's parameter panel service: panels are session attributes named by their id.
package quararix.param;

import quararix.state.StateModule;

public class ParameterPanelService {
	private static final ParameterPanelService instance = new ParameterPanelService();

	public static ParameterPanelService getInstance() {
		return instance;
	}

	public IParameterPanel getParameterPanel(String id) {
		Object panel = StateModule.getInstance().getSessionAttribute(id);
		return panel instanceof IParameterPanel ? (IParameterPanel) panel : null;
	}
}
