package DrariLio;

/**
 * A strongly typed collection of Column objects.
 */
public class ColumnList extends ItemList
{
  /**
   * Create a new empty column list.
   */
  public ColumnList()
  {
    super(new Column[0]);
  }
  
  /**
   * Create a new column list with columns already in it.
   */
  public ColumnList(Column[] list)
  {
    super(list);
  }
  
  /**
   * Create a new column list with one column in it.
   */
  public ColumnList(Column column)
  {
    super(column);
  }

  /**
   * Get an item in the collection.
   * 
   * @param index
   * @return the column.
   */
  public Column getItem(int index) throws JsonException
  {
    return (Column)itemAt(index);
  }

  /**
   * Get a column by name.
   * 
   * @param name
   * @return The column.
   */
  public Column getItem(String name) throws JsonException
  {
    return (Column)findItem(name);
  }

  /**
   * Get the "Kind" of a column in the list.
   * 
   * @param index
   *          The column index.
   * @return A value indicating the kind of column requested.
   */
  public short getKind(int index) throws JsonException
  {
    return ((Column)itemAt(index)).getKind();
  }

  /**
   * Get the "Kind" of a column in the list.
   * 
   * @param name
   * @return A value indiciating the kind of column requested.
   */
  public short getKind(String name) throws JsonException
  {
    return ((Column)findItem(name)).getKind();
  }

  /**
   * Get the name of a column in the list.
   * 
   * @param index
   *          The column index.
   */
  public String getName(int index) throws JsonException
  {
    return ((Column)itemAt(index)).getName();
  }

  /**
   * Get the name of a column in the list.
   * 
   * @param name
   */
  public String getName(String name) throws JsonException
  {
    return ((Column)findItem(name)).getName();
  }

  /**
   * Get the description of a column in the list.
   * 
   * @param index
   *          The column index.
   */
  public String getDescription(int index) throws JsonException
  {
    return ((Column)itemAt(index)).getDescription();
  }

  /**
   * Get the description of a column in the list.
   * 
   * @param name
   */
  public String getDescription(String name) throws JsonException
  {
    return ((Column)findItem(name)).getDescription();
  }

  /**
   * Get the source of a column in the list.
   * 
   * @param index
   *          The column index.
   */
  public String getSource(int index) throws JsonException
  {
    return ((Column)itemAt(index)).getSource();
  }

  /**
   * Get the source of a column in the list.
   * 
   * @param name
   */
  public String getSource(String name) throws JsonException
  {
    return ((Column)findItem(name)).getSource();
  }

  /**
   * Get the format of a column in the list.
   * 
   * @param index
   *          The column index.
   */
  public String getFormat(int index) throws JsonException
  {
    return ((Column)itemAt(index)).getFormat();
  }

  /**
   * Get the format of a column in the list.
   * 
   * @param name
   */
  public String getFormat(String name) throws JsonException
  {
    return ((Column)findItem(name)).getFormat();
  }

  /**
   * Get the default value of a column in the list.
   * 
   * @param index
   *          The column index.
   */
  public String getDefaultValue(int index) throws JsonException
  {
    return ((Column)itemAt(index)).getDefaultValue();
  }

  /**
   * Get the default value of a column in the list.
   * 
   * @param name
   */
  public String getDefaultValue(String name) throws JsonException
  {
    return ((Column)findItem(name)).getDefaultValue();
  }
  
  /**
   * Get all the items in the list.
   * 
   * @return Column values with all the items in the list.
   */
  public Column[] getItems()
  {
    return items.toArray(new Column[items.size()]);
  }
  
  /**
   * Compare two columns; all columns compare as equal.
   */
  public int compareItems(Column c1, Column c2)
  {
    return 0;
  }
  
  protected String formatItem(Column item)
  {
    return null;
  }
  
  @Override
  protected String itemKey(Object item)
  {
    return formatItem((Column)item);
  }
  
  @Override
  public int compare(Object o1, Object o2)
  {
    return compareItems((Column)o1, (Column)o2);
  }
  
}
