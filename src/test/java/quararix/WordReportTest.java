/*
 * Checks Word report rendering. A template is a docx whose customXml/item1.xml holds a resource
 * tree: each Node's bookmarkName names the w:tag of a content control, and its displayType says
 * how that control is filled. setUp registers, once for the class, the catalog entries and queries
 * that the trees refer to. Tests mostly build a template by replacing parts of the report.docx
 * fixture, render it with word(), and compare output parts flattened by text().
 */
package quararix;

import static org.junit.Assert.*;
import static quararix.TestPlatform.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openxmlformats.schemas.drawingml.x2006.chart.ChartSpaceDocument;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTcPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STMerge;

import quararix.net.sf.json.JSONArray;
import quararix.officereport.OfficeReportErrorCode;
import quararix.officereport.OfficeReportModule;

public class WordReportTest {
	/**
	 * The West region as a parameter array of id, value and displayValue. It is passed as the
	 * parameters string to render() and word(), and after parsing to ClientReportSource.setParams.
	 */
	private static final String WEST = "[{\"id\":\"region\",\"value\":\"West\",\"displayValue\":\"West\"}]";

	@BeforeClass
	public static void setUp() throws Exception {
		start();
		// MERGE ... KEY (c_id) inserts a row or updates the one with the same c_id, so rerunning
		// this on a database that already has these rows still leaves one row per id.
		execute("MERGE INTO t_catalog (c_id, c_name, c_type) KEY (c_id) VALUES ('WRT_OLAP', 'WRT_OLAP', 'OLAP_REPORT'), ('WRT_CHART', 'WRT_CHART', 'SIMPLE_REPORT'), ('WRT_NOHEAD', 'WRT_NOHEAD', 'SIMPLE_REPORT')");
		// The WRT_CHART aliases are quoted so the column names stay lowercase and match the names
		// the chart trees list (product, amount, twice, day). Its DATE literal gives the
		// date-typed column used in the category format check.
		execute("MERGE INTO t_query KEY (c_id) VALUES ('WRT_OLAP', 'select product, region from demo_sales order by product, region', '[[\"a\",\"b\"]]'),"
				+ " ('WRT_CHART', 'select product as \"product\", amount as \"amount\", amount * 2 as \"twice\", DATE ''2024-03-01'' as \"day\" from demo_sales where region = ''West'' order by product', NULL),"
				+ " ('WRT_NOHEAD', 'select product, region from demo_sales where region = ''West'' order by product', '[[]]')");
	}

	@Test
	public void rendersWordReport() throws Exception {
		byte[] out = render("WORD1", "WORD", WEST);
		String doc = text(part(out, "word/document.xml"));
		assertTrue(doc, doc.contains(" Region Product Amount West Apples 150.00 West Plums 60.50 Regions Region Total East 240.00 West 210.50 "
				+ "Amount in the last sales row: 60.50 Selected region: West Amount"));
		String xml = new String(part(out, "word/document.xml"), "UTF-8");
		assertFalse(xml.contains("sdt"));
		assertNull(part(out, "customXml/item1.xml"));
		// the added row is a data row, not a copy of the header
		assertFalse(xml.split("<w:tr>")[3].contains("tblHeader"));
		assertEquals("Amount by product Sheet0!$B$1 amount Sheet0!$A$2:$A$3 Apples Plums Sheet0!$B$2:$B$3 150.0 60.5", text(part(out, "word/charts/chart1.xml")).trim());
		// Row index 2 is the sheet's third row: the header is row 0 (B1 names the series), Apples
		// is row 1 and Plums is row 2.
		Row row = new XSSFWorkbook(new ByteArrayInputStream(part(out, "word/embeddings/Microsoft_Excel_Worksheet1.xlsx"))).getSheetAt(0).getRow(2);
		assertEquals("Plums 60.5", row.getCell(0).getStringCellValue() + " " + row.getCell(1).getNumericCellValue());
		ClientReportSource source = new ClientReportSource();
		source.setParams(JSONArray.fromString(WEST));
		source.open("SALES");
		// The Word output embeds, as image1.png, the same bytes that the client source renders for
		// the SALES chart with the same West parameter.
		assertArrayEquals(source.getChartImage(0), part(out, "word/media/image1.png"));
		// a template saved by Word, its relationships part before word/document.xml, gets the picture too
		assertArrayEquals(source.getChartImage(0), part(word(relationshipsFirst(fixture("report.docx")), WEST), "word/media/image1.png"));
		byte[] salesImage = source.getChartImage(0);
		source.close();
		// opened again on another report, the source has that report's panel and charts
		source.open("REGIONS");
		assertTrue(source.getParameterPanel().getParams().isEmpty());
		assertFalse(Arrays.equals(salesImage, source.getChartImage(0)));
		source.close();
	}

