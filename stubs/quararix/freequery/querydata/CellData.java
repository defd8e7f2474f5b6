// Stand-in for the Quararix platform's report cell: a typed value and its display text.
package quararix.freequery.querydata;

public class CellData {
	public enum ValueType {
		INTEGER, LONG, DOUBLE, STRING, DATE, BOOLEAN
	}

	private Object value;
	private String displayValue;
	private ValueType type;
	private boolean isNull;

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public String getDisplayValue() {
		return displayValue;
	}

	public void setDisplayValue(String displayValue) {
		this.displayValue = displayValue;
	}

	public ValueType getType() {
		return type;
	}

	public void setType(ValueType type) {
		this.type = type;
	}

	public void setNull(boolean isNull) {
		this.isNull = isNull;
	}
}
