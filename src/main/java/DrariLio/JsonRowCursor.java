package DrariLio;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The rows of a JSON value (JsonMapper's tree) at the path its table is named by: the elements of an array there,
 * or the value itself. A row's fields are the members of an object (a plain value is one field, named as the
 * element); a field holding an array repeats, its elements read as name[1], name[2], ...
 */
class JsonRowCursor extends IndexedRowCursor {

	private JsonNode rows;
	private JsonNode current;

	JsonRowCursor(Request input, int sourceIndex, TableMeta table) throws Exception {
		super(input, sourceIndex, table);
	}

	@Override
	protected String toLookupKey(String tableName) {
		return "/json/" + tableName;
	}

	// {the rows repeat (an array), a row of NULLs is due (nothing at the path, or the value is no JSON)}
	@Override
	protected boolean[] parseRow(String viewJson, String key) {
		try {
			rows = JsonMapper.findPath(JsonMapper.parseJson(viewJson), JsonMapper.splitPath(key));
		} catch (JsonException e) {
			rows = null;
		}
		boolean array = rows != null && rows.getType() == JsonNode.TYPE_ARRAY;
		return new boolean[] { array, rows == null || array && rows.getChildren().isEmpty() };
	}

	// rows are counted from 1
	@Override
	protected boolean loadRow(String key, int rowIndex) {
		if (rows == null || rowIndex < 1) {
			return false;
		}
		if (rows.getType() != JsonNode.TYPE_ARRAY) {
			current = rowIndex == 1 ? rows : null;
		} else {
			current = rowIndex <= rows.getChildren().size() ? rows.getChildren().get(rowIndex - 1) : null;
		}
		return current != null;
	}

	@Override
	protected int getFieldCount() {
		return current.getType() == JsonNode.TYPE_OBJECT ? current.getChildren().size() : 1;
	}

	@Override
	protected String getFieldName(int fieldIndex) {
		if (current.getType() == JsonNode.TYPE_OBJECT) {
			return current.getChildren().get(fieldIndex).getName();
		}
		return rows.getName();
	}

	@Override
	protected void countRepeats(String columnName, Hashtable<String, int[]> repeatCounts) {
		JsonNode field = field(columnName);
		if (field != null && field.getType() == JsonNode.TYPE_ARRAY && field.getChildren().size() > 0) {
			repeatCounts.put(columnName, new int[] { 1, field.getChildren().size() });
		}
	}

	// name or name[i]: a field's value, the i-th (or first) element of an array field; objects have no value
	@Override
	protected String readValue(String columnName) throws Exception {
		int index = 1;
		if (columnName.endsWith("]") && columnName.indexOf('[') > 0) {
			index = Integer.parseInt(columnName.substring(columnName.lastIndexOf('[') + 1, columnName.length() - 1));
			columnName = columnName.substring(0, columnName.lastIndexOf('['));
		}
		JsonNode field = field(columnName);
		if (field != null && field.getType() == JsonNode.TYPE_ARRAY) {
			Vector<JsonNode> elements = field.getChildren();
			field = index <= elements.size() ? elements.get(index - 1) : null;
		}
		return field == null || field.getType() != JsonNode.TYPE_VALUE ? null : field.getValue();
	}

	@Override
	protected void resetSource(boolean isReset) {
		if (isReset) {
			rows = null;
			current = null;
		}
	}

	// the field of the current row of that name, compared without regard to case
	private JsonNode field(String name) {
		if (current == null) {
			return null;
		}
		if (current.getType() != JsonNode.TYPE_OBJECT) {
			return StringUtils.equalsIgnoreCase(getFieldName(0), name) ? current : null;
		}
		for (JsonNode child : current.getChildren()) {
			if (StringUtils.equalsIgnoreCase(child.getName(), name)) {
				return child;
			}
		}
		return null;
	}
}