	@Test
	public void keepsControlsWithXml() throws Exception {
		byte[] out = render("WORD1", "WORD_WITH_XML", null);
		assertTrue(new String(part(out, "word/document.xml"), "UTF-8").contains("<w:sdt>"));
		assertArrayEquals(part(fixture("report.docx"), "customXml/item1.xml"), part(out, "customXml/item1.xml"));
	}

	@Test
	public void fillsTableRows() throws Exception {
		// Two header rows, the first with height 900 and rule exact, then one data row template.
		// The expected output adds five data rows from WRT_OLAP, giving seven rows.
		String table = "<w:tbl>" + height(row("A", "B"), "900", "exact") + row("C", "D") + row("x", "y") + "</w:tbl>";
		// the second template has more data rows than the report
		String longer = "<w:tbl>" + row("A", "B") + row("C", "D") + height(row("x", "y"), "300", "atLeast").repeat(7) + "</w:tbl>";
		String node = "<Node bookmarkName=\"g\" nodeType=\"OLAP_REPORT\" displayType=\"GRID\"/>";
		XWPFDocument doc = new XWPFDocument(new ByteArrayInputStream(word(template(sdt("g", table) + sdt("h", longer), node + node.replace("\"g\"", "\"h\"")))));
		// header rows keep their own formats; every data row takes the data row format
		String[] expected = { "900EXACT 0 " + "480AUTO ".repeat(5), "0 0 " + "300AUTO ".repeat(5) };
		// In the second table, the seven template data rows give way to the five report rows, and
		// header rows without a trHeight read 0 with no rule.
		for (int t = 0; t < 2; t++) {
			StringBuilder heights = new StringBuilder();
			for (XWPFTableRow r : doc.getTables().get(t).getRows())
				heights.append(r.getHeight()).append(r.getCtRow().getTrPr() == null || r.getCtRow().getTrPr().sizeOfTrHeightArray() == 0 ? "" : r.getHeightRule()).append(' ');
			assertEquals(expected[t], heights.toString());
		}
		// In the expected string below, Pears East and Plums East are adjacent and equal in the
		// region column, yet they are not merged, because the product changes between them; the
		// two Apples cells and the two Plums cells are merged.
		StringBuilder cells = new StringBuilder();
		for (XWPFTableRow r : doc.getTables().get(0).getRows()) {
			for (XWPFTableCell c : r.getTableCells()) {
				CTTcPr pr = c.getCTTc().getTcPr();
				// Marks each cell: ^ starts a vertical merge, | continues one, and a blank means
				// no merge.
				cells.append(c.getText()).append(pr == null || pr.getVMerge() == null ? " " : pr.getVMerge().getVal() == STMerge.RESTART ? "^ " : "| ");
			}
		}
		// two header rows kept; equal fixed cells merged down, not across a break in the column to the left
		assertEquals("A B C D Apples^ East Apples| West Pears East Plums^ East Plums| West ", cells.toString());
		// a report with no header rows fills the table from its first row
		byte[] noHeader = template(sdt("g", "<w:tbl>" + row("A", "B") + row("x", "y") + "</w:tbl>"), node);
		// Points the tree built by template() at WRT_NOHEAD, which reads only the West rows, and
		// leaves the rest of the template as built.
		noHeader = withPart(noHeader, "customXml/item1.xml", new String(part(noHeader, "customXml/item1.xml"), "UTF-8").replace("WRT_OLAP", "WRT_NOHEAD").getBytes("UTF-8"));
		assertEquals(" Apples West Plums West ", text(part(word(noHeader), "word/document.xml")));
	}

