package DrariLio;

import java.util.ArrayList;
import java.util.List;

/**
 * An element of a parsed script: its keyword (null for a data element such as attr), its
 * attributes and its children.
 */
class ScriptNode {

	final String name;
	final Keyword keyword;
	final List<NodeAttribute> attributes = new ArrayList<NodeAttribute>();
	private final List<ScriptNode> children = new ArrayList<ScriptNode>();

	ScriptNode(String name, Keyword keyword) {
		this.name = name;
		this.keyword = keyword;
	}

	int childCount() {
		return children.size();
	}

	ScriptNode child(int index) {
		return children.get(index);
	}

	void addChild(ScriptNode node) {
		children.add(node);
	}

	/** The value of the attribute as written, or null. */
	String getAttribute(String attributeName) {
		for (NodeAttribute a : attributes)
			if (a.getName().equalsIgnoreCase(attributeName))
				return a.getValue();
		return null;
	}
}
