// Stand-in for the Quararix platform's listener that logs reports' import trees.
package quararix.freequery.report;

import java.io.InputStream;

public interface IReportLogsListener {
	void recordImportResourceTreeXml(String id, InputStream stream, String type);
}
