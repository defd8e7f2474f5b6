/*
 * Logs each imported resource tree at debug level as one semicolon-separated line holding a
 * timestamp, the current user alias, the session id, the operation type and the ImportResourceTree
 * XML taken from the zip.
 */
package quararix;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

import quararix.freequery.report.IReportLogsListener;
import quararix.officereport.OfficeReportModule;
import quararix.state.IStateModule;

public class ImportLogRecorder implements IReportLogsListener {

	private final Logger logger = Logger.getLogger(this.getClass());
	
	@Override
	public void recordImportResourceTreeXml(String id, InputStream stream, String type) {
		IStateModule stateModule = OfficeReportModule.getInstance().getStateModule();
		// DocContentParser is used only to reach the inherited zip scan. extractImportTreeXml
		// gives null when no settings entry holds an ImportResourceTree, and that null appears as
		// the text "null" in the line.
		OfficeReportImporter2 reportImporter = new DocContentParser();
		try {
			String xmlString = reportImporter.extractImportTreeXml(stream);
			String user = stateModule.getCurrentUser().getAlias();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String time = sdf.format(new Date());
			String sessionId = stateModule.getSession().getId();
			
			StringBuilder sb = new StringBuilder();
			sb.append("time:").append(time)
				.append(";user:").append(user)
				.append(";sessionId:").append(sessionId)
				.append(";operateType:").append(type)
				.append(";xml:").append(xmlString);
			logger.debug(sb.toString());
		} catch (IOException e) {
		}
	}
	
}
