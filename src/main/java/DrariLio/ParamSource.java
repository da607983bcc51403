package DrariLio;

/**
 * A set of values made from an input section, whose section a request can load (applyInputParams).
 */
class ParamSource extends RequestParam {

	private final InputSection inputs;

	ParamSource(InputSection inputs) {
		this.inputs = inputs;
		load(inputs);
	}

	/** exists: whether the values are those of a row that was found. */
	ParamSource(InputSection inputs, boolean exists) {
		this(inputs);
		setExists(exists);
	}

	InputSection getInputs() {
		return inputs;
	}

	private void load(RequestParam source) {
		for (String name : source.names())
			for (int i = 0; i < source.getCount(name); i++)
				add(name, source.getValueAt(name, i));
	}
}
