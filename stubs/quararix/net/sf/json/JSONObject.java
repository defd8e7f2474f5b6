// Stand-in for the Quararix platform's json-lib JSONObject, over org.json.
package quararix.net.sf.json;

public class JSONObject {
	final org.json.JSONObject json;

	public JSONObject() {
		this(new org.json.JSONObject());
	}

	JSONObject(org.json.JSONObject json) {
		this.json = json;
	}

	public static JSONObject fromString(String text) {
		return new JSONObject(new org.json.JSONObject(text));
	}

	static Object unwrap(Object value) {
		if (value instanceof JSONObject)
			return ((JSONObject) value).json;
		if (value instanceof JSONArray)
			return ((JSONArray) value).json;
		return value == null ? null : org.json.JSONObject.wrap(value);
	}

	static Object wrap(Object value) {
		if (value instanceof org.json.JSONObject)
			return new JSONObject((org.json.JSONObject) value);
		if (value instanceof org.json.JSONArray)
			return new JSONArray((org.json.JSONArray) value);
		return value == org.json.JSONObject.NULL ? null : value;
	}

	public JSONObject put(String key, Object value) {
		json.put(key, unwrap(value));
		return this;
	}

	public boolean has(String key) {
		return json.has(key);
	}

	/**
	 * A JSON null comes back as Java null here, whereas json-lib's opt gives its JSONNull
	 * instance.
	 */
	public Object opt(String key) {
		return wrap(json.opt(key));
	}

	public String getString(String key) {
		return json.get(key).toString();
	}

	public String optString(String key) {
		return json.optString(key);
	}

	public String optString(String key, String defaultValue) {
		return json.optString(key, defaultValue);
	}

	public boolean optBoolean(String key, boolean defaultValue) {
		return json.optBoolean(key, defaultValue);
	}

	public JSONObject getJSONObject(String key) {
		return new JSONObject(json.getJSONObject(key));
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
