package DrariLio;

import java.util.Collection;

public class CollectionPair
{
  final Collection<RequestParam> rows;
  final Collection<RecordList> cols;
  
  CollectionPair( Collection<RequestParam> r, Collection<RecordList> c )
  {
    rows = r;
    cols = c;
  }
}
