// Stand-in for the Quararix SDK's name / value pair (a parameter's stand-by value).
package quararix.sdk.service.simplereport;

public class NameValuePair {
	private final String name, value;

	public NameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
