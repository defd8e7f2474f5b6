// Stand-in for the Quararix platform's spreadsheet report servlet: exports the stored .xlsx into the opened query's export result.
package quararix.spreadsheetreport.core;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Base64;

import javax.servlet.http.HttpServletResponse;

import quararix.QuararixException;
import quararix.ServletCallback;
import quararix.SpreadsheetQuery;
import quararix.oltp.FreeQueryModule;
import quararix.spreadsheetreport.SpreadsheetErrorCode;
import quararix.spreadsheetreport.SpreadsheetReportModule;

public class SpreadsheetReportServlet {
	public void execute(HttpServletResponse res, String queryId, String paramsJson, String clientId, String reserved1,
			String reserved2, String exportType, String reserved3, String reserved4, ServletCallback callback) throws IOException {
		SpreadsheetQuery query = SpreadsheetReportModule.getInstance().getQuery(clientId);
		if (query == null || !"EXCEL2007".equals(exportType))
			throw new QuararixException(SpreadsheetErrorCode.SPREADSHEET_ERROR).setDetail(query == null ? clientId : exportType);
		String content = null;
		try (PreparedStatement stmt = FreeQueryModule.getInstance().getDaoModule().getConnection()
				.prepareStatement("SELECT c_content FROM t_fileresource WHERE c_id = ?")) {
			stmt.setString(1, queryId);
			ResultSet rs = stmt.executeQuery();
			if (rs.next())
				content = rs.getString(1);
		} catch (Exception e) {
			throw new QuararixException(SpreadsheetErrorCode.SPREADSHEET_ERROR, e);
		}
		if (content == null)
			throw new QuararixException(SpreadsheetErrorCode.SPREADSHEET_ERROR).setDetail(queryId);
		byte[] bytes = Base64.getMimeDecoder().decode(content);
		query.getExportResult().setBytes(bytes);
		res.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		res.getOutputStream().write(bytes);
		res.flushBuffer();
	}
}
