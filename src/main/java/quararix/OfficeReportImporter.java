/*
 * Imports an OFFICE_REPORT item into the catalog tree, either creating or overwriting its
 * t_fileresource row and its catalog node. importResource looks up the item's id in the catalog
 * tree. If the id is absent, it inserts a row with that same id and creates a node under the
 * parent at the position given by the order attribute. If the id is present, it updates the row
 * and the node's alias and description in place. Both branches then apply the custom image, and
 * failures are wrapped as OfficeReportErrorCode.EXECUTE_ERROR.
 */
package quararix;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.w3c.dom.Element;

import quararix.catalogtree.ICatalogElement;
import quararix.catalogtree.ICatalogTreeModule;
import quararix.catalogtree.ImportResourceItem;
import quararix.catalogtree.Importer;
import quararix.freequery.repository.FileResource;
import quararix.officereport.OfficeReportErrorCode;
import quararix.officereport.OfficeReportModule;
import quararix.oltp.FreeQueryModule;
import quararix.repository.StringClobType;
import quararix.util.DbUtil;
import quararix.util.XmlUtility;

/**
 * 复写 Importer（用于导入），使其支持 OfficeReport 报表
 *
 */
public class OfficeReportImporter extends Importer {

	public OfficeReportImporter(ICatalogTreeModule catalogTreeModule) {
		super(catalogTreeModule);
	}

	public boolean accept(ImportResourceItem item) {
		return item.getType().equals("OFFICE_REPORT");
	}

	public void importResource(ImportResourceItem item,
			ICatalogElement parentElement) {
		
		// Items of any other type are ignored without error.
		if (true == item.getType().equals("OFFICE_REPORT")) {
			PreparedStatement statement = null;
			try {
				String elementId = item.getId();
				StringClobType clobType = new StringClobType();
				Connection connection = FreeQueryModule.getInstance().getDaoModule().getConnection();
				// The catalog tree, not t_fileresource, decides whether the item exists. The
				// item's id is reused as is, so the imported report keeps that id instead of
				// getting a new one.
				ICatalogElement catalogElement = OfficeReportModule
						.getInstance().getCatalogTreeModule()
						.getCatalogElementById(item.getId());

				if (catalogElement == null) {
					Element reportElement = item.getElement();
					//插入文件
					statement = connection
							.prepareStatement("insert into t_fileresource(c_id, c_name, c_alias, c_type, c_content, c_desc, c_setting, c_orgname) values (?,?,?,?,?,?,?,?)");
					statement.setString(1, item.getId());
					statement.setString(2, item.getName());
					statement.setString(3, item.getAlias());
					// DOM getAttribute returns an empty string for a missing attribute, so an
					// absent type, desc, setting or orgname is stored as an empty string, not
					// NULL.
					statement.setString(4, reportElement.getAttribute("type"));
					// The report body is the text of the content child element, written through
					// StringClobType into the CLOB column.
					clobType.nullSafeSet(statement, XmlUtility
							.getTextContent(XmlUtility
									.getChildElementByTagName(item.getElement(),
											"content")), 5);
					statement.setString(6, reportElement.getAttribute("desc"));
					statement.setString(7, reportElement.getAttribute("setting"));
					statement.setString(8, reportElement.getAttribute("orgname"));
					statement.executeUpdate();
					statement.close();
					
					//生成目录节点
					int order = Integer.parseInt(reportElement.getAttribute("order"));
					String parentId = parentElement.getId();
					String resourceType = "OFFICE_REPORT";
					FileResource fileresource = new FileResource();
					fileresource.setId(item.getId());
					fileresource.setName(item.getName());
					fileresource.setAlias(item.getAlias());
					fileresource.setDesc(reportElement.getAttribute("desc"));
					catalogTreeModule.createResourceNode(parentId, fileresource, resourceType, order);
				} else {
					Element reportElement = item.getElement();
					// The update matches on c_id and does not set c_name, so the row keeps the
					// name it had before the import.
					statement = connection
							.prepareStatement("update t_fileresource set c_alias=?, c_type=?, c_content=?, c_desc=?, c_setting=? , c_orgname=? where c_id = ?");
					statement.setString(1, item.getAlias());
					statement.setString(2, reportElement.getAttribute("type"));
					clobType.nullSafeSet(statement, XmlUtility
							.getTextContent(XmlUtility
									.getChildElementByTagName(item.getElement(),
											"content")), 3);
					statement.setString(4, reportElement.getAttribute("desc"));
					statement.setString(5, reportElement.getAttribute("setting"));
					statement.setString(6, reportElement.getAttribute("orgname"));
					statement.setString(7, item.getId());
					statement.executeUpdate();
					statement.close();
					// The catalog node gets the same alias and desc as the row, which keeps the
					// tree label and the stored report in step.
					catalogTreeModule.updateCatalogElement(elementId, item.getAlias(), reportElement.getAttribute("desc"));
				}
				// This runs for new and existing items alike, so the node's image is set to
				// whatever value the item's custom image holds.
				catalogTreeModule.updateCatalogElementImage(item.getId(), item.getCustomImage());
			} catch (Exception e) {
				throw new QuararixException(
						OfficeReportErrorCode.EXECUTE_ERROR, e);
			} finally {
				DbUtil.closeDBObject(null, statement, null);
			}
		}
	}

	@Override
	public void importByType(String type, Object[] objectIds) {
	}

}
