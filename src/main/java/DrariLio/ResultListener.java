/*
 * Callback interface of twelve void methods; implementers receive lines, records, items, codes and
 * notices only through the arguments.
 */
package DrariLio;

public interface ResultListener {

	void onLine(String line);

	void onWarning(String info);

	void onRecord(String data, String header, String mime, boolean endOfRecord);

	void onError(String info);

	void onCode(int in, String out);

	void onItems(String data, String[] headers);

	void onStart(String data);

	void onEnd(String data);

	void onSkip(String data);

	void onPair(String in, String out);

	void onRecordAlt(String data, String header, String mime,
			boolean endOfRecord);

	void onNote(String in, String out);
}
