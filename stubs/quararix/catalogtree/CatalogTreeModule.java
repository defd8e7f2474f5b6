// Stand-in for the Quararix platform's catalog tree module, kept in t_catalog.
package quararix.catalogtree;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import quararix.QuararixException;
import quararix.freequery.FreeQueryErrorCode;
import quararix.freequery.repository.FileResource;
import quararix.oltp.FreeQueryModule;

public class CatalogTreeModule implements ICatalogTreeModule {
	private static class Element implements ICatalogElement {
		String id, name, alias, type, parentId, desc, customImage;
		int order;
		boolean denied;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getAlias() {
			return alias;
		}

		public String getType() {
			return type;
		}

		public String getParentId() {
			return parentId;
		}

		public String getDesc() {
			return desc;
		}

		public int getOrder() {
			return order;
		}

		public String getCustomImage() {
			return customImage;
		}
	}

	private Connection connection() {
		return FreeQueryModule.getInstance().getDaoModule().getConnection();
	}

	private Element load(String id) {
		try (PreparedStatement stmt = connection().prepareStatement(
				"select c_id, c_name, c_alias, c_type, c_parent, c_desc, c_order, c_image, c_denied from t_catalog where c_id = ?")) {
			stmt.setString(1, id);
			try (ResultSet rs = stmt.executeQuery()) {
				if (!rs.next())
					return null;
				Element e = new Element();
				e.id = rs.getString(1);
				e.name = rs.getString(2);
				e.alias = rs.getString(3);
				e.type = rs.getString(4);
				e.parentId = rs.getString(5);
				e.desc = rs.getString(6);
				e.order = rs.getInt(7);
				e.customImage = rs.getString(8);
				e.denied = rs.getBoolean(9);
				return e;
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	private void update(String sql, Object... args) {
		try (PreparedStatement stmt = connection().prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++)
				stmt.setObject(i + 1, args[i]);
			stmt.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	public ICatalogElement getCatalogElementById(String id) {
		return load(id);
	}

	public ICatalogElement createResourceNode(String parentId, FileResource resource, String type) {
		try (PreparedStatement stmt = connection().prepareStatement("select coalesce(max(c_order), 0) + 1 from t_catalog where c_parent = ?")) {
			stmt.setString(1, parentId);
			try (ResultSet rs = stmt.executeQuery()) {
				rs.next();
				return createResourceNode(parentId, resource, type, rs.getInt(1));
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	public ICatalogElement createResourceNode(String parentId, FileResource resource, String type, int order) {
		update("insert into t_catalog(c_id, c_name, c_alias, c_type, c_parent, c_desc, c_order) values (?,?,?,?,?,?,?)",
				resource.getId(), resource.getName(), resource.getAlias(), type, parentId, resource.getDesc(), order);
		return load(resource.getId());
	}

	public void updateCatalogElement(String id, String alias, String desc) {
		update("update t_catalog set c_alias = ?, c_desc = ? where c_id = ?", alias, desc, id);
	}

	public void updateCatalogElementImage(String id, String customImage) {
		update("update t_catalog set c_image = ? where c_id = ?", customImage == null || customImage.isEmpty() ? null : customImage, id);
	}

	public String getCatalogElementFullPath(String id) {
		StringBuilder path = new StringBuilder();
		for (Element e = load(id); e != null; e = e.parentId == null ? null : load(e.parentId))
			path.insert(0, path.length() == 0 ? e.name : e.name + "/");
		return path.toString();
	}

	public boolean isAccessible(String id, PurviewType type) {
		Element e = load(id);
		return e != null && !e.denied;
	}

	public void assertAccessible(String id, PurviewType type) {
		Element e = load(id);
		if (e == null)
			throw new QuararixException(FreeQueryErrorCode.REPORT_NOT_EXIST).setDetail(id);
		if (e.denied)
			throw new QuararixException(CatalogTreeErrorCode.NO_PERMISSION).setDetail(type.getAlias() + ", ID:" + id);
	}
}
