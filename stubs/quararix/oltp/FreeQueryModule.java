// Stand-in for the Quararix platform's query module: its DAO module holds the knowledge repository (H2, setting quararix.db).
package quararix.oltp;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

public class FreeQueryModule {
	private static final FreeQueryModule instance = new FreeQueryModule();
	private final DaoModule daoModule = new DaoModule();

	public static FreeQueryModule getInstance() {
		return instance;
	}

	public DaoModule getDaoModule() {
		return daoModule;
	}

	public static class DaoModule {
		private Connection connection;

		public synchronized Connection getConnection() {
			try {
				if (connection == null || connection.isClosed()) {
					connection = DriverManager.getConnection(System.getProperty("quararix.db", "jdbc:h2:./quararix"), "sa", "");
					runScript(connection, "/quararix/schema.sql");
					runScript(connection, "/quararix/freequery/schema.sql");
				}
				return connection;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		public static void runScript(Connection connection, String resource) throws Exception {
			try (InputStream in = FreeQueryModule.class.getResourceAsStream(resource); Statement stmt = connection.createStatement()) {
				for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";")) {
					if (sql.trim().length() > 0)
						stmt.execute(sql);
				}
			}
		}
	}
}
