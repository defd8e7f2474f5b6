/*
 * Converts a worksheet into Word tables. prepare records the visible row and column indexes and
 * the merged areas. buildTables then packs the visible columns greedily into groups that fit the
 * page width minus the padding. It builds one table per group, each holding every visible row.
 * Excel merged areas become Word horizontal and vertical merge flags, and the text comes from the
 * area's top-left cell. setPadding should be called before buildTables, because the split reads
 * the padding fields at that moment.
 */
package quararix;

import java.util.ArrayList;
import java.util.List;

import com.aspose.cells.Cell;
import com.aspose.cells.CellArea;
import com.aspose.cells.Cells;
import com.aspose.cells.Worksheet;
import com.aspose.words.Document;
import com.aspose.words.Paragraph;
import com.aspose.words.Run;
import com.aspose.words.Table;

/** 将工作表的已用区域生成为Word表格，超出页宽时按列拆分为多个表格。
*/
public class WorksheetTableBuilder
{
    /**
     * US Letter width: 8.5 inches at 72 points per inch is 612 points.
     */
    private static final double PAGE_WIDTH = 8.5 * 72; // 页宽，单位磅
    /**
     * 72 points per 96 pixels, so a 100-pixel column becomes 75 points.
     */
    private static final double PIXEL_TO_POINT = 0.75;

    // Word合并方式
    private static final int MERGE_NONE = 0;
    /**
     * Marks the first cell of a merged run in a Word table.
     */
    private static final int MERGE_FIRST = 1;
    /**
     * Marks a cell that continues the run started by the cell before it.
     */
    private static final int MERGE_PREVIOUS = 2;

    private SpreadsheetQuery.Settings settings;
    private double leftPadding;
    private double rightPadding;

    /**
     * Records which sheet object the lists below describe, so buildTables can skip rescanning it.
     */
    private Worksheet preparedSheet;
    private List<Integer> rows;
    private List<Integer> columns;
    private List<CellArea> mergedAreas;

    public WorksheetTableBuilder( SpreadsheetQuery.Settings settings )
    {
        this.settings = settings;
    }

    /** 收集可见的行、列和合并区域
    */
    public void prepare( Worksheet sheet )
    {
        Cells cells = sheet.getCells();
        rows = new ArrayList<Integer>();
        columns = new ArrayList<Integer>();
        mergedAreas = new ArrayList<CellArea>();
        // The r >= 0 test ends the loop at once when the minimum index is negative, so a sheet
        // with no used rows yields an empty list.
        for (int r = cells.getMinRow(); r >= 0 && r <= cells.getMaxRow(); r++)
        {
            if (!cells.getRows().get( r ).isHidden())
                rows.add( r );
        }
        for (int c = cells.getMinColumn(); c >= 0 && c <= cells.getMaxColumn(); c++)
        {
            if (!cells.getColumns().get( c ).isHidden())
                columns.add( c );
        }
        // Each element is cast to CellArea; findMergedArea searches this list in its stored order.
        List<?> merged = cells.getMergedCells();
        if (merged != null)
        {
            for (Object area : merged)
                mergedAreas.add( (CellArea) area );
        }
        preparedSheet = sheet;
    }

    /** 设置左右页边距，单位磅
    */
    public void setPadding( double left, double right )
    {
        this.leftPadding = left;
        this.rightPadding = right;
    }

    public ArrayList<Table> buildTables( Worksheet sheet, Document document )
    {
        // The sheet is compared by reference, so a sheet that changes after prepare is not
        // rescanned unless prepare is called again.
        if (preparedSheet != sheet)
            prepare( sheet );
        Cells cells = sheet.getCells();
        ArrayList<Table> tables = new ArrayList<Table>();
        // With no visible rows or columns the result is an empty list rather than an empty table.
        if (rows.isEmpty() || columns.isEmpty())
            return tables;

        // 按页宽拆分列
        double maxWidth = PAGE_WIDTH - leftPadding - rightPadding;
        List<List<Integer>> groups = new ArrayList<List<Integer>>();
        List<Integer> group = new ArrayList<Integer>();
        double width = 0;
        for (int c : columns)
        {
            double w = columnWidth( cells, c );
            // The !group.isEmpty() test keeps a column wider than maxWidth on its own in a group
            // instead of looping. Example: 612 - 36 - 36 = 540 points of room and widths 300, 200,
            // 100 give groups [300, 200] and [100], because 500 + 100 > 540.
            if (!group.isEmpty() && width + w > maxWidth)
            {
                groups.add( group );
                group = new ArrayList<Integer>();
                width = 0;
            }
            group.add( c );
            width += w;
        }
        // The last group is added after the loop; it is never empty here, because columns was
        // checked for emptiness above.
        groups.add( group );

        for (List<Integer> cols : groups)
            tables.add( buildTable( cells, cols, document ) );
        return tables;
    }

