// Stand-in for the Quararix platform's DAO factory: the stand-in stores no business view fields, so a field is never found.
package quararix.freequery.repository;

public class FreeQueryDAOFactory {
	private static final BusinessViewFieldDAO fieldDAO = new BusinessViewFieldDAO();

	public static class BusinessViewFieldDAO {
		public Object load(String id) {
			return null;
		}
	}

	public static BusinessViewFieldDAO getBusinessViewFieldDAO() {
		return fieldDAO;
	}
}
