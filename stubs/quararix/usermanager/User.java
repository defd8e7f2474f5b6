// Stand-in for the Quararix platform's user.
package quararix.usermanager;

public class User {
	private final String alias;

	public User(String alias) {
		this.alias = alias;
	}

	public String getAlias() {
		return alias;
	}
}
