/*
 * Shared base for office-report import and export: it unpacks a zip package, finds the settings
 * XML under customXml/, and records the referenced report resources, their parameters and their
 * business views into a ReportImportContext. For each resource node it builds a ReportDataSource
 * that matches the catalog type, opens it with the JSON parameters, reads its parameter panel,
 * then closes it and runs the request cleaner. reportHandler is the shared state that links
 * loading, rule resolution and cleanup, so resolveRuleValue only works after loadReportById. Each
 * instance also owns a temporary directory.
 */
package quararix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ConcurrentModificationException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import quararix.catalogtree.CatalogTreeErrorCode;
import quararix.catalogtree.ICatalogElement;
import quararix.catalogtree.PurviewType;
import quararix.framework.IRequestListener;
import quararix.freequery.expression.ExpressionBuilder;
import quararix.freequery.expression.ast.TableNode;
import quararix.freequery.metadata.AbstractFieldBO;
import quararix.freequery.metadata.BusinessViewBO;
import quararix.freequery.metadata.OutputParameter;
import quararix.freequery.querydata.CellData;
import quararix.freequery.report.ReportParameterBO;
import quararix.freequery.repository.FreeQueryDAOFactory;
import quararix.freequery.repository.Parameter;
import quararix.freequery.statemanager.MetaDataRuntimeContext;
import quararix.freequery.util.ParamExprType;
import quararix.freequery.util.TableFieldUtil;
import quararix.net.sf.json.JSONArray;
import quararix.officereport.OfficeReportErrorCode;
import quararix.officereport.OfficeReportModule;
import quararix.olap.meta.OutputOlapParameter;
import quararix.param.IParameter;
import quararix.param.IParameterPanel;
import quararix.util.StringUtil;
import quararix.util.XmlUtility;

/**
 * 公式报表导入导出通用类
 * 封装一些导入导出都需要用的方法
 */
public abstract class OfficeReportImporter2 {

	/**
	 * Created as an empty directory by the constructor.
	 */
	protected File tempDir;

	protected OfficeReportResource reportModel;

	/**
	 * JSON array text passed to every data source before it opens; null or empty gives an empty
	 * array.
	 */
	protected String parametersJson;
	
	/**
	 * When non-empty, this replaces the zip's customXml entry as the settings document in both
	 * zip-scanning methods.
	 */
	private String xmlOverride;
	
	/**
	 * Data source of the most recently loaded report; set by loadReportById and read by rule
	 * resolution, parameter collection and cleanupRequest.
	 */
	protected ReportDataSource reportHandler;

    /**
     * 重写close方法, 避免xml解析时关闭底层的zip stream
     */
    public class NonClosingInputStream extends FilterInputStream {
        /**
         * Wraps the zip stream so the XML parser can read one entry without ending the whole
         * archive.
         */
        protected NonClosingInputStream(InputStream in) {
            super(in);
        }

        /**
         * Does nothing, so a close by the parser leaves the wrapped stream open for the next
         * getNextEntry call.
         */
        @Override
        public void close() throws IOException {
        }
    }

    /**
     * Any failure to create the temp directory is rethrown unchecked as EXECUTE_ERROR.
     */
    public OfficeReportImporter2() {
		try {
			createTempDirectory();
		} catch (IOException e) {
			throw new QuararixException(OfficeReportErrorCode.EXECUTE_ERROR, e);
		}
    }

	protected void createTempDirectory() throws IOException {
		// createTempFile reserves a unique name; deleting the file and calling mkdir turns that
		// name into an empty directory.
		tempDir = File.createTempFile("officeReport", ".html");
		tempDir.delete();
		tempDir.mkdir();
	}

