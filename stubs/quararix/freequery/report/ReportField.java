// Stand-in for the Quararix platform's query report column.
package quararix.freequery.report;

public class ReportField {
	private final String name;
	private final String alias;

	public ReportField(String name, String alias) {
		this.name = name;
		this.alias = alias;
	}

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}
}
