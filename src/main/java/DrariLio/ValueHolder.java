/*
 * Reads either one ContextValue, when the next tag is 160, or a list of ValueEntry items; read
 * sets only the matching field.
 */
package DrariLio;

import java.util.Vector;

class ValueHolder
{
    public Vector<ValueEntry> list = null;
    public ContextValue singleValue = null;

    public void read( DerReader r)
    {
        if ( r.peekTag()==160 )
        {
            singleValue = new ContextValue();
            singleValue.read( r, 160 );
        }
        else
        {
            list = new Vector<ValueEntry>();
            ValueEntry.readList( r, list );
        }
    }
 }