	/**
	 * Reads every file under root into entries, keyed by its relative path with a backslash as
	 * separator, and deletes each file, each directory and root itself as it goes. prefix is
	 * shared across the recursion and is cut back to its saved length after each child. For
	 * example, root/img/a.png with an empty prefix yields the key "img\a.png", and prefix is empty
	 * again afterwards.
	 */
	protected void collectFiles(Map<String, byte[]> entries, File root, StringBuilder prefix) throws IOException {
        File[] files = root.listFiles();
        if (files != null) {
        	int len = prefix.length();
        	// One buffer stream is reused for all files in this directory, so it is reset before
        	// each file is read.
        	ByteArrayOutputStream os = new ByteArrayOutputStream();
	        for (File file : files) {
	        	if (file.isDirectory()) {
	        		prefix.append(file.getName()).append('\\');
	        		collectFiles(entries, file, prefix);
	        		prefix.setLength(len);
	        	} else {
	        		byte[] buffer = new byte[4096];
	        		FileInputStream fis = new FileInputStream(file);
	        		os.reset();
		            int r;
		            while ((r = fis.read(buffer)) >= 0) {
		            	os.write(buffer, 0, r);
		            }
		            prefix.append(file.getName());
		            // HTML text is decoded as UTF-8, and each .png, .jpg, .jpeg and .gif
		            // occurrence gets a "?" suffix followed by the current time in milliseconds
		            // before the text is stored as UTF-8 again.
		            if ((file.getName().endsWith(".htm") || file.getName().endsWith(".html"))) {
			            String content = os.toString("UTF-8");
			            content = StringUtil.replace(content, ".png", ".png?" + System.currentTimeMillis());
			            content = StringUtil.replace(content, ".jpg", ".jpg?" + System.currentTimeMillis());
			            content = StringUtil.replace(content, ".jpeg", ".jpeg?" + System.currentTimeMillis());
			            content = StringUtil.replace(content, ".gif", ".gif?" + System.currentTimeMillis());	            	
		            	entries.put(prefix.toString(), content.getBytes("UTF-8"));
		            } else {
		            	entries.put(prefix.toString(), os.toByteArray());
		            }
		            prefix.setLength(len);
	        		fis.close();
	        	}
	        	// Each file or subdirectory is deleted once read, so the tree is consumed by a
	        	// single call.
	        	file.delete();
	        }
        }
        root.delete();
	}

	protected void loadReportById(String nodeId) {
		reportHandler = createReportHandler(nodeId);
    }

    /**
     * Resolves nodeId in the catalog tree. A missing element is rejected with
     * REFERENCE_REPORT_DELETE and one without REF access with NO_PERMISSION; otherwise the handler
     * class is picked from the element type. The handler gets this importer as host and the parsed
     * parametersJson before open(nodeId) is called, so the parameters are in place when the report
     * opens.
     */
    protected ReportDataSource createReportHandler(String nodeId) {
    	ReportDataSource dataSource;
		OfficeReportModule officeReportModule = OfficeReportModule.getInstance();
    	PurviewType requiredRight = PurviewType.REF;
    	ICatalogElement catalogElement = officeReportModule.getCatalogTreeModule().getCatalogElementById(nodeId);
        if(catalogElement == null){
            throw new QuararixException(OfficeReportErrorCode.REFERENCE_REPORT_DELETE).setDetail(nodeId);
        }
        if(!officeReportModule.getCatalogTreeModule().isAccessible(nodeId, requiredRight)) {
        	String detail = " "+StringUtil.getLanguageValue("Youdonothavetheresources")+
        			StringUtil.getLanguageValue("Leftdoublequote")+requiredRight.getAlias()+
        			StringUtil.getLanguageValue("Rightdoublequote")+StringUtil.getLanguageValue("Permission")+", ID:"+nodeId;
        	throw new QuararixException(CatalogTreeErrorCode.NO_PERMISSION).setDetail(detail);
		}
        // Type strings are compared exactly; any type not listed raises REPORT_TYPE_UNSUPPORTED
        // with the type as detail.
        if (catalogElement.getType().equals("SIMPLE_REPORT")) {
        	dataSource = new ClientReportSource();
        } else
        	if (catalogElement.getType().equals("Dashboard") 
        			|| catalogElement.getType().equals("DashboardMap")) {
        	dataSource = new DashboardReportHandler();
        } else if(catalogElement.getType().equals("OLAP_REPORT")){
        	dataSource = new OlapReportHandler();
        } else if(catalogElement.getType().equals("SPREADSHEET_REPORT")){
        	dataSource = new SpreadsheetReportSource();
        } else if(catalogElement.getType().equals("COMBINED_QUERY")){
        	dataSource = new CombinedQueryHandler();
        } else if(catalogElement.getType().equals("INSIGHT")){
        	dataSource = new InsightReportHandler();
        } else {
        	throw new QuararixException(OfficeReportErrorCode.REPORT_TYPE_UNSUPPORTED).setDetail(catalogElement.getType());
        }
    	
        dataSource.setHost(this);
        if (StringUtil.isNullOrEmpty(parametersJson)) {
        	dataSource.setParams(new JSONArray());
        } else {
        	dataSource.setParams(JSONArray.fromString(parametersJson));
        }
        dataSource.open(nodeId);
        return dataSource;
    }

