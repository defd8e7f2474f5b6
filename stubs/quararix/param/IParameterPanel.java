// Stand-in for the Quararix platform's parameter panel.
package quararix.param;

import java.util.ArrayList;
import java.util.Map;

public interface IParameterPanel {
	Map<String, IParameter> getParams();

	String[] getParameterValue(String id);

	void setParameterValue(String id, String value, String displayValue);

	ArrayList<String> getParamDefaultValue(String id);

	void close();
}
