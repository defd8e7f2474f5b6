// Stand-in for the Quararix platform's business view field.
package quararix.freequery.metadata;

public class AbstractFieldBO {
	private final String businessViewId;

	public AbstractFieldBO(String businessViewId) {
		this.businessViewId = businessViewId;
	}

	public String getBusinessViewId() {
		return businessViewId;
	}
}
