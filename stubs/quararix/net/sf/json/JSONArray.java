// Stand-in for the Quararix platform's json-lib JSONArray, over org.json.
package quararix.net.sf.json;

import java.lang.reflect.Array;

public class JSONArray {
	final org.json.JSONArray json;

	public JSONArray() {
		this(new org.json.JSONArray());
	}

	JSONArray(org.json.JSONArray json) {
		this.json = json;
	}

	public static JSONArray fromString(String text) {
		return new JSONArray(new org.json.JSONArray(text));
	}

	/**
	 * Only String elements are converted here; json-lib's toArray also maps JSON objects to beans
	 * of the given class.
	 */
	public static Object[] toArray(JSONArray array, Class<?> type) {
		Object[] result = (Object[]) Array.newInstance(type, array.length());
		for (int i = 0; i < result.length; i++)
			result[i] = type == String.class ? array.json.optString(i) : JSONObject.wrap(array.json.opt(i));
		return result;
	}

	public int length() {
		return json.length();
	}

	public JSONArray put(Object value) {
		json.put(JSONObject.unwrap(value));
		return this;
	}

	public JSONArray put(int index, Object value) {
		json.put(index, JSONObject.unwrap(value));
		return this;
	}

	public JSONArray getJSONArray(int index) {
		return new JSONArray(json.getJSONArray(index));
	}

	public JSONObject getJSONObject(int index) {
		return new JSONObject(json.getJSONObject(index));
	}

	public JSONObject optJSONObject(int index) {
		org.json.JSONObject object = json.optJSONObject(index);
		return object == null ? null : new JSONObject(object);
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
