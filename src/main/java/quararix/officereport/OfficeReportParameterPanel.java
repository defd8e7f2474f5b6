/*
 * Lets parameters marked as related share values. addRelatedParameter records each link in both
 * directions. setParameterValue follows links transitively and applies the same value and display
 * value to every id it reaches, via the base panel.
 */
package quararix.officereport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import quararix.param.IParameter;
import quararix.param.ParameterPanel;

/** Office报表合并后的参数面板：别名相同的参数互相关联，设置其中一个的值时同时设置其余的。
*/
public class OfficeReportParameterPanel extends ParameterPanel
{
    public void addParameter( IParameter param )
    {
        // A parameter with an id already present replaces the earlier one.
        getParams().put( param.getId(), param );
    }

    public void addRelatedParameter( String id, String relatedId )
    {
        getRelatedIds( id ).add( relatedId );
        getRelatedIds( relatedId ).add( id );
    }

    public void setParameterValue( String id, String value, String displayValue )
    {
        // Breadth-first walk: ids is the visited set, in discovery order, and pending is the
        // queue. With links a–b and b–c, setting c visits c, then b, then a, and sets all three.
        Set<String> ids = new LinkedHashSet<String>();
        List<String> pending = new ArrayList<String>();
        pending.add( id );
        while (!pending.isEmpty())
        {
            String current = pending.remove( 0 );
            // add returns false for an id already seen, which stops cycles such as a–b–a from
            // looping forever.
            if (ids.add( current ))
                pending.addAll( getRelatedIds( current ) );
        }
        for (String relatedId : ids)
        {
            super.setParameterValue( relatedId, value, displayValue );
        }
    }

    /**
     * Creates and stores an empty set on the first lookup, so even querying an unlinked id adds an
     * entry to relatedIds.
     */
    private Set<String> getRelatedIds( String id )
    {
        Set<String> ids = relatedIds.get( id );
        if (ids == null)
        {
            ids = new LinkedHashSet<String>();
            relatedIds.put( id, ids );
        }
        return ids;
    }

    private Map<String, Set<String>> relatedIds = new HashMap<String, Set<String>>();
}
