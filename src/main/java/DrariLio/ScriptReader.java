package DrariLio;

import java.util.ArrayDeque;
import java.util.Hashtable;

/**
 * Reads the rows a script or an operation outputs on a request, one at a time.
 */
class ScriptReader {

	private final ArrayDeque<RequestParam> rows = new ArrayDeque<RequestParam>();

	/**
	 * Runs the script (a Script) or operation (a RequestType) on the request, with the parameters as
	 * inputs; the listener (if any) is told of each row, and keep keeps the rows for read. The third
	 * argument is not used by this engine.
	 */
	static ScriptReader open(RequestResult request, Object scriptOrOperation, Object options, Hashtable params, ReaderListener listener,
			boolean keep) throws JsonException {
		ScriptReader reader = new ScriptReader();
		if (params != null)
			ConnectionManager.applyInputs(request.getBuilder(), params);
		request.getBuilder().addListener(row -> {
			if (listener != null)
				listener.handleRow(row);
			if (keep)
				reader.rows.add(row.copy());
		});
		if (scriptOrOperation instanceof Script)
			((Script) scriptOrOperation).execute(request.getBuilder());
		else
			request.run((RequestType) scriptOrOperation);
		return reader;
	}

	/** The next row, or null after the last. */
	RequestParam read() {
		return rows.poll();
	}
}
