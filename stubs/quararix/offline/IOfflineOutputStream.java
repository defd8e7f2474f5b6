// Stand-in for the Quararix platform's offline output: named resources written one after another.
package quararix.offline;

import java.io.IOException;

public interface IOfflineOutputStream {
	void startResource(String name) throws IOException;

	void write(byte[] b) throws IOException;

	void write(byte[] b, int off, int len) throws IOException;

	void endResource() throws IOException;

	void close() throws IOException;
}
