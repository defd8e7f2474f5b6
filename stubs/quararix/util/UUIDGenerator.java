// Stand-in for the Quararix platform's id generator.
package quararix.util;

import java.util.UUID;

public class UUIDGenerator {
	public static String generate() {
		return "I" + UUID.randomUUID().toString().replace("-", "");
	}
}
