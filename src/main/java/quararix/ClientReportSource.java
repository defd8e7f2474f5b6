/*
 * Adapts a client report query to the base data source contract: open starts a query session for a
 * report id and binds its parameters, and the later calls read rows, header depth, field names and
 * aliases from that session's view. open must run first, because every other method dereferences
 * reportView, which is null until then. Rows are fetched once and cached. close ends the session
 * and drops the cached rows, panel and chart images, so a later open starts fresh.
 */
package quararix;

import java.util.ArrayList;
import java.util.List;

import quararix.freequery.client.simplereport.ClientReportService;
import quararix.freequery.client.simplereport.ClientReportView;
import quararix.freequery.querydata.CellData;
import quararix.freequery.report.ReportField;
import quararix.net.sf.json.JSONArray;
import quararix.officereport.OfficeReportModule;
import quararix.param.IParameterPanel;
import quararix.util.StringUtil;

public class ClientReportSource extends ReportDataSource
{
    /**
     * Does nothing while cached rows exist; otherwise it opens a query only if no view is held,
     * then binds parameters, which needs a non-null array from setParams beforehand.
     */
    public void open( String reportId )
    {
        if (data == null)
        {
            if (reportView == null)
            {
                reportView = ClientReportService.getInstance().openQuery( reportId );
                // 将每页行数设为一个大值，让报表一次取回所有行
                ClientReportService.getInstance().setRowsPerPage( reportView.getClientId(), Integer.MAX_VALUE );
            }

            // 自动设置参数值
            bindParameters();
        }
    }

    public void close()
    {
        // Clearing data here matters because open skips all of its work while data is non-null.
        if (reportView != null)
        {
            ClientReportService.getInstance().closeQuery( reportView.getClientId() );
            reportView = null;
            data = null;// 此时data就不可用了。
            parameterPanel = null;
            imageCache = null;
        }
    }

    public IParameterPanel getParameterPanel()
    {
        if (parameterPanel == null)
        {
            // Looked up once in session state by the view's panel id, then cached until close.
            parameterPanel = (IParameterPanel) OfficeReportModule.getInstance().getStateModule().getSessionAttribute( reportView.getParameterPanelId() );
        }
        return parameterPanel;
    }

    public List<List<CellData>> getData()
    {
        // Requests page 0 once and keeps the result, which with the page size set in open holds
        // every row.
        if (data == null)
            data = ClientReportService.getInstance().getReportDataWS( reportView.getClientId(), 0 );
        return data;
    }

    /**
     * The depth is the length of the first entry in the multi-header JSON, e.g. [["A","B","C"]]
     * gives 3; absent, empty or "[]" headers give 1.
     */
    public int getHeaderCount()
    {
        int headerRowCount = 1;
        if (!StringUtil.isNullOrEmpty( reportView.getMultiHeaders() ))
        {
            JSONArray headers = JSONArray.fromString( reportView.getMultiHeaders() );
            if (headers.length() > 0)
                headerRowCount = headers.getJSONArray( 0 ).length();
        }
        return headerRowCount;
    }

    public List<String> getFieldNames()
    {
        List<String> names = new ArrayList<String>();
        for (ReportField rf : (List<ReportField>) reportView.getReportBean().getFields())
        {
            names.add( rf.getName() );
        }
        return names;
    }

    public List<String> getColumnAliases()
    {
        List<String> names = new ArrayList<String>();
        for (ReportField rf : (List<ReportField>) reportView.getReportBean().getFields())
        {
            String alias = rf.getAlias();
            // A null or empty alias falls back to the field name, so this list stays one-to-one
            // with getFieldNames.
            if (StringUtil.isNullOrEmpty( alias ))
                alias = rf.getName();
            names.add( alias );
        }
        return names;
    }

    /**
     * Names the servlet that the base getChartImage downloads chart PNGs from.
     */
    protected String getServletName()
    {
        return "ExportServlet";
    }

    protected String getClientId()
    {
        return reportView.getClientId();
    }

    private ClientReportView reportView;
    private List<List<CellData>> data;
    private IParameterPanel parameterPanel;
}
