package DrariLio;

/**
 * An object that stands for a node of a configuration tree (the items of an EntryList).
 */
interface NodeWrapper {
	XmlNode getNode();
}
