/*
 * Tests that copy, export, import and reference-scan office reports through the catalog tree. The
 * class setup uploads one docx report, CAT_SRC, and marks it with distinctive values so those
 * values can be traced into copies and exported XML. It also adds a folder, CAT_DIR, and a catalog
 * entry, CAT_GHOST, that has no file row. The exportAndImport test deletes and recreates CAT_SRC,
 * so its expected rows are built from the content captured once in setup.
 */
package quararix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.BeforeClass;
import org.junit.Test;

import quararix.catalogtree.CatalogTreeModule;
import quararix.freequery.FreeQueryErrorCode;
import quararix.metadata.assist.RefResource;
import quararix.officereport.OfficeReportErrorCode;
import quararix.state.StateModule;

public class CatalogJobsTest {
	/**
	 * Selects every file-resource and catalog column under test for one id. Callers append the
	 * quoted id, and TestPlatform.rows joins the columns with '|', so each expectation is one
	 * pipe-separated string.
	 */
	private static final String REPORT = "select f.c_type, f.c_setting, f.c_orgname, f.c_content, c.c_name, c.c_alias, c.c_desc, c.c_image, c.c_parent, c.c_order"
			+ " from t_fileresource f join t_catalog c on f.c_id = c.c_id where f.c_id = ";
	private static CatalogTreeModule catalog = new CatalogTreeModule();
	private static String content;

	@BeforeClass
	public static void start() throws Exception {
		TestPlatform.start();
		// The setting "<s/>", the original name, the image and order 42 are set to values a copy
		// or an export must carry over.
		TestPlatform.upload("CAT_SRC", "CatSrc", TestPlatform.fixture("report.docx"), "docx", "<s/>");
		TestPlatform.execute("update t_fileresource set c_orgname = 'org.docx' where c_id = 'CAT_SRC'");
		TestPlatform.execute("update t_catalog set c_image = 'img.png', c_order = 42 where c_id = 'CAT_SRC'");
		// CAT_GHOST is an OFFICE_REPORT catalog entry with no t_fileresource row. It drives the
		// failure case of copy.
		TestPlatform.execute("insert into t_catalog(c_id, c_name, c_type, c_parent) values ('CAT_DIR', 'CatDir', 'FOLDER', 'DEFAULT_TREENODE'),"
				+ " ('CAT_GHOST', 'Ghost', 'OFFICE_REPORT', 'DEFAULT_TREENODE')");
		// The stored content is read back once, so the assertions can compare it byte-for-byte
		// instead of recomputing it from the fixture.
		content = TestPlatform.rows("select c_content from t_fileresource where c_id = 'CAT_SRC'").get(0);
	}

	@Test
	public void copy() throws Exception {
		OfficeReportDuplicator duplicator = new OfficeReportDuplicator(catalog);
		String id = duplicator.duplicate("CAT_SRC", "CAT_DIR", "CatCopy", "Cat copy", "a copy");
		// The copy keeps type, setting, original name, content and image from CAT_SRC. It takes
		// the new name, alias and description, sits under CAT_DIR, and has order 1 instead of the
		// source's 42.
		assertEquals(Arrays.asList("docx|<s/>|org.docx|" + content + "|CatCopy|Cat copy|a copy|img.png|CAT_DIR|1"), TestPlatform.rows(REPORT + "'" + id + "'"));
		try {
			duplicator.duplicate("CAT_GHOST", "CAT_DIR", "G", "G", null);
			fail();
		} catch (QuararixException e) {
			// A missing source surfaces as EXECUTE_ERROR wrapping a cause whose own code is
			// REPORT_NOT_EXIST, so both layers are checked.
			assertEquals(OfficeReportErrorCode.EXECUTE_ERROR, e.getErrorCode());
			assertEquals(FreeQueryErrorCode.REPORT_NOT_EXIST, ((QuararixException) e.getCause()).getErrorCode());
		}
	}

	@Test
	public void exportAndImport() throws Exception {
		File file = File.createTempFile("package", ".xml");
		TestPlatform.run("export", "CAT_SRC", file.getPath());
		String xml = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		// Requires order, type, the XML-escaped setting and orgname as attributes, an empty
		// Permissions element, and the content in a CDATA block. \Q...\E makes the content match
		// literally.
		assertTrue(xml.matches("(?s).*<OFFICE_REPORT id=\"CAT_SRC\"[^>]* order=\"42\"[^>]* type=\"docx\" setting=\"&lt;s/&gt;\" orgname=\"org.docx\">\\s*<Permissions/>\\s*"
				+ "<content><!\\[CDATA\\[\\Q" + content + "\\E\\]\\]></content>.*"));
		TestPlatform.execute("delete from t_fileresource where c_id = 'CAT_SRC'");
		TestPlatform.execute("delete from t_catalog where c_id = 'CAT_SRC'");
		// After re-import under CAT_DIR, the alias equals the name and the description is an empty
		// string; order 42 and the image come back from the package.
		String expected = "docx|<s/>|org.docx|" + content + "|CatSrc|CatSrc||img.png|CAT_DIR|42";
		TestPlatform.run("import", file.getPath(), "CAT_DIR");
		assertEquals(Arrays.asList(expected), TestPlatform.rows(REPORT + "'CAT_SRC'"));
		// Scrambles the existing row before a second import, to check that importing over an
		// existing id overwrites these columns rather than skipping the row.
		TestPlatform.execute("update t_fileresource set c_type = 'pptx', c_setting = null, c_orgname = null, c_content = 'x' where c_id = 'CAT_SRC'");
		TestPlatform.execute("update t_catalog set c_alias = 'Old', c_desc = 'old', c_image = null where c_id = 'CAT_SRC'");
		TestPlatform.run("import", file.getPath(), "CAT_DIR");
		assertEquals(Arrays.asList(expected), TestPlatform.rows(REPORT + "'CAT_SRC'"));
	}

	@Test
	public void refs() throws Exception {
		for (String id : new String[] { "WORD1", "PPT2" }) {
			// Both WORD1 (tree in its customXml part) and PPT2 (tree in c_setting) must yield the
			// same referenced ids, in the same order, and a path under the root.
			RefResource refs = new OfficeReportReference().getResource(catalog.getCatalogElementById(id));
			assertEquals(Arrays.asList("SALES", "REGIONS"), refs.getRefIds());
			assertEquals("DEFAULT_TREENODE/" + catalog.getCatalogElementById(id).getName(), refs.getPath());
		}
	}

	@Test
	public void log() throws Exception {
		StringWriter out = new StringWriter();
		// Attaches an appender with layout "%p %m" to the import logger, so the captured text is
		// just the level and the message.
		Logger.getLogger(ImportLogRecorder.class).addAppender(new WriterAppender(new PatternLayout("%p %m"), out));
		TestPlatform.run("log", TestPlatform.FIXTURES + "report.docx");
		String session = StateModule.getInstance().getSession().getId();
		// The entry must name the admin user, the current session id, operation IMPORT and the
		// imported tree XML, with SALES before REGIONS.
		assertTrue(out.toString(), out.toString().matches("(?s)DEBUG time:\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d;user:admin;sessionId:" + session
				+ ";operateType:IMPORT;xml:<ImportResourceTree>.*nodeId=\"SALES\".*nodeId=\"REGIONS\".*</ImportResourceTree>\\s*"));
	}
}
