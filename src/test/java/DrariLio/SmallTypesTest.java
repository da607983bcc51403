package DrariLio;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SmallTypesTest {

	@Test
	void structsReadWithOptionalFields() {
		byte[] data = { 0, 0, 0, 1, 1, 0, 0, 0, 5, 0, 0, 0, 2, 'h', 'i', 0, 0, 0, 42, 9 };
		StructReader reader = new StructReader(data);
		BoolAndIntHolder holder = new BoolAndIntHolder();
		holder.readFrom(reader);
		assertTrue(holder.b);
		assertEquals(-1, holder.i);
		BytesWithCount bytes = new BytesWithCount();
		bytes.readFrom(reader);
		assertArrayEquals("hi".getBytes(), bytes.bytes);
		assertEquals(42, bytes.count);
	}

	@Test
	@SuppressWarnings("unchecked")
	void entryListKeepsTheTreeInStep() {
		XmlNode tree = new XmlNode("config");
		tree.addChild(new XmlNode("name"));
		EntryList list = new EntryList(tree);
		NodeWrapper[] entries = new NodeWrapper[4];
		for (int i = 0; i < entries.length; i++) {
			XmlNode node = new XmlNode("entry");
			node.appendText("e" + i);
			entries[i] = () -> node;
		}
		list.add(entries[1]);
		list.add(entries[2]);
		list.add(0, entries[0]);
		list.remove(1);
		list.set(1, entries[3]);
		assertEquals(3, tree.getChildCount());
		assertEquals("e0", tree.getChild(1).getText());
		assertEquals("e3", tree.getChild(2).getText());
		assertSame(entries[3], list.get(1));
		list.clear();
		assertEquals(1, tree.getChildCount());
		assertTrue(list.isEmpty());
	}
}
