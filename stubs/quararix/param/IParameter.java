// Stand-in for the Quararix platform's parameter as a panel holds it.
package quararix.param;

public interface IParameter {
	String getId();

	String getName();

	String getAlias();

	String getValue();

	String getDisplayValue();

	void setValue(String value, String displayValue);
}
