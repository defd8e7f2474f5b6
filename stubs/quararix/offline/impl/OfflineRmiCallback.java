// Stand-in for the Quararix platform's offline callback, run once per parameter combination.
package quararix.offline.impl;

import java.io.IOException;

import javax.servlet.ServletException;

public abstract class OfflineRmiCallback {
	protected final OfflineGenerator generator;
	protected int callCount;

	public OfflineRmiCallback(OfflineGenerator generator) {
		this.generator = generator;
	}

	public abstract void callbackInternal() throws ServletException, IOException;

	public void callback() throws ServletException, IOException {
		callbackInternal();
		callCount++;
	}
}
