/*
 * Loads a Word or PowerPoint report resource stored base64 in t_fileresource and prepares its
 * parameters in the session. load checks reference access, registers the object under a new
 * clientId and parses the content with a type-specific importer. When the import yields
 * parameters, it builds a business view from a raw query of parameter placeholders, plus a simple
 * report and a merged parameter panel, all kept as session attributes. The parameter layout is
 * JSON rows of cell objects with id, name and alias. fillParamAliases, buildLayout and
 * remapLayoutIds rewrite it so ids follow the first parameter seen for each alias.
 */
package quararix;

import com.sun.mail.util.BASE64DecoderStream;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.servlet.http.HttpSession;

import org.apache.tools.ant.util.ReaderInputStream;

import quararix.catalogtree.ICatalogElement;
import quararix.catalogtree.ICatalogTreeModule;
import quararix.catalogtree.PurviewType;
import quararix.freequery.client.simplereport.ClientReportService;
import quararix.freequery.client.simplereport.ClientReportView;
import quararix.freequery.metadata.BusinessViewBO;
import quararix.freequery.metadata.OutputParameter;
import quararix.freequery.report.ReportParameterBO;
import quararix.freequery.report.SimpleReportBO;
import quararix.net.sf.json.JSONArray;
import quararix.net.sf.json.JSONObject;
import quararix.officereport.OfficeReportErrorCode;
import quararix.officereport.OfficeReportModule;
import quararix.officereport.OfficeReportParameterPanel;
import quararix.olap.meta.OutputOlapParameter;
import quararix.oltp.FreeQueryModule;
import quararix.param.IParameter;
import quararix.param.IParameterPanel;
import quararix.param.ParameterPanel;
import quararix.param.ParameterPanelService;
import quararix.state.IStateModule;
import quararix.util.StringUtil;
import quararix.util.UUIDGenerator;

