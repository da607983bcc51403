package DrariLio;

/**
 * An event read filter. Events are loaded into rows only when the first non-empty event read is one of the
 * matching event types.
 */
public class EventFilter extends EventReaderBase
{
  private boolean matches = false;
  private boolean first = true;

  public EventFilter(EventConnection connection, TableMeta metaData, SelectStatement select)
  {
    super(connection, metaData, select);
  }

  @Override
  protected RecordRow createRow(RecordList rows, int index, boolean buildColumnList)
  {
    return rows.size() <= index ? new EventRow() : (RecordRow)rows.recordAt(index);
  }

  /**
   * Set the event information to the row.
   * 
   * @throws Exception
   */
  @Override
  protected Record applyEvent(RecordRow aRow, Record anEvent) throws Exception
  {
    if (first && !anEvent.isEmpty())
    {
      int eventId = anEvent.getEventId();
      matches =
          (eventId == EventCatalog.Types.INSERT.getId() || eventId == EventCatalog.Types.UPDATE.getId()
              || eventId == EventCatalog.Types.DELETE.getId() || EventCatalog.Types.isDataEvent(eventId));
      first = false;
    }

    // Load the event into the row only if the first event matched.
    if (matches)
    {
      aRow.load(anEvent);
    }
    return aRow;
  }

  
  @Override
  protected Record completeRow(RecordRow aRow) throws Exception
  {
    if (aRow == null || aRow.isEmpty())
    {
      return aRow;
    }
    
    ((EventRow)aRow).populate(getColumns(), getMetaData());
    return aRow;
  }
  

}
