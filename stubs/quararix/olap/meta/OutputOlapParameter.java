// Stand-in for the Quararix platform's OLAP report parameter.
package quararix.olap.meta;

import quararix.freequery.repository.Parameter;
import quararix.param.AbstractParameter;

public class OutputOlapParameter extends AbstractParameter {
	public OutputOlapParameter(String id, Parameter base) {
		super(id, base);
	}
}
