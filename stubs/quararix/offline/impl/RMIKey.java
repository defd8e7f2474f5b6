// Stand-in for the Quararix platform's offline RMI cache key: module, method and arguments.
package quararix.offline.impl;

import org.json.JSONArray;

public class RMIKey {
	private final String key;

	public RMIKey(String module, String method, Object[] args) {
		key = module + "." + method + (args == null ? "[]" : new JSONArray(args).toString());
	}

	@Override
	public String toString() {
		return key;
	}
}
