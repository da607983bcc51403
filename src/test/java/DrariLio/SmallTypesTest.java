package DrariLio;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.DriverManager;
import java.util.List;

import org.junit.jupiter.api.Test;

class SmallTypesTest {

	@Test
	void structsReadWithOptionalFields() {
		byte[] data = { 0, 0, 0, 1, 1, 0, 0, 0, 5, 0, 0, 0, 2, 'h', 'i', 0, 0, 0, 42, 9 };
		StructReader reader = new StructReader(data);
		BoolAndIntHolder holder = new BoolAndIntHolder();
		// The same reader is passed to both structs. `BytesWithCount` starts reading where
		// `BoolAndIntHolder` stopped.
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
		// Tracing the edits: [e1], then [e1, e2], insert at 0 gives [e0, e1, e2], removing 1 gives
		// [e0, e2], setting 1 gives [e0, e3].
		list.add(entries[1]);
		list.add(entries[2]);
		list.add(0, entries[0]);
		list.remove(1);
		list.set(1, entries[3]);
		// The tree keeps its first child, `name`, and the entries follow it. That makes 3
		// children, with e0 at 1 and e3 at 2.
		assertEquals(3, tree.getChildCount());
		assertEquals("e0", tree.getChild(1).getText());
		assertEquals("e3", tree.getChild(2).getText());
		assertSame(entries[3], list.get(1));
		list.clear();
		// `clear` removes only the entry children, and `name` stays.
		assertEquals(1, tree.getChildCount());
		assertTrue(list.isEmpty());
	}

	@Test
	void cloneableListClonesItsExpressions() throws Exception {
		CloneableList list = new CloneableList();
		QueryExpression first = SqlStatement.parse("SELECT a, b FROM t").getBody();
		list.add(first);
		list.add(SqlStatement.parse("SELECT c FROM u").getBody());
		// `copyFrom(first)` supplies the list's own column names and table. The clone keeps them:
		// `a`, `b` and `t`.
		list.copyFrom(first);
		CloneableList copy = (CloneableList) list.clone();
		assertEquals(2, copy.getExpressions().size());
		// The clone holds new expression objects, not the ones that were added.
		assertNotSame(first, copy.getExpressions().get(0));
		assertEquals(List.of("c"), copy.getExpressions().get(1).getColumnNames());
		assertEquals(List.of("a", "b"), copy.getColumnNames());
		assertEquals("t", copy.getTableName());
		// Adding to the clone leaves the original list at 2 expressions, so the two do not share
		// one list.
		copy.add(first);
		assertEquals(2, list.getExpressions().size());
	}

	@Test
	void itemArrayRefusesAnIndexOutOfRange() throws Exception {
		Item a = new Item() {
		}, b = new Item() {
		};
		ItemArray items = new ItemArray(new Item[] { a, b });
		assertSame(b, items.getItem(1));
		// Index 2 is one past the last of two items. Index -1 is refused as well.
		JsonException e = assertThrows(JsonException.class, () -> items.getItem(2));
		assertEquals("The index '2' is out of range.", e.getMessage());
		// `DriverConnection` maps this exception to SQL error code 3.
		assertEquals(3, DriverConnection.toSQLException(e).getErrorCode());
		assertThrows(JsonException.class, () -> items.getItem(-1));
	}

	// Against the HBase REST stand-in (stubs/) on 127.0.0.1, port -Dhbase.port (18080), with stubs/hbase-sample.tsv.
	@Test
	void resultDecoderRunsASessionsQuery() throws Exception {
		try (DriverConnection conn = (DriverConnection) DriverManager
				.getConnection("jdbc:apachehbase:Server=127.0.0.1;Port=" + System.getProperty("hbase.port", "18080"))) {
			RequestContext session = new RequestContext(conn,
					new ResponseHandler(SqlStatement.parse("SELECT [info:name], [info:city] FROM customers WHERE rowkey = ?"), 1));
			QueryParameters parameters = new QueryParameters();
			// `c001` selects exactly one row, with the two selected columns in query order.
			parameters.add(new QueryParameter("@p1", "c001"));
			session.setParameters(parameters);
			ListResultSet result = (ListResultSet) new ResultDecoder(conn).decodeResult(session);
			assertEquals(1, result.getRows().size());
			assertArrayEquals(new Object[] { "Alice Martin", "Lyon" }, result.getRows().get(0));
		}
	}
}
