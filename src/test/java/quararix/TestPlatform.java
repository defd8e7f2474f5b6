/*
 * Starts the shared test platform once and gives the tests small helpers: run a command through
 * Example.main, store or render a report through temporary files, replace or read a part of a zip
 * package, and run SQL on the repository connection. The start method fixes the database URL as a
 * system property before the first command runs. It then seeds data and the reports SHEET, WORD1,
 * PPT1, PPT2 and SS1, which the other tests rely on.
 */
package quararix;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import quararix.oltp.FreeQueryModule;

/** The platform as the tests start it: an in-memory repository with the sample data and files, through the example. */
public class TestPlatform {
	public static final String FIXTURES = "src/test/resources/fixtures/";
	/**
	 * Guarded by the class lock through the synchronized start, so test classes that each call
	 * start share one seeded database.
	 */
	private static boolean started;

	public static synchronized void start() throws Exception {
		if (started)
			return;
		// An H2 in-memory database named office; DB_CLOSE_DELAY=-1 keeps it alive after the last
		// connection closes, for the life of the JVM.
		System.setProperty("quararix.db", "jdbc:h2:mem:office;DB_CLOSE_DELAY=-1");
		run("sql", FIXTURES + "data.sql");
		run("upload", "SHEET", "SHEET", "DEFAULT_TREENODE", FIXTURES + "sheet.xlsx");
		run("upload", "WORD1", "Word1", "DEFAULT_TREENODE", FIXTURES + "report.docx");
		run("upload", "PPT1", "Ppt1", "DEFAULT_TREENODE", FIXTURES + "report.pptx");
		// PPT2 has no customXml tree in its package; it takes the tree from a separate setting
		// file.
		run("upload", "PPT2", "Ppt2", "DEFAULT_TREENODE", FIXTURES + "report-nocustomxml.pptx", FIXTURES + "report-setting.xml");
		run("upload", "SS1", "Ss1", "DEFAULT_TREENODE", FIXTURES + "spreadsheet.docx");
		// Set only after every seeding command succeeds, so a failed start is attempted again by
		// the next caller.
		started = true;
	}

	public static void run(String... args) throws Exception {
		Example.main(args);
	}

	/** Stores a file as an office report (type from the extension), with an optional c_setting. */
	public static void upload(String id, String name, byte[] content, String extension, String setting) throws Exception {
		// The extension of the temporary file is the report type, so "pptx" stores a PowerPoint
		// report.
		File file = File.createTempFile("report", "." + extension);
		Files.write(file.toPath(), content);
		if (setting == null) {
			run("upload", id, name, "DEFAULT_TREENODE", file.getPath());
		} else {
			File settingFile = File.createTempFile("setting", ".xml");
			Files.write(settingFile.toPath(), setting.getBytes("UTF-8"));
			run("upload", id, name, "DEFAULT_TREENODE", file.getPath(), settingFile.getPath());
		}
	}

	/** Renders a stored report through the example (the module's servlet) and returns the file it fetched. */
	public static byte[] render(String id, String format, String paramsJson) throws Exception {
		File out = File.createTempFile("rendered", ".out");
		// The parameters argument is passed only when given, so a null value gives a
		// three-argument render command.
		if (paramsJson == null)
			run("render", id, format, out.getPath());
		else
			run("render", id, format, out.getPath(), paramsJson);
		return Files.readAllBytes(out.toPath());
	}

	public static byte[] fixture(String name) throws Exception {
		return Files.readAllBytes(Paths.get(FIXTURES + name));
	}

	/** The same package with one part replaced (or added). */
	public static byte[] withPart(byte[] zip, String partName, byte[] data) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip)); ZipOutputStream zos = new ZipOutputStream(out)) {
			boolean found = false;
			for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
				// Each entry is copied as a fresh ZipEntry carrying only its name, and the
				// matching entry gets the new data instead of its own bytes.
				zos.putNextEntry(new ZipEntry(entry.getName()));
				found |= entry.getName().equals(partName);
				zos.write(entry.getName().equals(partName) ? data : in.readAllBytes());
			}
			// A part that the package did not have is appended at the end.
			if (!found) {
				zos.putNextEntry(new ZipEntry(partName));
				zos.write(data);
			}
		}
		return out.toByteArray();
	}

	public static byte[] part(byte[] zip, String partName) throws Exception {
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
				if (entry.getName().equals(partName))
					return in.readAllBytes();
			}
		}
		// Returns null when no entry has that exact name.
		return null;
	}

	/** Each row of the result as its columns joined by '|'. */
	public static List<String> rows(String sql) throws Exception {
		List<String> rows = new ArrayList<String>();
		try (Statement stmt = FreeQueryModule.getInstance().getDaoModule().getConnection().createStatement(); ResultSet rs = stmt.executeQuery(sql)) {
			int count = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				StringBuilder row = new StringBuilder();
				for (int i = 1; i <= count; i++)
					row.append(i > 1 ? "|" : "").append(rs.getString(i));
				rows.add(row.toString());
			}
		}
		return rows;
	}

	public static void execute(String sql) throws Exception {
		try (Statement stmt = FreeQueryModule.getInstance().getDaoModule().getConnection().createStatement()) {
			stmt.execute(sql);
		}
	}
}
