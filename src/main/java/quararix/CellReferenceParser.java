/*
 * Turns a reference such as "Sheet1!$AB$12" into a zero-based column index. parse keeps only the
 * text after the last '!', drops every '$', trims it and upper-cases it, then reads the leading
 * letters as the column.
 */
package quararix;

/** 解析"$B$1"、"B1"形式的单元格引用，行列从0开始。
*/
public class CellReferenceParser
{
    private int column = -1;

    private CellReferenceParser()
    {
    }

    public static CellReferenceParser parse( String reference )
    {
        String ref = reference.substring( reference.lastIndexOf( '!' ) + 1 ).replace( "$", "" ).trim().toUpperCase();
        CellReferenceParser result = new CellReferenceParser();
        int i = 0;
        int column = 0;
        while (i < ref.length() && ref.charAt( i ) >= 'A' && ref.charAt( i ) <= 'Z')
        {
            column = column * 26 + (ref.charAt( i ) - 'A' + 1);
            i++;
        }
        // There must be at least one letter and only digits after it. "B" alone passes because \d*
        // also matches no digits.
        if (i == 0 || !ref.substring( i ).matches( "\\d*" ))
            throw new IllegalArgumentException( reference );
        result.column = column - 1;
        return result;
    }

    public int getColumn()
    {
        return column;
    }
}
