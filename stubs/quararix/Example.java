// Stand-in for the Quararix platform's part: it wires the module into the platform and runs one job per command.
package quararix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import quararix.catalogtree.CatalogTreeModule;
import quararix.catalogtree.ICatalogElement;
import quararix.framework.ServletRegistry;
import quararix.freequery.repository.FileResource;
import quararix.metadata.assist.RefResource;
import quararix.net.sf.json.JSONArray;
import quararix.net.sf.json.JSONObject;
import quararix.offline.FolderOfflineOutputStream;
import quararix.offline.IOfflineOutputStream;
import quararix.offline.OfflineModule;
import quararix.offline.ZipOfflineOutputStream;
import quararix.offline.impl.OfflineGenerator;
import quararix.offline.impl.handler.OfficeReportOfflineHandler;
import quararix.officereport.OfficeReportModule;
import quararix.officereport.OfficeReportServlet;
import quararix.officereport.upgrade.UpgradeTask_0_0_1;
import quararix.officereport.upgrade.UpgradeTask_0_0_2;
import quararix.officereport.upgrade.UpgradeTask_New;
import quararix.oltp.FreeQueryModule;
import quararix.param.IParameter;
import quararix.repository.UpgradeTask;
import quararix.scheduletask.routine.IParamValue;
import quararix.state.StateModule;
import quararix.usermanager.local.LocalClientConnector;
import quararix.util.DBType;

public class Example {
	private static final String USAGE = "commands: sql FILE | upload ID NAME PARENT FILE [SETTING_XML] | upgrade | copy ID PARENT NAME"
			+ " | export ID OUT.xml | import FILE.xml PARENT | refs ID | log FILE | open ID | tree ID | render ID FORMAT OUT [PARAMS_JSON]"
			+ " | schedule ID FORMAT DIR [PARAMS_JSON] | offline ID OUT(.zip or folder)";

	public static void main(String[] args) throws Exception {
		System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
		CatalogTreeModule catalogTreeModule = new CatalogTreeModule();
		OfficeReportModule.getInstance().setCatalogTreeModule(catalogTreeModule);
		OfficeReportModule.getInstance().setStateModule(StateModule.getInstance());
		OfficeReportServlet servlet = new OfficeReportServlet();
		ServletRegistry.register("officeReportServlet", servlet);
		ServletRegistry.register("officehtmls", servlet);
		Connection connection = FreeQueryModule.getInstance().getDaoModule().getConnection();
		String command = args.length == 0 ? "" : args[0];
		try {
			switch (command) {
			case "sql":
				try (Statement stmt = connection.createStatement()) {
					stmt.execute("RUNSCRIPT FROM '" + Paths.get(args[1]).toAbsolutePath().toString().replace("'", "''") + "' CHARSET 'UTF-8'");
				}
				System.out.println("ran " + args[1]);
				break;
			case "upload":
				upload(connection, catalogTreeModule, args);
				break;
			case "upgrade":
				upgrade(connection);
				break;
			case "copy": {
				ICatalogElement source = catalogTreeModule.getCatalogElementById(args[1]);
				String desc = source == null ? null : source.getDesc();
				System.out.println(new OfficeReportDuplicator(catalogTreeModule).duplicate(args[1], args[2], args[3], args[3], desc));
				break;
			}
			case "export":
				try (OutputStream out = new FileOutputStream(args[2])) {
					new OfficeReportExporter2(null, catalogTreeModule).exportResources(Collections.singletonList(args[1]), out);
				}
				System.out.println("exported " + args[1] + " to " + args[2]);
				break;
			case "import":
				try (InputStream in = new FileInputStream(args[1])) {
					System.out.println("imported " + new OfficeReportImporter(catalogTreeModule).importResources(in, args[2]));
				}
				break;
			case "refs": {
				RefResource refs = new OfficeReportReference().getResource(catalogTreeModule.getCatalogElementById(args[1]));
				if (refs == null)
					throw new IllegalArgumentException("Not an office report: " + args[1]);
				System.out.println("path: " + refs.getPath());
				for (String id : refs.getRefIds())
					System.out.println(id);
				break;
			}
			case "log":
				BasicConfigurator.configure();
				Logger.getRootLogger().setLevel(Level.DEBUG);
				try (InputStream in = new FileInputStream(args[1])) {
					new ImportLogRecorder().recordImportResourceTreeXml(Paths.get(args[1]).getFileName().toString(), in, "IMPORT");
				}
				break;
			case "open": {
				OfficeReportResource report = OfficeReportModule.getInstance().openReport(args[1]);
				System.out.println("clientId: " + report.getClientId());
				for (IParameter p : report.getOutputParameters() == null ? Collections.<IParameter>emptyList() : report.getOutputParameters())
					System.out.println("parameter: " + p.getId() + " " + p.getName() + " " + p.getAlias() + " = " + p.getValue());
				System.out.println("layout: " + report.getParamsLayout());
				System.out.println("hidden: " + Arrays.toString(report.getHiddenParams()));
				System.out.println("autoRefresh: " + report.isAutoRefresh());
				OfficeReportModule.getInstance().closeReport(report.getClientId());
				System.out.println("session after close: " + Collections.list(StateModule.getInstance().getSession().getAttributeNames()));
				break;
			}
			case "tree":
				System.out.println(new OfficeReportResource().readContent(args[1]));
				break;
			case "render": {
				OfficeReportResource report = OfficeReportModule.getInstance().openReport(args[1]);
				try (OutputStream out = new FileOutputStream(args[3])) {
					String query = "refreshType=" + args[2] + "&resid=" + args[1] + "&clientId=" + report.getClientId();
					if (args.length > 4)
						query += "&paramsInfo=" + URLEncoder.encode(args[4], "UTF-8");
					new LocalClientConnector().download("officeReportServlet", query, new ByteArrayOutputStream());
					String file = "refresh".equals(args[2]) ? "index.html" : "attachment";
					new LocalClientConnector().download("officehtmls/" + report.getClientId() + "/" + file, "", out);
				} finally {
					OfficeReportModule.getInstance().closeReport(report.getClientId());
				}
				System.out.println("wrote " + args[3]);
				break;
			}
			case "schedule": {
				JSONArray values = JSONArray.fromString(args.length > 4 ? args[4] : "[]");
				IParamValue[] params = new IParamValue[values.length()];
				for (int i = 0; i < params.length; i++) {
					final JSONObject value = values.getJSONObject(i);
					params[i] = new IParamValue() {
						public String getId() {
							return value.getString("id");
						}

						public String getValue() {
							return value.optString("value");
						}

						public String getDisplayValue() {
							return value.optString("displayValue", value.optString("value"));
						}
					};
				}
				System.out.println("wrote " + new OfficeReportExporter().run(args[1], args[2], args[3], params));
				break;
			}
			case "offline": {
				OfflineModule.getInstance().register("OfficeReportModule", OfficeReportModule.getInstance());
				IOfflineOutputStream out = args[2].endsWith(".zip") ? new ZipOfflineOutputStream(new FileOutputStream(args[2]))
						: new FolderOfflineOutputStream(new File(args[2]));
				try {
					OfflineGenerator generator = new OfflineGenerator(out);
					generator.generate(new OfficeReportOfflineHandler(generator), args[1]);
				} finally {
					out.close();
				}
				System.out.println("wrote " + args[2]);
				break;
			}
			default:
				System.out.println(USAGE);
			}
		} finally {
			connection.close();
		}
	}

