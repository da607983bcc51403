/*
 * Fetches the server's table list as one binary protobuf TableList from the connection's base URL
 * and emits a row with "name" for each table name in it.
 */
package DrariLio;

import rssbus.apachehbaseops.HBaseProtoBuf;

/**
 * Lists the server's tables: one row with "name" for each table.
 */
class TableListReader extends HBaseOperationBase implements RequestType {

	@Override
	public String getDescription() {
		return "";
	}

	@Override
	public void execute(RequestHandle h) throws JsonException {
		// init runs before options is read into the request settings below.
		init(h);
		HttpRequestSettings settings = new HttpRequestSettings(h.getConnection(), options);
		settings.setBinary(true);
		settings.setUrl(getBaseUrl(h.getConnection()));
		settings.setAccept("application/x-protobuf");
		HttpConnection connection = new HttpConnection(settings);
		try {
			// The whole response body is parsed as one TableList; a body that is not one raises
			// InvalidProtocolBufferException, which is wrapped below.
			HBaseProtoBuf.TableList tables = HBaseProtoBuf.TableList.parseFrom(new WebRequestExecutor().execute(connection, "get"));
			log(tables.toString());
			for (String name : tables.getNameList()) {
				h.newRow().set("name", name);
				h.pushRow();
			}
		} catch (com.google.protobuf.InvalidProtocolBufferException e) {
			throw ErrorFactory.wrap(e);
		} finally {
			// Closed whether parsing succeeds or fails.
			connection.close();
		}
	}
}
