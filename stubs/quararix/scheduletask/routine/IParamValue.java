// Stand-in for the Quararix platform's scheduled-task parameter value.
package quararix.scheduletask.routine;

public interface IParamValue {
	String getId();

	String getValue();

	String getDisplayValue();
}
