// Stand-in for the Quararix platform's business view: a raw SQL query whose ^P_<parameter id>^ marks are its parameters.
package quararix.freequery.metadata;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import quararix.freequery.repository.Parameter;

public class BusinessViewBO {
	private static final Pattern PARAM = Pattern.compile("\\^P_([^\\^]+)\\^");
	private final String id;
	private String dataSourceId;
	private String sql;
	private String paramLayout;
	private final Map<String, OutputParameter> outputParameters = new LinkedHashMap<String, OutputParameter>();

	public BusinessViewBO(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setDataSourceID(String dataSourceId) {
		this.dataSourceId = dataSourceId;
	}

	public void createRawSqlQuery(String sql) {
		this.sql = sql;
		outputParameters.clear();
		Matcher m = PARAM.matcher(sql);
		while (m.find()) {
			Parameter base = Parameter.load(m.group(1));
			String paramId = "OutputParameter." + id + "." + base.getName();
			if (!outputParameters.containsKey(paramId))
				outputParameters.put(paramId, new OutputParameter(paramId, base));
		}
	}

	public List<OutputParameter> getOutputParameters() {
		return new ArrayList<OutputParameter>(outputParameters.values());
	}

	public void setParamLayout(String paramLayout) {
		this.paramLayout = paramLayout;
	}

	public String getParamLayout() {
		return paramLayout;
	}
}
