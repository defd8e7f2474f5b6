/*
 * Renders a report from a .docx template whose content controls name data sources.
 * renderWordReport buffers the input, indexes chart XML, chart-to-workbook links, embedded .xlsx
 * workbooks and relationship targets from the zip, then loads the bytes with Aspose.Words.
 * saveDocument reads the "Quararix" custom XML part and submits one JobService job per resource
 * node to prepare its data source (applyNodeToTag). It then fills each matching tag on the calling
 * thread, one finished job at a time (fillTag). Chart, workbook and image bytes that the fill step
 * cannot put into the Aspose document are staged in pendingEntries, and rebuildDocument writes
 * them into the saved package before output is saved to tempDir in the format chosen by
 * renderMode.
 */
package quararix;

import com.aspose.cells.Row;
import com.aspose.cells.RowCollection;
import com.aspose.cells.Style;
import com.aspose.cells.Workbook;
import com.aspose.cells.Worksheet;
import com.aspose.words.BookmarkEnd;
import com.aspose.words.BookmarkStart;
import com.aspose.words.Cell;
import com.aspose.words.CellCollection;
import com.aspose.words.CellFormat;
import com.aspose.words.CompositeNode;
import com.aspose.words.CustomXmlPart;
import com.aspose.words.CustomXmlPartCollection;
import com.aspose.words.DrawingML;
import com.aspose.words.HtmlSaveOptions;
import com.aspose.words.Paragraph;
import com.aspose.words.ParagraphCollection;
import com.aspose.words.RowFormat;
import com.aspose.words.Run;
import com.aspose.words.RunCollection;
import com.aspose.words.Shape;
import com.aspose.words.StructuredDocumentTag;
import com.aspose.words.Table;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import quararix.freequery.client.simplereport.JobService;
import quararix.freequery.querydata.CellData;
import quararix.net.sf.json.JSONArray;
import quararix.net.sf.json.JSONObject;
import quararix.officereport.OfficeReportErrorCode;
import quararix.util.StringUtil;
import quararix.util.XmlUtility;

public class DocContentParser extends OfficeReportImporter2 {
	/**
	 * Relationship Id from word/_rels/document.xml.rels mapped to its target without the folder
	 * prefix. Chart targets also lose the extension ("charts/chart1.xml" becomes "chart1") so they
	 * match the keys of chartDocuments; media and embeddings targets keep it.
	 */
	private Map<String, String> relationTargets = new HashMap<String, String>();
	/**
	 * Parsed chart XML keyed by file name without extension, e.g. "word/charts/chart1.xml" is
	 * stored as "chart1".
	 */
	private Map<String, Document> chartDocuments = new HashMap<String, Document>();
	/**
	 * Chart name mapped to the file name of its embedded workbook, taken from the first
	 * Relationship of the chart's rels part.
	 */
	private Map<String, String> chartWorkbookNames = new HashMap<String, String>();
	private Map<String, byte[]> embeddedWorkbooks = new HashMap<String, byte[]>();

	/**
	 * Bytes to write into the rebuilt package. Keys ending in "_XLSX", "_IMAGE" or "_OLE" are
	 * intermediate; rebuildDocument turns them into zip entry paths. Keys that are already paths,
	 * such as "word/charts/chart1.xml", replace that entry's content directly.
	 */
	private Map<String, byte[]> pendingEntries = new HashMap<String, byte[]>();
	private Document document;
	/**
	 * Bookmark names of IMAGE and EXCEL_FILE tags. rebuildDocument only looks up staged image or
	 * OLE data for tags whose name is in this set.
	 */
	private Set<String> replacedTagNames = new HashSet<String>();

	/**
	 * Bookmark being filled. It is set before each fillTag call because storeChartImage keys its
	 * image bytes by it.
	 */
	private String currentBookmark;

	public Map<String, String> getRelationTargets() {
		return relationTargets;
	}

	public Document getDocument() {
		return document;
	}

	/**
	 * Returns the live map, so entries added or removed by a caller affect a later rebuild.
	 */
	public Map<String, byte[]> getPendingEntries() {
		return pendingEntries;
	}

	/**
	 * Entry point. The template is read fully into memory and scanned once as a zip to fill the
	 * lookup maps before Aspose loads the same bytes. report and parameters are stored in
	 * inherited fields for the later data source steps.
	 */
	public String renderWordReport(InputStream src, OfficeReportResource report, String renderMode, String parameters,
			boolean htmlIndex) throws Exception {
		this.reportModel = report;
		this.parametersJson = parameters;

		// The whole stream is buffered because the bytes are read twice: once by the zip scan
		// below and once by Aspose from a fresh stream.
		ByteArrayOutputStream localBuffer = new ByteArrayOutputStream();
		int count;
		byte[] buffer = new byte[4096];

		while ((count = src.read(buffer)) >= 0) {
			localBuffer.write(buffer, 0, count);
		}

		byte[] content = localBuffer.toByteArray();
		// An empty stream is an execution error, not a format error.
		if (content.length == 0) {
			throw new QuararixException(OfficeReportErrorCode.EXECUTE_ERROR).setDetail("Stream is empty");
		}
		// A .docx is a zip archive, and zip files start with "PK". Only the first byte is checked,
		// so any input not starting with 'P' (for example a binary .doc) is rejected here.
		if (content[0] != 'P') {
			throw new QuararixException(OfficeReportErrorCode.WORD_FORMAT_UNKOWN).setDetail("Not docx");
		}
		ByteArrayInputStream bais = new ByteArrayInputStream(content);
		ZipInputStream zis = new ZipInputStream(bais);

		ZipEntry zipEntry = zis.getNextEntry();
		while (zipEntry != null) {
			// Each embedded workbook is copied out whole. localBuffer is reused, so it is reset
			// before each copy.
			if (zipEntry.getName().startsWith("word/embeddings/") && zipEntry.getName().endsWith(".xlsx")) {
				String name = zipEntry.getName().substring("word/embeddings/".length());
				if (name.length() > 0) {
					localBuffer.reset();
					while ((count = zis.read(buffer)) >= 0) {
						localBuffer.write(buffer, 0, count);
					}
					embeddedWorkbooks.put(name, localBuffer.toByteArray());
				}
			} else if (zipEntry.getName().equals("word/document.xml")) {
				// The zip stream is passed through NonClosingInputStream, since the same zis must
				// still serve the entries that follow.
				document = XmlUtility.parse(new NonClosingInputStream(zis));
			} else if (zipEntry.getName().startsWith("word/charts/_rels/") && zipEntry.getName().endsWith(".rels")) {
				Document relsDocument = XmlUtility.parse(new NonClosingInputStream(zis));
				Element relationshipElement = (Element) relsDocument.getElementsByTagName("Relationship").item(0);

				int start = zipEntry.getName().lastIndexOf('/') + 1;
				int end = zipEntry.getName().lastIndexOf('.');
				int end2 = zipEntry.getName().lastIndexOf('.', end - 1);
				String target = relationshipElement.getAttribute("Target");
				target = target.substring(target.lastIndexOf('/') + 1);
				chartWorkbookNames.put(zipEntry.getName().substring(start, end2), target);
			} else if (zipEntry.getName().startsWith("word/charts/") && zipEntry.getName().endsWith(".xml")) {
				Document chartDocument = XmlUtility.parse(new NonClosingInputStream(zis));
				int start = zipEntry.getName().lastIndexOf('/') + 1;
				int end = zipEntry.getName().lastIndexOf('.');
				chartDocuments.put(zipEntry.getName().substring(start, end), chartDocument);
			} else if (zipEntry.getName().equals("word/_rels/document.xml.rels")) {
				Document relsDocument = XmlUtility.parse(new NonClosingInputStream(zis));
				NodeList relationships = relsDocument.getElementsByTagName("Relationship");
				int length = relationships.getLength();
				for (int i = 0; i < length; ++i) {
					Element relationship = (Element) relationships.item(i);
					String target = relationship.getAttribute("Target");
					// Chart targets drop both the "charts/" prefix and the extension, so
					// "charts/chart2.xml" becomes "chart2".
					if (target.startsWith("charts/")) {
						target = target.substring("charts/".length(), target.lastIndexOf('.'));
						relationTargets.put(relationship.getAttribute("Id"), target);
					} else if (target.startsWith("media/")) {
						target = target.substring("media/".length());
						relationTargets.put(relationship.getAttribute("Id"), target);
					} else if (target.startsWith("embeddings/")) {
						target = target.substring("embeddings/".length());
						relationTargets.put(relationship.getAttribute("Id"), target);
					}
				}
			}
			zis.closeEntry();
			zipEntry = zis.getNextEntry();
		}
		zis.close();

		ByteArrayInputStream inputStream = new ByteArrayInputStream(content);

		// Aspose loads from a fresh stream over the same buffered bytes, because the zip scan has
		// consumed and closed its own stream.
		return saveDocument(new com.aspose.words.Document(inputStream), renderMode, htmlIndex);
	}

