/*
 * Converts Java values into a JsonNode tree and back, and edits such trees by path. toNode
 * recurses through scalars, primitive and object arrays, byte arrays, lists, sets and maps, and
 * names each container node with a type prefix that toJavaValue later reads to rebuild an
 * Object[], byte[], ArrayList, HashSet or Hashtable. parseJson builds a tree from JSON text by
 * walking a JsonParser breadth first, with fromParser copying one parser position into a node. The
 * path helpers locate, create, replace or prune nodes; path segments are child names or, for
 * lookups, Integer indexes.
 */
package DrariLio;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.Vector;

public class JsonMapper {

    /**
     * Name prefixes record which Java container a node came from. toJavaValue tests them with
     * startsWith, so the caller's name follows the prefix, e.g. a list named items becomes
     * "__list_object_items".
     */
    private static final String MAP_PREFIX = "__map_object_";
	private static final String SET_PREFIX = "__set_object_";
	private static final String LIST_PREFIX = "__list_object_";
	private static final String ARRAY_PREFIX = "__array_object_";
	private static final String BYTE_ARRAY_PREFIX = "__byte_array_object_";
	/**
	 * Fixed names for the key and value children of each map entry; decoding ignores these names
	 * and reads the two children by position.
	 */
	private static final String MAP_KEY = "__map_key";
	private static final String MAP_VAL = "__map_val";

	/**
	 * The type checks are separate ifs, not else-ifs, so a later match replaces an earlier node.
	 * Null matches only the first check, and a value of any other type, such as a Byte or an
	 * arbitrary object, yields null.
	 */
	public static JsonNode toNode (String name, Object value) throws JsonException {
		JsonNode node = null;

		if (value == null) {
			node = new JsonNode(JsonNode.TYPE_VALUE, name, null, JsonNode.DATA_NULL);
		}
		if (value instanceof Integer || value instanceof Long || value instanceof Float || value instanceof Double
				|| value instanceof Short) {
			node = new JsonNode(JsonNode.TYPE_VALUE, name, value.toString(), JsonNode.DATA_NUMBER);
		}
		if (value instanceof Boolean) {
			node = new JsonNode(JsonNode.TYPE_VALUE, name, value.toString(), JsonNode.DATA_BOOLEAN);
		}
		if (value instanceof Character || value instanceof String || value instanceof StringBuilder) {
			node = new JsonNode(JsonNode.TYPE_VALUE, name, value.toString(), JsonNode.DATA_STRING);
		}
		if (value instanceof byte[]) {
			byte[] arr = (byte[]) value;
			// byte[] is not among the isArrayValue types, so this node is not replaced further
			// down.
			node = new JsonNode(JsonNode.TYPE_ARRAY, BYTE_ARRAY_PREFIX + (name == null ? "" : name));
			for (int i = 0; i < arr.length; i++) {
				// Bytes are stored unsigned, so -1 becomes the number 255; toJavaValue casts it
				// back with (byte), which restores -1.
				node.addChild(new JsonNode(JsonNode.TYPE_VALUE, null, "" + (arr[i] & 0xff), JsonNode.DATA_NUMBER));
			}
		}
		if (isArrayValue(value)) {
			node = arrayToNode(name, value);
		}
		if (value instanceof List) {
			node = listToNode(name, (List<?>) value);
		}
		if (value instanceof Set) {
			node = setToNode(name, (Set<?>) value);
		}
		if (value instanceof Map || value instanceof Hashtable) {
			node = mapToNode(name, (Map<?, ?>) value);
		}

		return node;
	}

