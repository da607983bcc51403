package DrariLio;

/**
 * rsb:push: outputs the current item as a row and starts a new, empty item.
 */
class PushKeyword extends Keyword {

	@Override
	void run(ScriptNode node, RequestBuilder builder) throws JsonException {
		builder.getResult().pushRow();
		builder.getResult().getOutput().clear();
	}
}
