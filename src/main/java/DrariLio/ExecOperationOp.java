package DrariLio;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * EXECOPERATION: runs the operation script (.rsb) named by name, found by the connection's script
 * locator, with the other inputs as its inputs, and outputs the rows it outputs.
 */
class ExecOperationOp implements RequestType {

	@Override
	public String getDescription() {
		return "Executes an operation script.";
	}

	@Override
	public void execute(RequestHandle h) throws JsonException {
		InputValidator.require("name", h);
		String name = h.getInput("name");
		SourceLocator locator = h.getConnection().getSourceLocator();
		try {
			ObjectInfo script = locator.locateObject(StringUtils.endsWith(name, ".rsb", true) ? name : name + ".rsb");
			if (script == null)
				throw new JsonException("ExecOperation", "No operation is named " + name + ".");
			Hashtable<String, Object> inputs = new Hashtable<String, Object>();
			for (String input : h.getInputs().names()) {
				if (input.equalsIgnoreCase("name"))
					continue;
				List<String> values = new ArrayList<String>();
				for (int i = 0; i < h.getInputs().getCount(input); i++)
					values.add(h.getInputs().getValueAt(input, i));
				inputs.put(input, values.size() == 1 ? values.get(0) : values);
			}
			ResultCollector rows = new ResultCollector();
			locator.executeObject(locator.prepareRequest(null, rows), script, inputs);
			for (RequestParam row : rows.getResults()) {
				RequestParam out = h.newRow();
				for (String column : row.names())
					for (int i = 0; i < row.getCount(column); i++)
						out.set(i == 0 ? column : column + "#", row.getValueAt(column, i));
				h.pushRow();
			}
		} catch (ProviderException e) {
			throw ErrorFactory.wrap(e, ErrorCategory.RSB);
		}
	}
}
