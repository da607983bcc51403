/*
 * Records one pending command for a JsonDataReader. Each configure method sets a type code from 1
 * to 5 and stores only its own arguments, so fields from an earlier call stay as they were.
 */
package DrariLio;

class DeferredCommand {

	private JsonDataReader owner;
	private Object dataHolder;
	private int commandType;
	private String firstArg;
	private String secondArg;
	private String thirdArg;
	private int[] indexArray;
	private int startIndex;
	private int endIndex;
	private int intArg;
	private String stringArg;

	DeferredCommand(JsonDataReader jsonDataReader) {
		this.owner = jsonDataReader;
		// Keeps the reader's data reference as it is at construction, so a later reassignment of
		// the reader's field is not seen here.
		this.dataHolder = jsonDataReader.data;
	}

	void configureArrayCommand(String firstArg, String secondArg, String thirdArg, int[] indexArray) {
		this.commandType = 1;
		this.firstArg = firstArg;
		this.secondArg = secondArg;
		this.thirdArg = thirdArg;
		this.indexArray = indexArray;
	}

	void configureRangeCommand(String firstArg, String secondArg, String thirdArg, int startIndex, int endIndex) {
		this.commandType = 2;
		this.firstArg = firstArg;
		this.secondArg = secondArg;
		this.thirdArg = thirdArg;
		this.startIndex = startIndex;
		this.endIndex = endIndex;
	}

	void configureIndexedCommand(int intArg, String stringArg) {
		this.commandType = 3;
		this.intArg = intArg;
		this.stringArg = stringArg;
	}

	void configureSingleCommand(String secondArg) {
		this.commandType = 4;
		this.secondArg = secondArg;
	}

	void configureTripleCommand(String firstArg, String secondArg, String thirdArg) {
		this.commandType = 5;
		this.firstArg = firstArg;
		this.secondArg = secondArg;
		this.thirdArg = thirdArg;
	}

	/**
	 * commandType starts at Java's default 0 and every configure method sets a nonzero code, so
	 * this is true only before any configure call.
	 */
	boolean isUnset() {
		return this.commandType == 0;
	}
}
