/*
 * Callback interface that receives events, file entries, status, errors, warnings, result rows,
 * text, codes and data records; the interface itself sets no order in which they are called.
 */
package DrariLio;

public interface ResponseListener
{
	void onEvent(String name, int category, String description);

	void onFileInfo(String path, String subPath, boolean isFile, long size, String date);

	void onStatus(int responseType);

	void onError(int code, String message);

	void onWarning(int code, String message);

	void onResult(byte[] meta, String data, String index, String alternates, boolean[] values);

	void onText(String text);

	void onCode(int code);

	void onData(int flags, long timestamp, int propertyCount, byte[] bytemask);
}