	@Test
	public void resolvesRuleIndexes() throws Exception {
		String body = "", nodes = "";
		String[] rules = { "-1 -1", "-5 2", "6 1", "-6 1", "1 3", "1 -3" };
		for (int i = 0; i < rules.length; i++) {
			String[] rc = rules[i].split(" ");
			body += p("#") + sdt("r" + i, p("?"));
			nodes += "<Node bookmarkName=\"r" + i + "\" nodeType=\"OLAP_REPORT\" displayType=\"CALCULATE_RULE\" ruleType=\"GRID\" ruleRow=\"" + rc[0] + "\" ruleColumn=\"" + rc[1] + "\"/>";
		}
		// With the report's five rows and two columns, rule -1 -1 takes the last row's last cell
		// (West, from Plums West), and -5 2 counts back to the first row's second cell (East, from
		// Apples East). Rows 6 and -6 and columns 3 and -3 fall outside the grid and leave their
		// control empty between the # markers.
		assertEquals(" # West # East # # # # ", text(part(word(template(body, nodes)), "word/document.xml")));
	}

	@Test
	public void rewritesChartSeries() throws Exception {
		byte[] docx = fixture("report.docx");
		String tree = new String(part(docx, "customXml/item1.xml"), "UTF-8").replace("\"SALES\"", "\"WRT_CHART\"");
		// the chart's workbook holds its categories as inline strings, as some tools write them
		String workbook = "word/embeddings/Microsoft_Excel_Worksheet1.xlsx";
		byte[] xlsx = part(docx, workbook);
		// Cells in style 0 that point at shared strings 1 to 3 become inline strings reading Old.
		String sheet = new String(part(xlsx, "xl/worksheets/sheet1.xml"), "UTF-8").replaceAll("t=\"s\" s=\"0\"><v>[1-3]</v>", "t=\"inlineStr\" s=\"0\"><is><t>Old</t></is>");
		docx = withPart(docx, workbook, withPart(xlsx, "xl/worksheets/sheet1.xml", sheet.getBytes("UTF-8")));
		String series = " Sheet0!$A$2:$A$3 Apples Plums Sheet0!$B$2:$B$3 150.0 60.5";
		byte[] out = word(withPart(docx, "customXml/item1.xml", tree.replace("product,amount", "product,amount,twice").getBytes("UTF-8")));
		byte[] chart = part(out, "word/charts/chart1.xml");
		// The added series reads column C. It has the same categories, takes its name from C1, and
		// its values are 150.0 * 2 = 300.0 and 60.5 * 2 = 121.0.
		assertEquals(" Amount by product Sheet0!$B$1 amount" + series + " Sheet0!$C$1 twice" + series.replace("B", "C").replace("150.0 60.5", "300.0 121.0") + " ", text(chart));
		// the added series stands before the axis ids, as the chart schema wants
		assertTrue(ChartSpaceDocument.Factory.parse(new ByteArrayInputStream(chart)).validate());
		// the categories the chart reads are the new ones only
		Sheet categories = new XSSFWorkbook(new ByteArrayInputStream(part(out, workbook))).getSheetAt(0);
		assertEquals("Apples Plums", categories.getRow(1).getCell(0) + " " + categories.getRow(2).getCell(0));
		assertEquals(" Amount by product ", text(part(word(withPart(docx, "customXml/item1.xml", tree.replace("product,amount", "product").getBytes("UTF-8"))), "word/charts/chart1.xml")));
		// numeric categories: a number format keeps the values, a date format gives Excel's serial days
		String numbers = new String(part(docx, "word/charts/chart1.xml"), "UTF-8").replaceAll("<c:cat>.*</c:cat>",
				"<c:cat><c:numRef><c:f>Sheet0!\\$A\\$2:\\$A\\$4</c:f><c:numCache><c:formatCode>FORMAT</c:formatCode><c:ptCount val=\"3\"/></c:numCache></c:numRef></c:cat>");
		// Each case gives the category column, the cache's format code and the expected values.
		// Both WRT_CHART rows carry the same DATE literal, so the serial 45352 appears twice.
		for (String[] category : new String[][] { { "twice", "0.00", "300.0 121.0" }, { "day", "yyyy-MM-dd", "45352 45352" } }) {
			byte[] template = withPart(docx, "word/charts/chart1.xml", numbers.replace("FORMAT", category[1]).getBytes("UTF-8"));
			template = withPart(template, "customXml/item1.xml", tree.replace("product,amount", category[0] + ",amount").getBytes("UTF-8"));
			// The category range shrinks from the three points of A2:A4 to the two result rows,
			// and the format code is kept ahead of the values.
			assertTrue(text(part(word(template), "word/charts/chart1.xml")).contains(" Sheet0!$A$2:$A$3 " + category[1] + " " + category[2] + " "));
		}
	}

