// Stand-in for the Quararix platform's opened spreadsheet report: its ids, settings and last export.
package quararix;

public class SpreadsheetQuery {
	private final String id;
	private final String clientId;
	private final String parameterPanelClientId;
	private final Settings settings = new Settings();
	private final ExportResult exportResult = new ExportResult();

	public SpreadsheetQuery(String id, String clientId) {
		this.id = id;
		this.clientId = clientId;
		this.parameterPanelClientId = clientId + "_paramPanel";
	}

	public String getId() {
		return id;
	}

	public String getClientId() {
		return clientId;
	}

	public String getParameterPanelClientId() {
		return parameterPanelClientId;
	}

	public Settings getSettings() {
		return settings;
	}

	public ExportResult getExportResult() {
		return exportResult;
	}

	public static class Settings {
	}

	public static class ExportResult {
		private byte[] bytes;

		public byte[] getBytes() {
			return bytes;
		}

		public void setBytes(byte[] bytes) {
			this.bytes = bytes;
		}
	}
}
