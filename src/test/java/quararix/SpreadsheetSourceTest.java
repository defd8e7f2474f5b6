/*
 * Tests spreadsheet-backed reports in two ways: a Word report over the SS1 fixture, and
 * SpreadsheetReportSource read directly. The direct tests open a source, read getData as rows of
 * CellData, and close it in a finally block. They check that merged cells are filled, that hidden
 * rows and columns are removed only while setRemoveHidden is on, and that a used range starting
 * away from A1 is handled.
 */
package quararix;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;

import quararix.freequery.querydata.CellData;
import quararix.net.sf.json.JSONArray;

public class SpreadsheetSourceTest {
	@BeforeClass
	public static void start() throws Exception {
		TestPlatform.start();
	}

	@Test
	public void wordReportOverSpreadsheet() throws Exception {
		byte[] out = TestPlatform.render("SS1", "WORD", null), in = TestPlatform.fixture("spreadsheet.docx");
		String doc = new String(TestPlatform.part(out, "word/document.xml"), "UTF-8");
		// The title text sits in the first cell of a merged Word cell.
		assertTrue(doc.contains("restart\"/></w:tcPr><w:p><w:r><w:t xml:space=\"preserve\">Sales detail<"));
		assertTrue(doc.contains(">Plums<") && doc.contains(">60.50<"));
		// Nothing from the hidden row (Internal, T-99) or the hidden Code column reaches the
		// document.
		assertFalse(doc.contains("Internal") || doc.contains("T-99") || doc.contains(">Code<"));
		// The amount 120.00 must appear after the first "C3:" text in the document.
		assertTrue(doc.indexOf(">120.00<", doc.indexOf("C3:")) > 0);
		for (String name : new String[] { "word/media/image1.png", "word/media/image2.png", "word/embeddings/Microsoft_Excel_Worksheet.xlsx" }) {
			byte[] part = TestPlatform.part(out, name);
			// Both pictures and the embedded workbook must differ from the template's. The
			// pictures must still decode as images, and the workbook must keep a sheet named
			// Detail.
			assertFalse(name, Arrays.equals(TestPlatform.part(in, name), part));
			if (name.endsWith(".png"))
				assertNotNull(name, ImageIO.read(new ByteArrayInputStream(part)));
			else
				assertTrue(new String(TestPlatform.part(part, "xl/workbook.xml"), "UTF-8").contains("name=\"Detail\""));
		}
		// the workbook filled before a picture of the same sheet: the picture is still the sheet's PNG
		String tree = new String(TestPlatform.part(in, "customXml/item1.xml"), "UTF-8").replace("sheetName=\"Summary\"", "sheetName=\"Detail\"");
		String ole = "<Node bookmarkName=\"sheetOle\" nodeType=\"SPREADSHEET_REPORT\" displayType=\"EXCEL_FILE\" sheetName=\"Detail\"/>";
		tree = tree.replaceAll("\\s*<Node bookmarkName=\"sheetOle\"[^>]*>", "").replace("<Node bookmarkName=\"sheetImage\"", ole + "<Node bookmarkName=\"sheetImage\"");
		TestPlatform.upload("SS_OLE_FIRST", "OleFirst", TestPlatform.withPart(in, "customXml/item1.xml", tree.getBytes("UTF-8")), "docx", null);
		out = TestPlatform.render("SS_OLE_FIRST", "WORD", null);
		assertNotNull(ImageIO.read(new ByteArrayInputStream(TestPlatform.part(out, "word/media/image1.png"))));
	}

	@Test
	public void mergedCellsFilledAndHiddenRemovedWithoutSpoilingTheCache() throws Exception {
		SpreadsheetReportSource source = open("SHEET", "Detail");
		try {
			// the sheet's picture for an OLE object, asked for first
			assertNotNull(ImageIO.read(new ByteArrayInputStream(source.toEmfBytes())));
			// Seven rows: the merged title is repeated across its three columns, and the Code
			// column outside the merge is empty in the first row.
			assertEquals("[[Sales detail, Sales detail, Sales detail, ], [Region, Product, Amount, Code]]", text(source.getData(), 7).subList(0, 2).toString());
			source.setRemoveHidden(true);
			// With hidden parts removed, the Test/Internal row and the Code column vanish, leaving
			// six rows of three.
			assertEquals("[[Sales detail, Sales detail, Sales detail], [Region, Product, Amount], [East, Apples, 120.00], [East, Pears, 80.00], [West, Apples, 150.00], [West, Plums, 60.50]]", text(source.getData(), 6).toString());
			source.setRemoveHidden(false);
			// Turning removal off again brings the hidden row back at index 4, so removal did not
			// change the cached data.
			assertEquals("[Test, Internal, 999.00, T-99]", text(source.getData(), 7).get(4).toString());
		} finally {
			source.close();
		}
	}

	@Test
	public void usedRangeNotAtA1() throws Exception {
		XSSFWorkbook book = new XSSFWorkbook();
		Sheet sheet = book.createSheet("S");
		// The used range starts at B2: the title is in B2, and data fills C3:E4 with values such
		// as "22" for row 2, column 2.
		sheet.createRow(1).createCell(1).setCellValue("t");
		for (int r = 2; r < 4; r++) {
			Row row = sheet.createRow(r);
			for (int c = 2; c < 5; c++)
				row.createCell(c).setCellValue("" + r + c);
		}
		// The title is merged across B2:E2; zero-based row 2 (values 22 to 24) is hidden, and
		// column E is hidden.
		sheet.addMergedRegion(new CellRangeAddress(1, 1, 1, 4));
		sheet.getRow(2).setZeroHeight(true);
		sheet.setColumnHidden(4, true);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		book.write(bytes);
		TestPlatform.execute("MERGE INTO t_catalog (c_id, c_name, c_alias, c_type, c_parent) KEY (c_id) VALUES ('SS_OFFSET', 'SS_OFFSET', 'Offset', 'SPREADSHEET_REPORT', 'DEFAULT_TREENODE')");
		TestPlatform.upload("SS_OFFSET", "Offset", bytes.toByteArray(), "xlsx", null);
		SpreadsheetReportSource source = open("SS_OFFSET", null);
		try {
			// The data starts at column B, so the merged title fills four cells and data rows
			// begin with an empty B cell.
			assertEquals("[[t, t, t, t], [, 22, 23, 24], [, 32, 33, 34]]", text(source.getData(), 3).toString());
			source.setRemoveHidden(true);
			// Removing hidden parts drops the 22 row and column E: [t, t, t] and [, 32, 33].
			assertEquals("[[t, t, t], [, 32, 33]]", text(source.getData(), 2).toString());
		} finally {
			source.close();
		}
	}

	/**
	 * Opens a source with empty parameters and the given sheet name; callers must close it.
	 */
	private static SpreadsheetReportSource open(String id, String sheetName) {
		SpreadsheetReportSource source = new SpreadsheetReportSource();
		source.setParams(new JSONArray());
		source.setSheetName(sheetName);
		source.open(id);
		return source;
	}

	/**
	 * Asserts the row count first, then maps every cell to its display value.
	 */
	private static List<List<String>> text(List<List<CellData>> rows, int count) {
		assertEquals(count, rows.size());
		List<List<String>> text = new ArrayList<List<String>>();
		for (List<CellData> row : rows) {
			List<String> cells = new ArrayList<String>();
			for (CellData cell : row)
				cells.add(cell.getDisplayValue());
			text.add(cells);
		}
		return text;
	}
}
