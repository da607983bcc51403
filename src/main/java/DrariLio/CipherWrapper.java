/*
 * Holds a CipherEngine together with a flags value, a finished marker and a counter, and forwards
 * update, finish and output calls to that engine; initEngine or attachEngine must set engine
 * before any of those calls.
 */
package DrariLio;

class CipherWrapper {

	public CipherEngine engine;
	private int flags;
	private boolean finished = false;
	private long counter = 0;

	public void initEngine (int algoId) throws Exception {
		engine = CipherEngine.create(algoId);
	}

	public void attachEngine (CipherEngine other) throws Exception {
		engine = other.copy();
	}

	public int getFlags () {
		return flags;
	}

	public void setFlags (int flags) {
		this.flags = flags;
	}

	public void markFinished () {
		finished = true;
		counter = 0L;
	}

	public boolean isFinished () {
		return finished;
	}

	public long nextCounter () {
		// Returns the value and then advances it, so the first call after markFinished yields 0.
		return counter++;
	}

	public void update (byte[] data) throws ApplicationException {
		engine.update(data);
	}

	public void updateWithOutput (byte[] data, byte[] target) {
		engine.updateWithOutput(data, target);
	}

	public void finish (byte[] source) {
		engine.finish(source);
	}

	public byte[] getOutput () {
		return engine.getOutput();
	}

}
