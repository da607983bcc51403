/*
 * Holds two final references pairing RequestParam rows with RecordList columns, readable within
 * the package.
 */
package DrariLio;

import java.util.Collection;

public class CollectionPair
{
  final Collection<RequestParam> rows;
  final Collection<RecordList> cols;
  
  CollectionPair( Collection<RequestParam> rows, Collection<RecordList> cols )
  {
    this.rows = rows;
    this.cols = cols;
  }
}
