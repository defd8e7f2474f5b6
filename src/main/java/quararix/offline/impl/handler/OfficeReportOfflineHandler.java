/*
 * Exports an office report for offline viewing. open loads the report's scripts and, once per
 * status, opens the report over RMI to get its client id and parameter panel. process renders the
 * report through the servlet container into a byte buffer and writes the page, or its unzipped
 * files, under officehtmls/<clientId>/<callId>/. It does this once per parameter callback, or once
 * with call id 0. close ends the report with closeReport. process also stores a recorded
 * getCurrentParamToPageMap answer that maps each parameter set's JSON to its page path.
 */
package quararix.offline.impl.handler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequestWrapper;

import quararix.fake.FakeHttpResponse;
import quararix.net.sf.json.JSONArray;
import quararix.net.sf.json.JSONObject;
import quararix.offline.IOfflineOutputStream;
import quararix.offline.OfflineModule;
import quararix.offline.impl.OfflineGenerator;
import quararix.offline.impl.OfflineRmiCallback;
import quararix.offline.impl.RMIKey;
import quararix.param.IParameter;
import quararix.param.IParameterPanel;

public class OfficeReportOfflineHandler extends OfflineHandler 
{
	public OfficeReportOfflineHandler(OfflineGenerator generator) {
		super(generator);
	}
	
	@Override
	public void open(final OfflineHandlerStatus status) throws ServletException, IOException 
	{				
		String[] jsFiles = new String[] {
				"js/quararix/officereport/OfficeReportCommand.js",
				"js/quararix/officereport/OfficeReport.js",
				"js/bof/decisionpanel/Portal/Dashlet/Portlet/OfficeReportPortlet.js",
				"js/quararix/officereport/OfficeReport.html",
				"js/bof/macro/MeterReportMacroExecutor.js"
        };
		
		downloadGBKResources(jsFiles);
		
		// A client id already set means the report is open, so openReport is skipped.
		if (status.getClientId() == null)
		{
			JSONObject current_rmis = generator.json_offline_current_rmis;
			// openReport runs against the default RMI map; the previous map is saved first and put
			// back after the client id and panel are set.
			generator.json_offline_current_rmis = generator.json_offline_rmis_map.getJSONObject("default");
			String response = rmi(true, "OfficeReportModule", "openReport", new Object[]{status.getId()});
			JSONObject result = JSONObject.fromString(response).getJSONObject("result");			
			status.setClientId(result.getString("clientId"));
			status.setParameterPanel((IParameterPanel)OfflineModule.getInstance().getStateModule().getSessionAttribute(result.getString("parameterPanelClientId")));
			generator.json_offline_current_rmis = current_rmis;
		}
	}
			
	@Override
	public void process(final OfflineHandlerStatus status) throws ServletException, IOException 
	{		
		final Map<String,String> paramToPage= new HashMap<String,String>();
		// The map is shared with the callbacks below and filled by writeReportPages, one entry per
		// page written.
		status.getAttributes().put("paramToPage", paramToPage);
		
		if(status.getParameterPanel() != null && !status.getParameterPanel().getParams().isEmpty())
		{
			generateParamPanelStandby(status.getClientId(), status.getParameterPanel(), new OfflineRmiCallback(generator){
				@Override
				public void callbackInternal() throws ServletException, IOException 
				{
					writeReportPages(status,paramToPage,callCount);
				}
			});
		} else{
			// Without parameters, one page set is written under call id 0.
			writeReportPages(status,paramToPage,0);
		}
		RMIKey key = new RMIKey("OfficeReportModule", "getCurrentParamToPageMap", new Object[]{status.getClientId()});
		JSONObject result = new JSONObject();
		result.put("retCode", 0);
		result.put("result", paramToPage);
		// The recorded answer is keyed like a live getCurrentParamToPageMap call with this client
		// id and holds retCode 0 plus the map.
		generator.json_offline_current_rmis.put(key.toString(), result.toString());
	}
	
