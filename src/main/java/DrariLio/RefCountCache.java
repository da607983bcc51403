/*
 * Keeps two separate string-keyed tables of shared entries: one builds AccountEntry objects, the
 * other PlainEntry objects. Acquiring returns the stored entry for a key, creating it on first
 * use, and adds a reference; releasing drops a reference and removes the entry when release()
 * returns zero. Each method locks only the table it touches.
 */
package DrariLio;

import java.util.Hashtable;

/** 
 *  Maintain tables of reference counted entries keyed by string.
 *
 */ 
class RefCountCache
{
  private final Hashtable<String, SharedEntry> keyedTable;
  private final Hashtable<String, SharedEntry> plainTable;
  
  public RefCountCache( )
  {
    keyedTable = new Hashtable<String, SharedEntry>( );
    plainTable = new Hashtable<String, SharedEntry>( );
  } // ctor
  
  public SharedEntry acquire(
      String name, Protocol protocol, String account, String id )
  {
    synchronized( keyedTable )
    {
      // Later calls with the same name get the first entry back; their protocol, account and id
      // are ignored.
      SharedEntry item = keyedTable.get( name );
      if ( item == null )
      {
        item = new AccountEntry( protocol, account, id );
        keyedTable.put( name, item );
      }
      item.addRef();
      return item;
    }
  } // acquire
  
  public SharedEntry acquirePlain( String id )
  {
    synchronized( plainTable )
    {
      SharedEntry item = plainTable.get( id );
      if ( item == null )
      {
        item = new PlainEntry( );
        plainTable.put( id, item );
      }
      
      item.addRef();
      return item;
    }
  } // acquirePlain
  
  /**
   * Pass the name used with acquire, since that is the table key.
   */
  public void release( String id )
  {
    removeIfUnused( id, keyedTable );
  } // release
  
  public void releasePlain( String id )
  {
    removeIfUnused( id, plainTable );
  } // releasePlain
  
  private static void removeIfUnused(
      String id, Hashtable<String, SharedEntry> table )
  {
    synchronized( table )
    {
      SharedEntry item = table.get( id );
      // if an item exists, and nobody is using it, then nuke it
      if ( item != null && item.release() == 0 )
        table.remove( id );
    }
  } // removeIfUnused
}