    /**
     * Does nothing unless a report was loaded. Otherwise it closes the handler, then ends the
     * current request only for attached listeners whose class name contains DefaultRequestCleaner.
     */
    protected void cleanupRequest() {
		if (reportHandler != null) {
			reportHandler.close();
        	HttpServletRequest request = OfficeReportModule.getInstance().getStateModule().getRequest();
    		List<IRequestListener> listeners = OfficeReportModule.getInstance().getStateModule().getAttachedListeners();
    		for (IRequestListener listener : listeners) {
    			if (listener.getClass().getName().contains("DefaultRequestCleaner")) {
    				listener.doEndRequest(request);
    			}
    		}
		}
    }

    /**
     * Evaluates one rule element against the loaded report. GRID rules read a cell by 1-based row
     * and column, and negative numbers count from the end: with 5 rows, ruleRow -1 gives row 5 and
     * -5 gives row 1, while -6 gives 0 and so an empty string. PARAMETER rules return a
     * parameter's display value. Any other ruleType throws REPORT_TYPE_UNSUPPORTED.
     */
    protected String resolveRuleValue(Element rule) {
		String ruleType = rule.getAttribute("ruleType");
		if (ruleType.equals("GRID")) {
			List<List<CellData>> rows = reportHandler.getData();
			int i = Integer.parseInt(rule.getAttribute("ruleRow"));
			if (i < 0) {
				i = rows.size() + i + 1;
			}
			int j = Integer.parseInt(rule.getAttribute("ruleColumn"));
			if (i < 1 || i > rows.size()) {
				return "";
			}
			List<CellData> row = rows.get(i - 1);
			// The column is normalised against the chosen row's own size, so in rows of different
			// lengths -1 resolves to each row's own last cell.
			if (j < 0) {
				j = row.size() + j + 1;
			}
			if (j < 1 || j > row.size()) {
				return "";
			}
			// A null display value is returned as an empty string.
			String value = row.get(j - 1).getDisplayValue();
			return value == null ? "" : value;
		} else if (ruleType.equals("PARAMETER")) {
			String[] values = null;
			if (reportHandler.getParameterPanel() != null) {
				String paramName = rule.getAttribute("ruleParameterName");
				String alias = rule.getAttribute("ruleParameterAlias");
				if (alias == null) {
					alias = "";
				}
				// An exact name lookup comes first; the second element of its result is taken as
				// the display value.
				values = reportHandler.getParameterPanel().getParameterValue(paramName);
				if (values == null) {
					// Fallback: the first parameter whose name matches paramName after the last
					// dot, or whose alias equals the rule alias. For example, "a.b.Region" matches
					// both "Region" and "x.Region".
					for (Map.Entry<String, IParameter> entry : reportHandler.getParameterPanel().getParams().entrySet()) {
						String name = entry.getKey();
						int k = name.lastIndexOf('.') + 1;
						if (paramName.substring(paramName.lastIndexOf('.') + 1).equals(name.substring(k))
								|| alias.equals(entry.getValue().getAlias())) {
							values = new String[] { entry.getValue().getValue(), entry.getValue().getDisplayValue() };
							break;
						}
					}
				}
				if (values == null) {
					return "";
				}
				return values[1];
			} else {
				// Without a parameter panel, every PARAMETER rule resolves to an empty string.
				return "";
			}
		} else {
			throw new QuararixException(OfficeReportErrorCode.REPORT_TYPE_UNSUPPORTED).setDetail(ruleType);
		}
	}

