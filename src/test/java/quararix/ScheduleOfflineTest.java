/*
 * Tests the two unattended paths for office reports: a scheduled export of WORD1 with a chosen
 * region value, and offline generation that writes one HTML page per stand-by value. The schedule
 * helper exports to a temporary folder and returns the docx's document.xml text, so the tests
 * assert on values in the output. The offline test snapshots session attribute names, to check
 * that generation closes the report it opens.
 */
package quararix;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import quararix.offline.FolderOfflineOutputStream;
import quararix.offline.OfflineModule;
import quararix.offline.impl.OfflineGenerator;
import quararix.offline.impl.RMIKey;
import quararix.offline.impl.handler.OfficeReportOfflineHandler;
import quararix.officereport.OfficeReportModule;
import quararix.scheduletask.routine.IParamValue;
import quararix.state.StateModule;
import quararix.util.StringUtil;

public class ScheduleOfflineTest {
	@BeforeClass
	public static void start() throws Exception {
		TestPlatform.start();
	}

	/**
	 * Supplies one value for parameter "region", with the value also used as its display value.
	 */
	private static String schedule(String value) throws Exception {
		IParamValue p = new IParamValue() {
			public String getId() {
				return "region";
			}

			public String getValue() {
				return value;
			}

			public String getDisplayValue() {
				return value;
			}
		};
		File out = new OfficeReportExporter().run("WORD1", "WORD", Files.createTempDirectory("sched").toString(), new IParamValue[] { p });
		assertTrue(out.getName().endsWith(".docx"));
		return new String(TestPlatform.part(Files.readAllBytes(out.toPath()), "word/document.xml"), "UTF-8");
	}

	@Test
	public void scheduleSetsPickedValueAndKeepsDefaultPlaceholder() throws Exception {
		// the settings the task offers: each parameter's stand-by values and default
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// Redirects stdout while exporting, because the exporter prints the parameter settings.
		// The finally block restores stdout even if the export fails.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		String west;
		try {
			west = schedule("West");
		} finally {
			System.setOut(out);
		}
		assertEquals("OutputParameter.WORD1_bizView.region stand-by [East=East, West=West, North=North] default East", printed.toString("UTF-8").trim());
		// With West picked, West's Plums amount 60.5 appears and East's Pears does not.
		assertTrue(west.contains("60.5"));
		assertFalse(west.contains("Pears"));
		// "$<Thedefaultvalue>$" is skipped, so region keeps its default East
		assertTrue(schedule("$" + StringUtil.getLanguageValue("Thedefaultvalue") + "$").contains("Pears"));
	}

	private static Set<String> session() {
		return new HashSet<String>(Collections.list(StateModule.getInstance().getSession().getAttributeNames()));
	}

	@Test
	public void offlineWritesAPagePerStandbyValueAndClosesReport() throws Exception {
		Set<String> before = session();
		// Registers the module under the name that appears in the RMI keys read below.
		OfflineModule.getInstance().register("OfficeReportModule", OfficeReportModule.getInstance());
		File dir = Files.createTempDirectory("offline").toFile();
		OfflineGenerator generator = new OfflineGenerator(new FolderOfflineOutputStream(dir));
		generator.generate(new OfficeReportOfflineHandler(generator), "WORD1");
		// Takes the first entry of the officehtmls folder as the report's client id.
		String clientId = new File(dir, "officehtmls").list()[0];
		// rmis.json maps the report id to an object keyed by the RMIKey string; its "result" maps
		// each parameter description to a page path.
		JSONObject rmis = new JSONObject(new String(Files.readAllBytes(new File(dir, "rmis.json").toPath()), "UTF-8")).getJSONObject("WORD1");
		JSONObject map = new JSONObject(rmis.getString(new RMIKey("OfficeReportModule", "getCurrentParamToPageMap", new Object[] { clientId }).toString()))
				.getJSONObject("result");
		// Three pages, one for each stand-by value: East, West and North.
		assertEquals(3, map.length());
		for (String paramsInfo : map.keySet()) {
			String path = map.getString(paramsInfo);
			assertTrue(path, path.matches("officehtmls/" + clientId + "/[012]/index.html"));
			String page = new String(Files.readAllBytes(new File(dir, path).toPath()), "UTF-8");
			// A page contains 60.5 only when its parameter info names West, and Pears only when it
			// names East.
			assertEquals(paramsInfo.contains("\"West\""), page.contains("60.5"));
			assertEquals(paramsInfo.contains("\"East\""), page.contains("Pears"));
		}
		assertEquals(before, session());
	}
}
