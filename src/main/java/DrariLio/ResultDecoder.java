/*
 * Executes a request session with the inherited executeRequest, then hands the returned Request to
 * a ResponseDecoder and returns what it decodes for that session.
 */
package DrariLio;

public class ResultDecoder extends RequestHandler {

	public ResultDecoder(DriverConnection connection) {
		super (connection);
	}

	public Request decodeResult(RequestSession requestBase) throws Exception {
		Request result = executeRequest (requestBase);
		ResponseDecoder responseDecoder = new ResponseDecoder (result);
		return responseDecoder.decode (requestBase);
	}
}