	@Override
	public void close(OfflineHandlerStatus status) throws ServletException, IOException {
		rmi(true, "OfficeReportModule", "closeReport", new Object[]{status.getClientId()});
	}
	
	@Override
	public void init(String handlerId, IOfflineOutputStream offlineOutputStream) throws ServletException, IOException 
	{
		super.init(handlerId, offlineOutputStream);
	}
	
	private void writeReportPages(final OfflineHandlerStatus status,final Map<String,String> paramToPage, int callId) 
			throws IOException, ServletException{
		// For client id abc and call id 2, the page lands at officehtmls/abc/2/index.html.
		final String path = "officehtmls/" + status.getClientId() + "/" + callId + "/index.html";
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		FakeHttpResponse fakeResponse = new FakeHttpResponse(baos);
		final String uri = "officeReportServlet?refreshType=HTML&resid=" + status.getId() + "&clientId=" + status.getClientId();
		//非RMI方式调用RESP中的paraminfo需要自己赋值了。		
		JSONArray jsonArray = new JSONArray();
		if(status.getParameterPanel() != null)
		{
			for(Map.Entry<String, IParameter> entry : status.getParameterPanel().getParams().entrySet()){
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("id", entry.getKey());
				jsonObject.put("value",entry.getValue().getValue());
				jsonObject.put("displayValue",entry.getValue().getDisplayValue());
				jsonArray.put(jsonObject);
			}
		}
		final String paramsInfo = jsonArray.toString();
		// paramsInfo is the key, so two calls with the same parameter values keep only the later
		// path.
		paramToPage.put(paramsInfo,path);
		
		// The wrapped request looks like a POST to the report servlet and supplies paramsInfo as a
		// request attribute; the output goes to baos instead of a client.
		generator.request.getRequestDispatcher(uri).forward(
				new HttpServletRequestWrapper(generator.request) {
					public String getMethod() {
						return "POST";
					}

					public String getRequestURI() {
						return uri;
					}

					public Object getAttribute(String name) {
						if(name.equals("paramsInfo")){
							return paramsInfo;
						}else{
							return super.getAttribute(name);
						}						
					}						
				}, fakeResponse);
		fakeResponse.flushBuffer();
		
		
		// The attachment output is appended to the same buffer, after the report page.
		FakeHttpResponse attachmentResponse = new FakeHttpResponse(baos);
		final String attachmentPath = "officehtmls/" + status.getClientId() + "/attachment";

		generator.request.getRequestDispatcher(attachmentPath).forward(
				new HttpServletRequestWrapper(generator.request) {
					public String getMethod() {
						return "GET";
					}

					public String getRequestURI() {
						return generator.request.getContextPath() + "/vision/" + attachmentPath;
					}

					public Object getAttribute(String name) {
						return super.getAttribute(name);						
					}						
				}, attachmentResponse);
		attachmentResponse.flushBuffer();
		
		byte[] datas = baos.toByteArray();
		// a leading 'P' marks a zip archive of the page and its files
		if (datas.length > 0 && datas[0] == 'P')
		{
			ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(datas));
			// Each zip entry becomes its own resource in the call's folder, copied in 4096-byte
			// chunks until read returns -1.
			for (ZipEntry entry = zin.getNextEntry(); entry != null; entry = zin.getNextEntry())
			{
				String fileName = "officehtmls/" + status.getClientId() + "/" + callId + "/" + entry.getName();
				generator.offlineOutputStream.startResource(fileName);
				int len = 0;
				byte[] b = new byte[4096];
				while ((len = zin.read(b)) >= 0)
					generator.offlineOutputStream.write(b, 0, len);
				generator.offlineOutputStream.endResource();
			}
		}
		else
		{
			generator.offlineOutputStream.startResource(path);
			generator.offlineOutputStream.write(datas);
			generator.offlineOutputStream.endResource();
		}		
	}
}
