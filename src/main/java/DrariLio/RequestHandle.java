package DrariLio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One running operation: its inputs, the connection, named objects and the output row that it
 * pushes to a RowHandler. A handle also runs other operations for the one it belongs to.
 */
class RequestHandle {

	private DriverConnection connection;
	private final RequestParam inputs;
	private final RowHandler rows;
	private RequestParam output = new RequestParam();
	private final HashMap<String, Object> attributes = new HashMap<String, Object>();

	public RequestHandle(DriverConnection connection, RequestParam inputs, RowHandler rows) {
		this.connection = connection;
		this.inputs = inputs;
		this.rows = rows;
	}

	/** The properties of the request: its inputs. */
	public RequestParam getProperties() {
		return inputs;
	}

	/** A new parameter set for a request (= createParam). */
	public RequestParam getRequestParam() {
		return createParam();
	}

	public RequestParam getInputs() {
		return inputs;
	}

	public String getInput(String name) {
		return inputs.get(name);
	}

	public String getParameter(String name) {
		return inputs.get(name);
	}

	public String getValue(String name) {
		return inputs.get(name);
	}

	public String getProperty(String name) {
		return inputs.get(name);
	}

	public void setInput(String name, String value) {
		inputs.set(name, value);
	}

	public int getCount(String name) {
		return inputs.getCount(name);
	}

	public int getValueCount(String name) {
		return inputs.getCount(name);
	}

	public String getInputAt(String name, int index) {
		return inputs.getValueAt(name, index);
	}

	public String getValueAt(String name, int index) {
		return inputs.getValueAt(name, index);
	}

	public DriverConnection getConnection() {
		return connection;
	}

	public DriverConnection getConnectionInfo() {
		return connection;
	}

	public DriverConnection getContext() {
		return connection;
	}

	public DriverConnection getHttpSettings() {
		return connection;
	}

	public Object getAttribute(String name) {
		if (name.equals("connection"))
			return connection;
		return attributes.get(name);
	}

	public Object getObject(String name) {
		return getAttribute(name);
	}

	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	/** Sets a named object of the request, as setAttribute does. */
	public void setParameter(String name, Object value) throws JsonException {
		setAttribute(name, value);
	}

	public RequestParam getOutput() {
		return output;
	}

	public RequestParam getOutputItem() {
		return output;
	}

	public RequestParam getRecord() {
		return output;
	}

	/** Clears the output row and returns it. */
	public RequestParam newRow() {
		output.clear();
		return output;
	}

	public void setOutput(String name, String value) {
		output.set(name, value);
	}

	/** Hands the output row to the row handler. */
	public void pushRow() throws JsonException {
		if (rows != null)
			rows.handleRow(output);
		if (output.isAutoReset())
			output.clear();
	}

	public void yieldRecord() throws JsonException {
		pushRow();
	}

	public void endRow() throws JsonException {
		pushRow();
	}

	public void emitOutput() throws JsonException {
		pushRow();
	}

	/**
	 * Runs an operation on a copy of the given inputs. The operation shares this handle's output row,
	 * and each row it pushes goes to the given handler, which may emit it through this handle.
	 */
	public void run(RequestType operation, RequestParam input, RowHandler handler) throws JsonException {
		RequestHandle child = new RequestHandle(connection, input.copy(), handler);
		child.output = output;
		child.attributes.putAll(attributes);
		operation.execute(child);
	}

	/** Runs an operation on a copy of the given inputs and returns the rows it pushed. */
	public RequestParam[] list(RequestType operation, RequestParam input) throws JsonException {
		List<RequestParam> list = new ArrayList<RequestParam>();
		RequestHandle child = new RequestHandle(connection, input.copy(), row -> list.add(row.copy()));
		operation.execute(child);
		return list.toArray(new RequestParam[0]);
	}

	/** The connection of a handle made before it was known (the script engine's RequestResult). */
	void setConnection(DriverConnection connection) {
		this.connection = connection;
	}

	/** Runs an operation on this handle: its inputs, its output row and its row handler. */
	public void run(RequestType operation) throws JsonException {
		operation.execute(this);
	}

	/** Runs the script file on this handle, which the script engine made (RequestResult). */
	public void runFile(String path) throws JsonException {
		Script script = new Script(path);
		script.parse();
		script.execute(((RequestResult) this).getBuilder());
	}

	private RowSink rowSink;

	/** A new, empty parameter set. */
	public RequestParam createParam() {
		return new RequestParam();
	}

	/** The sink that collects rows of values for this handle's output (see flush). */
	public RowSink getRowSink() {
		if (rowSink == null)
			rowSink = new RowSink(this);
		return rowSink;
	}

	/** Pushes the rows the row sink collected. */
	public void flush() throws JsonException {
		if (rowSink != null)
			rowSink.flush();
	}
}
