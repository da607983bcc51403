package DrariLio;

/**
 * CLEARMETADATACACHE: drops the table metadata the connection keeps (the tables and columns its SQL
 * engine has read, the schema scripts' columns among them), so the next statements read it again.
 */
class ClearMetadataCacheOp implements RequestType {

	@Override
	public String getDescription() {
		return "Clears the metadata cache.";
	}

	@Override
	public void execute(RequestHandle h) throws JsonException {
		h.getConnection().clearMetadataCache();
	}
}