	/**
	 * Import entry point; it always checks references, so each resource is loaded and its
	 * parameters are collected.
	 */
	public void importResources(InputStream zipStream, ReportImportContext importContext) throws IOException {
		parseImportZip(zipStream, importContext, true);
	}
	/**
	 * Walks the zip entries until the first settings document whose root element is Quararix has
	 * been processed, then stops reading. It copies autoRefresh, layout and hidden items from
	 * Settings/Params and records each nodeId under ImportResourceTree. When checkReference is
	 * true, it also loads each report to gather its parameters and referenced business views.
	 * Collected views are finally stored as session attributes.
	 */
	public void parseImportZip(InputStream zipStream, ReportImportContext importContext, boolean checkReference) throws IOException {
		ZipInputStream zis = new ZipInputStream(zipStream);
		ZipEntry entry = zis.getNextEntry();
		while (entry != null) {
			// 查找用于记录导入报表及参数设置的xml
			if (entry.getName().startsWith("customXml/")
					&& entry.getName().endsWith(".xml")
					|| !StringUtil.isNullOrEmpty(xmlOverride)) {
				Document settingsDoc = null;
				if (!StringUtil.isNullOrEmpty(xmlOverride)) {
				    settingsDoc = XmlUtility.parse(xmlOverride);
				} else {
				    // NonClosingInputStream keeps zis usable for the next entry when this document
				    // is not the settings one.
				    settingsDoc = XmlUtility.parse(new NonClosingInputStream(zis));
				}
				if (settingsDoc != null
						&& settingsDoc.getDocumentElement().getNodeName().equals("Quararix")) {
					// 读取settings
					Element settings = XmlUtility.getChildElementByTagName(settingsDoc.getDocumentElement(), "Settings");
					if (settings != null) {
						Element params = XmlUtility.getChildElementByTagName(settings, "Params");
						// parseBoolean yields false for a missing attribute or for any text other
						// than true, ignoring case.
						importContext.autoRefresh = Boolean.parseBoolean(params.getAttribute("autoRefresh"));
						
						String layoutStr = XmlUtility.getTextContent(XmlUtility.getChildElementByTagName(params,
								"Layout"));
						importContext.layout = layoutStr;

						Element hidden = XmlUtility.getChildElementByTagName(params, "Hidden");
						if (hidden != null) {
							String hiddenParams = XmlUtility.getTextContent(hidden);
							if (!StringUtil.isNullOrEmpty(hiddenParams)) {
								// The Hidden text is a JSON array, converted to a String array.
								importContext.hiddenItems = (String[]) JSONArray.toArray(JSONArray.fromString(hiddenParams), String.class);
							}
						}
					}

					Element importTree = XmlUtility.getChildElementByTagName(settingsDoc.getDocumentElement(), "ImportResourceTree");

					Node resourceNode = null;

					if(importTree != null){
						resourceNode = importTree.getFirstChild();
					}
					// Holds the names already added, to keep one parameter per name across all
					// resource nodes.
					Set<String> parameterNames = new HashSet<String>();

					while (resourceNode != null) {
						if (resourceNode.getNodeType() == Node.ELEMENT_NODE) {
							String nodeId = ((Element) resourceNode).getAttribute("nodeId");
							try {
								// The id is recorded before loading, so it is in the context even
								// when loading throws.
								importContext.resourceNodeIds.add(nodeId);
								if (checkReference) {
									try {
										loadReportById(nodeId);
									} catch (QuararixException e) {
										// A deleted-reference error gets "/" plus the node alias
										// appended to its detail, e.g. "R1/Sales", before it is
										// rethrown.
										if (e.getErrorCode() == OfficeReportErrorCode.REFERENCE_REPORT_DELETE) {
											String detail = e.getDetail() + "/" + ((Element) resourceNode).getAttribute("nodeAlias");
											e.setDetail(detail);
										}
										throw e;
									}
									
									IParameterPanel parameterPanel = reportHandler.getParameterPanel();
									if (parameterPanel != null) {
										Map<String, IParameter> parameters = parameterPanel.getParams();
										if (parameters != null) {
											for (IParameter para : parameters.values()) {
												if (para instanceof ReportParameterBO) {
													Parameter param = ((ReportParameterBO) para).getReferencedParameter();
													if (param instanceof OutputParameter) {
														List<String> outputChildren = ((OutputParameter) param).getChildren();
														// Business view collection for a parameter happens
														// only when its output parameter has exactly one
														// child whose id starts with
														// BusinessViewCustomParameter.
														if (outputChildren.size() == 1) {
															String id = outputChildren.get(0);
															if (id.startsWith("BusinessViewCustomParameter.")) {
																loadBusinessViewParameter(importContext, id, (ReportParameterBO) para);
															}
														}
														// A calc field always counts as a view field; an out
														// field counts only when the business view field DAO
														// finds no record for it.
														if (param.getStandByType() == ParamExprType.OBJECT) {
															// 备选值引用业务视图字段时, 记录该字段所属的业务视图
															String standByValue = param.getStandByValue();
															boolean isViewField = false;
															if (standByValue.startsWith("^C_BizViewCalcField")) {
																isViewField = true;
															} else if (standByValue.startsWith("^C_BizViewOutField")) {
																// The uuid is the stand-by value without its leading
																// ^C_ and without its last character.
																String fieldUuid = standByValue.substring("^C_".length(), standByValue.length() - 1);
																if (FreeQueryDAOFactory.getBusinessViewFieldDAO().load(fieldUuid) == null) {
																	isViewField = true;
																}
																
															}
															if (isViewField) {
																String fieldUuid = standByValue.substring("^C_".length(), standByValue.length() - 1);
																MetaDataRuntimeContext metaData = MetaDataRuntimeContext.getInstance();
																AbstractFieldBO field = metaData.searchAbstractFieldBO(fieldUuid);
																BusinessViewBO view = metaData.searchBusinessView(field.getBusinessViewId());
																importContext.businessViews.put(field.getBusinessViewId(), view);
															}
															
														}
													}
													// Insight handlers dedupe by alias when one is set;
													// other handlers dedupe by name.
													String paraName = para.getName();
													if (reportHandler instanceof InsightReportHandler 
															&& !StringUtil.isNullOrEmpty(para.getAlias())) {
														paraName = para.getAlias();
													}
													// Parameters whose id contains _InsightFilter2_ are
													// skipped, and a name already in parameterNames is
													// not added twice.
													if (para != null && !para.getId().contains("_InsightFilter2_")) {
														if (parameterNames.add(paraName)) {
															importContext.parameters.add(para);
														}
													}
												} else if (para instanceof OutputOlapParameter) {
													if (para != null && !para.getId().contains("_InsightFilter2_")) {
														if (parameterNames.add(para.getName())) {
															importContext.parameters.add(para);
														}
													}
												}
											}
										}
									}
								}
							} finally {
								// Runs after every element node, including when checkReference is
								// false or loading failed, so a loaded handler is closed before
								// the next node.
								cleanupRequest();
							}
						}
						resourceNode = resourceNode.getNextSibling();
					}
					// Only the first Quararix document is used; the remaining zip entries are not
					// read.
					break;
				}
			}
			zis.closeEntry();
			entry = zis.getNextEntry();
		}
		
		// Each view is stored in the session under its map key. For views found by
		// findBusinessViewInSession, that key is the session attribute name they were found under.
		if (!importContext.businessViews.isEmpty()) {
			HttpSession session = OfficeReportModule.getInstance().getStateModule().getSession();
			for (Map.Entry<String, BusinessViewBO> e : importContext.businessViews.entrySet()) {
				session.setAttribute(e.getKey(), e.getValue());
			}
		}
	}
	
