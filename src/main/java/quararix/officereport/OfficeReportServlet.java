/*
 * Serves two kinds of request for Office reports already opened in the session. A path containing
 * "officehtmls/" is served from the byte map of the resource stored in the session under the
 * client id named in the path. Any other request renders the report: it finds the resource by the
 * clientId parameter, reads the stored file and its type from t_fileresource, and hands the bytes
 * to the Word or PowerPoint exporter chosen by that type. Without a session resource, file
 * requests answer 404 and render requests throw EXECUTE_ERROR.
 */
package quararix.officereport;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Base64;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import quararix.DocContentParser;
import quararix.OfficeReportResource;
import quararix.PowerPointReportExporter;
import quararix.QuararixException;
import quararix.oltp.FreeQueryModule;
import quararix.util.StringUtil;

/** officeReportServlet：生成报表结果；officehtmls/<clientId>/<file>：返回生成的文件 */
public class OfficeReportServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private static final String FILES_PATH = "officehtmls/";

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String path = request.getServletPath();
		// When the servlet path lacks the prefix, the full request URI is searched instead.
		// Example: "/ctx/officehtmls/abc/img/a.png" leaves "abc/img/a.png" for serveFile.
		if (path == null || !path.contains(FILES_PATH))
			path = request.getRequestURI();
		int index = path == null ? -1 : path.indexOf(FILES_PATH);
		if (index >= 0) {
			serveFile(path.substring(index + FILES_PATH.length()), response);
			return;
		}
		// Runtime exceptions pass through unchanged; checked ones are wrapped as EXECUTE_ERROR
		// with the cause kept.
		try {
			render(request);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new QuararixException(OfficeReportErrorCode.EXECUTE_ERROR, e);
		}
	}

	private void serveFile(String path, HttpServletResponse response) throws IOException {
		// The first path segment is the client id and the rest is the file key. A path with no
		// slash, an unknown client or a missing file all end in 404.
		int slash = path.indexOf('/');
		OfficeReportResource resource = slash < 0 ? null : getReport(path.substring(0, slash));
		Map<String, byte[]> files = resource == null ? null : resource.getResourceBytes();
		String file = slash < 0 ? null : path.substring(slash + 1);
		// The raw name is tried first, then its URL-decoded form. Example: "img/a%20b.png" is
		// looked up as "img\a%20b.png", then as "img\a b.png".
		byte[] bytes = null;
		// 子目录中的文件以'\'分隔保存
		for (int i = 0; files != null && bytes == null && i < 2; i++)
			bytes = files.get((i == 0 ? file : URLDecoder.decode(file, "UTF-8")).replace('/', '\\'));
		if (bytes == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		// The file named "attachment" is sent with the Content-Disposition value stored in the
		// same map under that header's name.
		if ("attachment".equals(file) && files.get("Content-Disposition") != null)
			response.setHeader("Content-Disposition", new String(files.get("Content-Disposition"), "UTF-8"));
		// The type is guessed from the file extension only; when nothing is recognised, no content
		// type is set.
		String contentType = URLConnection.guessContentTypeFromName(file);
		if (contentType != null)
			response.setContentType(contentType);
		response.setContentLength(bytes.length);
		response.getOutputStream().write(bytes);
	}

	private OfficeReportResource getReport(String clientId) {
		// OfficeReportResource.load把自己以clientId保存在会话中
		Object resource = OfficeReportModule.getInstance().getStateModule().getSessionAttribute(clientId);
		return resource instanceof OfficeReportResource ? (OfficeReportResource) resource : null;
	}

	private void render(HttpServletRequest request) throws Exception {
		String refreshType = request.getParameter("refreshType");
		String resid = request.getParameter("resid");
		String clientId = request.getParameter("clientId");
		// A request attribute takes precedence over a request parameter of the same name.
		Object paramsInfo = request.getAttribute("paramsInfo");
		if (paramsInfo == null)
			paramsInfo = request.getParameter("paramsInfo");

		OfficeReportResource resource = getReport(clientId);
		if (resource == null)
			throw new QuararixException(OfficeReportErrorCode.EXECUTE_ERROR).setDetail("clientId: " + clientId);
		// Without a resid, the resource's own id selects the stored file.
		if (StringUtil.isNullOrEmpty(resid))
			resid = resource.getId();
		// New parameter info is saved in the resource before being read back, so a later request
		// without paramsInfo reuses the last value stored.
		if (paramsInfo != null)
			resource.setParamsInfo(paramsInfo.toString());
		String params = resource.getParamsInfo();
		// 刷新时默认生成HTML预览页，previewType=PDF时生成PDF
		boolean htmlIndex = (StringUtil.isNullOrEmpty(refreshType) || "refresh".equals(refreshType))
				&& !"PDF".equalsIgnoreCase(request.getParameter("previewType"));

		String type;
		byte[] content;
		Connection conn = FreeQueryModule.getInstance().getDaoModule().getConnection();
		// try-with-resources closes the statement, and closing a JDBC statement also closes its
		// result set.
		try (PreparedStatement stmt = conn.prepareStatement("select c_content, c_type from t_fileresource where c_id = ?")) {
			stmt.setString(1, resid);
			ResultSet rs = stmt.executeQuery();
			// An unknown resid raises EXECUTE_ERROR with the id in the detail.
			if (!rs.next())
				throw new QuararixException(OfficeReportErrorCode.EXECUTE_ERROR).setDetail("resid: " + resid);
			String base64 = rs.getString(1);
			// The MIME decoder tolerates the line breaks found in wrapped Base64 text. A null
			// column decodes to an empty array.
			content = Base64.getMimeDecoder().decode(base64 == null ? "" : base64);
			type = rs.getString(2);
		}
		// A null type becomes "" and so ends up as REPORT_TYPE_UNSUPPORTED.
		type = type == null ? "" : type.toLowerCase();
		InputStream in = new ByteArrayInputStream(content);
		if (type.equals("docx") || type.equals("doc"))
			new DocContentParser().renderWordReport(in, resource, refreshType, params, htmlIndex);
		else if (type.equals("pptx") || type.equals("ppt"))
			new PowerPointReportExporter().export(in, resource, refreshType, params, htmlIndex);
		else
			throw new QuararixException(OfficeReportErrorCode.REPORT_TYPE_UNSUPPORTED).setDetail(type);
	}
}