public class OfficeReportResource {
	private String catalogId;
	private String catalogName;
	private String catalogAlias;
	/**
	 * Fresh on each load; it is this object's session key and the prefix of the "_report" and
	 * "_bizView" attributes that release removes.
	 */
	private String clientId;
	/**
	 * Id of the simple report's parameter panel; load stores the merged panel in the session under
	 * this same id.
	 */
	private String parameterPanelId;
	/**
	 * Holds the parameters parsed from the file until load replaces them with the deduplicated
	 * report parameters followed by the OLAP parameters.
	 */
	private List<IParameter> outputParameters;
	/**
	 * Qualified ids "OutputParameter.<bizViewID>.<name>" of parameters that match a hidden item of
	 * the imported file.
	 */
	private String[] hiddenParams;
	private String paramsLayout;
	/**
	 * Stays true unless a doc or ppt import sets the context flag otherwise.
	 */
	private boolean autoRefresh = true; 
	private String type;
	private String paramsInfo;
	/**
	 * getResourceBytes hands out this map itself, so callers' changes show up here.
	 */
	private Map<String,byte[]> fileBytes = new HashMap<String,byte[]>();
	/** 在文件中嵌入的businessView的定义，这里的key是businessView的id */
	private Map<String,BusinessViewBO> businessViews;
	/** 保存在t_fileresource的c_setting的xml数据 */
	private String customXml;
	/**
	 * On any exception inside the try, load calls release and rethrows as EXECUTE_ERROR. A missing
	 * row or a null type ends without error, with layout and parameters unset.
	 */
	public void load(String resourceId) {
		OfficeReportModule reportModule = OfficeReportModule.getInstance();

		ICatalogTreeModule catalogTreeModule = reportModule.getCatalogTreeModule();
		IStateModule stateModule = reportModule.getStateModule();

		// The access check runs outside the try, so a refusal throws straight out before anything
		// is put into the session.
		catalogTreeModule.assertAccessible(resourceId, PurviewType.REF);
		ICatalogElement ce = catalogTreeModule.getCatalogElementById(resourceId);
		this.catalogId = ce.getId();
		this.catalogName = ce.getName();
		this.catalogAlias = ce.getAlias();
		
		this.clientId = UUIDGenerator.generate();
		
		
		// Registered before the database read; the catch block's release removes this entry again.
		stateModule.setSessionAttribute(this.clientId, this);
		
		Connection conn = FreeQueryModule.getInstance().getDaoModule().getConnection();
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.prepareStatement("select c_content, c_type, c_setting from t_fileresource where c_id = ?");
			stmt.setString(1, this.catalogId);
			rs = stmt.executeQuery();
			if (rs.next()) {
				ReportImportContext context = new ReportImportContext();
				this.type = rs.getString(2);
				// 保存customXml
				customXml = rs.getString(3);
				// Only doc, docx, ppt and pptx run an importer; any other type reaches the code
				// below with a context that no importer filled.
				if(this.type != null){
					this.type = this.type.toLowerCase();
					InputStream in = null;
					OfficeReportImporter2 parser = null;
					// c_content is read as characters and base64-decoded while the importer
					// consumes it.
					if(this.type.equals("doc") || this.type.equals("docx")){
						in = new BASE64DecoderStream(new ReaderInputStream(rs.getCharacterStream(1)));
						parser = new DocContentParser();
						parser.importResources(in, context);
						this.autoRefresh = context.autoRefresh;
						in.close();
					}else if(this.type.equals("ppt") || this.type.equals("pptx")){
						//文件内容以base64保存在t_fileresource表的c_content字段中
						in = new BASE64DecoderStream(new ReaderInputStream(rs.getCharacterStream(1)));
						// 根据资源文件的类型，调用不同的解析器。此处为PowerPoint解析器
						parser = new PowerPointReportExporter();
						// 传入customXml
						parser.setSettingsXml(customXml);
						parser.importResources(in, context);
						this.autoRefresh = context.autoRefresh;
						in.close();
					}
					this.outputParameters = context.parameters;
					// The business view, report and panel are built only when the import yielded
					// parameters.
					if(this.outputParameters != null && !this.outputParameters.isEmpty()){
						// Derived from resourceId; the view is stored in the session under this
						// id, which initFromBizViewEx receives below.
						String bizViewID = resourceId+"_bizView";
						BusinessViewBO bo = new BusinessViewBO(bizViewID);
						OfficeReportModule.getInstance().getStateModule().setSessionAttribute(bizViewID, bo);
						bo.setDataSourceID("DS.SYSTEM知识库");

						StringBuilder sql = new StringBuilder();
						// collectParameters appends the parameter placeholders to this WHERE
						// clause; bo's output parameters are read only after createRawSqlQuery has
						// taken the finished text.
						sql.append("select 1 as t from x where ");
						List<String> queryParams = new ArrayList<String>();
						List<IParameter> olapParameters = new ArrayList<IParameter>();

						collectParameters(sql, queryParams, olapParameters, context, bizViewID);
						OfficeReportParameterPanel mergedPanel = new OfficeReportParameterPanel();
						bo.createRawSqlQuery(sql.toString());
						Map<String, String> paramsMap = new LinkedHashMap<String, String>();
						Map<String, String> fixedParamsMap = new LinkedHashMap<String, String>();
						// paramsMap keeps the first id per alias: put returns the earlier id,
						// which is put back, and fixedParamsMap plus the panel link the later id
						// to it. Example: alias "region" on ids A then B gives paramsMap region→A
						// and fixedParamsMap B→A.
						for(OutputParameter op:bo.getOutputParameters()){
							// Output parameters always overwrite the name→id entry in settingsMap,
							// while the OLAP parameters below fill only names still missing.
							context.settingsMap.put(op.getName(), op.getId());
							String tmpId = paramsMap.put(op.getAlias(), op.getId());
							if (tmpId!=null) {
								paramsMap.put(op.getAlias(), tmpId);
								fixedParamsMap.put(op.getId(), tmpId);
								mergedPanel.addRelatedParameter(op.getId(), tmpId);
							}
						}
						for (IParameter param : olapParameters) {
							if(context.settingsMap.get(param.getName())==null) {
								context.settingsMap.put(param.getName(), param.getId());
							}
							String tmpId = paramsMap.put(param.getAlias(), param.getId());
							if (tmpId!=null) {
								paramsMap.put(param.getAlias(), tmpId);
								fixedParamsMap.put(param.getId(), tmpId);
								mergedPanel.addRelatedParameter(param.getId(), tmpId);
							}
						}

						// The new report's session entry moves from the service's client id to
						// clientId+"_report", the key that release removes and that
						// initFromBizViewEx receives.
						ClientReportView reportView = ClientReportService.getInstance().createSimpleReport();
						String oldSrvClientId = reportView.getClientId();
						SimpleReportBO report = (SimpleReportBO)stateModule.getSessionAttribute(oldSrvClientId);
						stateModule.removeSessionAttribute(oldSrvClientId);
						String reportSrvClientId = this.clientId + "_report";
						stateModule.setSessionAttribute(reportSrvClientId, report);
						// Of the returned array, index 3 is read below as the report's parameter
						// list and index 5 as its layout JSON.
						Object[] objs = ClientReportService.getInstance().initFromBizViewEx(reportSrvClientId, bizViewID,false);
						this.parameterPanelId = reportView.getParameterPanelId();
						ParameterPanel panel = (ParameterPanel)ParameterPanelService.getInstance().getParameterPanel(this.parameterPanelId );
						// The merged panel takes every parameter of the report's own panel and is
						// then stored in the session under that panel's id.
						for(Entry<String, IParameter> entry : panel.getParams().entrySet()){
							mergedPanel.addParameter(entry.getValue());
						}
						stateModule.setSessionAttribute(this.parameterPanelId,mergedPanel);

						// Three passes in sequence: aliases are filled from the merged panel,
						// buildLayout maps ids and appends settings parameters missing from the
						// layout, then remapLayoutIds rewrites ids again and drops later cells
						// that repeat an alias.
						context.layout = fillParamAliases(context.layout, mergedPanel);
						context.layout = buildLayout(context, paramsMap, fixedParamsMap);
						context.layout = remapLayoutIds(context, paramsMap, fixedParamsMap);
						this.paramsLayout = context.layout;
						bo.setParamLayout(this.paramsLayout);

						// With OLAP parameters and a non-empty report layout, the report's layout
						// becomes the base, and each old cell whose id is an OLAP parameter id is
						// copied to the same row and column; bo keeps the layout set above.
						if(olapParameters.size() > 0 && !"[[]]".equals(objs[5])){
							String oldLayout = this.paramsLayout;
							this.paramsLayout = (String)objs[5];
							JSONArray arr = JSONArray.fromString(oldLayout);
							JSONArray arr2 = JSONArray.fromString(this.paramsLayout);
							for(int i = 0;i<arr.length();i++){
								JSONArray arr3 = arr.getJSONArray(i);
								for(int j = 0;j<arr3.length();j++){
									JSONObject o = arr3.optJSONObject(j);
									String pid = o.optString("id", null);
									if(!StringUtil.isNullOrEmpty(pid)&&!pid.equals("EMPTY")){
										for(int k = 0;k<olapParameters.size();k++){
											if(pid.equals(olapParameters.get(k).getId())){
												arr2.getJSONArray(i).put(j, o);
											}
										}
									}
								}
							}
							context.layout =arr2.toString();
							// This merged layout passes through buildLayout but not through
							// remapLayoutIds.
							this.paramsLayout = buildLayout(context, paramsMap,fixedParamsMap);
						}

						List<IParameter> params = (List<IParameter>)objs[3];
						// Parameters left without a value then take the value of the first file
						// parameter with the same name.
						params = dedupeParameters(params, paramsMap, fixedParamsMap);
						for(IParameter param : params){
							if(StringUtil.isNullOrEmpty(param.getValue())){
								for(IParameter op : this.outputParameters){
									if(param.getName().equals(op.getName())){
										param.setValue(op.getValue(), op.getDisplayValue());
										break;
									}
								}
							}
						}
						// dedupeParameters returns a new list, so adding the OLAP parameters
						// leaves objs[3] unchanged.
						this.outputParameters = params;
						this.outputParameters.addAll(olapParameters);

						// The merged panel is already in the session, so these additions are
						// visible through that entry too.
						for(IParameter p:olapParameters){
							mergedPanel.addParameter(p);
						}
						
						this.hiddenParams =  new String[queryParams.size()];
						hiddenParams = queryParams.toArray(hiddenParams);
					}
					
					// 保存businessView定义
					if(!context.businessViews.isEmpty()){
						this.businessViews = context.businessViews;
					}
				}
			}
		} catch (Exception ex) {
			// release drops the session entries this load made before the error is wrapped.
			ex.printStackTrace();
			
			this.release();
			
			throw new QuararixException(OfficeReportErrorCode.EXECUTE_ERROR, ex);
		} finally {
			// Close failures are swallowed so they cannot replace the method's result or the
			// exception already thrown.
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					// ignore
				}
			}
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					// ignore
				}
			}
		}
	}
	
	/**
	 * Reads the same row as load and registers nothing in the session. It returns the importer's
	 * import tree XML, or null when the row, the type or a matching importer is missing. type and
	 * customXml are updated as a side effect, and release on failure drops the entries of an
	 * earlier load on this object.
	 */
	public String readContent(String resourceId) {
		Connection conn = FreeQueryModule.getInstance().getDaoModule().getConnection();
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		InputStream in = null;
		try {
			stmt = conn.prepareStatement("select c_content, c_type, c_setting from t_fileresource where c_id = ?");
			stmt.setString(1, resourceId);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			} else {
				this.type = rs.getString(2);
				customXml = rs.getString(3);
			}
			if(this.type == null){
				return null;
			}
			
			this.type = this.type.toLowerCase();
			OfficeReportImporter2 parser = null;
			if(this.type.equals("doc") || this.type.equals("docx")){
				in = new BASE64DecoderStream(new ReaderInputStream(rs.getCharacterStream(1)));
				parser = new DocContentParser();
			}else if(this.type.equals("ppt") || this.type.equals("pptx")){
				//文件内容以base64保存在t_fileresource表的c_content字段中
				in = new BASE64DecoderStream(new ReaderInputStream(rs.getCharacterStream(1)));
				// 根据资源文件的类型，调用不同的解析器。此处为PowerPoint解析器
				parser = new PowerPointReportExporter();
				parser.setSettingsXml(customXml);
			}
			if(parser == null){
				return null;
			}

			return parser.extractImportTreeXml(in);
		} catch (Exception ex) {
			ex.printStackTrace();
			
			this.release();
			
			throw new QuararixException(OfficeReportErrorCode.EXECUTE_ERROR, ex);
		} finally {
			// The stream is closed here, after the importer has consumed it, together with the
			// statement and result set.
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					// ignore
				}
			}
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					// ignore
				}
			}
			try{
				if(in != null){
					in.close();
				}
			}catch(IOException e){
				//ignore
			}
		}
	}
	
	/**
	 * For each file parameter, records hidden-parameter ids and builds the WHERE text. A
	 * ReportParameterBO backed by an OutputParameter adds "^P_<child>^ " per child, wrapped in
	 * "{[" and "]} " when its component definition JSON has noNull true. For example, children a
	 * and b with noNull give "{[^P_a^ ^P_b^ ]} ". OLAP parameters are collected aside, and any
	 * other type throws EXECUTE_ERROR.
	 */
	private void collectParameters(StringBuilder sql, List<String> hiddenParams, List<IParameter> olapParameters, ReportImportContext context, String bizViewID){

		for (IParameter param : outputParameters) {
			if (context.hiddenItems != null) {
				for (String hiddenItem : context.hiddenItems) {
					// Ids are compared on their third dotted segment, so "X.Y.Z" matches hidden
					// item "Q.R.Z"; ids with fewer than three segments never match, and each
					// matching hidden item adds one entry.
					String[] ids = param.getId().split("[.]");
					String[] hiddenIds = hiddenItem.split("[.]");
					if (ids.length >= 3 && hiddenIds.length >= 3 && ids[2].equals(hiddenIds[2])) {
						hiddenParams.add("OutputParameter." + bizViewID + "." + param.getName());
					}
				}
			}
			
			if (param instanceof ReportParameterBO) {
				ReportParameterBO reportParam = (ReportParameterBO) param;
				if (!reportParam.isDisplay()) {
					// 不显示的参数同样拼入查询
				}

				if (reportParam.getReferencedParameter() instanceof OutputParameter) {
					OutputParameter output = (OutputParameter)reportParam.getReferencedParameter();

					String defineSetting = output.getComponentDefine();
					boolean noNullFlag = false;
					if(!StringUtil.isNullOrEmpty(defineSetting)){
						noNullFlag = JSONObject.fromString(defineSetting).optBoolean("noNull", false);
					}

					if(noNullFlag){
						sql.append("{[");
					}

					for (String child : output.getChildren()) {
						sql.append("^P_").append(child).append("^ ");
					}


					if(noNullFlag){
						sql.append("]} ");
					}
				}
			} else if(param instanceof OutputOlapParameter){
				olapParameters.add(param);
			}else {
				throw new QuararixException(OfficeReportErrorCode.EXECUTE_ERROR).setDetail(param.toString());
			}
		}
	}
	/**
	 * Keeps the first parameter per canonical id, looked up by id in fixedParamsMap, then by alias
	 * and then by name in paramsMap. Parameters with no canonical id all share the null key, so
	 * only the first of them survives; a null source gives an empty list.
	 */
	private List<IParameter> dedupeParameters(List<IParameter> sourceParams, Map<String, String> paramsMap, Map<String, String> fixedParamsMap)  {
		List<IParameter> newParams = new ArrayList<IParameter>();
		if (sourceParams == null) {
			return newParams;
		}
		List<String> idList = new ArrayList<String>();
		for (int i = 0; i < sourceParams.size(); i++) {
			IParameter param = sourceParams.get(i);
			String id = fixedParamsMap.get(param.getId());
			if (id == null) {
				id = paramsMap.get(param.getAlias());
			}
			if (id == null) {
				id = paramsMap.get(param.getName());
			}
			if (!idList.contains(id)) {
				idList.add(id);
				newParams.add(param);
			}
		}
		return newParams;
	}
	/**
	 * Rewrites each cell's id to its canonical id (fixedParamsMap by id, then paramsMap by alias,
	 * then by name) and keeps only the first cell per alias across the whole layout, dropping rows
	 * left empty. Cells without an alias share optString's default, so only the first of them
	 * stays.
	 */
	private String remapLayoutIds(ReportImportContext context, Map<String, String> paramsMap, Map<String, String> fixedParamsMap) {
		JSONArray arr = JSONArray.fromString(context.layout);
		JSONArray retArr = new JSONArray();
		List<String> aliasList = new ArrayList<String>();
		for (int i = 0; i < arr.length(); i++) {
			JSONArray arr1 = arr.getJSONArray(i);
			JSONArray arr2 = null;
			for (int j = 0; j < arr1.length(); j++) {
				JSONObject p = arr1.getJSONObject(j);
				String id = fixedParamsMap.get(p.getString("id"));
				String alias = p.optString("alias");
				if (id == null) {
					id = paramsMap.get(p.optString("alias"));
				}
				if (id == null) {
					id = paramsMap.get(p.optString("name"));
				}
				if (id != null) {
					p.put("id", id);
				}
				if (!aliasList.contains(alias)) {
					aliasList.add(alias);
					if (arr2 == null) {
						arr2 = new JSONArray();
					}
					arr2.put(p);
				}
			}
			if (arr2 != null) {
				retArr.put(arr2);
			}
		}
		return retArr.toString(); 
	}

	/**
	 * 将layout的参数如按别名来填写
	 */
	private static String fillParamAliases(String layout,OfficeReportParameterPanel panel){
		if(panel != null){
			JSONArray arr = JSONArray.fromString(layout);
			Map<String,IParameter> params = panel.getParams();
			for(int i = 0;i<arr.length();i++){
				JSONArray subArr = arr.getJSONArray(i);
				for(int j = 0;j<subArr.length();j++){
					JSONObject obj = subArr.getJSONObject(j);
					if(obj.has("alias")){
						continue;
					}

					String id = obj.optString("id");
					for(IParameter p:params.values()){
						if(p.getId().equals(id)){
							obj.put("alias", p.getAlias());
							break;
						}
					}

					if(obj.has("alias")){
						continue;
					}

					String name = obj.optString("name",null);
					if(name == null){
						String id1 = obj.getString("id");
						name = id1.substring(id1.lastIndexOf('.')+1);
					}

					for(IParameter p:params.values()){
						if(p.getName().equals(name)){
							obj.put("alias", p.getAlias());
							break;
						}
					}

					if(obj.has("alias")){
						continue;
					}

					String id1 = obj.getString("id");
					String name1 = id1.substring(id1.lastIndexOf('.')+1);

					for(IParameter p:params.values()){
						if(p.getName().equals(name1)){
							obj.put("alias", p.getAlias());
							break;
						}
					}

					if(obj.has("alias")){
						continue;
					}

					String id2 = obj.getString("id");
					String name2 = id2.substring(id2.lastIndexOf('.')+1);
					if(name2.indexOf("_")>0) {
						name2 = name2.split("_")[name2.split("_").length - 1];
					}
					for(IParameter p:params.values()){
						if(p.getAlias().equals(name2)){
							obj.put("alias", name2);
							break;
						}
					}
				}
			}

			layout = arr.toString();

		}
		return layout;
	}
	/**
	 * Maps each cell to a canonical id (fixedParamsMap by id, then paramsMap by alias, by the id's
	 * tail after its last '_', and by name) and then places every settingsMap id not yet in the
	 * layout. A cell with id "EMPTY" and no name is a free slot. New cells fill free slots after
	 * the last real cell, then start a new row: [[A, EMPTY]] with missing M and N gives [[A, M],
	 * [N]].
	 */
	private String buildLayout(ReportImportContext context, Map<String, String> paramsMap, Map<String, String> fixedParamsMap)  {
		String layout = context.layout;
		if(layout == null){
			layout = "[]";
		}
		//将layout中的参数按照别名来确定参数
		JSONArray arr = assignAliases(context, layout);
		//寻找到最后一个参数所在的位置
		int lastParam_row = -1;
		int lastParam_col = -1;
		List<String> layoutIds = new ArrayList<String>();
		for (int i = 0; i < arr.length(); i++) {
			JSONArray arr1 = arr.getJSONArray(i);
			for (int j = 0; j < arr1.length(); j++) {
				JSONObject p = arr1.getJSONObject(j);
				String id = p.getString("id");
				String alias = id.substring(id.lastIndexOf('.') + 1);
				if (alias.indexOf("_") > 0){
					String[] splitName1 = alias.split("_");
					alias = splitName1[splitName1.length - 1];
				}
				String newId = fixedParamsMap.get(id);
				if (newId == null) {
					newId = paramsMap.get(p.optString("alias"));
				}
				if (newId == null) {
					newId = paramsMap.get(alias);
				}
				if (newId == null) {
					newId = paramsMap.get(p.optString("name"));
				}
				if (newId != null) {
					p.put("id", newId);
					id = newId;
				}
				layoutIds.add(id);

				if (id.equals("EMPTY") && p.optString("name").equals("")) {
					continue;
				}
				// The last real cell is in the last row holding one, at that row's largest real
				// column, so every later slot in that row and in later rows is free and may be
				// overwritten below.
				if(i>lastParam_row){
					lastParam_row = i;
					lastParam_col = j;
				}else{
					lastParam_col = Math.max(j, lastParam_col);
				}
			}
		}
		//将布局中还没有的context参数追加到布局后面
		for (String value : context.settingsMap.values()) {
			if (layoutIds.contains(value))
				continue;
			// An appended cell uses the id as both id and name, takes its alias from the tail
			// after the last '_' of the last dotted segment, and has colspan 1.
			JSONObject obj = new JSONObject();
			obj.put("id", value);
			obj.put("name", value);

			String name1 = value.substring(value.lastIndexOf('.') + 1);
			if(name1.indexOf("_")>0) {
				name1 = name1.split("_")[name1.split("_").length - 1];
			}
			obj.put("alias", name1);
			obj.put("colspan", 1);
			if(lastParam_row<0){
				JSONArray jsonArray = new JSONArray();
				jsonArray.put(obj);
				arr.put(jsonArray);
			}else{
				JSONArray arr1 = arr.getJSONArray(lastParam_row);
				if(lastParam_col+1<arr1.length()){
					lastParam_col++;
					arr1.put(lastParam_col,obj);
				}else if(lastParam_row+1<arr.length()){
					lastParam_row++;
					lastParam_col = 0;
					arr1 = arr.getJSONArray(lastParam_row);
					// An empty next row gets the cell appended; otherwise its first free slot is
					// overwritten.
					if(arr1.length()==0){
						arr1.put(obj);
					}else{
						arr1.put(0,obj);
					}

				}else{
					JSONArray newArr =  new JSONArray();
					lastParam_row++;
					lastParam_col = 0;
					newArr.put(obj);
					arr.put(newArr);
				}
			}
		}
		return arr.toString();
	}

	/**
	 * 给参数列表项指定别名：id不是‘EMPTY’且没有别名时，按id中最后一个‘_’起的后缀匹配参数
	 */
	private JSONArray assignAliases(ReportImportContext context, String layout) {
		JSONArray arr = JSONArray.fromString(layout);
		for (int i = 0; i < arr.length(); i++) {
			JSONArray arr1 = arr.getJSONArray(i);
			for (int j = 0; j < arr1.length(); j++) {
				JSONObject p = arr1.getJSONObject(j);
				if(p.opt("id").equals("EMPTY")){
					continue;
				}
				if(p.has("alias")){
					continue;
				}
				String id = p.optString("id");
				int index = id.lastIndexOf("_");
				if (index > 0) {
					String suffix = id.substring(index);
					for (int k = 0; k < context.parameters.size(); k++) {
						IParameter param = context.parameters.get(k);
						if (param.getId().endsWith(suffix)) {
							p.put("alias", param.getAlias());
							break;
						}
					}
				}
			}
		}
		return arr;
	}

	/**
	 * Closes the parameter panel when one exists, then removes clientId and its "_bizView" and
	 * "_report" keys, catalogId+"_bizView" and each embedded business view id from the session.
	 * When clientId is null, only the business view ids are removed.
	 */
	public void release() {
		
		if(this.parameterPanelId != null){
			IParameterPanel pp = ClientReportService.getInstance().getParameterPanelService().getParameterPanel(this.parameterPanelId);
			if(pp != null){
				pp.close();
			}
		}
		
		HttpSession session = OfficeReportModule.getInstance().getStateModule().getSession();
		if(clientId != null){
			session.removeAttribute(this.clientId);
			session.removeAttribute(this.clientId+"_bizView");
			session.removeAttribute(this.catalogId+"_bizView");
			session.removeAttribute(this.clientId+"_report");
		}
		if(this.businessViews != null){
			for (String bizViewId : this.businessViews.keySet()) {
				session.removeAttribute(bizViewId);
			}
		}
	}
	
	public String getId() {
		return this.catalogId;
	}
	
	public String getName() {
		return this.catalogName;
	}

	public String getAlias() {
		return this.catalogAlias;
	}
	
	public String getClientId() {
		return this.clientId;
	}

	public String getParamsLayout(){
		return this.paramsLayout;
	}
	
	public String getType(){
		return this.type;
	}

	public String getParamsInfo() {
		return paramsInfo;
	}

	public void setParamsInfo(String paramsInfo) {
		this.paramsInfo = paramsInfo;
	}
	
	public boolean isAutoRefresh(){
		return this.autoRefresh;
	}
	
	/**
	 * The panel id is also the session key under which load stores the merged panel.
	 */
	public String getParameterPanelClientId(){
		return this.parameterPanelId;
	}
	
	public List<IParameter> getOutputParameters(){
		return this.outputParameters;
	}
	
	public String[] getHiddenParams() {
		return hiddenParams;
	}
	
	public void setHiddenParams(String[] hidParams) {
		this.hiddenParams = hidParams;
	}
	
	public Map<String, byte[]> getResourceBytes(){
		return this.fileBytes;
	}

	/**
	 * The c_setting text of the row last read by load or readContent.
	 */
	public String getCustomXml() {
		return customXml;
	}
}
