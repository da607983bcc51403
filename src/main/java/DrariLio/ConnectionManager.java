package DrariLio;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Creates requests from a configuration and keeps the registered request types.
 */
public class ConnectionManager {
  static final String EMPTY = "";
  static final String CACHE_SUFFIX = ".cache";
  static final String SEPARATOR = "x";
  static final String LOCAL_CACHE_URL = "rsbcache://local/";
  public static final String VERSION = "v2";
  static final String UNDEFINED_SNO = "INVALID_UNDEFINED_SNO";
  public static final String NAMESPACE_URI = "http://www.vendor.example/ns?RsbOps/v2/";
  public static final String ANONYMOUS_NAMESPACE_URI = "http://www.vendor.example/ns?RsbOps/v2/anonymous/";
  public static boolean useNativeCaller = false;
  public static String dataSourceName = EMPTY;
  public static String userName = EMPTY;
  public static String password = EMPTY;
  public static String proxyServer = EMPTY;
  public static String proxyPort = EMPTY;
  public static String proxyUser = EMPTY;
  public static String proxyPassword = EMPTY;
  public static String proxySsl = EMPTY;
  public static String proxyAuthScheme = EMPTY;
  public static boolean parseQueryStringForPost = true;
  private static Set sessionKeys = null;
  private File[] tempFiles = null;
  public static String platform = "Java";
  private String configPath = null;
  private String serverUrl = null;
  private ResourceCache resourceCache = null;
  private SessionContext session = null;
  private String sno = UNDEFINED_SNO;
  private int mode = 0;
  private ConnectionFactory connectionFactory = null;
  private static Hashtable registry = new Hashtable();
  private static Vector registeredTypes = new Vector();
  private static Vector registeredParams = new Vector();
  private static Vector registeredResults = new Vector();

  /**
   * Instantiates a new connection manager.
   * 
   * @param configPath the config path
   * @param serverUrl the server url
   * @throws JsonException
   */
  public ConnectionManager(String configPath, String serverUrl) throws JsonException {
    if (configPath == null) {
      this.configPath = EMPTY;
    } else {
      this.configPath = configPath;
    }
    this.serverUrl = serverUrl;
    ConfigReader cr = new ConfigReader(this.configPath);
    session = new SessionContext(this);
    resourceCache = new ResourceCache(session);
    connectionFactory = new NativeConnectionFactory(null, resourceCache);
    useNativeCaller = "true".equalsIgnoreCase(
      StringUtils.defaultIfEmpty(cr.get("use_native_java_caller"), ScriptEngine.getDefault("use_native_java_caller")));
    String platformValue = StringUtils.defaultIfEmpty(cr.get("platform"), ScriptEngine.getDefault("platform"));
    if (platformValue != null) {
      if (platformValue.equalsIgnoreCase("google_app_engine")) {
        useNativeCaller = true;
      }
      platform = platformValue;
    }
    String useManagedSecurityAPI = StringUtils.defaultIfEmpty(cr.get("use_managed_security_api"), ScriptEngine.getDefault("use_managed_security_api"));
    if (!StringUtils.isEmpty(useManagedSecurityAPI)) {
      SecurityConfig securityConfig = new SecurityConfig();
      securityConfig.config("UseManagedSecurityAPI=" + useManagedSecurityAPI);
      if (!StringUtils.toBoolean(securityConfig.config("UseManagedSecurityAPI"), false)) {
        securityConfig.setMode(1);
      }
    }
    String parseQuerystringForPostRequest = StringUtils.defaultIfEmpty(cr.get("parse_querystring_for_post_request"), ScriptEngine.getDefault("parse_querystring_for_post_request"));
    if (!StringUtils.isEmpty(parseQuerystringForPostRequest)) {
      parseQueryStringForPost = StringUtils.toBoolean(parseQuerystringForPostRequest, true);
    }
  }

  /**
   * Gets the connection factory.
   * 
   * @return the connection factory
   */
  public ConnectionFactory getConnectionFactory() {
    return connectionFactory;
  }

