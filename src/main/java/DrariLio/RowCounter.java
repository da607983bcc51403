/*
 * Counts rows for a table definition on a driver connection, either plainly or given a list of
 * target columns.
 */
package DrariLio;

import java.util.List;

public interface RowCounter {

	public int count(DriverConnection conn, ResponseHandler tableDef) throws Exception;
	public int countWithColumns(DriverConnection conn, ResponseHandler tableDef, List<RequestParam> targetColumns) throws Exception;

}
