// Stand-in for the Quararix platform's offline module: its state module and the modules remote calls reach by name.
package quararix.offline;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import quararix.state.IStateModule;
import quararix.state.StateModule;

public class OfflineModule {
	private static final OfflineModule instance = new OfflineModule();
	private final Map<String, Object> modules = new ConcurrentHashMap<String, Object>();

	public static OfflineModule getInstance() {
		return instance;
	}

	public IStateModule getStateModule() {
		return StateModule.getInstance();
	}

	public void register(String name, Object module) {
		modules.put(name, module);
	}

	public Object getModule(String name) {
		Object module = modules.get(name);
		if (module == null)
			throw new IllegalArgumentException("No module registered as " + name);
		return module;
	}
}
