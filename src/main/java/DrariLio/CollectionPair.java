package DrariLio;

import java.util.Collection;

public class CollectionPair
{
  final Collection<ResultRow> rows;
  final Collection<RecordList> cols;
  
  CollectionPair( Collection<ResultRow> r, Collection<RecordList> c )
  {
    rows = r;
    cols = c;
  }
}
