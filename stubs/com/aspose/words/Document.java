// Stand-in for Aspose.Words' Document: the .docx's own parts, written for this module's calls.
package com.aspose.words;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Document extends CompositeNode<Node> {
	private static final String MAIN = "word/document.xml";
	private static final String MAIN_RELS = "word/_rels/document.xml.rels";
	final Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
	final org.w3c.dom.Document dom;
	private final String prefix;
	private CustomXmlPartCollection customXmlParts;
	private org.w3c.dom.Document styles;

	public Document(InputStream stream) throws Exception {
		super(null, null);
		ZipInputStream zis = new ZipInputStream(stream);
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] bytes = new byte[8192];
		for (ZipEntry entry; (entry = zis.getNextEntry()) != null;) {
			buffer.reset();
			for (int n; (n = zis.read(bytes)) > 0;)
				buffer.write(bytes, 0, n);
			if (!entry.isDirectory())
				parts.put(entry.getName(), buffer.toByteArray());
		}
		if (!parts.containsKey(MAIN))
			throw new IOException("Not a Word package: " + MAIN + " missing");
		// 与 Aspose 的输出一致：主部件写在它的关系部件之前
		if (parts.containsKey(MAIN_RELS))
			parts.put(MAIN_RELS, parts.remove(MAIN_RELS));
		dom = parse(parts.get(MAIN));
		doc = this;
		el = dom.getDocumentElement();
		bind();
		prefix = el.getPrefix() == null ? "" : el.getPrefix() + ":";
	}

	public CustomXmlPartCollection getCustomXmlParts() {
		if (customXmlParts == null)
			customXmlParts = new CustomXmlPartCollection(this);
		return customXmlParts;
	}

	public void save(String fileName) throws Exception {
		String name = fileName.toLowerCase();
		save(fileName, name.endsWith(".pdf") ? 40 : name.endsWith(".html") || name.endsWith(".htm") ? 50 : 20);
	}

	public void save(String fileName, HtmlSaveOptions saveOptions) throws Exception {
		save(fileName, 50);
	}

	public void save(String fileName, int saveFormat) throws Exception {
		try (OutputStream os = new FileOutputStream(fileName)) {
			save(os, saveFormat);
		}
	}

	// 10 DOC 与 20 DOCX 都写 docx 包，40 PDF，50 HTML
	public void save(OutputStream stream, int saveFormat) throws Exception {
		if (saveFormat == 10 || saveFormat == 20) {
			ZipOutputStream zos = new ZipOutputStream(stream);
			for (Map.Entry<String, byte[]> e : parts.entrySet()) {
				zos.putNextEntry(new ZipEntry(e.getKey()));
				zos.write(e.getKey().equals(MAIN) ? bytes(fixed()) : e.getValue());
				zos.closeEntry();
			}
			zos.finish();
		} else if (saveFormat == 40)
			pdf(stream);
		else if (saveFormat == 50) {
			StringBuilder sb = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title></title>"
					+ "<style>table{border-collapse:collapse}td{border:1px solid #888;padding:2px 4px}</style></head><body>\n");
			html(el, sb);
			stream.write(sb.append("</body></html>\n").toString().getBytes(StandardCharsets.UTF_8));
			stream.flush();
		} else
			throw new IllegalArgumentException("Unsupported save format: " + saveFormat);
	}

	Element make(String name) {
		return make(dom, name);
	}

	private Element make(org.w3c.dom.Document d, String name) {
		return d.createElementNS(W, prefix + name);
	}

	String styleName(String id) {
		if (id == null || id.isEmpty() || id.equals("TableNormal"))
			return "Table Normal";
		try {
			if (styles == null)
				styles = parse(parts.get("word/styles.xml"));
			for (Element s : elements(styles, "style"))
				if (id.equals(s.getAttributeNS(W, "styleId"))) {
					String name = val(kid(s, "name"));
					return "Normal Table".equals(name) ? "Table Normal" : name == null || name.isEmpty() ? id : name;
				}
		} catch (Exception e) {
		}
		return id;
	}

	// 去掉这些 customXml 部件、其 itemProps 部件，以及指向它们的关系与内容类型
	void dropParts(List<String> items) throws Exception {
		Set<String> gone = new HashSet<String>();
		for (String item : items) {
			gone.add(item);
			int slash = item.lastIndexOf('/') + 1;
			String rels = item.substring(0, slash) + "_rels/" + item.substring(slash) + ".rels";
			if (parts.containsKey(rels)) {
				gone.add(rels);
				for (Element r : elements(parse(parts.get(rels)), "Relationship"))
					gone.add(resolve(item, r.getAttribute("Target")));
			}
		}
		parts.keySet().removeAll(gone);
		Set<String> lower = new HashSet<String>();
		for (String name : gone)
			lower.add(name.toLowerCase());
		for (Map.Entry<String, byte[]> e : parts.entrySet()) {
			String name = e.getKey();
			boolean types = name.equals("[Content_Types].xml");
			if (!types && !name.endsWith(".rels"))
				continue;
			int i = name.lastIndexOf("_rels/");
			String source = types ? null : name.substring(0, i) + name.substring(i + 6, name.length() - 5);
			org.w3c.dom.Document xml = parse(e.getValue());
			boolean changed = false;
			for (Element c : elements(xml, types ? "Override" : "Relationship")) {
				String target = types ? resolve("", c.getAttribute("PartName"))
						: "External".equals(c.getAttribute("TargetMode")) ? "" : resolve(source, c.getAttribute("Target"));
				if (lower.contains(target.toLowerCase())) {
					c.getParentNode().removeChild(c);
					changed = true;
				}
			}
			if (changed)
				e.setValue(bytes(xml));
		}
	}

	private static String resolve(String source, String target) {
		if (target.startsWith("/"))
			return target.substring(1);
		try {
			return URI.create("/" + source).resolve(target).normalize().getPath().substring(1);
		} catch (Exception e) {
			return target;
		}
	}

	private static List<Element> elements(org.w3c.dom.Document xml, String name) {
		List<Element> list = new ArrayList<Element>();
		NodeList nodes = xml.getElementsByTagNameNS("*", name);
		for (int i = 0; i < nodes.getLength(); i++)
			list.add((Element) nodes.item(i));
		return list;
	}

	static DocumentBuilder builder() throws ParserConfigurationException {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		return f.newDocumentBuilder();
	}

	private static org.w3c.dom.Document parse(byte[] data) throws Exception {
		return builder().parse(new ByteArrayInputStream(data));
	}

	private static byte[] bytes(org.w3c.dom.Document xml) throws Exception {
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		t.setOutputProperty(OutputKeys.STANDALONE, "yes");
		xml.setXmlStandalone(true);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		t.transform(new DOMSource(xml), new StreamResult(os));
		return os.toByteArray();
	}

	// 保存用的副本：补齐 w:tblPr / w:tblGrid，去掉空行空表，单元格以段落结尾
	private org.w3c.dom.Document fixed() throws Exception {
		org.w3c.dom.Document copy = builder().newDocument();
		for (org.w3c.dom.Node n = dom.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() != org.w3c.dom.Node.DOCUMENT_TYPE_NODE)
				copy.appendChild(copy.importNode(n, true));
		List<Element> tables = elements(copy, "tbl");
		Collections.reverse(tables);
		for (Element t : tables) {
			if (!W.equals(t.getNamespaceURI()))
				continue;
			for (Element tr : kids(t, "tr"))
				if (kids(tr, "tc").isEmpty())
					tr.getParentNode().removeChild(tr);
			if (kids(t, "tr").isEmpty()) {
				t.getParentNode().replaceChild(make(copy, "p"), t);
				continue;
			}
			Element pr = kid(t, "tblPr");
			if (pr == null)
				pr = (Element) t.insertBefore(make(copy, "tblPr"), t.getFirstChild());
			Element grid = kid(t, "tblGrid");
			if (grid == null)
				grid = (Element) t.insertBefore(make(copy, "tblGrid"), pr.getNextSibling());
			grid(t, grid);
		}
		NodeList cells = copy.getElementsByTagNameNS(W, "tc");
		for (int i = 0; i < cells.getLength(); i++) {
			Element last = step(cells.item(i).getLastChild(), false);
			if (last == null || is(last, "tbl"))
				cells.item(i).appendChild(make(copy, "p"));
		}
		return copy;
	}

	// 网格列数不够时按单元格宽度重建 w:tblGrid
	private void grid(Element t, Element grid) {
		List<Element> cols = direct(grid, "gridCol");
		List<Element> rows = kids(t, "tr");
		int count = 0;
		for (Element tr : rows) {
			int n = CellFormat.edge(tr, "gridBefore") + CellFormat.edge(tr, "gridAfter");
			for (Element tc : kids(tr, "tc"))
				n += CellFormat.span(tc);
			count = Math.max(count, n);
		}
		if (cols.size() >= count)
			return;
		double[] widths = new double[count];
		for (int i = 0; i < cols.size(); i++)
			widths[i] = num(cols.get(i).getAttributeNS(W, "w"));
		for (Element tr : rows) {
			int c = CellFormat.edge(tr, "gridBefore");
			for (Element tc : kids(tr, "tc")) {
				Element w = kid(kid(tc, "tcPr"), "tcW");
				if (CellFormat.span(tc) == 1 && widths[c] == 0 && w != null && !"pct".equals(w.getAttributeNS(W, "type")))
					widths[c] = num(w.getAttributeNS(W, "w"));
				c += CellFormat.span(tc);
			}
		}
		double sum = 0;
		int known = 0;
		for (double w : widths)
			if (w > 0) {
				sum += w;
				known++;
			}
		for (Element c : cols)
			grid.removeChild(c);
		for (double w : widths) {
			Element c = make(grid.getOwnerDocument(), "gridCol");
			setVal(c, "w", String.valueOf(Math.round(w > 0 ? w : known > 0 ? sum / known : 1440)));
			grid.appendChild(c);
		}
	}

	private void lines(Element box, List<String> out) {
		for (org.w3c.dom.Node n = box.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element) || isProp((Element) n))
				continue;
			Element e = (Element) n;
			if (is(e, "p")) {
				for (String line : text(e).split("\u000b", -1))
					out.add(line);
			} else if (is(e, "tbl")) {
				for (Element tr : kids(e, "tr")) {
					StringBuilder sb = new StringBuilder();
					for (Element tc : kids(tr, "tc")) {
						List<String> cell = new ArrayList<String>();
						lines(tc, cell);
						sb.append(sb.length() == 0 ? "| " : " | ").append(String.join(" ", cell));
					}
					out.add(sb.append(" |").toString());
				}
			} else
				lines(e, out);
		}
	}

	private void pdf(OutputStream stream) throws IOException {
		List<String> lines = new ArrayList<String>();
		lines(el, lines);
		PDFont font = PDType1Font.HELVETICA;
		float size = 10, lead = 14, margin = 50, top = PDRectangle.A4.getHeight() - margin;
		try (PDDocument pdf = new PDDocument()) {
			PDPageContentStream cs = null;
			float y = 0;
			for (String line : lines)
				for (String piece : wrap(line, font, size, PDRectangle.A4.getWidth() - 2 * margin)) {
					if (cs == null || y < margin) {
						if (cs != null) {
							cs.endText();
							cs.close();
						}
						PDPage page = new PDPage(PDRectangle.A4);
						pdf.addPage(page);
						cs = new PDPageContentStream(pdf, page);
						cs.beginText();
						cs.setFont(font, size);
						cs.newLineAtOffset(margin, y = top);
					} else
						cs.newLineAtOffset(0, -lead);
					cs.showText(piece);
					y -= lead;
				}
			if (cs == null)
				pdf.addPage(new PDPage(PDRectangle.A4));
			else {
				cs.endText();
				cs.close();
			}
			pdf.save(stream);
		}
	}

	// 去掉字体无法编码的字符，按宽度折行
	private static List<String> wrap(String line, PDFont font, float size, float max) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (char c : line.replace('\t', ' ').toCharArray()) {
			try {
				font.encode(String.valueOf(c));
				sb.append(c);
			} catch (IllegalArgumentException e) {
			}
		}
		String s = sb.toString();
		List<String> out = new ArrayList<String>();
		int start = 0, space = -1;
		float width = 0;
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == ' ')
				space = i;
			width += font.getStringWidth(s.substring(i, i + 1)) / 1000 * size;
			if (width > max && i > start) {
				int end = space > start ? space : i;
				out.add(s.substring(start, end));
				start = space > start ? end + 1 : end;
				i = start - 1;
				width = 0;
				space = -1;
			}
		}
		out.add(s.substring(start));
		return out;
	}

	private void html(Element box, StringBuilder sb) {
		for (org.w3c.dom.Node n = box.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element) || isProp((Element) n))
				continue;
			Element e = (Element) n;
			if (is(e, "p")) {
				String s = text(e).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
				sb.append("<p>").append(s.replace("\u000b", "<br/>")).append("</p>\n");
			} else if (is(e, "tbl"))
				table(e, sb);
			else
				html(e, sb);
		}
	}

	// 横向合并（w:gridSpan、w:hMerge）写作 colspan，纵向合并（w:vMerge）写作 rowspan
	private void table(Element t, StringBuilder sb) {
		List<List<Element>> rows = new ArrayList<List<Element>>();
		for (Element tr : kids(t, "tr"))
			rows.add(kids(tr, "tc"));
		sb.append("<table>\n");
		for (int r = 0; r < rows.size(); r++) {
			sb.append("<tr>");
			List<Element> row = rows.get(r);
			int col = 0;
			for (int k = 0; k < row.size(); k++) {
				Element tc = row.get(k);
				int first = col, colspan = CellFormat.span(tc), rowspan = 1;
				col += colspan;
				if (CellFormat.merge(tc, "hMerge") == 2 || CellFormat.merge(tc, "vMerge") == 2)
					continue;
				for (int j = k + 1; j < row.size() && CellFormat.merge(row.get(j), "hMerge") == 2; j++)
					colspan += CellFormat.span(row.get(j));
				if (CellFormat.merge(tc, "vMerge") == 1)
					while (r + rowspan < rows.size() && continued(rows.get(r + rowspan), first))
						rowspan++;
				sb.append("<td").append(colspan > 1 ? " colspan=\"" + colspan + "\"" : "");
				sb.append(rowspan > 1 ? " rowspan=\"" + rowspan + "\"" : "").append('>');
				html(tc, sb);
				sb.append("</td>");
			}
			sb.append("</tr>\n");
		}
		sb.append("</table>\n");
	}

	private static boolean continued(List<Element> row, int col) {
		int c = 0;
		for (Element tc : row) {
			if (c == col)
				return CellFormat.merge(tc, "vMerge") == 2;
			c += CellFormat.span(tc);
		}
		return false;
	}
}
