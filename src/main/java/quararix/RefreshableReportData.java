/*
 * Declares abstract operations, each returning a boolean, for a data source that both serves
 * report data and handles tables: refresh a whole document, ensure it is loaded, and replace a
 * table or a shape.
 */
package quararix;

import com.aspose.words.Document;
import com.aspose.words.Shape;
import com.aspose.words.Table;

/** 可刷新的数据源：直接生成Word表格、图片、OLE对象的数据源（如电子表格）。
*/
public abstract class RefreshableReportData extends ReportDataSource implements TableHandler
{
    /** 刷新文档中的表格
    */
    public abstract boolean refreshDocument( Document document );

    public abstract boolean ensureLoaded();

    /** 用生成的表格替换Word表格，返回true表示已处理
    */
    public abstract boolean refreshTable( Table table );

    public abstract boolean refreshShape( Shape shape );
}
