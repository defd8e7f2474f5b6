/*
 * Tests PowerPoint rendering of office reports: table rows and columns, chart points with their
 * embedded workbooks, pictures, text shapes, and a shape of the wrong kind. Setup writes two
 * queries and derives test decks from the report.pptx fixture by rewriting slide or chart XML
 * parts and adding a customXml tree. Each test renders through TestPlatform.render and reads the
 * result back with POI's XMLSlideShow, finding shapes by name.
 */
package quararix;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.poi.xddf.usermodel.chart.XDDFChartData;
import org.apache.poi.xslf.usermodel.*;
import org.junit.BeforeClass;
import org.junit.Test;

import quararix.officereport.OfficeReportErrorCode;

public class PowerPointReportTest {
	@BeforeClass
	public static void setUp() throws Exception {
		TestPlatform.start();
		// five rows, two columns, an error value in row 2
		TestPlatform.execute("MERGE INTO t_catalog (c_id, c_name, c_alias, c_type, c_parent) KEY (c_id) VALUES ('PPTQ', 'PPTQ', 'PptQ', 'SIMPLE_REPORT', 'DEFAULT_TREENODE')");
		// Row x = 2 yields the literal text '#N/A' as its name; the other rows yield P1, P3, P4
		// and P5, with v = x * 10.
		TestPlatform.execute("MERGE INTO t_query KEY (c_id) VALUES ('PPTQ', 'select case when x = 2 then ''#N/A'' else ''P'' || x end as \"name\", x * 10 as \"v\" from system_range(1, 5)', NULL)");
		byte[] pptx = TestPlatform.fixture("report.pptx");
		String slide = new String(TestPlatform.part(pptx, "ppt/slides/slide1.xml"), StandardCharsets.UTF_8);
		// salesTable keeps only its header row
		pptx = TestPlatform.withPart(pptx, "ppt/slides/slide1.xml", slide.replaceFirst("(</a:tr>)<a:tr .*?</a:tr>", "$1").getBytes(StandardCharsets.UTF_8));
		// PPTQ1 binds a table and both charts to PPTQ, while PPTQ2 binds lastAmount as GRID, which
		// the test expects to be rejected.
		upload("PPTQ1", pptx, node("salesTable", "GRID") + node("salesChart", "EXCEL_CHART") + node("salesLine", "EXCEL_CHART"));
		upload("PPTQ2", pptx, node("lastAmount", "GRID"));
		// PPTQ3: each chart with a second series, over a third column
		TestPlatform.execute("MERGE INTO t_catalog (c_id, c_name, c_alias, c_type, c_parent) KEY (c_id) VALUES ('PPTQ3', 'PPTQ3', 'PptQ3', 'SIMPLE_REPORT', 'DEFAULT_TREENODE')");
		TestPlatform.execute("MERGE INTO t_query KEY (c_id) VALUES ('PPTQ3', 'select ''P'' || x as \"name\", x * 10 as \"v\", x * 100 as \"w\" from system_range(1, 5)', NULL)");
		byte[] two = TestPlatform.fixture("report.pptx");
		for (String chart : new String[] {"ppt/charts/chart1.xml", "ppt/charts/chart2.xml"}) {
			String xml = new String(TestPlatform.part(two, chart), StandardCharsets.UTF_8);
			// Cuts out the first series element; the 8 added to the index is the length of
			// "</c:ser>", so the end tag is included.
			String ser = xml.substring(xml.indexOf("<c:ser>"), xml.indexOf("</c:ser>") + 8);
			// The appended copy gets index 1 instead of 0 and points at column C instead of B, so
			// it reads the third query column, w.
			two = TestPlatform.withPart(two, chart, xml.replace(ser, ser + ser.replace("val=\"0\"", "val=\"1\"").replace("$B$", "$C$")).getBytes(StandardCharsets.UTF_8));
		}
		String tree = "<Quararix><ImportResourceTree><Node nodeId=\"PPTQ3\" nodeType=\"SIMPLE_REPORT\">" + node("salesChart", "EXCEL_CHART") + node("salesLine", "EXCEL_CHART") + "</Node></ImportResourceTree></Quararix>";
		TestPlatform.upload("PPTQ3", "PPTQ3", TestPlatform.withPart(two, "customXml/item1.xml", tree.getBytes(StandardCharsets.UTF_8)), "pptx", null);
	}

	/**
	 * Node with a bookmark name, which the tests match to the shape of that name, and a display
	 * type that picks how the shape is filled.
	 */
	private static String node(String name, String displayType) {
		return "<Node bookmarkName=\"" + name + "\" nodeType=\"SIMPLE_REPORT\" displayType=\"" + displayType + "\"/>";
	}

	/**
	 * Wraps the given bookmark nodes in a PPTQ node, so they all read that query, and stores the
	 * deck with no c_setting.
	 */
	private static void upload(String id, byte[] pptx, String nodes) throws Exception {
		String tree = "<Quararix><ImportResourceTree><Node nodeId=\"PPTQ\" nodeType=\"SIMPLE_REPORT\">" + nodes + "</Node></ImportResourceTree></Quararix>";
		TestPlatform.upload(id, id, TestPlatform.withPart(pptx, "customXml/item1.xml", tree.getBytes(StandardCharsets.UTF_8)), "pptx", null);
	}

	private static XMLSlideShow render(String id, String params) throws Exception {
		return new XMLSlideShow(new ByteArrayInputStream(TestPlatform.render(id, "POWERPOINT", params)));
	}

	@SuppressWarnings("unchecked")
	private static <T> T shape(XMLSlideShow ppt, String name) {
		for (XSLFSlide slide : ppt.getSlides())
			for (XSLFShape shape : slide.getShapes())
				if (name.equals(shape.getShapeName()))
					return (T) shape;
		return null;
	}

