// Stand-in for the Quararix platform's offline handler: remote calls by name, web resources, and the parameter walk.
package quararix.offline.impl.handler;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;

import org.json.JSONArray;
import org.json.JSONObject;

import quararix.offline.IOfflineOutputStream;
import quararix.offline.OfflineModule;
import quararix.offline.impl.OfflineGenerator;
import quararix.offline.impl.OfflineRmiCallback;
import quararix.offline.impl.RMIKey;
import quararix.param.AbstractParameter;
import quararix.param.IParameter;
import quararix.param.IParameterPanel;

public abstract class OfflineHandler {
	protected OfflineGenerator generator;

	public OfflineHandler(OfflineGenerator generator) {
		this.generator = generator;
	}

	public void init(String handlerId, IOfflineOutputStream offlineOutputStream) throws ServletException, IOException {
		generator.offlineOutputStream = offlineOutputStream;
	}

	public abstract void open(OfflineHandlerStatus status) throws ServletException, IOException;

	public abstract void process(OfflineHandlerStatus status) throws ServletException, IOException;

	public abstract void close(OfflineHandlerStatus status) throws ServletException, IOException;

	public String rmi(boolean cache, String moduleName, String methodName, Object[] args) throws ServletException {
		Object module = OfflineModule.getInstance().getModule(moduleName);
		Object result;
		try {
			result = findMethod(module, methodName, args).invoke(module, args);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof RuntimeException)
				throw (RuntimeException) e.getCause();
			throw new ServletException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new ServletException(e);
		}
		String response = new JSONObject().put("retCode", 0).put("result", toJson(result, 0)).toString();
		if (cache)
			generator.json_offline_current_rmis.put(new RMIKey(moduleName, methodName, args).toString(), response);
		return response;
	}

	private static Method findMethod(Object module, String name, Object[] args) throws ServletException {
		for (Method m : module.getClass().getMethods()) {
			if (!m.getName().equals(name) || m.getParameterCount() != args.length)
				continue;
			boolean match = true;
			for (int i = 0; i < args.length; i++)
				match &= args[i] == null || m.getParameterTypes()[i].isInstance(args[i]);
			if (match)
				return m;
		}
		throw new ServletException("No method " + name + " on " + module.getClass().getName());
	}

	private static Object toJson(Object value, int depth) {
		if (value == null)
			return JSONObject.NULL;
		if (value instanceof String || value instanceof Number || value instanceof Boolean)
			return value;
		if (value instanceof Enum || value instanceof Character)
			return value.toString();
		if (depth > 2 || value instanceof byte[])
			return null;
		if (value instanceof Map) {
			JSONObject json = new JSONObject();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet())
				json.putOpt(String.valueOf(e.getKey()), toJson(e.getValue(), depth + 1));
			return json;
		}
		if (value instanceof Collection)
			value = ((Collection<?>) value).toArray();
		if (value.getClass().isArray()) {
			JSONArray json = new JSONArray();
			for (int i = 0; i < Array.getLength(value); i++)
				json.put(toJson(Array.get(value, i), depth + 1));
			return json;
		}
		JSONObject json = new JSONObject();
		for (Method m : value.getClass().getMethods()) {
			String name = m.getName();
			int skip = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
			if (skip == 0 || name.length() == skip || m.getParameterCount() > 0 || Modifier.isStatic(m.getModifiers())
					|| m.getDeclaringClass() == Object.class)
				continue;
			try {
				json.putOpt(Character.toLowerCase(name.charAt(skip)) + name.substring(skip + 1), toJson(m.invoke(value), depth + 1));
			} catch (Exception e) {
				// a getter that fails is left out, as a JSON serializer would
			}
		}
		return json;
	}

	public void downloadGBKResources(String[] paths) throws IOException {
		File root = new File(System.getProperty("quararix.webroot", "webroot"));
		for (String path : paths) {
			File file = new File(root, path);
			if (!file.isFile())
				continue;
			generator.offlineOutputStream.startResource(path);
			generator.offlineOutputStream.write(Files.readAllBytes(file.toPath()));
			generator.offlineOutputStream.endResource();
		}
	}

	public void generateParamPanelStandby(String clientId, IParameterPanel panel, OfflineRmiCallback callback)
			throws ServletException, IOException {
		List<IParameter> params = new ArrayList<IParameter>(panel.getParams().values());
		walk(panel, params, 0, callback);
	}

	private void walk(IParameterPanel panel, List<IParameter> params, int index, OfflineRmiCallback callback)
			throws ServletException, IOException {
		if (index == params.size()) {
			callback.callback();
			return;
		}
		IParameter param = params.get(index);
		List<String[]> values = param instanceof AbstractParameter ? ((AbstractParameter) param).getStandByValues()
				: new ArrayList<String[]>();
		if (values.isEmpty())
			values.add(new String[] { param.getValue(), param.getDisplayValue() });
		for (String[] value : values) {
			panel.setParameterValue(param.getId(), value[0], value[1]);
			walk(panel, params, index + 1, callback);
		}
	}
}