	/**
	 * Loads data in parallel and fills in series, then saves. Jobs put results on a queue, and
	 * this thread takes exactly one result per submitted job. Resources are collected in finally,
	 * so reportModel's resource map is rebuilt even when filling fails.
	 */
	private String saveDocument(com.aspose.words.Document source, String renderMode, boolean htmlIndex)
			throws Exception {
		String mainName = null;
		String attachmentName = null;
		try {
			CustomXmlPartCollection parts = source.getCustomXmlParts();
			CustomXmlPart part;
			Map<String, StructuredDocumentTag> tagNodeMap = new HashMap<String, StructuredDocumentTag>();
			// Tags are indexed by bookmark name before any job starts. Worker threads only read
			// this map.
			collectTags(tagNodeMap, source);

			BlockingQueue<Object[]> results = new LinkedBlockingQueue<Object[]>();
			int processCount = 0;
			for (int i = 0; i < parts.getCount(); i++) {
				part = parts.get(i);
				Document customXmlDoc = XmlUtility.parse(new ByteArrayInputStream(part.getData()));
				// Only custom XML parts whose root element is "Quararix" drive the render. Each
				// "Node" child of ImportResourceTree becomes one job with one data source.
				if (customXmlDoc.getDocumentElement().getNodeName().equals("Quararix")) {
					Node t = XmlUtility.getChildElementByTagName(customXmlDoc.getDocumentElement(), "ImportResourceTree");
					for (Node childNode = t.getFirstChild(); childNode != null; childNode = childNode.getNextSibling()) {
						if (childNode.getNodeType() != Node.ELEMENT_NODE)
							continue;
						if (childNode.getNodeName().equals("Node")) {
							// processCount must equal the number of submitted jobs, because the
							// loop below calls take() that many times and would block on a missing
							// result.
							processCount++;
							final Element resourceNode = (Element) childNode;
							// The job builds its data source from nodeId and calls applyNodeToTag
							// for each inner bookmark node that has a matching tag, so the data is
							// loaded before this thread fills the document.
							JobService.getInstance().submit(new Callable<Boolean>() {

								@Override
								public Boolean call() throws Exception {
									return process();
								}

								public Boolean process() throws Exception {
									Object[] result = null;
									String nodeId = resourceNode.getAttribute("nodeId");
									ReportDataSource dataSource = null;
									try {
										dataSource = createReportHandler(nodeId);
										for (Node childNode = resourceNode.getFirstChild(); childNode != null; childNode = childNode
												.getNextSibling()) {
											if (childNode.getNodeType() != Node.ELEMENT_NODE)
												continue;
											if (childNode.getNodeName().equals("Node")) {
												Element innerNode = (Element) childNode;
												String bookmarkName = innerNode.getAttribute("bookmarkName");
												StructuredDocumentTag bookmarkNode = tagNodeMap.get(bookmarkName);
												if (bookmarkNode != null)
													applyNodeToTag(dataSource, innerNode, bookmarkNode);
											}
										}
										// Success is sent as a two-element array {data source,
										// resource node}; failure is sent as a one-element array
										// {throwable}. The consumer tells them apart by length.
										result = new Object[] { dataSource, resourceNode };
										return true;

									} catch (Throwable e) {
										result = new Object[] { e };
										// On failure the data source is closed here, because no
										// consumer will receive it.
										if (dataSource != null)
											dataSource.close();
										return false;

									} finally {
										// Putting the result in finally ensures every job queues
										// exactly one entry, which is what keeps the take() loop
										// from waiting forever.
										results.put(result);
									}
									
								}
							});

						}
					}
				}
			}
			Throwable exception = null;
			// Results arrive in completion order, not submission order. Each successful result
			// becomes reportHandler before its tags are filled, and fillTag and the helpers it
			// calls read that field.
			for (int i = 0; i < processCount; i++) {
				try {
					Object[] result = results.take();
					// A failure is remembered, and later failures overwrite it. Successful results
					// taken after any failure are not filled, but their queue entries are still
					// drained.
					if (result.length == 1) {
						exception = (Throwable) result[0];
					} else {
						reportHandler = (ReportDataSource) result[0];
						if (exception == null) {
							for (Node childNode = ((Element) result[1]).getFirstChild(); childNode != null; childNode = childNode
									.getNextSibling()) {
								if (childNode.getNodeType() != Node.ELEMENT_NODE)
									continue;
								if (childNode.getNodeName().equals("Node")) {
									Element innerNode = (Element) childNode;
									// currentBookmark must be set before fillTag, since
									// storeChartImage keys the image bytes by it.
									currentBookmark = innerNode.getAttribute("bookmarkName");
									StructuredDocumentTag bookmarkNode = tagNodeMap.get(currentBookmark);
									if (bookmarkNode != null) {
										reportHandler.setTitle(currentBookmark);
										fillTag(source, innerNode, bookmarkNode);
									}
								}
							}
						}
					}
				} finally {
					// cleanupRequest runs after every taken result: success, failure, or an
					// exception thrown while filling.
					cleanupRequest();
				}
			}
			// The error is raised only after all results are drained, so every job's result has
			// been taken and cleaned up first.
			if (exception != null)
				throw new QuararixException(OfficeReportErrorCode.EXECUTE_ERROR, exception);

			// The package is rebuilt only when the fill step staged chart, workbook or image
			// bytes. The rebuilt document replaces source for saving.
			if (pendingEntries.size() > 0) {
				source = rebuildDocument(source);
			}

			// A null, empty or "refresh" mode produces a preview: index.html when htmlIndex is
			// set, otherwise a file named by the "WordTitle" language value saved with format code
			// 40.
			if (StringUtil.isNullOrEmpty(renderMode) || "refresh".equals(renderMode)) {
				if (htmlIndex) {
					mainName = "index.html";
					HtmlSaveOptions hso = new HtmlSaveOptions();
					hso.setUseAntiAliasing(true);
					source.save(new File(tempDir, "index.html").getCanonicalPath(), hso);
				} else {
					mainName = StringUtil.getLanguageValue("WordTitle");
					source.save(new File(tempDir, mainName).getCanonicalPath(), 40);
				}
			} else if (renderMode.equals("WORD") || renderMode.equals("WORD2003")
					|| renderMode.equals("WORD_WITH_XML")) {
				String name = reportModel.getAlias();
				if (StringUtil.isNullOrEmpty(name))
					name = reportModel.getName();
				String ext = "";
				if (renderMode.equals("WORD2003"))
					ext = ".doc";
				else
					ext = ".docx";
				mainName = name + ext;
				attachmentName = name + ext;
				if (!renderMode.equals("WORD_WITH_XML")) {
					source.getCustomXmlParts().clear();
					unwrapStructuredTags(source);
				}
				source.save(new File(tempDir, name + ext).getCanonicalPath());
			} else if (renderMode.equals("PDF") || renderMode.equals("PRINT")) {
				String name = reportModel.getAlias();
				if (StringUtil.isNullOrEmpty(name))
					name = reportModel.getName();
				mainName = name + ".pdf";
				if (renderMode.equals("PDF"))
					attachmentName = name + ".pdf";
				source.save(new File(tempDir, name + ".pdf").getCanonicalPath());
			} else if (renderMode.equals("HTML")) {
				source.save(new File(tempDir, "index.html").getCanonicalPath());
				mainName = packageOutput(tempDir);
				attachmentName = mainName;

			} else {
				// Any other mode is rejected, with the mode string as the detail.
				throw new QuararixException(OfficeReportErrorCode.EXECUTE_ERROR).setDetail(renderMode);
			}
		} finally {
			// The resource map is cleared and refilled from tempDir even when rendering failed, so
			// stale bytes from an earlier render do not remain.
			Map<String, byte[]> resources = reportModel.getResourceBytes();
			resources.clear();
			collectFiles(resources, tempDir, new StringBuilder());

			if (attachmentName != null)
				resources.put("Content-Disposition",
						("attachment;filename=" + URLEncoder.encode(attachmentName, "UTF-8")).getBytes("UTF-8"));
			tempDir.delete();

			// For explicit modes, the main file's bytes are also stored under the key
			// "attachment".
			if (!StringUtil.isNullOrEmpty(renderMode) && !"refresh".equals(renderMode))
				resources.put("attachment", resources.get(mainName));
		}

		// The returned name is encoded only for explicit modes. Refresh mode returns the plain
		// file name.
		if (!StringUtil.isNullOrEmpty(renderMode) && !"refresh".equals(renderMode))
			mainName = URLEncoder.encode(mainName, "UTF-8");

		return mainName;
	}

	/**
	 * Replaces every content control with its own children at the same position and recurses into
	 * other composite nodes, so the saved file keeps its content without the tag wrappers.
	 */
	private void unwrapStructuredTags(CompositeNode<com.aspose.words.Node> parent) {
		for (com.aspose.words.Node node = parent.getFirstChild(); node != null;) {
			// next is captured first, because the current node may be removed or have its children
			// moved before the loop advances.
			com.aspose.words.Node next = node.getNextSibling();
			if (node instanceof StructuredDocumentTag) {
				// Children are moved one by one in front of the tag's original next sibling, which
				// keeps their order. The loop then continues at that sibling, so the moved
				// children are not visited again.
				com.aspose.words.Node referenceNode = node.getNextSibling();
				for (com.aspose.words.Node childNode = ((StructuredDocumentTag) node)
						.getFirstChild(); childNode != null;) {
					com.aspose.words.Node nextChild = childNode.getNextSibling();
					parent.insertBefore(childNode, referenceNode);
					childNode = nextChild;
				}
				parent.removeChild(node);
			} else if (node instanceof CompositeNode<?>) {
				unwrapStructuredTags((CompositeNode<com.aspose.words.Node>) node);
			}
			node = next;
		}
	}

