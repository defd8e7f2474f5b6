/*
 * Copies an OFFICE_REPORT catalog entry. accept matches elements of that type. duplicate reads the
 * source's t_fileresource row, inserts a copy under a fresh UUID, and then adds a catalog node for
 * the copy under the given parent. The read, the insert and the node creation run in that order on
 * one connection from FreeQueryModule's DAO module. Any failure, including a missing source row,
 * reaches the caller as a QuararixException with OfficeReportErrorCode.EXECUTE_ERROR.
 */
package quararix;

import java.io.Reader;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import quararix.catalogtree.Duplicator;
import quararix.catalogtree.ICatalogElement;
import quararix.catalogtree.ICatalogTreeModule;
import quararix.freequery.FreeQueryErrorCode;
import quararix.freequery.repository.FileResource;
import quararix.officereport.OfficeReportErrorCode;
import quararix.oltp.FreeQueryModule;
import quararix.repository.StringClobType;
import quararix.util.DbUtil;
import quararix.util.StringUtil;
import quararix.util.UUIDGenerator;

/**
 * 复写 Duplicator（目录树操作中的拷贝功能），使其支持 OfficeReport 报表
 *
 */
public class OfficeReportDuplicator extends Duplicator {

	public OfficeReportDuplicator(ICatalogTreeModule catalogTreeModule) {
		super(catalogTreeModule);
	}

	/**
	 * Only the exact, case-sensitive type string OFFICE_REPORT matches.
	 */
	public boolean accept(ICatalogElement source) {
		return source.getType().equals("OFFICE_REPORT");
	}

	public String duplicate(ICatalogElement parent, ICatalogElement source,
			String id, String name, String desc) {
		PreparedStatement statement = null, insertStmt = null;
		ResultSet result = null;
		try {
			Connection connection = FreeQueryModule.getInstance().getDaoModule().getConnection();
			statement = connection
					.prepareStatement("select c_type, c_setting, c_orgname,c_content from t_fileresource where c_id = ?");
			statement.setString(1, source.getId());
			result = statement.executeQuery();

			// A missing source row throws REPORT_NOT_EXIST, but the catch below wraps it again, so
			// callers see EXECUTE_ERROR with that exception as the cause.
			if (false == result.next()) {
				result.close();
				statement.close();
				throw new QuararixException(FreeQueryErrorCode.REPORT_NOT_EXIST)
						.setDetail(source.getId());
			}

			String newID = UUIDGenerator.generate();
			String type = result.getString(1);
			String setting = result.getString(2);
			String orgname = result.getString(3);
			// 大文本字段的拷贝
			Reader reader = result.getCharacterStream(4);
			// The CLOB is drained in 4096-char chunks into a string. A null stream skips the loop,
			// so the content is passed on as an empty string.
			StringWriter writer = new StringWriter();
			char buffer[] = new char[4 * 1024];
			int count;
			while (reader != null && (count = reader.read(buffer)) >= 0) {
				writer.write(buffer, 0, count);
			}
			String content = writer.toString();
			result.close();
			statement.close();

			insertStmt = connection
					.prepareStatement("insert into t_fileresource(c_id, c_name, c_alias, c_type, c_content, c_desc, c_setting, c_orgname) values (?,?,?,?,?,?,?,?)");
			insertStmt.setString(1, newID);
			// The id argument fills c_name and the name argument fills c_alias, and the
			// FileResource below uses the same mapping, so change both together.
			insertStmt.setString(2, id);
			insertStmt.setString(3, name);
			insertStmt.setString(4, type);
			new StringClobType().nullSafeSet(insertStmt, content, 5);
			insertStmt.setString(6, desc);
			insertStmt.setString(7, setting);
			insertStmt.setString(8, orgname);
			insertStmt.executeUpdate();
			insertStmt.close();

			FileResource resource = new FileResource();
			resource.setId(newID);
			resource.setName(id);
			resource.setAlias(name);
			resource.setDesc(desc);
			// The node is created with the source's type and the new row id, which ties the
			// catalog entry to the copied row. Its id, not newID, is what the method returns.
			ICatalogElement node = catalogTreeModule.createResourceNode(
					parent.getId(), resource, source.getType());
			String elementId = node.getId();

			// A custom image is carried over only when the source has a non-empty one.
			if (!StringUtil.isNullOrEmpty(source.getCustomImage())) {
				catalogTreeModule.updateCatalogElementImage(elementId,
						source.getCustomImage());
			}

			return elementId;
		} catch (Exception e) {
			throw new QuararixException(
					OfficeReportErrorCode.EXECUTE_ERROR, e);
		} finally {
			DbUtil.closeDBObject(result, statement, null);
			DbUtil.closeDBObject(null, insertStmt, null);
		}
	}
}