  /**
   * Gets the config path.
   * 
   * @return the config path
   */
  public String getConfigPath() {
    return configPath;
  }

  /**
   * Gets the server url.
   * 
   * @return the server url
   */
  public String getServerUrl() {
    return serverUrl;
  }

  /**
   * Gets the resource cache.
   * 
   * @return the resource cache
   */
  public ResourceCache getResourceCache() {
    return resourceCache;
  }

  /**
   * Gets the session.
   * 
   * @return the session
   */
  public SessionContext getSession() {
    return session;
  }

  /**
   * Sets the session key.
   * 
   * @param sessionKey the new session key
   */
  public void setSessionKey(String sessionKey) {
    if (session != null) {
      session.setSessionKey(sessionKey);
    }
  }

  /**
   * Creates a new request.
   * 
   * @param msg the writer
   * @param input the first stream
   * @param output the second stream
   * @param classResolver the class resolver
   * @param mode the mode of execution
   * @return the request handle
   */
  public RequestHandle createRequest(OutputWriter msg, OutputStream input,
      OutputStream output, ClassResolver classResolver, int mode) {
    RequestBuilder sender = new RequestBuilder(this, msg, input, output, classResolver, mode);
    WebExecHttpContext ctx = RequestInfoHolder.current();
    if (ctx != null && ctx.getRequest() != null && mode != 8) {
      addMetadata(sender);
      String httpMethod = ctx.getRequest().getMethod().toLowerCase();
      String httpMethodOverrideValue = ctx.getRequest().getHeader("X-HTTP-Method");
      if (httpMethod.equalsIgnoreCase("post") && httpMethodOverrideValue != null) {
        sender.getData().setValue("data:httpmethod", httpMethodOverrideValue.toLowerCase());
      } else {
        sender.getData().setValue("data:httpmethod", httpMethod.toLowerCase());
      }
      String useragent = ctx.getRequest().getHeader("User-Agent");
      if (useragent != null) {
        sender.getData().setValue("data:useragent", useragent.toLowerCase());
      }
    }
    sender.settings.serverUrl = serverUrl;
    ConfigReader cr = new ConfigReader(configPath);
    String proxy_server = cr.get("proxy_server");
    if (proxy_server != null) {
      sender.settings.proxyServer = proxy_server;
    }
    String proxy_port = cr.get("proxy_port");
    if (proxy_port != null) {
      sender.settings.proxyPort = proxy_port;
    }
    String proxy_user = cr.get("proxy_user");
    if (proxy_user != null) {
      sender.settings.proxyUser = proxy_user;
    }
    String proxy_password = cr.get("proxy_password");
    if (proxy_password != null) {
      sender.settings.proxyPassword = proxy_password;
    }
    String proxy_ssl = cr.get("proxy_ssl");
    if (proxy_ssl != null) {
      sender.settings.proxySsl = proxy_ssl;
    }
    String proxyAuthScheme = cr.get("proxy_authscheme");
    if (proxyAuthScheme != null) {
      sender.settings.proxyAuthScheme = proxyAuthScheme;
    }
    String proxyAuto = cr.get("proxy_auto");
    if (proxyAuto != null) {
      sender.settings.proxyAuto = proxyAuto;
    }
    String sslProtocols = cr.get("ssl_enabled_protocols");
    if (sslProtocols != null) {
      sender.settings.sslProtocols = UrlUtils.parseProtocols(sslProtocols);
    }
    sender.settings.configPath = configPath;
    sender.settings.sno = sno;
    return new RequestResult(sender);
  }

  /**
   * Adds the metadata.
   * 
   * @param sender the sender
   */
  private static void addMetadata(RequestBuilder sender) {
    String url = UrlUtils.toUrl(sender.getTarget());
    sender.getSection("_meta").setValue("rss:link", UrlUtils.getBaseUrl() + "?@html");
    sender.settings.requestUrl = url;
  }