	/**
	 * When Aspose wrote a single file, it is renamed to "<name>.html". Otherwise the folder is
	 * zipped to "<name>.zip". The returned name is used as both main name and attachment name.
	 */
	private String packageOutput(File dir) throws IOException {
		File[] files = dir.listFiles();
		String name = reportModel.getAlias();
		if (StringUtil.isNullOrEmpty(name))
			name = reportModel.getName();
		if (files.length == 1) {
			files[0].renameTo(new File(dir, name + ".html"));
			return name + ".html";
		} else {
			// The zip is first built as a temp file outside dir, so zipDirectory does not pick up
			// the archive it is writing. It is then moved into dir.
			File file = File.createTempFile("WordReport", ".zip");
			ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(file));
			try {
				zipDirectory(zos, dir, new StringBuilder());
			} finally {
				zos.close();
			}
			file.renameTo(new File(dir, name + ".zip"));
			return name + ".zip";
		}
	}

	/**
	 * path is shared across the recursion. Each entry appends its name and then truncates back to
	 * pathLength, so siblings get the same prefix, e.g. "index_files/" followed by "img1.png".
	 */
	private void zipDirectory(ZipOutputStream zos, File dir, StringBuilder path) throws IOException {
		File[] files = dir.listFiles();
		if (files != null) {
			int pathLength = path.length();
			for (File file : files) {
				if (file.isDirectory()) {
					path.append(file.getName()).append('/');
					zipDirectory(zos, file, path);
					path.setLength(pathLength);
				} else {
					path.append(file.getName());
					zos.putNextEntry(new ZipEntry(path.toString()));
					byte[] buffer = new byte[4096];
					int count;
					InputStream inputStream = new FileInputStream(file);
					try {
						while ((count = inputStream.read(buffer)) > 0) {
							zos.write(buffer, 0, count);
						}
					} finally {
						inputStream.close();
					}
					zos.closeEntry();
					path.setLength(pathLength);
				}
			}
		}
	}

	/**
	 * Saves the document to bytes (format code 20) and reads the package twice. The first pass
	 * maps the intermediate keys in pendingEntries to entry paths as written in this save. The
	 * second pass copies every entry and swaps in the staged bytes. The result is reloaded as a
	 * new Aspose document.
	 */
	private com.aspose.words.Document rebuildDocument(com.aspose.words.Document source) throws Exception {
		ByteArrayOutputStream tempBuffer = new ByteArrayOutputStream();
		source.save(tempBuffer, 20);
		byte[] reportData = tempBuffer.toByteArray();
		tempBuffer.reset();
		ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(reportData));
		ZipEntry entry = zis.getNextEntry();
		while (entry != null) {
			// A staged workbook "<chart>_XLSX" is moved to the embeddings path that this chart's
			// rels part points to. For example, "word/charts/_rels/chart2.xml.rels" with Target
			// "../embeddings/sheet2.xlsx" gives the key "word/embeddings/sheet2.xlsx".
			if (entry.getName().startsWith("word/charts/_rels/") && entry.getName().endsWith(".rels")) {
				Document relsDocument = XmlUtility.parse(new NonClosingInputStream(zis));
				Element relationshipElement = (Element) relsDocument.getElementsByTagName("Relationship").item(0);

				int start = entry.getName().lastIndexOf('/') + 1;
				int end = entry.getName().lastIndexOf('.');
				int end2 = entry.getName().lastIndexOf('.', end - 1);
				byte[] data = pendingEntries.remove(entry.getName().subSequence(start, end2) + "_XLSX");
				if (data != null) {
					String target = relationshipElement.getAttribute("Target");
					target = target.substring(target.lastIndexOf('/') + 1);
					pendingEntries.put("word/embeddings/" + target, data);
				}
			} else if (entry.getName().equals("word/document.xml")) {
				// The namespace prefix comes from the root element, e.g. "w:document" gives "w:",
				// and an unprefixed root gives "". All element and attribute lookups below use
				// that prefix.
				Document doc = XmlUtility.parse(new NonClosingInputStream(zis));
				String prefix = doc.getDocumentElement().getNodeName();
				if (prefix.contains(":")) {
					prefix = prefix.substring(0, prefix.indexOf(':') + 1);
				} else {
					prefix = "";
				}
				NodeList tags = doc.getElementsByTagName(prefix + "tag");
				for (int i = 0; i < tags.getLength(); i++) {
					Element sdtTag = (Element) tags.item(i);
					String id = sdtTag.getAttribute(prefix + "val");
					String name = getBookmarkName(id);
					// Only tags recorded by fillTag as IMAGE or EXCEL_FILE are followed from w:tag
					// up through w:sdtPr and w:sdt into w:sdtContent. There the first paragraph,
					// or the first paragraph of the first table cell, holds the run to inspect; if
					// there is no paragraph, a run directly inside the content is used.
					if (replacedTagNames.contains(name)) {
						Element sdtPr = (Element) sdtTag.getParentNode();
						if (sdtPr.getNodeName().equals(prefix + "sdtPr")) {
							Element sdt = (Element) sdtPr.getParentNode();
							if (sdt.getNodeName().equals(prefix + "sdt")) {
								Element sdtContent = XmlUtility.getChildElementByTagName(sdt, prefix + "sdtContent");
								Element p = XmlUtility.getChildElementByTagName(sdtContent, prefix + "p");
								if (p == null) {
									p = XmlUtility.getChildElementByTagName(
											XmlUtility.getChildElementByTagName(sdtContent, prefix + "tc"),
											prefix + "p");
								}
								Element r = null;
								if (p == null) {
									r = XmlUtility.getChildElementByTagName(sdtContent, prefix + "r");
								} else {
									r = XmlUtility.getChildElementByTagName(p, prefix + "r");
								}
								Element object = XmlUtility.getChildElementByTagName(r, prefix + "object");
								// With no w:object, the run is treated as a picture. The path
								// drawing, inline, graphic, graphicData, pic, blipFill, blip leads
								// to the embed relationship id, and "<bookmark>_IMAGE" is re-keyed
								// as "<rId>_IMAGE". If nothing was staged for that bookmark, a
								// null value is carried forward and skipped later.
								if (object == null) {// PICTURE
									Element drawing = XmlUtility.getChildElementByTagName(r, prefix + "drawing");
									Element inline = XmlUtility.getChildElementByTagNameSuffix(drawing, "inline");
									Element graphic = XmlUtility.getChildElementByTagNameSuffix(inline, "graphic");
									Element graphicData = XmlUtility.getChildElementByTagNameSuffix(graphic,
											"graphicData");
									Element pic = XmlUtility.getChildElementByTagNameSuffix(graphicData, "pic");
									Element blipFill = XmlUtility.getChildElementByTagNameSuffix(pic, "blipFill");
									Element blip = XmlUtility.getChildElementByTagNameSuffix(blipFill, "blip");
									String targetId = XmlUtility.getAttributeByNameSuffix(blip, "embed");
									if (!StringUtil.isNullOrEmpty(targetId)) {
										byte[] data = pendingEntries.remove(name + "_IMAGE");
										pendingEntries.put(targetId + "_IMAGE", data);
									}
								} else {
									// With a w:object, the OLEObject's relationship id is used to
									// re-key "<bookmark>_OLE" as "<rId>_OLE".
									Element oleObject = XmlUtility.getChildElementByTagNameSuffix(object, "OLEObject");
									String targetId = XmlUtility.getAttributeByNameSuffix(oleObject, "id");
									if (!StringUtil.isNullOrEmpty(targetId)) {
										byte[] data = pendingEntries.remove(name + "_OLE");
										pendingEntries.put(targetId + "_OLE", data);
									}
								}
							}
						}
					}
				}
			} else if (entry.getName().equals("word/_rels/document.xml.rels")) {
				// "<rId>_OLE" and "<rId>_IMAGE" become "word/" + Target, e.g. Target
				// "media/image3.png" gives "word/media/image3.png". Such keys exist here only if
				// word/document.xml came earlier in this zip.
				Document relsDocument = XmlUtility.parse(new NonClosingInputStream(zis));
				NodeList relationships = relsDocument.getElementsByTagName("Relationship");
				int length = relationships.getLength();
				for (int i = 0; i < length; ++i) {
					Element relationship = (Element) relationships.item(i);
					byte[] data = pendingEntries.remove(relationship.getAttribute("Id") + "_OLE");
					if (data != null) {
						String target = relationship.getAttribute("Target");
						pendingEntries.put("word/" + target, data);
					}
					data = pendingEntries.remove(relationship.getAttribute("Id") + "_IMAGE");
					if (data != null) {
						String target = relationship.getAttribute("Target");
						pendingEntries.put("word/" + target, data);
					}
				}
			}
			zis.closeEntry();
			entry = zis.getNextEntry();
		}

		// Second pass: every saved entry is written under its own name. Staged bytes are taken out
		// of the map as they are used, so each is written at most once, and staged paths that are
		// not in the saved package are never added.
		ZipInputStream readStream = new ZipInputStream(new ByteArrayInputStream(reportData));
		ZipEntry outEntry = readStream.getNextEntry();
		ZipOutputStream zos = new ZipOutputStream(tempBuffer);
		byte[] buffer = new byte[4096];
		while (outEntry != null) {
			zos.putNextEntry(new ZipEntry(outEntry.getName()));
			byte[] data = pendingEntries.remove(outEntry.getName());
			if (data == null) {
				int count;
				while ((count = readStream.read(buffer)) >= 0) {
					zos.write(buffer, 0, count);
				}
			} else {
				// For a replacement chart part, the last r:id in the staged XML is set to the last
				// r:id in the saved part, so the chart keeps the relationship id this save gave
				// it. For example, staged rId1 with saved rId3 becomes rId3.
				if (outEntry.getName().endsWith(".xml")) {
					int start = outEntry.getName().lastIndexOf('/') + 1;
					String entryName = outEntry.getName().substring(start);
					if (entryName.startsWith("chart")) {
						String dataXml = new String(data, "UTF-8");
						String readXml = StringUtil.readFromStream(new NonClosingInputStream(readStream), "UTF-8");
						start = readXml.lastIndexOf("r:id=\"") + "r:id=\"".length();
						int end = readXml.indexOf('\"', start);
						String relId = readXml.substring(start, end);

						start = dataXml.lastIndexOf("r:id=\"") + "r:id=\"".length();
						end = dataXml.indexOf('\"', start);
						dataXml = dataXml.substring(0, start) + relId + dataXml.substring(end);

						data = dataXml.getBytes("UTF-8");
					}
				}
				zos.write(data);
			}
			readStream.closeEntry();
			outEntry = readStream.getNextEntry();
		}
		readStream.close();
		zos.close();
		byte[] rebuiltData = tempBuffer.toByteArray();
		// The caller replaces its document with this one. Anything left in pendingEntries is not
		// written.
		return new com.aspose.words.Document(new ByteArrayInputStream(rebuiltData));
	}

	/**
	 * Runs on a worker thread. For each supported nodeType it loads, per displayType, what the
	 * later fill will read, and only when the tag holds the expected node: a Table for GRID, a
	 * DrawingML for EXCEL_CHART and IMAGE, a Shape for EXCEL_FILE. Other nodeTypes are ignored
	 * here, although fillTag rejects them.
	 */
	private void applyNodeToTag(ReportDataSource dataSource, Element bookmark, StructuredDocumentTag tag) throws Exception {
		String type = bookmark.getAttribute("nodeType");
		if ("SIMPLE_REPORT".equals(type) || "Dashboard".equals(type) || "DashboardMap".equals(type)
				|| "OLAP_REPORT".equals(type) || "SPREADSHEET_REPORT".equals(type) || "COMBINED_QUERY".equals(type)
				|| "INSIGHT".equals(type)) {
			String displayType = bookmark.getAttribute("displayType");
			String defaultSheetName = bookmark.getAttribute("sheetName");
			if (!StringUtil.isNullOrEmpty(defaultSheetName) && dataSource instanceof SpreadsheetReportSource) {
				((SpreadsheetReportSource) dataSource).setSheetName(defaultSheetName);
			}
			if ("GRID".equals(displayType)) {
				Table table = findFirstNode(tag, Table.class);

				if (table != null) {
					if (dataSource instanceof RefreshableReportData)
						((RefreshableReportData) dataSource).refreshDocument((com.aspose.words.Document) tag.getDocument());
					else
						dataSource.getData();
				}
			} else if ("EXCEL_CHART".equals(displayType)) {
				DrawingML drawing = findFirstNode(tag, DrawingML.class);
				if (drawing != null) {
					dataSource.getData();
				}
			} else if ("IMAGE".equals(displayType)) {
				DrawingML drawing = findFirstNode(tag, DrawingML.class);
				if (drawing != null) {
					String index = null;
					Element chartInfo = XmlUtility.getChildElementByTagName(bookmark, "ChartInfo");
					if (chartInfo != null) {
						index = chartInfo.getAttribute("index");
					}
					// The chart index comes from the ChartInfo child's "index" attribute and
					// defaults to 0 when it is absent or empty.
					dataSource.getChartImage(StringUtil.isNullOrEmpty(index) ? 0 : Integer.parseInt(index));
				}
			} else if ("CALCULATE_RULE".equals(displayType)) {
				String ruleType = bookmark.getAttribute("ruleType");
				// getAttribute returns an empty string for a missing attribute, so rules without
				// ruleType load no data here.
				if (ruleType.equals("GRID"))
					dataSource.getData();
			} else if ("EXCEL_FILE".equals(displayType)) {
				Shape shape = findFirstNode(tag, Shape.class);
				if (shape != null) {
					if (dataSource instanceof RefreshableReportData)
						((RefreshableReportData) dataSource).ensureLoaded();
				}
			} else
				throw new QuararixException(OfficeReportErrorCode.REPORT_TYPE_UNSUPPORTED).setDetail(displayType);
		}
	}

	/**
	 * Fills one tag with data from the current reportHandler. Dispatch matches applyNodeToTag,
	 * which preloaded the same data on a worker thread.
	 */
	private void fillTag(com.aspose.words.Document source, Element bookmark, StructuredDocumentTag tag)
			throws Exception {
		String type = bookmark.getAttribute("nodeType");
		if ("SIMPLE_REPORT".equals(type) || "Dashboard".equals(type) || "DashboardMap".equals(type)
				|| "OLAP_REPORT".equals(type) || "SPREADSHEET_REPORT".equals(type) || "COMBINED_QUERY".equals(type)
				|| "INSIGHT".equals(type)) {
			String displayType = bookmark.getAttribute("displayType");
			String defaultSheetName = bookmark.getAttribute("sheetName");
			String name = getBookmarkName(tag.getTag());

			if (!StringUtil.isNullOrEmpty(defaultSheetName) && reportHandler instanceof SpreadsheetReportSource) {
				((SpreadsheetReportSource) reportHandler).setSheetName(defaultSheetName);
			}
			if ("GRID".equals(displayType)) {
				Table table = findFirstNode(tag, Table.class);
				// A GRID tag without a table gets a new empty table only when its last child is a
				// paragraph. Every child before that paragraph is removed, and fillTable then
				// builds the rows. Otherwise the tag is left unfilled.
				if (table == null) {
					com.aspose.words.Node node = tag.getLastChild();
					if (node instanceof Paragraph) {
						while (tag.getFirstChild() != node) {
							tag.removeChild(tag.getFirstChild());
						}
						table = new Table(source);
						tag.insertBefore(table, node);
					}
				}
				if (table != null) {
					fillTable(table);
				}
			} else if ("EXCEL_CHART".equals(displayType)) {
				DrawingML drawing = findFirstNode(tag, DrawingML.class);
				if (drawing != null) {
					updateChartWorkbook(bookmark, drawing);
				}
			} else if ("IMAGE".equals(displayType)) {
				// The name is recorded before the drawing is looked up, and rebuildDocument uses
				// it to find the picture's relationship id.
				replacedTagNames.add(name);
				DrawingML drawing = findFirstNode(tag, DrawingML.class);
				if (drawing != null) {
					String index = null;
					Element chartInfo = XmlUtility.getChildElementByTagName(bookmark, "ChartInfo");
					if (chartInfo != null) {
						index = chartInfo.getAttribute("index");
					}
					storeChartImage(drawing, StringUtil.isNullOrEmpty(index) ? 0 : Integer.parseInt(index));
				}
			} else if ("CALCULATE_RULE".equals(displayType)) {
				// The rule result replaces the tag's text through setNodeText, which also drops
				// anything after the first content node.
				setNodeText(tag, resolveRuleValue(bookmark));
			} else if ("EXCEL_FILE".equals(displayType)) {
				replacedTagNames.add(name);
				Shape shape = findFirstNode(tag, Shape.class);
				if (shape != null) {
					applyShape(shape);
				}
			} else
				throw new QuararixException(OfficeReportErrorCode.REPORT_TYPE_UNSUPPORTED).setDetail(displayType);
		} else {
			// Node types outside the supported set fail here as an unknown format.
			throw new QuararixException(OfficeReportErrorCode.WORD_FORMAT_UNKOWN).setDetail(type);
		}
	}

	/**
	 * Depth-first, pre-order search below node (node itself is not tested). A child is checked
	 * before its descendants, and the first match of type or a subclass is returned, or null if
	 * there is none.
	 */
	private <T> T findFirstNode(CompositeNode<?> node, Class<T> type) {
		Object obj;
		for (com.aspose.words.Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (type.isAssignableFrom(child.getClass()))
				return (T) child;
			if (child instanceof CompositeNode<?>) {
				obj = findFirstNode((CompositeNode<?>) child, type);
				if (obj != null)
					return (T) obj;
			}
		}
		return null;
	}

	private void setNodeText(CompositeNode<?> node, String value) throws Exception {
		if (value != null) {
			// A newline becomes character 11, Word's line break inside a paragraph, and carriage
			// returns are dropped, so "a\r\nb" becomes "a" + char 11 + "b".
			value = value.replace('\n', (char) 11).replace("\r", "");
		}
		com.aspose.words.Node child = node.getFirstChild();
		// Leading bookmark start and end nodes are skipped so they stay in place. The first other
		// child receives the text.
		while (child instanceof BookmarkEnd || child instanceof BookmarkStart) {
			child = child.getNextSibling();
		}
		// A run's text is replaced directly. A paragraph keeps only its first run, or gets a new
		// one, so that run's formatting carries the value. A cell keeps only its first paragraph,
		// which is then treated the same way.
		if (child instanceof Run) {
			((Run) child).setText(value);
		} else if (child instanceof Paragraph) {
			Paragraph p = (Paragraph) child;
			RunCollection runs = p.getRuns();
			for (int i = runs.getCount() - 1; i > 0; i--) {
				runs.removeAt(i);
			}
			if (runs.getCount() == 0) {
				Run run = new Run(child.getDocument());
				run.setText(value);
				p.appendChild(run);
			} else {
				runs.get(0).setText(value);
			}
		} else if (child instanceof Cell) {
			ParagraphCollection paragraphs = ((Cell) child).getParagraphs();
			for (int i = paragraphs.getCount() - 1; i > 0; i--) {
				paragraphs.removeAt(i);
			}
			if (paragraphs.getCount() == 0) {
				Paragraph p = new Paragraph(child.getDocument());
				paragraphs.add(p);
			}
			RunCollection runs = paragraphs.get(0).getRuns();
			for (int i = runs.getCount() - 1; i > 0; i--) {
				runs.removeAt(i);
			}
			if (runs.getCount() == 0) {
				Run run = new Run(child.getDocument());
				run.setText(value);
				paragraphs.get(0).appendChild(run);
			} else {
				runs.get(0).setText(value);
			}
		} else {
			// Any other node, or no node after the bookmarks, is rejected, with the class name or
			// "Null" as detail.
			throw new QuararixException(OfficeReportErrorCode.WORD_FORMAT_UNKOWN)
					.setDetail(child == null ? "Null" : child.getClass().getName());
		}
		// Every sibling after the written node is removed, including trailing bookmarks. The
		// parent ends up with its leading bookmarks and a single content node.
		for (com.aspose.words.Node n = child.getNextSibling(); n != null;) {
			com.aspose.words.Node n2 = n.getNextSibling();
			n.remove();
			n = n2;
		}
	}

	/**
	 * Indexes every structured document tag under parent by bookmark name, including tags nested
	 * in other tags. When two tags share a name, the later one in document order wins.
	 */
	private void collectTags(Map<String, StructuredDocumentTag> map, CompositeNode<?> parent) {
		for (com.aspose.words.Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (!(node instanceof CompositeNode<?>))
				continue;
			if (node instanceof StructuredDocumentTag) {
				StructuredDocumentTag s = (StructuredDocumentTag) node;
				map.put(getBookmarkName(s.getTag()), s);
			}
			collectTags(map, (CompositeNode<?>) node);
		}
	}

	/**
	 * A tag is either a plain name or a JSON object such as {"BookmarkName":"Sales"}, which yields
	 * "Sales". Plain, empty or null tags are returned unchanged, as is a JSON tag whose name is
	 * empty.
	 */
	private String getBookmarkName(String tag) {
		if (StringUtil.isNullOrEmpty(tag) || !tag.startsWith("{") || !tag.endsWith("}")) {
			return tag;
		} else {
			String name = JSONObject.fromString(tag).getString("BookmarkName");
			if (StringUtil.isNullOrEmpty(name))
				return tag;
			else
				return name;
		}
	}

	/**
	 * Only RefreshableReportData sources update embedded shapes; for other sources the shape is
	 * left as it is.
	 */
	private void applyShape(Shape shape) {
		if (reportHandler instanceof RefreshableReportData)
			((RefreshableReportData) reportHandler).refreshShape(shape);
	}

	/**
	 * Image bytes for the current bookmark are staged as "<bookmark>_IMAGE". rebuildDocument later
	 * moves them to the picture's media entry.
	 */
	private void storeChartImage(DrawingML drawing, int chartIndex) {
		try {
			byte[] imageData = reportHandler.getChartImage(chartIndex);
			pendingEntries.put(currentBookmark + "_IMAGE", imageData);
		} catch (Exception e) {
			throw new QuararixException(OfficeReportErrorCode.EXECUTE_ERROR, e);
		}
	}

	/**
	 * Rewrites the chart's embedded workbook and chart XML from reportHandler's data and stages
	 * both. Output columns are numbered in order of wantedFields, and the series formulas and
	 * caches rely on that numbering. If the chart's workbook cannot be found, nothing is staged.
	 */
	private void updateChartWorkbook(Element bookmark, DrawingML drawing) {
		try {
			String relId = null;
			// The relationship id is read by reflection: each declared method of the drawing class
			// that returns a DOM Document is invoked without arguments, and the id of the chart
			// element under graphicData is taken from it. When several methods qualify, the last
			// one wins.
			for (Method m : drawing.getClass().getDeclaredMethods()) {
				if (Document.class.isAssignableFrom(m.getReturnType())) {
					m.setAccessible(true);
					Document rawDoc = (Document) m.invoke(drawing);
					relId = XmlUtility.getAttributeByNameSuffix(XmlUtility.getChildElementByTagNameSuffix(
							XmlUtility.getChildElementByTagNameSuffix(rawDoc.getDocumentElement(), ":graphicData"),
							":chart"), ":id");
				}
			}

			// Lookup chain: relationship id to chart name (relationTargets), then to the chart XML
			// and workbook file name, then to the workbook bytes, e.g. rId5 to "chart1" to
			// "sheet1.xlsx".
			String chartName = relationTargets.get(relId);
			Document doc = chartDocuments.get(chartName);
			String workbookName = chartWorkbookNames.get(chartName);
			byte[] data = embeddedWorkbooks.get(workbookName);
			if (data == null)
				return;

			// Only the first worksheet is used. Row 0 holds the series headers, and data starts at
			// row 1.
			Workbook wb = new Workbook(new ByteArrayInputStream(data));
			Worksheet sheet = wb.getWorksheets().get(0);
			RowCollection rows = sheet.getCells().getRows();
			Row row = null;

			String fields = bookmark.getAttribute("chartFields");
			List<Integer> wantedFields = null;
			// chartFields lists field names separated by commas, matched case-insensitively
			// against getFieldNames; unmatched names are dropped. For example, "Region,Amount"
			// against [ID, region, amount] gives [1, 2].
			if (!StringUtil.isNullOrEmpty(fields)) {
				List<String> fieldNames = StringUtil.split(fields, ",");
				List<String> ret = reportHandler.getFieldNames();
				if (ret != null) {
					wantedFields = new ArrayList<Integer>();
					for (String name : fieldNames) {
						for (int i = 0; i < ret.size(); ++i) {
							if (name.equalsIgnoreCase(ret.get(i))) {
								wantedFields.add(i);
								break;
							}
						}
					}
				}
			}
			// With no chartFields, or no field names to match against, every column of the first
			// data row is used. No data gives an empty list.
			if (wantedFields == null) {
				wantedFields = new ArrayList<Integer>();
				List<List<CellData>> reportData = reportHandler.getData();
				if (reportData != null && reportData.size() > 0) {
					List<CellData> rowData = reportData.get(0);
					for (int i = 0; i < rowData.size(); ++i) {
						wantedFields.add(i);
					}
				}
			}

			List<String> aliases = reportHandler.getColumnAliases();
			if (aliases == null) {
				aliases = reportHandler.getFieldNames();
			}

			// Existing header cells up to the last used column are cleared, then one alias per
			// wanted field is written. The alias index is capped at the last alias, e.g. field 5
			// with 3 aliases uses alias 2.
			if (aliases != null) {
				row = rows.get(0);
				com.aspose.cells.Cell lastCell = row.getLastDataCell();
				if (lastCell != null) {
					for (int i = 0; i <= lastCell.getColumn(); i++)
						row.get(i).setValue(null);
				}
				for (int c = 0; c < wantedFields.size(); c++) {
					com.aspose.cells.Cell cell = row.get(c);
					cell.setValue(aliases.get(Math.min(aliases.size() - 1, wantedFields.get(c))));
				}
			}

			// Styles of the first data row in the template are captured before any row is
			// overwritten, and reused on every written data row.
			List<Style> cellStyles = new ArrayList<Style>();
			for (int c = 0; c < wantedFields.size(); c++) {
				cellStyles.add(rows.get(1).get(c).getStyle());
			}

			for (int r = 0; r < reportHandler.getData().size(); r++) {
				List<CellData> dataRow = reportHandler.getData().get(r);
				row = rows.get(r + 1);

				for (int c = 0; c < wantedFields.size(); c++) {
					int column = wantedFields.get(c);

					com.aspose.cells.Cell cell = row.get(c);
					cell.setStyle(cellStyles.get(c));
					// INTEGER, DOUBLE and LONG cells get the raw value so the chart reads numbers.
					// Other types, or no type, get the display text.
					if (dataRow.get(column).getType() == null) {
						cell.setValue(dataRow.get(column).getDisplayValue());
					} else {
						switch (dataRow.get(column).getType()) {
						case INTEGER:
						case DOUBLE:
						case LONG:
							cell.setValue(dataRow.get(column).getValue());
							break;
						default:
							cell.setValue(dataRow.get(column).getDisplayValue());
							break;
						}
					}
				}
			}
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			// The workbook is saved with format code 6 and staged under "<chart>_XLSX" for
			// rebuildDocument to place.
			wb.save(os, 6);
			pendingEntries.put(chartName + "_XLSX", os.toByteArray());
			os.reset();

			String prefix = doc.getDocumentElement().getNodeName();
			if (prefix.contains(":")) {
				prefix = prefix.substring(0, prefix.indexOf(':') + 1);
			} else {
				prefix = "";
			}
			NodeList seriesNodes = doc.getElementsByTagName(prefix + "ser");
			// The series count starts at the number of wanted fields and drops by the number of
			// category columns in the first series' formula. For example, "Sheet1!$A$2:$B$10"
			// spans columns 0 to 1, so 4 fields give 2 series.
			int columnCount = wantedFields.size();

			int length = seriesNodes.getLength();
			if (length > 0) {
				Element firstSerie = (Element) seriesNodes.item(0);
				Element categories = (Element) firstSerie.getElementsByTagName(prefix + "cat").item(0);
				if (categories != null) {
					Element ref = XmlUtility.getChildElementByTagName(categories, prefix + "strRef");
					if (ref == null)
						ref = XmlUtility.getChildElementByTagName(categories, prefix + "multiLvlStrRef");
					if (ref == null)
						ref = XmlUtility.getChildElementByTagName(categories, prefix + "numRef");
					if (ref != null) {
						Element f = XmlUtility.getChildElementByTagName(ref, prefix + "f");
						String range = XmlUtility.getTextContent(f);
						int i = range.indexOf('!') + 1;
						int j = range.indexOf(':', i);
						if (j >= 0) {
							int minRow = parseColumnIndex(range.substring(i, j));
							int maxRow = parseColumnIndex(range.substring(j + 1));
							columnCount -= (maxRow - minRow + 1);
						}
					}
				}
			}

			// Missing series are cloned from the first series. In formulas outside the cat
			// element, the column letters are replaced by 'A' + s + 1, so s = 2 turns "$B$" into
			// "$D$". getElementsByTagName returns a live list, so each clone is inserted after the
			// last series, including earlier clones.
			for (int s = 0; s < columnCount; s++) {
				Element serie = null;
				if (s >= length) {
					Node firstSerie = seriesNodes.item(0);
					Element newElem = (Element) firstSerie.cloneNode(true);
					char c = (char) ('A' + s + 1);
					NodeList fs = newElem.getElementsByTagName(prefix + "f");
					for (int k = 0; k < fs.getLength(); k++) {
						Element f = (Element) fs.item(k);
						if (!f.getParentNode().getParentNode().getNodeName().equals(prefix + "cat"))
							f.setTextContent(XmlUtility.getTextContent(f).replaceAll("\\$[A-Z]+\\$", "\\$" + c + "\\$"));
					}
					firstSerie.getParentNode().insertBefore(newElem, seriesNodes.item(seriesNodes.getLength() - 1).getNextSibling());
					serie = newElem;
				} else {
					serie = (Element) seriesNodes.item(s);
				}
				updateSeries(wantedFields, prefix, serie, s);
			}
			// Surplus series are removed from the end. A zero or negative count removes them all.
			for (int s2 = seriesNodes.getLength() - 1; s2 >= Math.max(0, columnCount); s2--) {
				Node s = seriesNodes.item(s2);
				s.getParentNode().removeChild(s);
			}

			// The chart XML is staged under its full entry path, which the copy pass in
			// rebuildDocument matches directly.
			XmlUtility.save(doc, os);
			pendingEntries.put("word/charts/" + chartName + ".xml", os.toByteArray());
		} catch (Exception e) {
			throw new QuararixException(OfficeReportErrorCode.EXECUTE_ERROR, e);
		}
	}

	/**
	 * Sets the series idx and order to s and rewrites the category reference (or the tx reference
	 * when there is no cat) so it ends at the last data row. Then the val, xVal and yVal
	 * references are updated.
	 */
	private void updateSeries(List<Integer> wantedFields, String prefix, Element serie, int s) {
		Document doc = serie.getOwnerDocument();
		XmlUtility.getChildElementByTagName(serie, prefix + "idx").setAttribute("val", Integer.toString(s));
		XmlUtility.getChildElementByTagName(serie, prefix + "order").setAttribute("val", Integer.toString(s));

		Element categories = (Element) serie.getElementsByTagName(prefix + "cat").item(0);
		if (categories == null)
			categories = (Element) serie.getElementsByTagName(prefix + "tx").item(0);
		if (categories != null) {
			Element ref = XmlUtility.getChildElementByTagName(categories, prefix + "strRef");
			// The reference type sets the cache to refill: strRef uses strCache (type 0),
			// multiLvlStrRef uses multiLvlStrCache (type 1), and numRef uses numCache (numeric).
			int type = 0;
			boolean isNum = false;
			if (ref == null) {
				type = 1;
				ref = XmlUtility.getChildElementByTagName(categories, prefix + "multiLvlStrRef");
			}
			if (ref == null) {
				isNum = true;
				type = 0;
				ref = XmlUtility.getChildElementByTagName(categories, prefix + "numRef");
			}
			if (ref != null) {
				Element f = XmlUtility.getChildElementByTagName(ref, prefix + "f");
				String range = XmlUtility.getTextContent(f);
				// The range is cut after its last '$' and given data size + 1 as the end row, e.g.
				// "Sheet1!$A$2:$A$6" with 10 data rows becomes "Sheet1!$A$2:$A$11", since row 1
				// holds the headers.
				range = range.substring(0, range.lastIndexOf('$') + 1);
				range += (reportHandler.getData().size() + 1);
				while (f.getFirstChild() != null) {
					f.removeChild(f.getFirstChild());
				}
				f.appendChild(doc.createTextNode(range));

				Element cache = XmlUtility.getChildElementByTagName(ref,
						prefix + (type != 0 ? "multiLvlStrCache" : (isNum ? "numCache" : "strCache")));
				if (cache != null) {
					XmlUtility.getChildElementByTagName(cache, prefix + "ptCount").setAttribute("val",
							Integer.toString(reportHandler.getData().size()));
					if (wantedFields != null && wantedFields.size() > 0) {
						// Multi-level caches fill their levels from wantedFields in reverse order.
						// With two levels, the first lvl gets the field at position 1 and the
						// second gets the field at position 0.
						if (type != 0) {
							NodeList lvls = cache.getElementsByTagName(prefix + "lvl");
							int levelCount = lvls.getLength();
							for (int l = 0; l < levelCount; l++) {
								fillCache(prefix, wantedFields.get(levelCount - l - 1), (Element) lvls.item(l), false);
							}
						} else {
							fillCache(prefix, wantedFields.get(0), cache, isNum);
						}
					}
				}
			}
		}

		Element ref = (Element) serie.getElementsByTagName(prefix + "val").item(0);
		if (ref != null) {
			updateValueRef(wantedFields, prefix, serie, doc, ref);
		}
		ref = (Element) serie.getElementsByTagName(prefix + "xVal").item(0);
		if (ref != null) {
			updateValueRef(wantedFields, prefix, serie, doc, ref);
		}
		ref = (Element) serie.getElementsByTagName(prefix + "yVal").item(0);
		if (ref != null) {
			updateValueRef(wantedFields, prefix, serie, doc, ref);
		}
	}

	/**
	 * Refreshes a numeric value reference: formula end row, series name, point count and every
	 * cached point. The worksheet column in the formula is used as a position in wantedFields,
	 * which matches because updateChartWorkbook writes field c into column c.
	 */
	void updateValueRef(List<Integer> wantedFields, String prefix, Element serie, Document doc, Element ref) {

		Element numRef = XmlUtility.getChildElementByTagName(ref, prefix + "numRef");
		if (numRef != null) {
			Element f = XmlUtility.getChildElementByTagName(numRef, prefix + "f");
			String range = XmlUtility.getTextContent(f);

			// For example, "Sheet1!$C$2:$C$6" gives column 2, so the values come from
			// wantedFields.get(2).
			int column = parseColumnIndex(range);

			List<String> aliases = reportHandler.getColumnAliases();
			if (aliases == null) {
				aliases = reportHandler.getFieldNames();
			}

			if (aliases != null) {
				// The series name is the first v element anywhere in the series, and its text
				// becomes the alias of that field.
				Element seriesName = (Element) serie.getElementsByTagName(prefix + "v").item(0);
				while (seriesName.getFirstChild() != null) {
					seriesName.removeChild(seriesName.getFirstChild());
				}
				seriesName.appendChild(doc.createTextNode(aliases.get(wantedFields.get(column))));
			}

			range = range.substring(0, range.lastIndexOf('$') + 1);
			range += (reportHandler.getData().size() + 1);

			while (f.getFirstChild() != null) {
				f.removeChild(f.getFirstChild());
			}
			f.appendChild(doc.createTextNode(range));

			Element cache = XmlUtility.getChildElementByTagName(numRef, prefix + "numCache");
			XmlUtility.getChildElementByTagName(cache, prefix + "ptCount").setAttribute("val",
					Integer.toString(reportHandler.getData().size()));

			// Old points are removed and one pt per data row is appended. Null values are written
			// as "0".
			for (Node child = cache.getFirstChild(); child != null;) {
				Node next = child.getNextSibling();
				if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(prefix + "pt")) {
					cache.removeChild(child);
				}
				child = next;
			}

			for (int i = 0; i < reportHandler.getData().size(); ++i) {
				List<CellData> rowData = reportHandler.getData().get(i);
				Element pt = doc.createElement(prefix + "pt");
				pt.setAttribute("idx", Integer.toString(i));
				Element v = doc.createElement(prefix + "v");
				pt.appendChild(v);
				Object value = rowData.get(wantedFields.get(column)).getValue();
				if (value == null)
					value = "0";
				v.appendChild(doc.createTextNode(String.valueOf(value)));
				cache.appendChild(pt);
			}
		}

		// For a multi-level string reference, every level is filled from the same field, unlike
		// the reversed order used in updateSeries.
		Element multiLvlStrRef = XmlUtility.getChildElementByTagName(ref, prefix + "multiLvlStrRef");
		if (multiLvlStrRef != null) {
			Element f = XmlUtility.getChildElementByTagName(multiLvlStrRef, prefix + "f");
			String range = XmlUtility.getTextContent(f);
			int column = parseColumnIndex(range);
			Element cache = XmlUtility.getChildElementByTagName(multiLvlStrRef, prefix + "multiLvlStrCache");
			XmlUtility.getChildElementByTagName(cache, prefix + "ptCount").setAttribute("val",
					Integer.toString(reportHandler.getData().size()));

			if (wantedFields != null && wantedFields.size() > 0) {
				NodeList lvls = cache.getElementsByTagName(prefix + "lvl");
				int levelCount = lvls.getLength();
				for (int l = 0; l < levelCount; l++) {
					fillCache(prefix, wantedFields.get(column), (Element) lvls.item(l), false);
				}
			}
		}
	}

	/**
	 * Zero-based column index from a cell reference, read after any '!' and one optional '$'. For
	 * example, "Sheet1!$AB$3" gives A = 1, then 1 * 26 + 2 = 28, and returns 27. A reference with
	 * no letters returns -1, and an empty string throws.
	 */
	public static int parseColumnIndex(String cellPos) {
		cellPos = cellPos.toUpperCase();
		int i = cellPos.indexOf('!') + 1;
		if (cellPos.charAt(i) == '$')
			i++;
		int column = 0;
		for (; i < cellPos.length(); i++) {
			char ch = cellPos.charAt(i);
			if (ch < 'A' || ch > 'Z')
				break;
			column = column * 26 + (ch - 'A') + 1;
		}
		return column - 1;
	}

	/**
	 * Rebuilds a cache's points for one column. Existing pt elements are removed first, and a
	 * formatCode that looks like a date switches numeric caches to spreadsheet day numbers.
	 */
	private void fillCache(String prefix, int column, Element cache, boolean numFormat) {
		Document doc = cache.getOwnerDocument();

		Node child = cache.getFirstChild();
		SimpleDateFormat dateFormat = null;
		long dateBase = 0;
		while (child != null) {
			Node next = child.getNextSibling();
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				if (child.getNodeName().equals(prefix + "pt")) {
					cache.removeChild(child);
				} else if (child.getNodeName().equals(prefix + "formatCode")) {
					String format = XmlUtility.getTextContent(child);
					// Quoted literals and bracketed sections are removed before the test, so
					// "\"Q\"yyyy" counts as a date through "yyyy" and "General" never does. Double
					// quotes become single quotes, which SimpleDateFormat uses for literals.
					if (!format.equals("General") && format.replaceAll("\"[^\"]*\"|\\[[^\\]]*\\]", "").matches(".*[yYmMdDhHsS].*")) {
						try {
							format = StringUtil.replace(format, "\"", "'");
							dateFormat = new SimpleDateFormat(format);
							dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
							Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
							cal.clear();
							// The base is the spreadsheet serial-day epoch in UTC. A pattern
							// SimpleDateFormat rejects leaves dateFormat null, so values are
							// written unchanged.
							cal.set(1899, 11, 30);
							dateBase = cal.getTimeInMillis();
						} catch (Exception e) {
							dateFormat = null;
						}
					}
				}
			}
			child = next;
		}
		for (int i = 0; i < reportHandler.getData().size(); ++i) {
			List<CellData> rowData = reportHandler.getData().get(i);
			Element pt = doc.createElement(prefix + "pt");
			pt.setAttribute("idx", Integer.toString(i));
			Element v = doc.createElement(prefix + "v");
			pt.appendChild(v);
			CellData cd = rowData.get(column);
			String txt = null;
			if (numFormat) {
				Object value = cd.getValue();
				if (value == null) {
					txt = "";
				} else {
					if (dateFormat != null) {
						try {
							// The parsed display value minus the base, divided by 86400000 ms per
							// day, gives whole days; a time two days after the base gives "2".
							// Unparseable text gives "0", and a null value gives "".
							txt = Long.toString((dateFormat.parse(cd.getDisplayValue()).getTime() - dateBase) / 86400000);
						} catch (ParseException e) {
							txt = "0";
						}
					} else {
						txt = String.valueOf(value);
						// Once a numeric cache meets a non-empty String value, all points written
						// so far are removed and the method returns, leaving the cache with no
						// points.
						if (value instanceof String && txt.length() > 0) {
							for (child = cache.getFirstChild(); child != null;) {
								Node next = child.getNextSibling();
								if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(prefix + "pt")) {
									cache.removeChild(child);
								}
								child = next;
							}
							return;
						}
					}
				}
			} else {
				txt = cd.getDisplayValue();
			}
			if (txt == null)
				txt = "";

			v.appendChild(doc.createTextNode(txt));
			cache.appendChild(pt);
		}
	}

	/**
	 * Fills a Word table from reportHandler: header rows, then one row per data row, then vertical
	 * merges of repeated values in the leading columns. A RefreshableReportData source may fill
	 * the whole table itself, in which case nothing else runs.
	 */
	private void fillTable(Table table) throws Exception {
		if (reportHandler instanceof RefreshableReportData) {
			if (((RefreshableReportData) reportHandler).refreshTable(table))
				return;
		}
		com.aspose.words.Document doc = (com.aspose.words.Document) table.getDocument();
		List<List<CellData>> reportData = reportHandler.getData();
		int headerRowCount = reportHandler.getHeaderCount();
		// The column count comes from the first data row and is 0 when there is no data.
		int columnCount = reportData.size() == 0 ? 0 : reportData.get(0).size();
		com.aspose.words.RowCollection rows = table.getRows();
		// With merged headers (params source, more than one header row, or no data), data row 0 is
		// also cleared and ensureRows formats from row 0, and its height and alignments are
		// captured. Otherwise clearing starts one row later, e.g. after 1 header row, from row
		// index 2.
		boolean headerMerged = (reportHandler instanceof ReportDataSource.ParamsSource) || headerRowCount > 1
				|| reportData.size() == 0;
		RowFormat dataRowFormat = null;
		Double dataHeight = null;
		Map<Integer, CellVerticalAlignment> valignMap = new HashMap<Integer, CellVerticalAlignment>();
		int tableAlignment = 3;

		// 清空数据行文本
		for (int i = rows.getCount() - 1; i >= (headerMerged ? headerRowCount : headerRowCount + 1); i--) {
			if (i == headerRowCount) {
				RowFormat format = rows.get(i).getRowFormat();
				if (format != null)
					dataHeight = format.getHeight();
				valignMap = captureRowAlignments(rows.get(i));
			}
			clearRowText(rows.get(i));
		}

		// The last header row's format gives the data rows' alignment and a fallback height. If no
		// data row alignments were captured, its cells' vertical alignments are used.
		if (headerRowCount > 0) {
			com.aspose.words.Row headerRow = rows.get(headerRowCount - 1);
			dataRowFormat = headerRow.getRowFormat();
			if (dataHeight == null && dataRowFormat != null)
				dataHeight = dataRowFormat.getHeight();
			if (valignMap == null || valignMap.size() == 0)
				valignMap = captureRowAlignments(headerRow);
		}
		if (dataRowFormat != null)
			tableAlignment = dataRowFormat.getAlignment();

		ensureRows(reportData, headerMerged, headerRowCount, rows, doc, dataRowFormat, dataHeight);
		com.aspose.words.Style style = table.getStyle();
		// The table style and alignment are set again unless the style is named "Table Normal".
		if (!style.getName().equalsIgnoreCase("Table Normal")) {
			table.setStyle(style);
			table.setAlignment(tableAlignment);
		}

		// Holds the cells of the first data row, one per column. Later rows that are short of
		// cells clone from it.
		Cell[] lastRow = new Cell[columnCount];

		if (reportHandler instanceof ReportDataSource.ParamsSource) {
			// 合并表头
			JSONArray params = ((ReportDataSource.ParamsSource) reportHandler).getParams();
			// params holds one array per column, each with an object {id, label} per header row,
			// so params.getJSONArray(j).getJSONObject(i) is column j of header row i. Every header
			// row except the last is cut to its first cell, and the rest are cloned as needed.
			for (int i = 0; i < headerRowCount; i++) {
				com.aspose.words.Row row = rows.get(i);
				Cell c = row.getFirstCell();

				if (i != headerRowCount - 1) {
					row.removeAllChildren();
					row.appendChild(c);
				}

				for (int j = 0; j < params.length(); j++) {
					JSONObject p = params.getJSONArray(j).getJSONObject(i);
					String id = p.optString("id", "");
					if (c == null) {
						c = (Cell) row.getFirstCell().deepClone(true);
						row.appendChild(c);
						c.appendChild(new Paragraph(doc));
					}

					// Horizontal merge per cell: continue when its id equals the left neighbour's,
					// start when it equals the right neighbour's, none otherwise. For example, ids
					// A A B across a row give 1, 2, 0.
					if (j == 0) {
						String nextId = null;
						if (j < params.length() - 1) {
							nextId = params.getJSONArray(j + 1).getJSONObject(i).optString("id", "");
						}
						if (id.equals(nextId)) {
							c.getCellFormat().setHorizontalMerge(1);// first
						} else {
							c.getCellFormat().setHorizontalMerge(0); // none
						}
					} else {
						String preId = params.getJSONArray(j - 1).getJSONObject(i).optString("id", "");
						if (id.equals(preId))
							c.getCellFormat().setHorizontalMerge(2);// previous
						else {
							String nextId = null;
							if (j < params.length() - 1) {
								nextId = params.getJSONArray(j + 1).getJSONObject(i).optString("id", "");
							}
							if (id.equals(nextId)) {
								c.getCellFormat().setHorizontalMerge(1);// first
							} else {
								c.getCellFormat().setHorizontalMerge(0); // none
							}
						}
					}
					int vMergeType = computeMergeState(c, headerRowCount, params, i, j);

					c.getCellFormat().setVerticalMerge(vMergeType);

					setNodeText(c, p.optString("label"));
					c = (Cell) c.getNextSibling();
				}

				// Cells beyond the params columns are removed from the header row.
				while (c != null) {
					Cell t = (Cell) c.getNextSibling();
					c.remove();
					c = t;
				}
			}

		}
		copyColumnWidths(table, headerRowCount);

		// Each data row gets one cell per column. A missing cell is cloned from the first data
		// row's cell in that column, or created with an empty paragraph for row 0, and extra cells
		// are removed. Vertical alignment is taken by column position from valignMap.
		for (int i = 0; i < reportData.size(); ++i) {
			List<CellData> rowData = reportData.get(i);
			com.aspose.words.Row docRow = rows.get(i + headerRowCount);
			if (docRow != null) {
				Cell c = docRow.getFirstCell();

				for (int j = 0; j < columnCount; ++j) {
					if (c == null) {
						if (lastRow[j] != null) {
							try {
								c = (Cell) lastRow[j].deepClone(true);
								docRow.appendChild(c);
							} catch (Exception e) {
								throw new QuararixException(OfficeReportErrorCode.EXECUTE_ERROR, e);
							}
						} else {
							c = new Cell(doc);
							docRow.appendChild(c);
							c.appendChild(new Paragraph(doc));
						}
					}
					if (i == 0) {
						lastRow[j] = c;
					}
					String str = rowData.get(j).getDisplayValue();
					if (str == null)
						str = "";
					setNodeText(c, str);
					CellVerticalAlignment cva = valignMap.get(j);
					if (cva != null) {
						c.getCellFormat().setVerticalAlignment(cva.getVerticalAlignment());
					}
					c = (Cell) c.getNextSibling();
				}

				while (c != null) {
					Cell t = (Cell) c.getNextSibling();
					c.remove();
					c = t;
				}
			}
		}
		// Olap sources consider every column for merging; other sources consider only their fixed
		// column count.
		int count = (reportHandler instanceof OlapReportHandler) ? columnCount : reportHandler.getFixedColumnCount();
		if (count > 0) {
			for (int r = 0; r < reportData.size() - 1; r++) {
				CellCollection row1 = rows.get(r + headerRowCount).getCells();
				CellCollection row2 = rows.get(r + headerRowCount + 1).getCells();

				for (int c = 0; c < count; c++) {
					Cell cell1 = row1.get(c);
					// A column merges only while the cell to its left in the lower row continues a
					// merge. For example, rows [East, A], [East, B], [West, B] merge East in
					// column 0, but the two B cells are not merged because West does not continue
					// East.
					if (c > 0) {
						int merge = row2.get(c - 1).getCellFormat().getVerticalMerge();
						if (merge == 1 || merge == 0)
							continue;
					}
					cell1.getCellFormat().setVerticalAlignment(1);
					Cell cell2 = row2.get(c);
					if (StringUtil.equals(cell1.getText(), cell2.getText())) {
						CellFormat format = cell1.getCellFormat();
						// An upper cell that already continues a merge keeps that state, so three
						// equal values become first, previous, previous.
						if (format.getVerticalMerge() != 2) {
							format.setVerticalMerge(1);
						}
						cell2.getCellFormat().setVerticalMerge(2);
					}
				}
			}
		}
	}

	/**
	 * Matches the row count to headers plus data and formats the data rows. Rows from the end are
	 * removed first; for example, 1 header row and 5 rows with 2 data rows keep 3.
	 */
	private void ensureRows(List<List<CellData>> reportData, boolean headerMerged, int headerRowCount,
			com.aspose.words.RowCollection rows, com.aspose.words.Document doc, RowFormat dataRowFormat,
			Double dataHeight) throws Exception {

		com.aspose.words.Row sourceRow = null;
		com.aspose.words.Row row;
		int alignment = 3;

		// 删除多余行
		if (reportData.size() < rows.getCount() - headerRowCount) {
			for (int i = rows.getCount() - 1; i >= (reportData.size() + headerRowCount); i--) {
				rows.removeAt(i);
			}
		}

		// A missing row, one whose index i + headerRowCount is past the end, is cloned from a
		// template taken once from the then-last row, or a new empty Row is used when only header
		// rows exist. Without merged headers, row 0 is skipped and keeps its template format.
		for (int i = headerMerged ? 0 : 1; i < reportData.size(); ++i) {
			row = null;
			boolean rowAdded = false;
			if (rows.getCount() - headerRowCount - 1 < i) {
				if (sourceRow == null) {
					if (headerRowCount >= rows.getCount())
						sourceRow = new com.aspose.words.Row(doc);
					else
						sourceRow = (com.aspose.words.Row) rows.get(rows.getCount() - 1).deepClone(
								true);
				}
				row = (com.aspose.words.Row) sourceRow.deepClone(true);
				rowAdded = true;
			} else {
				row = rows.get(i + headerRowCount);
			}

			// Rows are formatted only when a header row format exists. The height is the captured
			// data height when it is above 12, otherwise 24.
			if (dataRowFormat != null) {
				alignment = dataRowFormat.getAlignment();
				row.getRowFormat().setHeightRule(2);
				row.getRowFormat().setAlignment(alignment);
				if (dataHeight != null && dataHeight > 12)
					row.getRowFormat().setHeight(dataHeight.doubleValue());
				else
					row.getRowFormat().setHeight(24);
			}
			if (rowAdded) {
				rows.add(row);
			}
		}
	}

	/**
	 * Each cell's text is emptied through setNodeText. A cell that throws is logged and skipped,
	 * so the other cells are still cleared.
	 */
	private void clearRowText(com.aspose.words.Row row) {
		int cellCount = row.getCount();
		if (cellCount > 0) {
			Cell c = row.getFirstCell();
			for (int i = 0; i < cellCount; i++) {
				try {
					setNodeText(c, "");
				} catch (Exception e) {
					e.printStackTrace();
				}
				c = (Cell) c.getNextSibling();
			}
		}
	}

	/**
	 * Maps cell position 0..n-1 to a snapshot of that cell's vertical alignment.
	 */
	private Map<Integer, CellVerticalAlignment> captureRowAlignments(com.aspose.words.Row row) {
		Map<Integer, CellVerticalAlignment> map = new HashMap<Integer, CellVerticalAlignment>();
		int cellCount = row.getCount();
		if (cellCount > 0) {
			Cell c = row.getFirstCell();
			for (int i = 0; i < cellCount; i++) {
				CellFormat format = c.getCellFormat();
				CellVerticalAlignment alignment = new CellVerticalAlignment(format);
				map.put(i, alignment);
				c = (Cell) c.getNextSibling();
			}
		}
		return map;
	}

	/**
	 * Copies the alignment value when it is built, so later changes to the cell format do not
	 * alter it.
	 */
	class CellVerticalAlignment {
		private int verticalAlignment;

		public CellVerticalAlignment(CellFormat format) {
			this.verticalAlignment = format.getVerticalAlignment();
		}

		public int getVerticalAlignment() {
			return verticalAlignment;
		}
	}

	/**
	 * Vertical merge for header cell (i, j): previous (2) when its id equals the id in the row
	 * above, first (1) when it equals the id in the row below, none (0) otherwise. Ids X, X, Y
	 * down a column give 1, 2, 0, and a single header row always gives 0.
	 */
	private int computeMergeState(Cell c, int headerRowCount, JSONArray params, int i, int j) {
		String id = params.getJSONArray(j).getJSONObject(i).optString("id", "");
		int vMergeType = 0;
		if (headerRowCount > 1) {
			String nextId = null, preId = null;
			if (i == 0) {
				nextId = params.getJSONArray(j).getJSONObject(i + 1).optString("id", "");
			} else if (i < headerRowCount - 1) {
				nextId = params.getJSONArray(j).getJSONObject(i + 1).optString("id", "");
				preId = params.getJSONArray(j).getJSONObject(i - 1).optString("id", "");
			} else {
				preId = params.getJSONArray(j).getJSONObject(i - 1).optString("id", "");
			}

			if (id.equals(preId))
				vMergeType = 2;// previous
			else if (id.equals(nextId)) {
				vMergeType = 1;// first
			}
		}
		return vMergeType;
	}

	/**
	 * With at least two header rows, widths are copied upward from the second-to-last header row
	 * to the top, each cell taking the width of the cell at the same position in the row below, so
	 * the last header row's widths spread to all rows above it.
	 */
	private void copyColumnWidths(Table table, int headerRowCount) {
		if (headerRowCount < 2 || table.getRows().getCount() < headerRowCount)
			return;
		for (int r = headerRowCount - 2; r >= 0; r--) {
			com.aspose.words.Row row = table.getRows().get(r);
			com.aspose.words.Row lowerRow = table.getRows().get(r + 1);
			for (int c = 0; c < row.getCells().getCount(); c++) {
				Cell cell = row.getCells().get(c);
				Cell lowerCell = lowerRow.getCells().get(c);
				cell.getCellFormat().setWidth(lowerCell.getCellFormat().getWidth());
			}
		}
	}
}
