/*
 * Base class for sources that feed the report importer: subclasses supply open, close, the
 * parameter panel and row data. It supplies parameter binding, default column names and cached
 * chart downloads. bindParameters matches the user-supplied params array to panel parameters by
 * name, and gives the rest their current or default values. getChartImage downloads a PNG per
 * chart index through the servlet-name and client-id hooks, and caches it by index in imageCache,
 * which a subclass may null to reset.
 */
package quararix;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import quararix.freequery.querydata.CellData;
import quararix.net.sf.json.JSONArray;
import quararix.net.sf.json.JSONObject;
import quararix.param.IParameter;
import quararix.param.IParameterPanel;
import quararix.usermanager.local.LocalClientConnector;
import quararix.util.StringUtil;

/** 数据源，向报表导入模块提供数据。
*/
public abstract class ReportDataSource
{
    /** 提供参数列表。
    */
    public static interface ParamsSource
    {
        JSONArray getParams();
    }

    /**
     * Each element is a JSON object with a string "id" and optional "value" and "displayValue"; it
     * must be set before bindParameters runs.
     */
    protected JSONArray params;

    public void setParams(JSONArray params)
    {
        this.params = params;
    }

    /**
     * Works in two passes: each panel parameter first takes the first params entry whose short
     * name matches and that has a "value", then every unmatched one keeps its current value or
     * falls back to the panel default.
     */
    protected void bindParameters()
    {
        IParameterPanel panel = getParameterPanel();
        List<IParameter> leftParams = new ArrayList<IParameter>();

        for (IParameter p : (Collection<IParameter>) panel.getParams().values()) //遍历参数
        {
            boolean bSet = false;
            for (int i = 0; i < params.length(); i++)
            {
                JSONObject param = params.getJSONObject(i);
                String id = param.getString("id");
                // The short name is the text after the last dot, e.g. "report.region" gives
                // "region"; an id without a dot is used whole, since lastIndexOf returns -1.
                String name = id.substring(id.lastIndexOf('.') + 1);
                if (name.equals(p.getName()) && param.has("value")) // 按name匹配用户提供的参数。
                {
                    panel.setParameterValue(p.getId(), param.optString("value"), param.optString("displayValue"));
                    bSet = true;
                    break;
                }
            }
            if (!bSet)
                leftParams.add(p);
        }

        // 剩下的参数使用当前值，没有则使用默认值。
        for (IParameter p : leftParams)
        {
            String value = p.getValue();
            String displayValue = p.getDisplayValue();
            if (StringUtil.isNullOrEmpty(value))
            {
                ArrayList<String> defaultValue = panel.getParamDefaultValue(p.getId());
                // The default list holds the value at index 0 and the display value at index 1.
                value = defaultValue.get(0);
                displayValue = defaultValue.get(1);
            }
            // An empty display value is replaced by the raw value.
            if (StringUtil.isNullOrEmpty(displayValue))
                displayValue = value;

            panel.setParameterValue(p.getId(), value, displayValue);
        }
    }

    /** 设置导出服务
    */
    public void setHost( final OfficeReportImporter2 host )
    {
        this.host = host;
    }

    /** 打开数据源
    */
    public abstract void open( String reportId );

    /** 关闭数据源
    */
    public abstract void close();

    /** 获取该数据源当前的参数面板
    */
    public abstract IParameterPanel getParameterPanel();

    /** 获取数据
    * @return 返回数据表
    */
    public abstract List<List<CellData>> getData();

    /** 表头的行数，默认为1表示只一行表头。
    */
    public int getHeaderCount()
    {
        return 1;
    }

    public int getFixedColumnCount()
    {
        return 0;
    }

    /** 设置标题
    */
    public void setTitle( String title )
    {
        this.title = title;
    }

    /** 获取数据列的字段名，与data中每一列对应
    */
    public List<String> getFieldNames()
    {
        List<List<CellData>> data = getData();
        List<String> names = new ArrayList<String>();
        // Names come from the first row's width, e.g. 3 cells give Column0, Column1, Column2; no
        // rows give an empty list.
        if (data.size() > 0)
        {
            int colCount = data.get( 0 ).size();
            for (int i = 0; i < colCount; i++)
            {
                names.add( "Column" + i );
            }
        }
        return names;
    }

    /** 获取数据列的别名，优先使用该名字显示列，与data中每一列对应
    */
    public List<String> getColumnAliases()
    {
        return getFieldNames();
    }

    /** 获取指定的图表。
    */
    public byte[] getChartImage( int chartIndex )
    {
        // Created lazily because a subclass may set the cache to null when it closes.
        if (imageCache == null)
        {
            imageCache = new HashMap<Integer, byte[]>();
        }

        byte[] bytes = imageCache.get( chartIndex );
        if (bytes == null)
        {
            ByteArrayOutputStream bytesout = new ByteArrayOutputStream();
            LocalClientConnector connector = new LocalClientConnector();
            // The connector is opened as the current user and closed in finally; if the download
            // throws, nothing is cached and the exception propagates.
            connector.openWithCurrentUser();
            try
            {
                // e.g. client id c1 and index 2 give "type=PNG&clientId=c1&chartIndex=2".
                String querystring = "type=PNG&clientId=" + getClientId() + "&chartIndex=" + chartIndex;
                connector.download( getServletName(), querystring, bytesout );
            }
            finally
            {
                connector.close();
            }
            bytes = bytesout.toByteArray();
            imageCache.put( chartIndex, bytes );
        }

        return bytes;
    }

    /**
     * Subclasses override this hook and getClientId to supply the target of the chart download;
     * both return null here.
     */
    protected String getServletName()
    {
        return null;
    }

    protected String getClientId()
    {
        return null;
    }

    protected Map<Integer, byte[]> imageCache;

    protected OfficeReportImporter2 host;
    protected String title;
}
