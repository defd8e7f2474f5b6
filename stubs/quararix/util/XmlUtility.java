// Stand-in for the Quararix platform's XML helpers over a namespace-aware DOM.
package quararix.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UncheckedIOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.AttributesImpl;

public class XmlUtility {
	public static Document parse(String xml) {
		return parse(new InputSource(new StringReader(xml)));
	}

	public static Document parse(InputStream in) {
		return parse(new InputSource(in));
	}

	private static Document parse(InputSource source) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			return factory.newDocumentBuilder().parse(source);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (Exception e) {
			throw new IllegalArgumentException("Not well-formed XML", e);
		}
	}

	public static String save(Element element) {
		if (element == null)
			return null;
		StringWriter writer = new StringWriter();
		transform(element, new StreamResult(writer), true, false);
		return writer.toString();
	}

	public static void save(Document document, OutputStream out) {
		transform(document, new StreamResult(out), false, document.getXmlStandalone());
	}

	private static void transform(Node node, Result result, boolean omitDeclaration, boolean standalone) {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, omitDeclaration ? "yes" : "no");
			if (standalone)
				transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
			transformer.transform(new DOMSource(node), result);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getTextContent(Node node) {
		return node == null ? null : node.getTextContent();
	}

	public static Element getChildElementByTagName(Element parent, String name) {
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && n.getNodeName().equals(name))
				return (Element) n;
		}
		return null;
	}

	private static boolean matchesSuffix(String name, String suffix) {
		return name.equals(suffix) || name.endsWith(suffix.startsWith(":") ? suffix : ":" + suffix);
	}

	public static Element getChildElementByTagNameSuffix(Element parent, String suffix) {
		if (parent == null)
			return null;
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && matchesSuffix(n.getNodeName(), suffix))
				return (Element) n;
		}
		NodeList all = parent.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			if (matchesSuffix(all.item(i).getNodeName(), suffix))
				return (Element) all.item(i);
		}
		return null;
	}

	public static String getAttributeByNameSuffix(Element element, String suffix) {
		NamedNodeMap attributes = element == null ? null : element.getAttributes();
		for (int i = 0; attributes != null && i < attributes.getLength(); i++) {
			if (matchesSuffix(attributes.item(i).getNodeName(), suffix))
				return attributes.item(i).getNodeValue();
		}
		return null;
	}

	public static void addAttribute(AttributesImpl attributes, String name, String value) {
		int index = attributes.getIndex(name);
		if (index >= 0)
			attributes.setValue(index, value);
		else
			attributes.addAttribute("", name, name, "CDATA", value);
	}
}
