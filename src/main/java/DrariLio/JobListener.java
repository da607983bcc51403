/*
 * Callbacks for lifecycle events of job segments, plus free-text messages, warnings, errors and a
 * reset notice.
 */
package DrariLio;

interface JobListener {
	void onStart(Segment segment);

	void onStop(Segment segment);

	void onPause(Segment segment);

	void onResume(Segment segment);

	void onFinish(Segment segment);

	void onCancel(Segment segment);

	void onMessage(String message);

	void onReset();

	void onRetry(Segment segment);

	void onWarning(String warning);

	void onSkip(Segment segment);

	void onError(JobError exception, String error);
}
