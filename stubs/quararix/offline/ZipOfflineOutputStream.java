// Stand-in for the Quararix platform's offline output into a zip file, one entry per resource.
package quararix.offline;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipOfflineOutputStream implements IOfflineOutputStream {
	private final ZipOutputStream zip;
	private final Set<String> names = new HashSet<String>();
	private boolean skip;

	public ZipOfflineOutputStream(OutputStream out) {
		zip = new ZipOutputStream(out);
	}

	public void startResource(String name) throws IOException {
		skip = !names.add(name);
		if (!skip)
			zip.putNextEntry(new ZipEntry(name));
	}

	public void write(byte[] b) throws IOException {
		write(b, 0, b.length);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		if (!skip)
			zip.write(b, off, len);
	}

	public void endResource() throws IOException {
		if (!skip)
			zip.closeEntry();
	}

	public void close() throws IOException {
		zip.close();
	}
}
