// Stand-in for the Quararix platform's query report parameter: it refers to an OutputParameter whose child is the base parameter.
package quararix.freequery.report;

import quararix.freequery.metadata.OutputParameter;
import quararix.freequery.repository.Parameter;
import quararix.param.AbstractParameter;

public class ReportParameterBO extends AbstractParameter {
	private final OutputParameter referencedParameter;
	private final boolean display;

	public ReportParameterBO(OutputParameter referencedParameter, boolean display) {
		super(referencedParameter.getId(), referencedParameter);
		this.referencedParameter = referencedParameter;
		this.display = display;
	}

	public Parameter getReferencedParameter() {
		return referencedParameter;
	}

	public String getRootValue() {
		return null;
	}

	public boolean isDisplay() {
		return display;
	}
}
