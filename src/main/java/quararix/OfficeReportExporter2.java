/*
 * Writes an OFFICE_REPORT catalog element as XML through SAX events for export. exportReport loads
 * the report's t_fileresource row and adds type, setting and orgname to the attributes from
 * buildAttributes. It then emits an element named after the catalog type. That element holds the
 * inherited permission output, followed by a content child whose text is the stored content inside
 * a CDATA section. Errors other than QuararixException are wrapped as
 * CommonErrorCode.UNKOWN_ERROR.
 */
package quararix;

import java.io.Reader;
import java.io.StringWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.xml.transform.sax.TransformerHandler;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

import quararix.catalogtree.Exporter;
import quararix.catalogtree.ICatalogElement;
import quararix.catalogtree.ICatalogTreeModule;
import quararix.freequery.FreeQueryErrorCode;
import quararix.oltp.FreeQueryModule;
import quararix.usermanager.IUserManagerModule;
import quararix.util.CommonErrorCode;
import quararix.util.DbUtil;
import quararix.util.StringUtil;
import quararix.util.XmlUtility;

/**
 * 复写 Exporter（用于导出），使其支持 OfficeReport 报表及其权限
 *
 */
public class OfficeReportExporter2 extends Exporter {

	public OfficeReportExporter2(IUserManagerModule userManagerModule,
			ICatalogTreeModule catalogTreeModule) {
		super(userManagerModule, catalogTreeModule);
	}

	public boolean accept(ICatalogElement element) {
		return element.getType().equals("OFFICE_REPORT");
	}

	public void export(ICatalogElement element, TransformerHandler handler)
			throws SAXException {
		// Elements of any other type produce no output.
		if (element.getType().equals("OFFICE_REPORT")) {
			exportReport(element, handler);
		}
	}

	private void exportReport(ICatalogElement element, TransformerHandler handler)
			throws SAXException {
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		try {
			AttributesImpl attributes = buildAttributes(element);
			statement = FreeQueryModule
					.getInstance()
					.getDaoModule()
					.getConnection()
					.prepareStatement(
							"select c_type, c_setting, c_orgname,c_content from t_fileresource where c_id = ?");
			statement.setString(1, element.getId());
			resultSet = statement.executeQuery();

			// A missing row raises REPORT_NOT_EXIST, which the first catch rethrows unchanged
			// instead of wrapping.
			if (false == resultSet.next()) {
				resultSet.close();
				statement.close();
				throw new QuararixException(FreeQueryErrorCode.REPORT_NOT_EXIST)
						.setDetail(element.getId());
			}

			// SQL NULL columns become empty strings, so all three attributes appear in the output
			// once the row is found.
			XmlUtility.addAttribute(attributes, "type",
					StringUtil.nullToEmpty(resultSet.getString(1)));
			XmlUtility.addAttribute(attributes, "setting",
					StringUtil.nullToEmpty(resultSet.getString(2)));
			XmlUtility.addAttribute(attributes, "orgname",
					StringUtil.nullToEmpty(resultSet.getString(3)));
			
			// The attributes must be complete at this point because they are passed with
			// startElement. Permissions are then nested ahead of the content child.
			handler.startElement("", "", element.getType(), attributes);
			exportPermission(element, handler);
			handler.startElement("", "", "content", new AttributesImpl());
			handler.startCDATA();
			// The CLOB is read fully in 4096-char chunks and sent as one characters call inside
			// the CDATA section.
			Reader reader = resultSet.getCharacterStream(4);
			StringWriter writer = new StringWriter();
			char buffer[] = new char[4 * 1024];
			int count;
			while ((count = reader.read(buffer)) >= 0) {
				writer.write(buffer, 0, count);
			}
			char[] content = writer.toString().toCharArray();
			handler.characters(content, 0, content.length);
			handler.endCDATA();
			handler.endElement("", "", "content");

			// The outer element is closed last to keep the SAX events balanced. The finally block
			// also closes the result set and statement on every path.
			handler.endElement("", "", element.getType());
			resultSet.close();
			statement.close();
		} catch (QuararixException e) {
			throw e;
		} catch (Exception e) {
			throw new QuararixException(
					CommonErrorCode.UNKOWN_ERROR, e);
		} finally {
			DbUtil.closeDBObject(resultSet, statement, null);
		}
	}
}
