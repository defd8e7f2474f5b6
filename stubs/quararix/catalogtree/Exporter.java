// Stand-in for the Quararix platform's resource package export: a module's exporter writes the resources it accepts.
package quararix.catalogtree;

import java.io.OutputStream;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

import quararix.QuararixException;
import quararix.freequery.FreeQueryErrorCode;
import quararix.usermanager.IUserManagerModule;
import quararix.util.StringUtil;
import quararix.util.XmlUtility;

public abstract class Exporter {
	protected IUserManagerModule userManagerModule;
	protected ICatalogTreeModule catalogTreeModule;

	public Exporter(IUserManagerModule userManagerModule, ICatalogTreeModule catalogTreeModule) {
		this.userManagerModule = userManagerModule;
		this.catalogTreeModule = catalogTreeModule;
	}

	public abstract boolean accept(ICatalogElement element);

	public abstract void export(ICatalogElement element, TransformerHandler handler) throws SAXException;

	protected AttributesImpl buildAttributes(ICatalogElement element) {
		AttributesImpl attributes = new AttributesImpl();
		XmlUtility.addAttribute(attributes, "id", element.getId());
		XmlUtility.addAttribute(attributes, "name", StringUtil.nullToEmpty(element.getName()));
		XmlUtility.addAttribute(attributes, "alias", StringUtil.nullToEmpty(element.getAlias()));
		XmlUtility.addAttribute(attributes, "desc", StringUtil.nullToEmpty(element.getDesc()));
		XmlUtility.addAttribute(attributes, "order", Integer.toString(element.getOrder()));
		XmlUtility.addAttribute(attributes, "parent", StringUtil.nullToEmpty(element.getParentId()));
		XmlUtility.addAttribute(attributes, "customImage", StringUtil.nullToEmpty(element.getCustomImage()));
		return attributes;
	}

	protected void exportPermission(ICatalogElement element, TransformerHandler handler) throws SAXException {
		handler.startElement("", "", "Permissions", new AttributesImpl());
		handler.endElement("", "", "Permissions");
	}

	public void exportResources(List<String> ids, OutputStream out) throws Exception {
		TransformerHandler handler = ((SAXTransformerFactory) TransformerFactory.newInstance()).newTransformerHandler();
		handler.getTransformer().setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		handler.getTransformer().setOutputProperty(OutputKeys.INDENT, "yes");
		handler.setResult(new StreamResult(out));
		handler.startDocument();
		handler.startElement("", "", "ResourcePackage", new AttributesImpl());
		for (String id : ids) {
			ICatalogElement element = catalogTreeModule.getCatalogElementById(id);
			if (element == null)
				throw new QuararixException(FreeQueryErrorCode.REPORT_NOT_EXIST).setDetail(id);
			if (!accept(element))
				throw new IllegalArgumentException("Cannot export a " + element.getType());
			export(element, handler);
		}
		handler.endElement("", "", "ResourcePackage");
		handler.endDocument();
	}
}