	private static void upload(Connection connection, CatalogTreeModule catalogTreeModule, String[] args) throws Exception {
		Path file = Paths.get(args[4]);
		String fileName = file.getFileName().toString();
		try (PreparedStatement stmt = connection.prepareStatement(
				"merge into t_fileresource(c_id, c_name, c_alias, c_type, c_content, c_setting) key(c_id) values (?,?,?,?,?,?)")) {
			stmt.setString(1, args[1]);
			stmt.setString(2, args[2]);
			stmt.setString(3, args[2]);
			stmt.setString(4, fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase());
			stmt.setString(5, Base64.getEncoder().encodeToString(Files.readAllBytes(file)));
			stmt.setString(6, args.length > 5 ? new String(Files.readAllBytes(Paths.get(args[5])), StandardCharsets.UTF_8) : null);
			stmt.executeUpdate();
		}
		if (catalogTreeModule.getCatalogElementById(args[1]) == null) {
			FileResource resource = new FileResource();
			resource.setId(args[1]);
			resource.setName(args[2]);
			resource.setAlias(args[2]);
			catalogTreeModule.createResourceNode(args[3], resource, "OFFICE_REPORT");
		}
		System.out.println("uploaded " + args[1]);
	}

	private static void upgrade(Connection connection) throws Exception {
		String current = "";
		try (Statement stmt = connection.createStatement();
				ResultSet rs = stmt.executeQuery("select c_version from t_moduleversion where c_module = 'officereport'")) {
			if (rs.next())
				current = rs.getString(1);
		}
		List<UpgradeTask> tasks = Arrays.asList(new UpgradeTask_0_0_2(), new UpgradeTask_New(), new UpgradeTask_0_0_1());
		tasks.sort(Comparator.comparing(UpgradeTask::getNewVersion));
		for (UpgradeTask task : tasks) {
			if (task.getNewVersion().compareTo(current) <= 0)
				continue;
			if (!task.doUpgrade(connection, DBType.H2))
				throw new IllegalStateException("upgrade to " + task.getNewVersion() + " failed");
			try (PreparedStatement stmt = connection.prepareStatement("merge into t_moduleversion(c_module, c_version) key(c_module) values ('officereport', ?)")) {
				stmt.setString(1, task.getNewVersion());
				stmt.executeUpdate();
			}
			System.out.println(task.getNewVersion());
		}
		System.out.println("officereport at " + (tasks.get(tasks.size() - 1).getNewVersion()));
	}
}
