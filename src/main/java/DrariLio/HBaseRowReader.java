/*
 * Fetches one HBase row over the REST interface and turns it into a single output row. execute
 * requires TableName and rowkey, and builds the URL from the connection's base URL plus both
 * values, URL-encoded. It then issues a binary GET that accepts protobuf and parses the reply as a
 * CellSet. populateRow writes the row key and each cell into a new row, encodes values according
 * to ColumnEncoding, and can add a timestamp for each cell.
 */
package DrariLio;

import rssbus.apachehbaseops.HBaseProtoBuf;

public class HBaseRowReader extends HBaseOperationBase implements RequestType {

    @Override
    public void execute(RequestHandle requestHandle) throws JsonException {
        initialize(requestHandle);

        InputValidator.require("TableName", requestHandle);
        InputValidator.require("rowkey", requestHandle);
        String rowURI = baseUrl(requestHandle.getConnectionInfo())
                + StringUtils.urlEncode(requestHandle.getParameter("TableName")) + "/"
                + StringUtils.urlEncode(requestHandle.getParameter("rowkey"));
        HttpRequestSettings settings = new HttpRequestSettings(context.getHttpSettings(), requestOptions);

        settings.setBinary(true);
        settings.setUrl(rowURI);
        settings.setContentType("application/x-protobuf");
        settings.setAcceptAsContentType(true);
        HttpConnection response = new HttpConnection(settings);
        byte[] retVal = null;
        try {
            retVal = new WebRequestExecutor().execute(response, "get");
            // A null or empty body produces no row at all.
            if (retVal != null && retVal.length > 0) {
                HBaseProtoBuf.CellSet cellSet = HBaseProtoBuf.CellSet.parseFrom(retVal);
                trace(cellSet.toString());
                populateRow(cellSet);
            }
        } catch (Exception ex) {
            // A row that does not exist (404) gives no row; any other failure, including a protobuf
            // parse error, is wrapped; the finally block closes the response either way.
            if (response.getResponseCode() == java.net.HttpURLConnection.HTTP_NOT_FOUND)
                return;
            throw ErrorFactory.wrap(ex);
        } finally {
            response.close();
        }

    }

    @Override
    public String getDescription() {
        return null;
    }

    private void populateRow(HBaseProtoBuf.CellSet cellSet)
            throws JsonException {
        String colEncoding = StringUtils.defaultIfEmpty(context.getProperty("ColumnEncoding"),
                "None");
        boolean exposeTimestamp = StringUtils.toBoolean(context.getProperty("ExposeColumnTimestamp"), false);
        RequestParam reqParam = context.newRow();
        reqParam.setOverwrite(true);
        reqParam.setColumnFilter("*");
        // Only the first row of the CellSet is read; its key is stored under the inherited
        // rowKeyColumn name.
        reqParam.put(rowKeyColumn, cellSet.getRows(0).getKey().toStringUtf8());

        String colName, colValue;
        for (int descIdx = 0; descIdx < cellSet.getRows(0).getValuesCount(); descIdx++) {
            colName = cellSet.getRows(0).getValues(descIdx).getColumn().toStringUtf8();
            colValue = "";
            // None keeps valid UTF-8 as text and falls back to Base64 for other bytes; UTF8 always
            // decodes as text; BASE64 always encodes. Any other setting leaves the value as an
            // empty string.
            if (StringUtils.equalsIgnoreCase(colEncoding, "None")) {
                com.google.protobuf.ByteString byteString = cellSet.getRows(0).getValues(descIdx).getData();
                if (byteString.isValidUtf8())
                    colValue = byteString.toStringUtf8();
                else
                    colValue = StringUtils.encodeBase64(byteString.toByteArray());
            } else if (StringUtils.equalsIgnoreCase(colEncoding, "UTF8"))
                colValue = cellSet.getRows(0).getValues(descIdx).getData().toStringUtf8();
            else if (StringUtils.equalsIgnoreCase(colEncoding, "BASE64"))
                colValue = StringUtils.encodeBase64(cellSet.getRows(0).getValues(descIdx).getData().toByteArray());

            reqParam.put(colName, colValue);
            // With ExposeColumnTimestamp set, each cell also yields a column whose name ends in
            // timestampSuffix, holding the cell's timestamp as a decimal string.
            if (exposeTimestamp) {
                String colTimestr = colName + timestampSuffix;
                long ts = cellSet.getRows(0).getValues(descIdx).getTimestamp();
                reqParam.put(colTimestr, ts + "");
            }
        }
        // endRow closes the row that newRow opened above.
        context.endRow();
    }
}
