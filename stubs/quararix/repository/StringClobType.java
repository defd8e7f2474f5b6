// Stand-in for the Quararix platform's mapping of a string to a CLOB column.
package quararix.repository;

import java.io.StringReader;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

public class StringClobType {
	public void nullSafeSet(PreparedStatement statement, String value, int index) throws SQLException {
		if (value == null)
			statement.setNull(index, Types.CLOB);
		else
			statement.setCharacterStream(index, new StringReader(value), value.length());
	}
}
