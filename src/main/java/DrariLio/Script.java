package DrariLio;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * A script (.rsd, .rsb): an XML document whose rsb: elements are keywords. It is parsed into a tree
 * of ScriptNodes and run on a RequestBuilder.
 */
class Script {

	ScriptNode root;
	/** Whether the script was read from a file of the local file system. */
	boolean fileBased;
	private final String path;
	private String name;

	/** A script in the file at path; null for one given as text (load). */
	Script(String path) {
		this.path = path;
		this.fileBased = path != null;
		this.name = path == null ? null : new File(path).getName();
	}

	/** Reads and parses the script's file (a path inside a jar too). */
	void parse() throws JsonException {
		String text;
		if (StringUtils.isJarPath(path)) {
			root = parseText(UrlUtils.readText(StringUtils.toJarUrl(path)), path);
			return;
		}
		try {
			text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new JsonException("Script", "Cannot read the script " + path + ": " + StringUtils.messageOf(e), e);
		}
		root = parseText(text, path);
	}

	/**
	 * Parses a script given as text; name names it in errors. The directory, context and options are
	 * not used by this engine (callers pass null for the last two).
	 */
	void load(String directory, String name, String text, Object context, Object options) throws JsonException {
		this.name = name;
		root = parseText(text, name);
	}

	/** Runs the script's root on the builder's request. */
	void execute(RequestBuilder builder) throws JsonException {
		if (root == null)
			parse();
		builder.run(this);
	}

	String getPath() {
		return path;
	}

	String getName() {
		return name;
	}

	private static ScriptNode parseText(String text, String name) throws JsonException {
		Element element;
		try {
			element = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(text))).getDocumentElement();
		} catch (Exception e) {
			throw new JsonException("Script", "Cannot parse the script " + name + ": " + StringUtils.messageOf(e), e);
		}
		return toNode(element);
	}

	private static ScriptNode toNode(Element element) throws JsonException {
		ScriptNode node = new ScriptNode(element.getTagName(), Keyword.forElement(element.getTagName()));
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Node a = attributes.item(i);
			if (!a.getNodeName().startsWith("xmlns"))
				node.attributes.add(new NodeAttribute(a.getNodeName(), a.getNodeValue()));
		}
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
			if (child instanceof Element)
				node.addChild(toNode((Element) child));
		return node;
	}
}