	private static List<String> rows(XSLFTable table) {
		List<String> rows = new ArrayList<>();
		for (XSLFTableRow row : table)
			rows.add(row.getCells().stream().map(XSLFTableCell::getText).collect(Collectors.joining("|")));
		return rows;
	}

	private static List<String> points(XMLSlideShow ppt, String name) {
		return points(ppt, name, 0);
	}

	private static List<String> points(XMLSlideShow ppt, String name, int index) {
		// Reads series index of the first chart-data group and turns each point into
		// "category=value". The point count comes from the values data.
		XDDFChartData.Series series = ((XSLFGraphicFrame) shape(ppt, name)).getChart().getChartSeries().get(0).getSeries(index);
		List<String> points = new ArrayList<>();
		for (int i = 0; i < series.getValuesData().getPointCount(); i++)
			points.add(series.getCategoryData().getPointAt(i) + "=" + series.getValuesData().getPointAt(i));
		return points;
	}

	@Test
	public void rendersPowerPoint() throws Exception {
		XMLSlideShow ppt = render("PPT1", "[{\"id\":\"region\",\"value\":\"West\"}]");
		// With region West, salesTable holds only West rows, while regionTable still totals every
		// region.
		assertEquals(asList("Region|Product|Amount", "West|Apples|150.00", "West|Plums|60.50"), rows(shape(ppt, "salesTable")));
		assertEquals(asList("Region|Total", "East|240.00", "West|210.50"), rows(shape(ppt, "regionTable")));
		// two rows for three template points: the last one removed, from the embedded workbook too
		for (String chart : new String[] {"salesChart", "salesLine"}) {
			assertEquals(chart, asList("Apples=150.0", "Plums=60.5"), points(ppt, chart));
			assertEquals(chart, 2, ((XSLFGraphicFrame) shape(ppt, chart)).getChart().getChartSeries().get(0).getSeries(0).getCategoryData().getPointCount());
			// getLastRowNum is zero-based, so 2 means a header row plus the two data rows.
			assertEquals(chart, 2, ((XSLFGraphicFrame) shape(ppt, chart)).getChart().getWorkbook().getSheetAt(0).getLastRowNum());
		}
		byte[] template = TestPlatform.part(TestPlatform.fixture("report.pptx"), "ppt/media/image1.png");
		// The picture must no longer be the template's PNG.
		assertFalse(Arrays.equals(template, ((XSLFPictureShape) shape(ppt, "salesImage")).getPictureData().getData()));
		assertEquals("60.50", ((XSLFAutoShape) shape(ppt, "lastAmount")).getText());
	}

	@Test
	public void rendersTreeFromSetting() throws Exception {
		// PPT2's tree comes only from c_setting, yet still fills salesTable, with four rows
		// counting the header.
		assertEquals(4, rows(shape(render("PPT2", null), "salesTable")).size());
	}

	@Test
	public void growsHeaderOnlyTableTrimsColumnsAndBlanksErrors() throws Exception {
		XSLFTable table = shape(render("PPTQ1", null), "salesTable");
		// The header-only table grows a row per query row. The template's third column is dropped
		// because the query has two columns, and the '#N/A' name is written as an empty cell.
		assertEquals(asList("Region|Product", "P1|10", "|20", "P3|30", "P4|40", "P5|50"), rows(table));
		assertEquals(2, table.getNumberOfColumns());
		// New rows are styled as data, not copied from the bold header row.
		assertTrue(table.getCell(0, 0).getTextParagraphs().get(0).getTextRuns().get(0).isBold());
		assertFalse(table.getCell(1, 0).getTextParagraphs().get(0).getTextRuns().get(0).isBold());
		assertFalse(table.getCell(5, 1).getTextParagraphs().get(0).getTextRuns().get(0).isBold());
	}

	@Test
	public void addsChartPointsForMoreRows() throws Exception {
		XMLSlideShow ppt = render("PPTQ1", null);
		// Charts keep '#N/A' as a category text, unlike the table.
		List<String> expected = asList("P1=10.0", "#N/A=20.0", "P3=30.0", "P4=40.0", "P5=50.0");
		assertEquals(expected, points(ppt, "salesChart"));
		assertEquals(expected, points(ppt, "salesLine"));
		// a second series gains points of its own column
		ppt = render("PPTQ3", null);
		for (String chart : new String[] {"salesChart", "salesLine"}) {
			assertEquals(chart, asList("P1=100.0", "P2=200.0", "P3=300.0", "P4=400.0", "P5=500.0"), points(ppt, chart, 1));
			XSLFChart xslf = ((XSLFGraphicFrame) shape(ppt, chart)).getChart();
			// Five points from the row under the header: C2 through C6.
			assertEquals(chart, "Sheet0!$C$2:$C$6", xslf.getChartSeries().get(0).getSeries(1).getValuesData().getDataRangeReference());
			// Zero-based row 5, column 2 is C6, the fifth query row: 5 * 100 = 500.
			assertEquals(chart, 500.0, xslf.getWorkbook().getSheetAt(0).getRow(5).getCell(2).getNumericCellValue(), 0);
		}
	}

	@Test
	public void rejectsShapeOfWrongKind() throws Exception {
		try {
			render("PPTQ2", null);
			fail();
		} catch (QuararixException e) {
			// The error detail is the class name of the shape found at lastAmount.
			assertEquals(OfficeReportErrorCode.PPT_FORMAT_UNKOWN, e.getErrorCode());
			assertEquals("com.aspose.slides.AutoShape", e.getDetail());
		}
	}
}