	/**
	 * Runs only when the view id derived from paramId is not yet in the context. It copies the
	 * matching view from the session, then parses the default, stand-by and root value
	 * expressions. Every view those expressions reference through a table node is added if the
	 * session holds it.
	 */
	private void loadBusinessViewParameter(ReportImportContext importContext, String paramId, ReportParameterBO para) {
		String viewId = TableFieldUtil.getBusinessViewIdByParamId(paramId);
		if (!importContext.businessViews.containsKey(viewId)) {
			findBusinessViewInSession(importContext, viewId);
			
			String standBy = para.getDefaultValue();
			if (!StringUtil.isNullOrEmpty(standBy)) {
				quararix.freequery.expression.ast.Node astNode = ExpressionBuilder.parseExpression(standBy);
				collectTableNodeViews(importContext, astNode);
			}
			
			standBy = para.getStandByValue();
			if (!StringUtil.isNullOrEmpty(standBy)) {
				quararix.freequery.expression.ast.Node astNode = ExpressionBuilder.parseExpression(standBy);
				collectTableNodeViews(importContext, astNode);
			}

			standBy = para.getRootValue();
			if (!StringUtil.isNullOrEmpty(standBy)) {
				quararix.freequery.expression.ast.Node astNode = ExpressionBuilder.parseExpression(standBy);
				collectTableNodeViews(importContext, astNode);
			}
		}
	}