	/**
	 * Primitive elements are boxed and sent back through toNode with no name, so an int[] {1, 2}
	 * becomes an array node with two DATA_NUMBER children, and a char element becomes a
	 * one-character DATA_STRING. Any other value is cast to Object[].
	 */
	public static JsonNode arrayToNode (String name, Object value) throws JsonException {
		JsonNode node = new JsonNode(JsonNode.TYPE_ARRAY, ARRAY_PREFIX + (name == null ? "" : name));
		if (value instanceof int[]) {
			for (int i = 0; i < ((int[]) value).length; i++) {
				node.addChild(toNode(null, ((int[]) value)[i]));
			}
		} else
			if (value instanceof long[]) {
				for (int i = 0; i < ((long[]) value).length; i++) {
					node.addChild(toNode(null, ((long[]) value)[i]));
				}
			} else
				if (value instanceof float[]) {
					for (int i = 0; i < ((float[]) value).length; i++) {
						node.addChild(toNode(null, ((float[]) value)[i]));
					}
				} else
					if (value instanceof double[]) {
						for (int i = 0; i < ((double[]) value).length; i++) {
							node.addChild(toNode(null, ((double[]) value)[i]));
						}
					} else
						if (value instanceof boolean[]) {
							for (int i = 0; i < ((boolean[]) value).length; i++) {
								node.addChild(toNode(null, ((boolean[]) value)[i]));
							}
						} else
							if (value instanceof short[]) {
								for (int i = 0; i < ((short[]) value).length; i++) {
									node.addChild(toNode(null, ((short[]) value)[i]));
								}
							} else
								if (value instanceof char[]) {
									for (int i = 0; i < ((char[]) value).length; i++) {
										node.addChild(toNode(null, ((char[]) value)[i]));
									}
								} else
									if (value instanceof String[]) {
										for (int i = 0; i < ((String[]) value).length; i++) {
											node.addChild(toNode(null, ((String[]) value)[i]));
										}
									} else {
										for (int i = 0; i < ((Object[]) value).length; i++) {
											node.addChild(toNode(null, ((Object[]) value)[i]));
										}
									}
		return node;
	}

	private static boolean isArrayValue (Object value) {
		return value instanceof Object[] || value instanceof boolean[] || value instanceof short[] || value instanceof double[]
				|| value instanceof char[] || value instanceof int[] || value instanceof long[] || value instanceof float[];
	}

	/**
	 * Each map entry becomes an unnamed object whose first child is the key and whose second child
	 * is the value; nodeToHashtable relies on that order.
	 */
	private static JsonNode mapEntryToNode (Object key, Object val) throws JsonException {
		JsonNode entryNode = new JsonNode(JsonNode.TYPE_OBJECT, null);
		JsonNode keyNode = toNode(MAP_KEY, key);
		entryNode.addChild(keyNode);
		JsonNode valNode = toNode(MAP_VAL, val);
		entryNode.addChild(valNode);
		return entryNode;
	}

	private static JsonNode mapToNode (String name, Map<?, ?> obj) throws JsonException {
		JsonNode node = new JsonNode(JsonNode.TYPE_ARRAY, MAP_PREFIX + (name == null ? "" : name));
		for (Object key : obj.keySet()) {
			node.addChild(mapEntryToNode(key, obj.get(key)));
		}
		return node;
	}

	/**
	 * Reads child 0 of each entry as the key and child 1 as the value. Entries whose value decodes
	 * to null are skipped, because Hashtable does not accept null values.
	 */
	private static Hashtable<Object, Object> nodeToHashtable (JsonNode node) throws JsonException {
		Hashtable<Object, Object> ht = new Hashtable<Object, Object>();
		for (JsonNode n : node.getChildren()) {
			Object key = toJavaValue(n.getChildren().get(0));
			Object val = toJavaValue(n.getChildren().get(1));
			if (val != null) {
				ht.put(key, val);
			}
		}
		return ht;
	}

	private static JsonNode setToNode (String name, Set<?> set) throws JsonException {
		JsonNode node = new JsonNode(JsonNode.TYPE_ARRAY, SET_PREFIX + (name == null ? "" : name));
		Iterator<?> it = set.iterator();
		while (it.hasNext()) {
			node.addChild(toNode(null, it.next()));
		}
		return node;
	}

	/**
	 * Elements keep list order, and each is converted with no name.
	 */
	private static JsonNode listToNode (String name, List<?> list) throws JsonException {
		JsonNode node = new JsonNode(JsonNode.TYPE_ARRAY, LIST_PREFIX + (name == null ? "" : name));
		for (int i = 0; i < list.size(); i++) {
			node.addChild(toNode(null, list.get(i)));
		}
		return node;
	}

	private static HashSet<Object> nodeToSet (JsonNode node) throws JsonException {
		HashSet<Object> set = new HashSet<Object>();
		for (JsonNode n : node.getChildren()) {
			set.add(toJavaValue(n));
		}
		return set;
	}

	private static ArrayList<Object> nodeToList (JsonNode node) throws JsonException {
		ArrayList<Object> list = new ArrayList<Object>();
		for (JsonNode n : node.getChildren()) {
			list.add(toJavaValue(n));
		}
		return list;
	}

