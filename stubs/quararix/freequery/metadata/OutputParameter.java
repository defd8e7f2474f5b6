// Stand-in for the Quararix platform's parameter of a business view or query: a base parameter under an id of its own.
package quararix.freequery.metadata;

import java.util.Collections;
import java.util.List;

import quararix.freequery.repository.Parameter;

public class OutputParameter extends Parameter {
	private final List<String> children;

	public OutputParameter(String id, Parameter base) {
		super(id, base.getName(), base.getAlias(), base.getDefaultValue(), base.getDefaultDisplayValue(), base.getStandByType(),
				base.getStandByValue());
		children = Collections.singletonList(base.getId());
	}

	public List<String> getChildren() {
		return children;
	}

	public String getComponentDefine() {
		return null;
	}
}
