/*
 * Works out which catalog resources an office report references. It loads the report's stored file
 * from t_fileresource, decodes the base64 content and scans it with the Word or PowerPoint
 * importer without loading the referenced reports. The node ids it finds become the RefResource,
 * together with the report's full catalog path.
 */
package quararix;

import com.sun.mail.util.BASE64DecoderStream;

import java.io.Reader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.apache.tools.ant.util.ReaderInputStream;

import quararix.catalogtree.ICatalogElement;
import quararix.freequery.FreeQueryErrorCode;
import quararix.metadata.IReference;
import quararix.metadata.assist.RefResource;
import quararix.officereport.OfficeReportModule;
import quararix.oltp.FreeQueryModule;
import quararix.util.CommonErrorCode;
import quararix.util.DbUtil;

public class OfficeReportReference implements IReference {

	@Override
	public boolean accept(String resourceType) {
		return resourceType.equals("OFFICE_REPORT");
	}

	@Override
	public RefResource getResource(ICatalogElement catalogElement) {
		// Null elements and types other than OFFICE_REPORT give null rather than an error.
		if (catalogElement == null || !this.accept(catalogElement.getType())) {
			return null;
		}
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String elemPath = OfficeReportModule.getInstance().getCatalogTreeModule().getCatalogElementFullPath(catalogElement.getId());

			ReportImportContext importContext = new ReportImportContext();
			Connection con = FreeQueryModule.getInstance().getDaoModule().getConnection();
			ps = con.prepareStatement("select c_type, c_content, c_setting from t_fileresource where c_id = ?");
			ps.setString(1, catalogElement.getId());
			rs = ps.executeQuery();
			if (rs.next()) {
				String type = rs.getString(1);
				Reader reader = rs.getCharacterStream(2);
				// c_content holds base64 text, which is read as characters and decoded into the
				// zip bytes.
				BASE64DecoderStream decoder = new BASE64DecoderStream(new ReaderInputStream(reader));
				if (type != null) {
					type = type.toLowerCase();
					if (type.equals("doc") 
							|| type.equals("docx")) {
						DocContentParser reportImporter = new DocContentParser();
						reportImporter.parseImportZip(decoder, importContext, false);
					} else if (type.equals("ppt")
							|| type.equals("pptx")) {
						PowerPointReportExporter importer = new PowerPointReportExporter();
						// PowerPoint files take their settings XML from the c_setting column
						// instead of from a zip entry.
						importer.setSettingsXml(rs.getString(3));
						importer.parseImportZip(decoder, importContext, false);
					}
				}
				decoder.close();
				rs.close();
				ps.close();
			} else {
				rs.close();
				ps.close();
				// A missing row raises REPORT_NOT_EXIST. A QuararixException passes through
				// unchanged, and any other failure is wrapped as UNKOWN_ERROR.
				throw new QuararixException(FreeQueryErrorCode.REPORT_NOT_EXIST).setDetail(catalogElement.getId());
			}
			// File types other than doc, docx, ppt and pptx leave the node id list empty.
			return new RefResource(importContext.resourceNodeIds, new ArrayList<String>(), null, elemPath);
		} catch (QuararixException e) {
			throw e;
		} catch (Exception e) {
			throw new QuararixException(CommonErrorCode.UNKOWN_ERROR, e);
		} finally {
			DbUtil.closeDBObject(rs, ps, null);
		}
	}

	@Override
	public void resetObjectCache() {
	}

}