	/**
	 * Elements decode through toJavaValue, so whatever array type was encoded comes back as
	 * Object[]; e.g. an int[] returns as an Object[] of Integer.
	 */
	private static Object[] nodeToArray (JsonNode node) throws JsonException {
		Vector<JsonNode> children = node.getChildren();
		Object[] arr = new Object[children.size()];
		for (int i = 0; i < arr.length; i++) {
			arr[i] = toJavaValue(children.get(i));
		}
		return arr;
	}

	/**
	 * Builds a single node from the parser's current selection. Container kinds keep DATA_NONE,
	 * scalar kinds keep TYPE_VALUE, and an unlisted kind leaves TYPE_VALUE with DATA_NONE.
	 * parseJson attaches the name and the children.
	 */
	private static JsonNode fromParser (JsonParser parser) throws JsonException {
		JsonNode node = new JsonNode();

		int type = JsonNode.TYPE_VALUE;
		int dataType = JsonNode.DATA_NONE;
		// parser node kinds: 0 object, 1 array, 2 string, 3 number, 4 boolean, 5 null
		switch (parser.getNodeType()) {
		case 0:
			type = JsonNode.TYPE_OBJECT;
			break;
		case 1:
			type = JsonNode.TYPE_ARRAY;
			break;
		case 2:
			dataType = JsonNode.DATA_STRING;
			break;
		case 3:
			dataType = JsonNode.DATA_NUMBER;
			break;
		case 4:
			dataType = JsonNode.DATA_BOOLEAN;
			break;
		case 5:
			dataType = JsonNode.DATA_NULL;
			break;
		}

		node.setType(type);
		node.setDataType(dataType);
		// Only string text is unescaped. Numbers and booleans keep the parser's text, and null and
		// container nodes get no value.
		if (dataType == JsonNode.DATA_STRING) {
			node.setValue(StringUtils.unescape(parser.getValue()));
		} else
			if (dataType != JsonNode.DATA_NONE && dataType != JsonNode.DATA_NULL) {
				node.setValue(parser.getValue());
			}
		return node;
	}

	/**
	 * Finds or creates the node at path, then overwrites its type, data type and value as a
	 * scalar; type is a JsonNode data-type constant and value is its text.
	 */
	public static void putTypedValue (JsonNode doc, ArrayList<Object> path, int type, String value) throws JsonException {
		JsonNode node = ensurePath(doc, path);

		node.setType(JsonNode.TYPE_VALUE);
		node.setDataType(type);
		node.setValue(value);
	}

	/**
	 * An empty value yields an empty array. Otherwise the text is parsed, and only the parsed
	 * root's type and children move to the target, after the target's old value and children are
	 * cleared.
	 */
	public static void putJsonPath (JsonNode doc, ArrayList<Object> path, String value)
			throws JsonException {
		JsonNode sub = null;
		if (StringUtils.isEmpty(value)) {
			sub = new JsonNode();
			sub.setType(JsonNode.TYPE_ARRAY);
			sub.setDataType(JsonNode.DATA_NONE);
		} else {
			sub = parseJson(value);
		}
		JsonNode node = ensurePath(doc, path);

		node.setType(sub.getType());
		node.setDataType(JsonNode.DATA_NONE);
		node.setValue(null);
		node.removeAllChildren();
		// Each moved child is re-parented so that its parent link points at the target instead of
		// the discarded parsed root.
		for (JsonNode tmp : sub.getChildren()) {
			node.addChild(tmp);
			tmp.setParent(node);
		}
	}

	/**
	 * Walks the path by name and creates what is missing. Missing intermediate segments become
	 * object nodes through addChild, while a missing last segment is a bare JsonNode with only its
	 * name and parent set, and the caller gives it a type. Segments are cast to String, so an
	 * Integer index throws ClassCastException. Example: path [a, b] on an empty doc creates object
	 * a and an untyped child b.
	 */
	public static JsonNode ensurePath (JsonNode doc, ArrayList<Object> path) throws JsonException {
		JsonNode node = doc;
		for (int i = 0; i < path.size(); i++) {
			JsonNode child = null;
			String key = (String) path.get(i);
			child = childByKey(node, key);
			if (child == null) {
				if (i == path.size() - 1) {
					child = new JsonNode();
					child.setName(key);
					child.setParent(node);
					node.addChild(child);
				} else {
					child = addChild(key, node);
				}
			}
			node = child;
		}

		return node;
	}

	/**
	 * Appends a new empty object node to parent and links it back; a null key leaves the name
	 * unset.
	 */
	public static JsonNode addChild (String key, JsonNode parent) throws JsonException {
		JsonNode node = new JsonNode();

		if (key != null) {
			node.setName(key);
		}
		node.setType(JsonNode.TYPE_OBJECT);
		node.setDataType(JsonNode.DATA_NONE);
		node.setParent(parent);
		parent.addChild(node);

		return node;
	}

