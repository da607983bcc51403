package DrariLio;

public class ResultDecoder extends RequestHandler {

	public ResultDecoder(Connection2 connection) {
		super (connection);
	}

	public Response decodeResult(RequestBase requestBase) throws Exception {
		Response result = executeRequest (requestBase);
		ResponseDecoder responseDecoder = new ResponseDecoder (result);
		return responseDecoder.decode (requestBase);
	}
}
