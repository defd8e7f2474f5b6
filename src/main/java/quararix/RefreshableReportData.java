package quararix;

import java.util.List;

import com.aspose.words.Document;
import com.aspose.words.Shape;
import com.aspose.words.Table;

import quararix.freequery.querydata.CellData;

/** 可刷新的数据源：直接生成Word表格、图片、OLE对象的数据源（如电子表格）。
*/
public abstract class RefreshableReportData extends ReportDataSource implements TableHandler
{
    public abstract void loadQuery( String queryId );

    public abstract void closeQuery2();

    public abstract List<List<CellData>> getCellRows();

    public abstract boolean loadTables( Document document );

    public abstract boolean handle( Table table );

    public abstract boolean ensureLoaded();

    public abstract boolean fillOleShape( Shape shape );

    public abstract byte[] getImageBytes( int chartIndex );

    public abstract void fillTable( com.aspose.slides.Table table );

    public abstract int getSourceType();

    public void open( String reportId )
    {
        loadQuery( reportId );
    }

    public void close()
    {
        closeQuery2();
    }

    public List<List<CellData>> getData()
    {
        return getCellRows();
    }

    public byte[] getChartImage( int chartIndex )
    {
        return getImageBytes( chartIndex );
    }

    public int getHeaderCount()
    {
        return getSourceType();
    }

    /** 刷新文档中的表格
    */
    public boolean refreshDocument( Document document )
    {
        return loadTables( document );
    }

    public boolean refresh()
    {
        return ensureLoaded();
    }

    /** 用生成的表格替换Word表格，返回true表示已处理
    */
    public boolean refreshTable( Table table )
    {
        return handle( table );
    }

    public boolean refreshShape( Shape shape )
    {
        return fillOleShape( shape );
    }

    public void handle( com.aspose.slides.Table table )
    {
        fillTable( table );
    }
}
