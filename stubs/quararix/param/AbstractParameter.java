// Stand-in for the Quararix platform's panel parameters: a base definition (t_parameter) with a current value.
package quararix.param;

import java.util.List;

import quararix.freequery.repository.Parameter;

public abstract class AbstractParameter implements IParameter {
	private final String id;
	private final Parameter definition;
	private String value;
	private String displayValue;

	protected AbstractParameter(String id, Parameter definition) {
		this.id = id;
		this.definition = definition;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return definition.getName();
	}

	public String getAlias() {
		return definition.getAlias();
	}

	public String getValue() {
		return value;
	}

	public String getDisplayValue() {
		return displayValue;
	}

	public void setValue(String value, String displayValue) {
		this.value = value;
		this.displayValue = displayValue;
	}

	public String getDefaultValue() {
		return definition.getDefaultValue();
	}

	public String getDefaultDisplayValue() {
		return definition.getDefaultDisplayValue();
	}

	public String getStandByValue() {
		return definition.getStandByValue();
	}

	public List<String[]> getStandByValues() {
		return definition.getStandByValues();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + id + "]";
	}
}
