// Stand-in for the Quararix platform's kinds of right on a catalog element.
package quararix.catalogtree;

public enum PurviewType {
	REF("引用");

	private final String alias;

	PurviewType(String alias) {
		this.alias = alias;
	}

	public String getAlias() {
		return alias;
	}
}
