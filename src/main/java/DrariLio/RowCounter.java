package DrariLio;

import java.util.List;

public interface RowCounter {

	public int count(Connection2 conn, ResponseHandler tableDef) throws Exception;
	public int countWithColumns(Connection2 conn, ResponseHandler tableDef, List<RequestParam> targetColumns) throws Exception;

}