	@Test
	public void raisesErrors() throws Exception {
		byte[] docx = fixture("report.docx");
		String tree = new String(part(docx, "customXml/item1.xml"), "UTF-8").replace("\"IMAGE\"", "\"BOGUS\"");
		assertError(OfficeReportErrorCode.REPORT_TYPE_UNSUPPORTED, withPart(docx, "customXml/item1.xml", tree.getBytes("UTF-8")));
		assertError(OfficeReportErrorCode.WORD_FORMAT_UNKOWN, fixture("bad.docx"));
		assertError(OfficeReportErrorCode.EXECUTE_ERROR, fixture("empty.docx"));
	}

	private static void assertError(IErrorCode code, byte[] docx) throws Exception {
		// If word() returns, fail() fails the test; a QuararixException is expected instead.
		try {
			word(docx);
			fail();
		} catch (QuararixException e) {
			// errors in the report threads come back as the cause of an EXECUTE_ERROR
			assertEquals(code, (e.getCause() instanceof QuararixException ? (QuararixException) e.getCause() : e).getErrorCode());
		}
	}

	private static byte[] word(byte[] docx) throws Exception {
		return word(docx, null);
	}

	/**
	 * Renders into the WORD1 report resource with report type WORD and returns its attachment
	 * bytes. The finally block closes the report by its client id even when rendering throws, as
	 * the raisesErrors cases make it do.
	 */
	private static byte[] word(byte[] docx, String parameters) throws Exception {
		OfficeReportResource report = OfficeReportModule.getInstance().openReport("WORD1");
		try {
			new DocContentParser().renderWordReport(new ByteArrayInputStream(docx), report, "WORD", parameters, false);
			return report.getResourceBytes().get("attachment");
		} finally {
			OfficeReportModule.getInstance().closeReport(report.getClientId());
		}
	}

	/**
	 * Rebuilds the zip with word/_rels/document.xml.rels as its first entry, then copies every
	 * other entry in its original order. The loop skips the rels entry because ZipOutputStream
	 * rejects a duplicate entry name.
	 */
	private static byte[] relationshipsFirst(byte[] docx) throws Exception {
		String rels = "word/_rels/document.xml.rels";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zos = new ZipOutputStream(out); ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(docx))) {
			zos.putNextEntry(new ZipEntry(rels));
			zos.write(part(docx, rels));
			for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
				if (!entry.getName().equals(rels)) {
					zos.putNextEntry(new ZipEntry(entry.getName()));
					zos.write(in.readAllBytes());
				}
			}
		}
		return out.toByteArray();
	}

	/**
	 * Keeps the other parts of report.docx but replaces the body with the given XML and the
	 * resource tree with one Node for WRT_OLAP, whose children are the given nodes.
	 */
	private static byte[] template(String body, String nodes) throws Exception {
		byte[] docx = withPart(fixture("report.docx"), "word/document.xml",
				("<w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"><w:body>" + body + "</w:body></w:document>").getBytes("UTF-8"));
		return withPart(docx, "customXml/item1.xml", ("<Quararix><ImportResourceTree><Node nodeId=\"WRT_OLAP\">" + nodes + "</Node></ImportResourceTree></Quararix>").getBytes("UTF-8"));
	}

	private static String sdt(String tag, String content) {
		return "<w:sdt><w:sdtPr><w:tag w:val=\"" + tag + "\"/></w:sdtPr><w:sdtContent>" + content + "</w:sdtContent></w:sdt>";
	}

	private static String row(String a, String b) {
		return "<w:tr><w:tc>" + p(a) + "</w:tc><w:tc>" + p(b) + "</w:tc></w:tr>";
	}

	private static String height(String row, String val, String rule) {
		return row.replace("<w:tr>", "<w:tr><w:trPr><w:trHeight w:val=\"" + val + "\" w:hRule=\"" + rule + "\"/></w:trPr>");
	}

	private static String p(String text) {
		return "<w:p><w:r><w:t>" + text + "</w:t></w:r></w:p>";
	}

	/**
	 * Collapses each run of adjacent tags into one space, so p("x") gives " x " and output
	 * compares as words separated by single spaces.
	 */
	private static String text(byte[] xml) throws Exception {
		return new String(xml, "UTF-8").replaceAll("(<[^>]*>)+", " ");
	}
}