	/**
	 * Depth-first walk of the expression tree. A TableNode's text is used as a session attribute
	 * name, and only a BusinessViewBO stored there is added.
	 */
	private void collectTableNodeViews(ReportImportContext importContext, quararix.freequery.expression.ast.Node ast) {
		if (ast instanceof TableNode) {
			String viewId = ast.getText();
			
			Object viewObj = OfficeReportModule.getInstance().getStateModule().getSession().getAttribute(viewId);
			if (viewObj instanceof BusinessViewBO) {
				importContext.businessViews.put(viewId, (BusinessViewBO) viewObj);
			}
		}
		quararix.freequery.expression.ast.Node child = ast.getFirstChild();
		for (; child != null; child = child.getNextSibling()) {
			collectTableNodeViews(importContext, child);
		}
	}

	/**
	 * Scans session attributes for the first BusinessViewBO whose id equals viewId and adds it
	 * under its attribute name; nothing is added when none matches.
	 */
	private void findBusinessViewInSession(ReportImportContext importContext, String viewId) {
		String viewKey = null;
		BusinessViewBO refView = null;
		HttpSession session = OfficeReportModule.getInstance().getStateModule().getSession();
		// 遍历时session可能被其他地方修改, 抛出ConcurrentModificationException时重新遍历
		while (true) {
			try {
				for (Enumeration<String> e = session.getAttributeNames();e.hasMoreElements();) {
					String key = e.nextElement();
					Object obj = session.getAttribute(key);
					if (obj != null && obj instanceof BusinessViewBO) {
						if (((BusinessViewBO) obj).getId().equals(viewId)) {
							viewKey = key;
							refView = (BusinessViewBO) obj;
							break;
						}
					}
				}
				// Leaves the retry loop once a scan finishes without
				// ConcurrentModificationException, whether or not a match was found.
				break;
			} catch (ConcurrentModificationException e) {
			}
		}
		
		if (viewKey != null) {
			importContext.businessViews.put(viewKey, refView);
		}
	}
	
	/**
	 * Must be called before parsing to take effect; a null or empty value restores reading from
	 * the zip.
	 */
	public void setSettingsXml(String xml) {
		xmlOverride = xml;
	}
	
	/**
	 * Returns the serialized ImportResourceTree element of the first customXml settings document
	 * that has one. It returns null for a null stream or when no entry yields that element.
	 * Documents without the element are skipped and the scan moves on to the next entry.
	 */
	public String extractImportTreeXml(InputStream zipStream) throws IOException {
		if (zipStream == null) {
			return null;
		}
		String xml = null;
		ZipInputStream zis = new ZipInputStream(zipStream);
		ZipEntry entry = zis.getNextEntry();
		while (entry != null) {
			if (entry.getName().startsWith("customXml/")
					&& entry.getName().endsWith(".xml")
					|| !StringUtil.isNullOrEmpty(xmlOverride)) {
				Document settingsDoc = !StringUtil.isNullOrEmpty(xmlOverride) ? XmlUtility.parse(xmlOverride)
						: XmlUtility.parse(new NonClosingInputStream(zis));
				// 读取ImportResourceTree
				Element settings = XmlUtility.getChildElementByTagName(settingsDoc.getDocumentElement(), "ImportResourceTree");
				xml = XmlUtility.save(settings);
				if (StringUtil.isNullOrEmpty(xml) 
						|| !xml.contains("ImportResourceTree")) {
					xml = null;
					zis.closeEntry();
					entry = zis.getNextEntry();
					continue;
				}
				break;
			}
			zis.closeEntry();
			entry = zis.getNextEntry();
		}
		return xml;
	}
}
