/*
 * Runs the platform's upgrade command on the started test database and checks what it leaves for
 * the officereport module: the recorded version, its function tree rows and role grants, and the
 * t_fileresource c_setting column, which must end up as the table's last column with every row's
 * value as it was.
 */
package quararix;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class UpgradeTest {
	@Test
	public void upgradeRunsTheTasksInVersionOrder() throws Exception {
		TestPlatform.start();
		// Read before the upgrade and ordered by c_id, so the list read afterwards can be compared
		// with it element by element.
		String settings = "select c_id, c_setting from t_fileresource order by c_id";
		List<String> before = TestPlatform.rows(settings);
		TestPlatform.run("upgrade");
		assertEquals(Arrays.asList("0.0.3"), TestPlatform.rows("select c_version from t_moduleversion where c_module = 'officereport'"));
		assertEquals(Arrays.asList("BROWSE_OFFICEREPORT|BROWSE", "BROWSE_OFFICEREPORT_ADDTOFAVORITE|BROWSE_OFFICEREPORT",
				"BROWSE_OFFICEREPORT_EXPORT|BROWSE_OFFICEREPORT", "BROWSE_OFFICEREPORT_PRINT|BROWSE_OFFICEREPORT",
				"BROWSE_OFFICEREPORT_REFRESH|BROWSE_OFFICEREPORT", "CUSTOM_DISPLAYCUSTOM_OFFICEREPORT|CUSTOM_DISPLAYCUSTOM"),
				TestPlatform.rows("select c_funcid, c_pfuncid from t_funclist where c_funcid like '%OFFICEREPORT%' order by 1"));
		// One row per role with its lowest function id and its grant count; for example, ANALYSTS
		// holds five OFFICEREPORT functions, the least being BROWSE_OFFICEREPORT.
		assertEquals(Arrays.asList("ADMINS|CUSTOM_DISPLAYCUSTOM_OFFICEREPORT|1", "ANALYSTS|BROWSE_OFFICEREPORT|5", "VIEWERS|BROWSE_OFFICEREPORT|5"),
				TestPlatform.rows("select c_roleid, min(c_funcid), count(*) from t_role_func where c_funcid like '%OFFICEREPORT%' group by c_roleid order by 1"));
		// dropped and added again: now the last column, every value kept
		assertEquals(Arrays.asList("C_SETTING"), TestPlatform.rows("select column_name from information_schema.columns where table_name = 'T_FILERESOURCE' order by ordinal_position desc limit 1"));
		assertEquals(before, TestPlatform.rows(settings));
	}
}