	// Detaches the node from its parent and keeps going upwards while parents become empty,
	// stopping at doc; without doc only one level is removed.
	public static void pruneEmptyAncestors (JsonNode node, JsonNode doc) throws JsonException {
		// Example: doc holds only a, and a holds only b. Pruning b removes b, then the now-empty
		// a, then stops at doc. The node must have a parent. Matching is by identity, and the loop
		// stops if the node is not among its parent's children.
		while (true) {
			JsonNode parent = node.getParent();
			boolean found = false;
			Vector<JsonNode> pc = parent.getChildren();
			for (int i = 0; i < pc.size(); i++) {
				if (pc.get(i) == node) {
					parent.removeChild(i);
					found = true;
					break;
				}
			}
			if (!found) {
				break;
			}
			if (parent.getChildren().size() > 0) {
				break;
			}

			node = parent;
			if (doc == null || node == doc) {
				break;
			}
		}
	}

	/**
	 * Checks only the first property named id in each child and compares its value with expected,
	 * which must not be null. Returns the first child that matches, or null.
	 */
	public static JsonNode findChildById (JsonNode parent, String expected) {
		Vector<JsonNode> children = parent.getChildren();
		for (int j = 0; j < children.size(); j++) {
			JsonNode item = children.get(j);
			Vector<JsonNode> props = item.getChildren();
			for (JsonNode prop : props) {
				if ("id".equals(prop.getName())) {
					String value = prop.getValue();
					if (expected.equals(value)) {
						return item;
					}
					break;
				}
			}
		}
		return null;
	}

	/**
	 * For each segment, removes from the current node's children Vector every entry whose name
	 * differs, then descends into the match (the last one if names repeat). It stops at the first
	 * segment with no match, which leaves that level empty. Segments are cast to String.
	 */
	public static void retainPath (JsonNode doc, ArrayList<Object> path) {
		JsonNode node = doc;
		for (String key : (ArrayList<String>) (ArrayList<?>) path) {
			Vector<JsonNode> children = node.getChildren();
			JsonNode child = null;
			// The index advances only past a kept child, because a removal shifts the later
			// elements down.
			for (int i = 0; i < children.size();) {
				JsonNode tmp = children.get(i);
				if (key.equals(tmp.getName())) {
					child = tmp;
					i++;
				} else {
					children.remove(i);
				}
			}
			if (child == null) {
				break;
			}
			node = child;
		}
	}

	/**
	 * Read-only counterpart of ensurePath. Each segment is a name or a zero-based Integer index,
	 * the first missing step returns null, and an empty path returns doc.
	 */
	public static JsonNode findPath (JsonNode doc, ArrayList<Object> path) {
		JsonNode node = doc;
		for (Object key : path) {
			JsonNode child = childByKey(node, key);
			if (child == null) {
				return null;
			}
			node = child;
		}

		return node;
	}

	/**
	 * A String key matches the first child with an equal name. Any other key is cast to Integer,
	 * and an index outside 0..size-1 gives null.
	 */
	public static JsonNode childByKey (JsonNode node, Object key) {
		Vector<JsonNode> children = node.getChildren();
		if (key instanceof String) {
			for (JsonNode child : children) {
				if (key.equals(child.getName())) {
					return child;
				}
			}
		} else {
			int idx = (Integer) key;
			if (idx >= 0 && idx < children.size()) {
				return children.get(idx);
			}
		}

		return null;
	}

