package DrariLio;

import java.util.Map;

/**
 * The operation that reads the rows of a source query: the handle's "query" (SqlStatement) read from its "source"
 * (TableSource) with its "parameters"; each row is pushed with its "@queryid".
 */
class TableDataCall implements RequestType {

    @Override
    public String getDescription() {
        return "Reads the rows of a source query.";
    }

    @Override
    public void execute(RequestHandle handle) throws JsonException {
        TableSource source = (TableSource) handle.getAttribute("source");
        try {
            for (Map<String, String> row : source.fetch((SqlStatement) handle.getAttribute("query"),
                    (QueryParameters) handle.getAttribute("parameters"))) {
                RequestParam out = handle.newRow();
                for (Map.Entry<String, String> value : row.entrySet()) {
                    out.set(value.getKey(), value.getValue());
                }
                out.set("@queryid", (String) handle.getAttribute("queryid"));
                handle.pushRow();
            }
        } catch (JsonException e) {
            throw e;
        } catch (Exception e) {
            throw ErrorFactory.wrap(e);
        }
    }
}
