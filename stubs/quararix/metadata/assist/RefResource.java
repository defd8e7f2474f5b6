// Stand-in for the Quararix platform's list of the resources one resource references.
package quararix.metadata.assist;

import java.util.List;

public class RefResource {
	private final List<String> refIds;
	private final String path;

	public RefResource(List<String> refIds, List<String> paramIds, Object extra, String path) {
		this.refIds = refIds;
		this.path = path;
	}

	public List<String> getRefIds() {
		return refIds;
	}

	public String getPath() {
		return path;
	}
}
