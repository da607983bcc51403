/*
 * Tests three pieces. CsvHandler is fed text in fragments and pushes rows to a callback.
 * SensitiveDataMasker masks values by key across JSON, raw HTTP, form parameters and XML.
 * TracingScope activates an OpenTelemetry span, records an error on it and ends it, and an
 * in-memory exporter captures the finished span.
 */
package DrariLio;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

import io.opentelemetry.api.common.AttributeKey;
import io.opentelemetry.api.trace.Span;
import io.opentelemetry.api.trace.StatusCode;
import io.opentelemetry.sdk.testing.exporter.InMemorySpanExporter;
import io.opentelemetry.sdk.trace.SdkTracerProvider;
import io.opentelemetry.sdk.trace.data.SpanData;
import io.opentelemetry.sdk.trace.export.SimpleSpanProcessor;

class CsvMaskTraceTest {

	@Test
	void csvFedInPartsGivesRowsAndItems() throws Exception {
		List<RequestParam> pushed = new ArrayList<RequestParam>();
		// The callback stores a copy of each completed row.
		CsvHandler csv = new CsvHandler(new RequestHandle(null, new RequestParam(), row -> pushed.add(row.copy())));
		csv.initParser(null);
		// The fragments split a quoted field and an escaped "" pair, and mix CRLF, LF and a blank
		// line.
		csv.feed("id,name,note\r\n1,\"Smith,".toCharArray());
		csv.feed(" J\",\"say \"\"hi\"\"\"\n\n2,Lee,".toCharArray());
		csv.feed("x\r\n3,Kim,last".toCharArray());
		List<RequestParam> items = csv.getItems();
		// Only rows ended by a newline are complete at this point; the third row waits.
		assertEquals(2, items.size());
		assertEquals("Smith, J", items.get(0).get("name"));
		// finish flushes the last row, which has no line end.
		csv.finish();
		assertEquals(3, pushed.size());
		assertEquals("say \"hi\"", pushed.get(0).get("note"));
		assertEquals("x", pushed.get(1).get("note"));
		assertEquals("last", pushed.get(2).get("note"));

		pushed.clear();
		HashMap<String, Integer> headers = new HashMap<String, Integer>();
		headers.put("tags", 0);
		RequestHandle handle = new RequestHandle(null, new RequestParam(), row -> pushed.add(row.copy()));
		handle.getRowSink().setHeaderMode(true);
		handle.getRowSink().setHeaderMap(headers);
		csv = new CsvHandler(handle);
		csv.setValueMode(CsvHandler.MODE_DECODE);
		csv.setLineSeparator("|");
		csv.setMaxRows(1);
		// With '|' as line separator, decode mode and at most one row, the single pushed row holds
		// two values under "tags", the second being "b".
		csv.parseWithHeaders("a | b,\n", headers);
		assertEquals(1, pushed.size());
		assertEquals(2, pushed.get(0).getCount("tags"));
		assertEquals("b", pushed.get(0).getValueAt("tags", 1));
		// A null handle is refused with JsonException.
		assertThrows(JsonException.class, () -> new CsvHandler(null));
	}

	@Test
	void maskedLogLineByContentType() {
		SensitiveDataMasker masker = new SensitiveDataMasker();
		masker.addMaskedKey("access_token");
		masker.addMaskedKey("Authorization");
		masker.addReplacement("s3cr3t", "[pw]");
		assertEquals("{\"access_token\": \"******\", \"n\": 1} [pw]",
				masker.mask("{\"access_token\": \"abc\\\"d\", \"n\": 1} s3cr3t", "application/json"));
		assertEquals("GET /x\r\nauthorization: ******\r\nHost: h",
				masker.mask("GET /x\r\nauthorization: Bearer xyz\r\nHost: h", null));
		assertEquals("a=1&access_token=******&b=2",
				masker.maskWithKeys("a=1&access_token=t0k&b=2", "parameter", null));
		assertEquals("<r><access_token>******</access_token><pw k=\"******\"/></r>",
				masker.maskWithKeys("<r><access_token>t</access_token><pw k=\"v\"/></r>", "text/xml", new String[] { "k" }));
		assertTrue(masker.hasFilter("text/xml", "k"));
	}

	@Test
	void spanRecordedWithErrorStatus() {
		InMemorySpanExporter exporter = InMemorySpanExporter.create();
		SdkTracerProvider provider = SdkTracerProvider.builder().addSpanProcessor(SimpleSpanProcessor.create(exporter)).build();
		Span span = provider.get("test").spanBuilder("query").startSpan();
		// Closing the try-with-resources block ends the scope and the span.
		try (TracingScope scope = new TracingScope(span)) {
			scope.activate();
			assertSame(span, Span.current());
			scope.setAttribute("db.table", "t1");
			scope.setError(new IllegalStateException("boom"));
		}
		// After close, the test span is no longer current.
		assertFalse(Span.current().getSpanContext().isValid());
		SpanData data = exporter.getFinishedSpanItems().get(0);
		assertEquals("query", data.getName());
		assertEquals(StatusCode.ERROR, data.getStatus().getStatusCode());
		assertEquals("boom", data.getStatus().getDescription());
		assertEquals("java.lang.IllegalStateException", data.getAttributes().get(AttributeKey.stringKey("error.type")));
		// Exactly one export shows the span was ended once.
		assertEquals(1, exporter.getFinishedSpanItems().size());
	}
}