  /**
   * Apply inputs.
   * 
   * @param req the request handle
   * @param inputs the inputs to apply
   * @throws JsonException
   */
  public static void applyInputs(RequestHandle req, Map inputs) throws JsonException {
    applyInputs(((RequestResult) req).getBuilder(), inputs);
  }

  /**
   * Apply inputs.
   * 
   * @param sender the sender
   * @param ht the inputs by name
   * @throws JsonException
   */
  public static void applyInputs(RequestBuilder sender, Map ht) throws JsonException {
    InputSection inputs = sender.getSection("_input");
    inputs.select("*");
    if (ht != null) {
      Enumeration e = Collections.enumeration(ht.keySet());
      while (e.hasMoreElements()) {
        String key = (String) e.nextElement();
        Object val = MapUtils.get(ht, key);
        if (UrlUtils.getNamespace(key) == null) {
          key = StringUtils.normalize(key);
        }
        if (val instanceof String) {
          inputs.addValue(key, (String) val);
        } else if (val instanceof List) {
          List list = (List) val;
          Iterator it = list.iterator();
          while (it.hasNext()) {
            inputs.addValue(key + "#", (String) it.next());
          }
        } else if (val instanceof InputStream) {
          sender.setStream("stream:" + key, (InputStream) val);
        } else if (val instanceof OutputStream) {
          sender.setStream("stream:" + key, (OutputStream) val);
        }
      }
    }
    sender.commit();
    addMetadata(sender);
  }

  /**
   * Apply input params.
   * 
   * @param req the request handle
   * @param params the params
   * @throws JsonException
   */
  public static void applyInputParams(RequestHandle req, RequestParam params) throws JsonException {
    RequestBuilder sender = ((RequestResult) req).getBuilder();
    InputSection inputs = sender.getSection("_input");
    inputs.select("*");
    inputs.load(((ParamSource) params).getInputs(), false);
    sender.commit();
    addMetadata(sender);
  }

  /**
   * Close.
   */
  public void close() {
    if (session != null) session.close();
    session = null;
    resourceCache = null;
  }

  /**
   * Finalize.
   */
  @Override
  public void finalize() throws Throwable {
    close();
    super.finalize();
  }

  /**
   * Gets the registry.
   * 
   * @return the registry
   */
  public static Hashtable getRegistry() {
    return registry;
  }

  /**
   * Register.
   * 
   * @param type the type
   * @param params the params
   */
  public static void register(RequestType type, RequestParam[] params) {
    if (type != null) {
      registeredTypes.add(type);
      registeredParams.add(params);
      registeredResults.add(null);
    }
  }

  /**
   * Clear.
   */
  public static void reset() {
    registeredTypes = new Vector();
    registeredParams = new Vector();
    registeredResults = new Vector();
  }

  /**
   * Index of.
   * 
   * @param type - type of the request
   * @return index of the last registered entry of the same class, or -1
   */
  public static int indexOf(RequestType type) {
    int idx = -1;
    for (int i = 0; i < registeredTypes.size(); i++) {
      RequestType rt = (RequestType) registeredTypes.get(i);
      if (type.getClass() == rt.getClass()) idx = i;
    }
    return idx;
  }

  /**
   * Gets the params.
   * 
   * @param idx the index
   * @return the params
   */
  public static RequestParam[] getParams(int idx) {
    RequestParam[] params = null;
    if (idx != -1) {
      params = (RequestParam[]) registeredParams.get(idx);
      if (params == null) params = new RequestParam[0];
    }
    return params;
  }

  /**
   * Sets the result.
   * 
   * @param result the result
   * @param idx the index
   */
  public static void setResult(RequestParam result, int idx) {
    registeredResults.set(idx, result);
  }

  /**
   * Gets the result.
   * 
   * @param type the type
   * @return the result
   */
  public static RequestParam getResult(RequestType type) {
    RequestParam res = null;
    int idx = indexOf(type);
    if (idx != -1) {
      res = (RequestParam) registeredResults.get(idx);
    }
    return res;
  }
}
