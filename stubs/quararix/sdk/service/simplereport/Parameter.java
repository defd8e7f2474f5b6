// Stand-in for the Quararix SDK's report parameter bean.
package quararix.sdk.service.simplereport;

public class Parameter {
	private final String id, name, alias, value, displayValue;

	public Parameter(String id, String name, String alias, String value, String displayValue) {
		this.id = id;
		this.name = name;
		this.alias = alias;
		this.value = value;
		this.displayValue = displayValue;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}

	public String getValue() {
		return value;
	}

	public String getDisplayValue() {
		return displayValue;
	}
}
