/*
 * Wraps an OpenTelemetry span so it can be made current on the thread, tagged with attributes and
 * error status, and ended once. activate keeps the Scope from makeCurrent, end finishes the span
 * and then closes that scope, and close delegates to end.
 */
package DrariLio;

import io.opentelemetry.api.trace.Span;
import io.opentelemetry.api.trace.StatusCode;
import io.opentelemetry.context.Scope;

/**
 * A wrapper around an OpenTelemetry span.
 * <p>
 * It manages the lifecycle of the span and associates it with the
 * thread's current context.
 */
public class TracingScope implements AutoCloseable {
  private final Span span;
  private Scope scope;
  private boolean ended;

  public TracingScope(Span span) {
    this.span = span;
    this.ended = false;
  }

  public void activate() {
    this.scope = span.makeCurrent();
  }

  public void closeScope() {
    // Does nothing when no scope is held, and clears the scope after closing so a second call is a
    // no-op.
    if (scope != null) {
      scope.close();
      scope = null;
    }
  }

  public void setAttribute(String key, String value) {
    span.setAttribute(key, value);
  }

  public void recordException(Throwable throwable) {
    span.recordException(throwable);
  }

  public void setError(Throwable throwable) {
    // A null throwable still marks the span as failed, just without a description or error.type
    // attribute.
    if (throwable != null) {
      span.setAttribute("error.type", throwable.getClass().getName());
      span.setStatus(StatusCode.ERROR, StringUtils.messageOf(throwable));
    } else {
      span.setStatus(StatusCode.ERROR);
    }
  }

  public void setErrorMessage(String message) {
    span.setStatus(StatusCode.ERROR, message);
    span.setAttribute("error.type", "_OTHER");
  }

  public void end() {
    // The ended flag makes end and close idempotent, so the span is ended at most once.
    if (!ended) {
      span.end();
      closeScope();
      ended = true;
    }
  }

  @Override
  public void close() {
    end();
  }
}
