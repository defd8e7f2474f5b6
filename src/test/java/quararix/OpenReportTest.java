/*
 * Tests opening and closing office reports through OfficeReportModule: session bookkeeping, merged
 * output parameters, stored layout settings, and rejection of reports whose references are deleted
 * or denied. Setup adds a combined query, OPEN_CQ, whose area parameter shares SALES's alias
 * Region. It also uploads three docx reports whose customXml part carries a resource tree and, for
 * OPEN_MERGED, stored parameter settings. Several tests snapshot the session attribute names
 * before opening, to prove that closing or a failed open leaves nothing behind.
 */
package quararix;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import quararix.catalogtree.CatalogTreeErrorCode;
import quararix.net.sf.json.JSONArray;
import quararix.officereport.OfficeReportErrorCode;
import quararix.officereport.OfficeReportModule;
import quararix.officereport.OfficeReportParameterPanel;
import quararix.param.IParameter;
import quararix.state.StateModule;

public class OpenReportTest {
	/**
	 * Prefix the merged parameters of OPEN_MERGED are given, as the assertions below expect,
	 * instead of the id of the query that owns them.
	 */
	private static final String BIZ = "OutputParameter.OPEN_MERGED_bizView.";

	@BeforeClass
	public static void setUp() throws Exception {
		TestPlatform.start();
		// OPEN_CQ's area shares SALES's alias Region
		TestPlatform.execute("MERGE INTO t_parameter KEY (c_id) VALUES ('OPEN_AREA', 'area', 'Region', 'West', 'West', NULL, NULL), ('OPEN_TOP', 'top', 'Top', '2', '2', NULL, NULL);"
				+ "MERGE INTO t_catalog (c_id, c_name, c_alias, c_type, c_parent, c_denied) KEY (c_id) VALUES ('OPEN_CQ', 'OPEN_CQ', 'Cq', 'COMBINED_QUERY', 'DEFAULT_TREENODE', FALSE), ('OPEN_DENIED', 'OPEN_DENIED', 'Denied', 'SIMPLE_REPORT', 'DEFAULT_TREENODE', TRUE);"
				+ "MERGE INTO t_query KEY (c_id) VALUES ('OPEN_CQ', 'select product as \"product\" from demo_sales where region = ''^P_OPEN_AREA^'' limit ^P_OPEN_TOP^', NULL);"
				+ "MERGE INTO t_query_param KEY (c_query_id, c_param_id) VALUES ('OPEN_CQ', 'OPEN_AREA', 1, TRUE), ('OPEN_CQ', 'OPEN_TOP', 2, TRUE)");
		// Stored settings put only OPEN_CQ's area in the layout, hide OPEN_CQ's top and turn auto
		// refresh off. The tree references SALES and OPEN_CQ.
		upload("OPEN_MERGED", "<Settings><Params autoRefresh=\"false\"><Layout>[[{\"id\":\"OutputParameter.OPEN_CQ.area\"}]]</Layout>"
				+ "<Hidden>[\"OutputParameter.OPEN_CQ.top\"]</Hidden></Params></Settings>", "SALES", "OPEN_CQ");
		// OPEN_NONE has no catalog entry, so this report references a deleted resource.
		upload("OPEN_GONE", "", "SALES", "OPEN_NONE");
		// OPEN_DENIED is inserted above with c_denied TRUE, so opening this report must fail for
		// permission.
		upload("OPEN_NOPERM", "", "OPEN_DENIED");
	}

	/**
	 * Builds customXml/item1.xml as a Quararix root holding the settings and then one
	 * SIMPLE_REPORT node per id. Each node's alias is its id lowercased; for example, OPEN_NONE
	 * gets "open_none", which is the "OPEN_NONE/open_none" the deleted-reference message is
	 * expected to start with.
	 */
	private static void upload(String id, String settings, String... nodeIds) throws Exception {
		StringBuilder xml = new StringBuilder("<Quararix>").append(settings).append("<ImportResourceTree>");
		for (String nodeId : nodeIds)
			xml.append("<Node nodeId=\"").append(nodeId).append("\" nodeAlias=\"").append(nodeId.toLowerCase()).append("\" nodeType=\"SIMPLE_REPORT\"/>");
		xml.append("</ImportResourceTree></Quararix>");
		TestPlatform.upload(id, id, TestPlatform.withPart(TestPlatform.fixture("report.docx"), "customXml/item1.xml", xml.toString().getBytes("UTF-8")), "docx", null);
	}

	private static List<String> session() {
		return Collections.list(StateModule.getInstance().getSession().getAttributeNames());
	}

	/**
	 * Renders each parameter as "id alias=value", so order, renaming and default values are
	 * checked in one list comparison.
	 */
	private static List<String> describe(List<IParameter> params) {
		List<String> out = new ArrayList<String>();
		for (IParameter p : params)
			out.add(p.getId() + " " + p.getAlias() + "=" + p.getValue());
		return out;
	}