    private Table buildTable( Cells cells, List<Integer> cols, Document document )
    {
        Table table = new Table( document );
        for (int ri = 0; ri < rows.size(); ri++)
        {
            int r = rows.get( ri );
            com.aspose.words.Row row = new com.aspose.words.Row( document );
            row.getRowFormat().setHeightRule( 0 ); // 最小值
            // Example: a 20-pixel row becomes 15 points.
            row.getRowFormat().setHeight( cells.getRowHeightPixel( r ) * PIXEL_TO_POINT );
            table.appendChild( row );
            for (int ci = 0; ci < cols.size(); ci++)
            {
                int c = cols.get( ci );
                com.aspose.words.Cell cell = new com.aspose.words.Cell( document );
                // Every cell gets its column's own width, so a group's cells sum to at most
                // maxWidth unless one column alone is wider.
                cell.getCellFormat().setWidth( columnWidth( cells, c ) );
                row.appendChild( cell );

                CellArea area = findMergedArea( r, c );
                String text = null;
                if (area == null)
                    text = getText( cells, r, c );
                else
                {
                    // The four edge tests compare against neighbours in this table's visible rows
                    // and columns, not the area's bounds. An area split across column groups, or
                    // cut by hidden rows, therefore starts a fresh merge in each piece. Example:
                    // for an area over columns 2–4 split into groups [0, 1, 2] and [3, 4], column
                    // 2 is both first and last (no merge), column 3 starts a merge, and column 4
                    // continues it.
                    boolean firstRow = ri == 0 || rows.get( ri - 1 ) < area.StartRow;
                    boolean firstColumn = ci == 0 || cols.get( ci - 1 ) < area.StartColumn;
                    boolean lastRow = ri == rows.size() - 1 || rows.get( ri + 1 ) > area.EndRow;
                    boolean lastColumn = ci == cols.size() - 1 || cols.get( ci + 1 ) > area.EndColumn;
                    cell.getCellFormat().setHorizontalMerge( firstColumn ? (lastColumn ? MERGE_NONE : MERGE_FIRST) : MERGE_PREVIOUS );
                    cell.getCellFormat().setVerticalMerge( firstRow ? (lastRow ? MERGE_NONE : MERGE_FIRST) : MERGE_PREVIOUS );
                    // Only the top-left visible cell of the area gets text, read from the area's
                    // start cell even if that row or column is hidden. The other cells of the area
                    // get an empty run.
                    if (firstRow && firstColumn)
                        text = getText( cells, area.StartRow, area.StartColumn );
                }

                // Every Word cell gets exactly one paragraph with one run, even when the text is
                // empty.
                Paragraph p = new Paragraph( document );
                cell.appendChild( p );
                Run run = new Run( document );
                run.setText( text == null ? "" : text );
                p.appendChild( run );
            }
        }
        return table;
    }

    /**
     * Returns the first listed area containing the cell, or null when none does.
     */
    private CellArea findMergedArea( int row, int column )
    {
        for (CellArea area : mergedAreas)
        {
            if (row >= area.StartRow && row <= area.EndRow && column >= area.StartColumn && column <= area.EndColumn)
                return area;
        }
        return null;
    }

    private static String getText( Cells cells, int row, int column )
    {
        Cell cell = cells.get( row, column );
        // Uses the value as displayed, with the cell's number format applied.
        return cell == null ? null : cell.getDisplayStringValue();
    }

    private static double columnWidth( Cells cells, int column )
    {
        return cells.getColumnWidthPixel( column ) * PIXEL_TO_POINT;
    }
}
