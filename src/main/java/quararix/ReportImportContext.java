/*
 * Mutable holder that is filled while an import package is parsed and read afterwards within the
 * same package.
 */
package quararix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import quararix.freequery.metadata.BusinessViewBO;
import quararix.param.IParameter;

/**
 * 载入导入xml相关信息的简单类
 */
public class ReportImportContext {

	Map<String, String> settingsMap = new HashMap<String, String>();

	List<IParameter> parameters = new ArrayList<IParameter>();

    /**
     * These defaults hold when no Settings element is found: auto refresh on and an empty JSON
     * layout.
     */
    boolean autoRefresh = true;

	String layout = "[]";

	String[] hiddenItems;

	List<String> resourceNodeIds = new ArrayList<String>();

	Map<String, BusinessViewBO> businessViews = new HashMap<String, BusinessViewBO>();

}
