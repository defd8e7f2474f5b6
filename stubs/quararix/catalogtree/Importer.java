// Stand-in for the Quararix platform's resource package import: a module's importer reads the resources it accepts.
package quararix.catalogtree;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import quararix.QuararixException;
import quararix.freequery.FreeQueryErrorCode;
import quararix.util.XmlUtility;

public abstract class Importer {
	protected ICatalogTreeModule catalogTreeModule;

	public Importer(ICatalogTreeModule catalogTreeModule) {
		this.catalogTreeModule = catalogTreeModule;
	}

	public abstract boolean accept(ImportResourceItem item);

	public abstract void importResource(ImportResourceItem item, ICatalogElement parentElement);

	public abstract void importByType(String type, Object[] objectIds);

	public List<String> importResources(InputStream in, String parentId) {
		ICatalogElement parent = catalogTreeModule.getCatalogElementById(parentId);
		if (parent == null)
			throw new QuararixException(FreeQueryErrorCode.REPORT_NOT_EXIST).setDetail(parentId);
		List<String> ids = new ArrayList<String>();
		for (Node n = XmlUtility.parse(in).getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element))
				continue;
			Element e = (Element) n;
			String image = e.getAttribute("customImage");
			ImportResourceItem item = new ImportResourceItem(e.getNodeName(), e.getAttribute("id"), e.getAttribute("name"),
					e.getAttribute("alias"), image.isEmpty() ? null : image, e);
			if (accept(item))
				importResource(item, parent);
			else
				importByType(item.getType(), new Object[] { item.getId() });
			ids.add(item.getId());
		}
		return ids;
	}
}
