/*
 * Holds the state of one request: an id from a counter shared by all instances, the connection and
 * its response handler, parameters, status, headers, cookie state and a transport taken from the
 * connection. Headers are lower-cased on both write and read, so lookups ignore case.
 */
package DrariLio;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Holds the state of a single request.
 */
public class RequestContext implements RequestSession {

  private static AtomicLong idCounter = new AtomicLong();

  static {
    idCounter.set(0);
  }

  // Wraps around to 0 once the counter reaches the int range limit.
  private static long nextId() {
    // Example: when incrementAndGet returns Integer.MAX_VALUE, the counter is set back to 0 and
    // this call returns 0, so the next call gets 1; compareAndSet resets only if no other thread
    // has moved the counter since.
    long rc = idCounter.incrementAndGet();
    if (rc >= Integer.MAX_VALUE) {
      idCounter.compareAndSet(rc, 0);
      rc = 0;
    }

    return rc;
  }

  private String requestId;
  private int status;
  private DriverConnection connection;
  private ResponseHandler handler;
  private QueryParameters parameters;
  private ParentRequest parent;
  private Hashtable<String, String> headers;
  /**
   * Final with no setter, so one cookie store serves the whole request.
   */
  private final CookieStore state = new CookieStore(null);
  private Transport transport;

  /**
   * Instantiates a new RequestContext
   * 
   * @param connection
   *        the connection
   * @param handler
   *        the handler callback
   */
  public RequestContext(DriverConnection connection, ResponseHandler handler) {
    this.connection = connection;
    this.handler = handler;
    this.requestId = nextId() + "";
    // Stores the result of copy() on the connection's transport; isSecure reads this field, which
    // setTransport can later replace.
    this.transport = Transport.forConnection(this.connection).copy();
  }

  /**
   * Gets the connection
   * 
   * @return the connection
   */
  @Override
  public DriverConnection getConnection() {
    return connection;
  }

  @Override
  public String getRequestId() {
    return requestId;
  }

  @Override
  public void close() throws Exception {
  }

  @Override
  public ResponseHandler getHandler() {
    return handler;
  }

  @Override
  public void setHandler(ResponseHandler handler) {
    this.handler = handler;
  }

  @Override
  public QueryParameters getParameters() {
    return parameters;
  }

  @Override
  public void setParameters(QueryParameters parameters) {
    this.parameters = parameters;
  }

  @Override
  public int getStatus() {
    return status;
  }

  @Override
  public void setStatus(int status) {
    this.status = status;
  }

  @Override
  public boolean isSecure() {
    return transport.isSecure();
  }

  @Override
  public String[] getHeaderNames() {
    List<String> list = new ArrayList<String>();
    // Before the first setHeader the table is null and an empty array is returned; names come back
    // lower-cased, in Hashtable enumeration order rather than insertion order.
    if (headers != null) {
      for (Enumeration e = headers.keys(); e.hasMoreElements();) {
        list.add((String) e.nextElement());
      }
    }
    return list.toArray(new String[list.size()]);
  }

  /*
   * Header names are stored in lower case.
   */
  @Override
  public String getHeader(String name) {
    if (headers != null) {
      // Lower-casing matches setHeader, so getHeader("Content-Type") finds a value stored under
      // "content-type"; once headers exist, a null name throws NullPointerException.
      if (headers.containsKey(name.toLowerCase())) {
        return headers.get(name.toLowerCase());
      }
    }
    return null;
  }

  @Override
  public void setHeader(String name, String value) {
    if (!StringUtils.isEmpty(name)) {
      if (headers == null) {
        headers = new Hashtable<String, String>();
      }
      // Hashtable rejects null values, so a null value throws here.
      headers.put(name.toLowerCase(), value);
    }
  }

  @Override
  public CookieStore getState() {
    return state;
  }

  @Override
  public Transport getTransport() {
    return transport;
  }

  @Override
  public void setTransport(Transport transport) {
    this.transport = transport;
  }

  /**
   * Sets the parent request
   * 
   * @param rc
   *        the parent request
   */
  void setParent(ParentRequest rc) {
    // Package-private, so only code in DrariLio can link a request to its parent.
    this.parent = rc;
  }

  /**
   * Gets the parent request
   * 
   * @return the parent request
   */
  public ParentRequest getParent() {
    return parent;
  }
}