	/**
	 * Containers are rebuilt only when their name carries one of the prefixes; any other object or
	 * array, such as one from parseJson, gives null.
	 */
	public static Object toJavaValue (JsonNode node) throws JsonException {
		if (node.getType() == JsonNode.TYPE_OBJECT || node.getType() == JsonNode.TYPE_ARRAY) {
			if (StringUtils.startsWith(node.getName(), MAP_PREFIX)) {
				return nodeToHashtable(node);
			}
			if (StringUtils.startsWith(node.getName(), SET_PREFIX)) {
				return nodeToSet(node);
			}
			if (StringUtils.startsWith(node.getName(), LIST_PREFIX)) {
				return nodeToList(node);
			}
			if (StringUtils.startsWith(node.getName(), ARRAY_PREFIX)) {
				return nodeToArray(node);
			}
			// The byte-array prefix does not begin with the array prefix, so the earlier
			// ARRAY_PREFIX test cannot catch it.
			if (StringUtils.startsWith(node.getName(), BYTE_ARRAY_PREFIX)) {
				Vector<JsonNode> children = node.getChildren();
				byte[] tmp = new byte[children.size()];
				for (int i = 0; i < tmp.length; i++) {
					JsonNode b = children.get(i);
					tmp[i] = (byte) Integer.parseInt(b.getValue());
				}
				return tmp;
			}
			return null;
		}

		if (node.getDataType() == JsonNode.DATA_STRING) {
			return node.getValue();
		} else
			if (node.getDataType() == JsonNode.DATA_NUMBER) {
				String value = node.getValue();
				// Text with a decimal point or an exponent becomes a Double. Otherwise Integer is
				// tried first, and a value past its range falls back to Long, e.g. "3000000000"
				// gives a Long; text beyond the long range throws NumberFormatException. So a
				// Float or a Short encoded by toNode comes back as a Double or an Integer.
				if (value.contains(".") || value.contains("e") || value.contains("E")) {
					return Double.parseDouble(value);
				} else {
					try {
						return Integer.parseInt(value);
					} catch (NumberFormatException th) {
						return Long.parseLong(value);
					}
				}
			} else
				if (node.getDataType() == JsonNode.DATA_BOOLEAN) {
					// parseBoolean returns true only for "true", ignoring case; any other text
					// gives false.
					return Boolean.parseBoolean(node.getValue());
				} else
					if (node.getDataType() == JsonNode.DATA_NULL) {
						return null;
					} else {
						return null;
					}
	}

	/**
	 * Parses the whole text up front, then rebuilds the tree by selecting one parser path after
	 * another.
	 */
	public static JsonNode parseJson (String json)
			throws JsonException {
		JsonParser parser = new JsonParser();
		parser.setRawStrings(true);
		parser.setText(json);
		parser.parse();

		JsonNode node = null;
		// breadth-first walk over parser paths, building the node tree level by level
		Queue<String> paths = new LinkedList<String>();
		Queue<String> keys = new LinkedList<String>();
		Queue<JsonNode> parents = new LinkedList<JsonNode>();

		// The three queues stay in step, with one entry each per pending node: its parser path,
		// its member name (null for the root and for array elements) and its parent (null marks
		// the root, which becomes the result).
		paths.add("/json");
		keys.add(null);
		parents.add(null);

		while (paths.size() > 0) {
			String current = paths.remove();
			String key = keys.remove();
			JsonNode parent = parents.remove();

			parser.select(current);

			JsonNode cur = fromParser(parser);
			if (parent == null) {
				node = cur;
			} else {
				cur.setParent(parent);
				// A node is attached to its parent before its own children are queued, so siblings
				// keep the parser's order.
				parent.addChild(cur);
			}
			if (key != null) {
				cur.setName(key);
			}
			int type = cur.getType();
			if (type == JsonNode.TYPE_ARRAY || type == JsonNode.TYPE_OBJECT) {
				int cnt = parser.getChildCount();
				for (int i = 0; i < cnt; i++) {
					String path;
					String tk = null;
					if (type == JsonNode.TYPE_OBJECT) {
						tk = parser.getMemberName(i);
						path = current + "/" + tk;
					} else {
						// Array elements use 1-based "[n]" segments; e.g. the second element of a
						// root array is "/json/[2]".
						path = current + "/[" + (i + 1) + "]";
					}
					paths.add(path);
					keys.add(tk);
					parents.add(cur);
				}
			}
		}
		return node;
	}

	/**
	 * Drops a leading "/json", splits on '/' and discards empty segments. It returns only Strings,
	 * so "[2]" stays a name rather than an index. Example: "/json/a//b/" gives [a, b], and
	 * "/jsonx/a" also passes the prefix test and gives [x, a].
	 */
	public static ArrayList<Object> splitPath (String path) {
		ArrayList<Object> ary = new ArrayList<Object>();

		StringBuilder sb = new StringBuilder();

		int idx = 0;
		if (path.startsWith("/json")) {
			idx += 5;
		}
		for (; idx < path.length(); idx++) {
			char c = path.charAt(idx);
			if (c == '/') {
				if (sb.length() > 0) {
					ary.add(sb.toString());
				}
				sb.setLength(0);
			} else {
				sb.append(c);
			}
		}
		if (sb.length() > 0) {
			ary.add(sb.toString());
		}

		return ary;
	}

}