	@Test
	public void openAndClose() throws Exception {
		List<String> before = session();
		OfficeReportResource report = OfficeReportModule.getInstance().openReport("WORD1");
		// Opening registers the report in the session under its client id; the closeReport
		// assertion below expects that entry, and anything else opening added, to be gone.
		assertSame(report, StateModule.getInstance().getSessionAttribute(report.getClientId()));
		assertEquals(Arrays.asList("OutputParameter.WORD1_bizView.region Region=East"), describe(report.getOutputParameters()));
		assertTrue(report.getParamsLayout(), report.getParamsLayout().contains("\"OutputParameter.WORD1_bizView.region\""));
		assertEquals(0, report.getHiddenParams().length);
		assertTrue(report.isAutoRefresh());
		OfficeReportModule.getInstance().closeReport(report.getClientId());
		assertEquals(before, session());
	}

	@Test
	public void treeOfDocxAndPptx() throws Exception {
		// readContent returns the resource tree XML taken from the stored package, including the
		// bookmark names of the nodes.
		String docx = new OfficeReportResource().readContent("WORD1");
		assertTrue(docx, docx.startsWith("<ImportResourceTree") && docx.contains("nodeId=\"REGIONS\"") && docx.contains("bookmarkName=\"regionGrid\""));
		String pptx = new OfficeReportResource().readContent("PPT1");
		assertTrue(pptx, pptx.startsWith("<ImportResourceTree") && pptx.contains("bookmarkName=\"salesLine\""));
		// c_setting's tree: the only one of PPT2, and ahead of the package's own in OPEN_BOTH
		String setting = new OfficeReportResource().readContent("PPT2");
		assertTrue(setting, setting.startsWith("<ImportResourceTree") && setting.contains("bookmarkName=\"salesLine\""));
		TestPlatform.upload("OPEN_BOTH", "OPEN_BOTH", TestPlatform.fixture("report.pptx"), "pptx",
				"<Quararix><ImportResourceTree><Node nodeId=\"REGIONS\" nodeType=\"SIMPLE_REPORT\"/></ImportResourceTree></Quararix>");
		String both = new OfficeReportResource().readContent("OPEN_BOTH");
		// The setting's tree wins: REGIONS is present and the package's own salesLine node is not.
		assertTrue(both, both.contains("nodeId=\"REGIONS\"") && !both.contains("salesLine"));
	}

	@Test
	public void sharedAliasMergedAndRelated() {
		OfficeReportResource report = OfficeReportModule.getInstance().openReport("OPEN_MERGED");
		try {
			// Area is absent because it shares the alias Region with SALES's region and is merged
			// into it. Top keeps its default of 2.
			assertEquals(Arrays.asList(BIZ + "region Region=East", BIZ + "top Top=2"), describe(report.getOutputParameters()));
			OfficeReportParameterPanel panel = (OfficeReportParameterPanel) StateModule.getInstance().getSessionAttribute(report.getParameterPanelClientId());
			// Setting area through the panel changes region, which shows that the two ids resolve
			// to one merged parameter.
			panel.setParameterValue(BIZ + "area", "West", "West");
			assertEquals("West", panel.getParameterValue(BIZ + "region")[0]);
		} finally {
			OfficeReportModule.getInstance().closeReport(report.getClientId());
		}
	}

	@Test
	public void settingsHiddenLayoutAutoRefresh() {
		OfficeReportResource report = OfficeReportModule.getInstance().openReport("OPEN_MERGED");
		try {
			assertFalse(report.isAutoRefresh());
			assertArrayEquals(new String[] { BIZ + "top" }, report.getHiddenParams());
			// the stored area entry takes the merged id and alias; the other parameters are appended after it
			JSONArray layout = JSONArray.fromString(report.getParamsLayout());
			List<String> entries = new ArrayList<String>();
			for (int i = 0; i < layout.length(); i++)
				for (int j = 0; j < layout.getJSONArray(i).length(); j++)
					entries.add(layout.getJSONArray(i).getJSONObject(j).getString("id") + " " + layout.getJSONArray(i).getJSONObject(j).getString("alias"));
			// The first layout entry is the stored area entry, rewritten to region's merged id and
			// its alias Region.
			assertEquals(report.getParamsLayout(), BIZ + "region Region", entries.get(0));
			assertTrue(report.getParamsLayout(), entries.contains(BIZ + "top top"));
			// a parameter the stored layout holds is not appended again
			assertFalse(report.getParamsLayout(), entries.contains(BIZ + "region region"));
		} finally {
			OfficeReportModule.getInstance().closeReport(report.getClientId());
		}
	}

	@Test
	public void deletedAndDeniedReferences() {
		List<String> before = session();
		// Each pair is a report id and the prefix its wrapped cause's message must start with.
		// After each failure, the session must match the snapshot taken before the loop.
		for (String[] c : new String[][] { { "OPEN_GONE", "REFERENCE_REPORT_DELETE: OPEN_NONE/open_none" }, { "OPEN_NOPERM", "NO_PERMISSION" } }) {
			try {
				OfficeReportModule.getInstance().openReport(c[0]);
				fail(c[0]);
			} catch (QuararixException e) {
				assertEquals(OfficeReportErrorCode.EXECUTE_ERROR, e.getErrorCode());
				assertTrue(e.getCause().getMessage(), e.getCause().getMessage().startsWith(c[1]));
			}
			assertEquals(before, session());
		}
	}
}
