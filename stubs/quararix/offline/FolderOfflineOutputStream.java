// Stand-in for the Quararix platform's offline output into a folder, one file per resource.
package quararix.offline;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FolderOfflineOutputStream implements IOfflineOutputStream {
	private final File folder;
	private OutputStream out;

	public FolderOfflineOutputStream(File folder) {
		this.folder = folder;
	}

	public void startResource(String name) throws IOException {
		File file = new File(folder, name);
		file.getParentFile().mkdirs();
		out = new FileOutputStream(file);
	}

	public void write(byte[] b) throws IOException {
		out.write(b);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
	}

	public void endResource() throws IOException {
		out.close();
		out = null;
	}

	public void close() throws IOException {
		if (out != null)
			endResource();
	}
}
