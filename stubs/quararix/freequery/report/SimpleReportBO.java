// Stand-in for the Quararix platform's query report definition being built (createSimpleReport / initFromBizViewEx).
package quararix.freequery.report;

public class SimpleReportBO {
	private final String parameterPanelId;

	public SimpleReportBO(String parameterPanelId) {
		this.parameterPanelId = parameterPanelId;
	}

	public String getParameterPanelId() {
		return parameterPanelId;
	}
}
