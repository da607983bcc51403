package DrariLio;

import static org.junit.jupiter.api.Assertions.*;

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
		try (TracingScope scope = new TracingScope(span)) {
			scope.activate();
			assertSame(span, Span.current());
			scope.setAttribute("db.table", "t1");
			scope.setError(new IllegalStateException("boom"));
		}
		assertFalse(Span.current().getSpanContext().isValid());
		SpanData data = exporter.getFinishedSpanItems().get(0);
		assertEquals("query", data.getName());
		assertEquals(StatusCode.ERROR, data.getStatus().getStatusCode());
		assertEquals("boom", data.getStatus().getDescription());
		assertEquals("java.lang.IllegalStateException", data.getAttributes().get(AttributeKey.stringKey("error.type")));
		assertEquals(1, exporter.getFinishedSpanItems().size());
	}
}
