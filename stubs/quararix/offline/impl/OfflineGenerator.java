// Stand-in for the Quararix platform's offline generator: drives a handler into an offline output and keeps the RMI cache.
package quararix.offline.impl;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import quararix.net.sf.json.JSONObject;
import quararix.offline.IOfflineOutputStream;
import quararix.offline.OfflineModule;
import quararix.offline.impl.handler.OfflineHandler;
import quararix.offline.impl.handler.OfflineHandlerStatus;

public class OfflineGenerator {
	public JSONObject json_offline_current_rmis = new JSONObject();
	public JSONObject json_offline_rmis_map = new JSONObject();
	public HttpServletRequest request;
	public IOfflineOutputStream offlineOutputStream;

	public OfflineGenerator(IOfflineOutputStream offlineOutputStream) {
		this.offlineOutputStream = offlineOutputStream;
		request = OfflineModule.getInstance().getStateModule().getRequest();
		json_offline_rmis_map.put("default", new JSONObject());
	}

	public void generate(OfflineHandler handler, String resid) throws ServletException, IOException {
		json_offline_current_rmis = new JSONObject();
		handler.init(handler.getClass().getSimpleName(), offlineOutputStream);
		OfflineHandlerStatus status = new OfflineHandlerStatus(resid);
		try {
			handler.open(status);
			handler.process(status);
		} finally {
			if (status.getClientId() != null)
				handler.close(status);
		}
		json_offline_rmis_map.put(resid, json_offline_current_rmis);
		offlineOutputStream.startResource("rmis.json");
		offlineOutputStream.write(json_offline_rmis_map.toString().getBytes(StandardCharsets.UTF_8));
		offlineOutputStream.endResource();
	}
}
