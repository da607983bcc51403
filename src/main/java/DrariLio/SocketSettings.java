/*
 * Holds each setting as a plain field with a getter and setter. Setters store the value with no
 * range check, so any int reaches the connection code as given. Strings default to empty rather
 * than null, integers mostly default to 0, and the defaults that differ are set where the fields
 * are declared.
 */
package DrariLio;

/**
 * The socket and TLS settings an FTP connection carries from the control session to its data connection.
 * The data connection acts on the timeout, idle limit, TCP options, buffer sizes, port range, TLS start
 * mode (0 TLS at once, 3 none) and TLS certificate; the others are carried along.
 */
class SocketSettings {

    /**
     * The firewall and proxy strings start empty and the proxy port starts at 0, so a getter
     * returns "" or 0 until a setter is called.
     */
    private String firewall = "";
    private String firewallHost = "";
    private String firewallUser = "";
    private String proxyHost = "";
    private int proxyPort;
    /**
     * Both ends of the port range start at 0.
     */
    private int portRangeStart;
    private int portRangeEnd;
    /**
     * keepAlive starts false, while tcpNoDelay and linger below start true.
     */
    private boolean keepAlive;
    private boolean tcpNoDelay = true;
    /**
     * Defaults to 2048.
     */
    private int maxLineLength = 2048;
    private boolean linger = true;
    private boolean useIPv6;
    /**
     * The SSL protocol, strength, flag and validation values are ints whose meaning is left to the
     * code that reads them; all start at 0.
     */
    private int sslProtocols;
    private int allowedSslProtocols;
    private int sslCipherStrength;
    private int sslSecurityFlags;
    private String sslCipherSuites = "";
    private String sslCertSubject = "";
    private String sslCertPassword = "";
    private String sslServerName = "";
    private String sslCertStore = "";
    private int sslCertStoreType;
    /**
     * Both certificates are null until set, so their getters return null rather than an empty key.
     */
    private SshHostKey sslCertificate;
    private SshHostKey sslAcceptServerCert;
    private int sslCertValidation;
    private int sslRevocationCheck;
    /**
     * Starts at 3, which the getter's comment lists as none, so TLS stays off unless a setter
     * changes it.
     */
    private int sslStartMode = 3;
    /**
     * A charset name defaulting to UTF-8; codePage beside it starts at 0.
     */
    private String encoding = "UTF-8";
    private int codePage;
    /**
     * The three keep-alive timings start at 0.
     */
    private int keepAliveTime;
    private int keepAliveInterval;
    private int keepAliveRetryCount;
    /**
     * absoluteTimeout, connectRetries and debugMode start as false, 0 and false.
     */
    private boolean absoluteTimeout;
    private int connectRetries;
    private boolean debugMode;
    private int idleLimit;
    /**
     * Sixty seconds by default, per the getter's comment.
     */
    private int timeout = 60;
    private boolean blocking = true;
    /**
     * The input and output buffer sizes each start at 65536.
     */
    private int inBufferSize = 65536;
    private int outBufferSize = 65536;

    String getFirewall() { return firewall; }
    void setFirewall(String v) { firewall = v; }
    String getFirewallHost() { return firewallHost; }
    void setFirewallHost(String v) { firewallHost = v; }
    String getFirewallUser() { return firewallUser; }
    void setFirewallUser(String v) { firewallUser = v; }
    String getProxyHost() { return proxyHost; }
    void setProxyHost(String v) { proxyHost = v; }
    int getProxyPort() { return proxyPort; }
    void setProxyPort(int v) { proxyPort = v; }
    int getPortRangeStart() { return portRangeStart; }
    void setPortRangeStart(int v) { portRangeStart = v; }
    int getPortRangeEnd() { return portRangeEnd; }
    void setPortRangeEnd(int v) { portRangeEnd = v; }
    boolean getKeepAlive() { return keepAlive; }
    void setKeepAlive(boolean v) { keepAlive = v; }
    boolean getTcpNoDelay() { return tcpNoDelay; }
    void setTcpNoDelay(boolean v) { tcpNoDelay = v; }
    int getMaxLineLength() { return maxLineLength; }
    void setMaxLineLength(int v) { maxLineLength = v; }
    boolean getLinger() { return linger; }
    void setLinger(boolean v) { linger = v; }
    boolean getUseIPv6() { return useIPv6; }
    void setUseIPv6(boolean v) { useIPv6 = v; }
    int getSslProtocols() { return sslProtocols; }
    void setSslProtocols(int v) { sslProtocols = v; }
    int getAllowedSslProtocols() { return allowedSslProtocols; }
    int getSslCipherStrength() { return sslCipherStrength; }
    void setSslCipherStrength(int v) { sslCipherStrength = v; }
    int getSslSecurityFlags() { return sslSecurityFlags; }
    void setSslSecurityFlags(int v) { sslSecurityFlags = v; }
    String getSslCipherSuites() { return sslCipherSuites; }
    void setSslCipherSuites(String v) { sslCipherSuites = v; }
    String getSslCertSubject() { return sslCertSubject; }
    void setSslCertSubject(String v) { sslCertSubject = v; }
    String getSslCertPassword() { return sslCertPassword; }
    void setSslCertPassword(String v) { sslCertPassword = v; }
    String getSslServerName() { return sslServerName; }
    void setSslServerName(String v) { sslServerName = v; }
    String getSslCertStore() { return sslCertStore; }
    void setSslCertStore(String v) { sslCertStore = v; }
    int getSslCertStoreType() { return sslCertStoreType; }
    void setSslCertStoreType(int v) { sslCertStoreType = v; }
    SshHostKey getSslCertificate() { return sslCertificate; }
    void setSslCertificate(SshHostKey v) { sslCertificate = v; }
    SshHostKey getSslAcceptServerCert() { return sslAcceptServerCert; }
    void setSslAcceptServerCert(SshHostKey v) { sslAcceptServerCert = v; }
    int getSslCertValidation() { return sslCertValidation; }
    void setSslCertValidation(int v) { sslCertValidation = v; }
    int getSslRevocationCheck() { return sslRevocationCheck; }
    void setSslRevocationCheck(int v) { sslRevocationCheck = v; }
    /** 0 automatic, 1 implicit, 2 explicit (AUTH TLS), 3 none, 4 AUTH TLS required. */
    int getSslStartMode() { return sslStartMode; }
    /**
     * Any int is stored; values outside 0 to 4 are not rejected here.
     */
    void setSslStartMode(int v) { sslStartMode = v; }
    String getEncoding() { return encoding; }
    void setEncoding(String v) { encoding = v; }
    int getCodePage() { return codePage; }
    void setCodePage(int v) { codePage = v; }
    int getKeepAliveTime() { return keepAliveTime; }
    void setKeepAliveTime(int v) { keepAliveTime = v; }
    int getKeepAliveInterval() { return keepAliveInterval; }
    void setKeepAliveInterval(int v) { keepAliveInterval = v; }
    int getKeepAliveRetryCount() { return keepAliveRetryCount; }
    void setKeepAliveRetryCount(int v) { keepAliveRetryCount = v; }
    boolean getAbsoluteTimeout() { return absoluteTimeout; }
    void setAbsoluteTimeout(boolean v) { absoluteTimeout = v; }
    int getConnectRetries() { return connectRetries; }
    void setConnectRetries(int v) { connectRetries = v; }
    boolean getDebugMode() { return debugMode; }
    void setDebugMode(boolean v) { debugMode = v; }
    /** Seconds without activity before the connection is closed; 0 for no limit. */
    public int getIdleLimit() { return idleLimit; }
    /**
     * Unlike the other accessors, the idle limit pair is public.
     */
    public void setIdleLimit(int v) { idleLimit = v; }
    /** Seconds an operation may take. */
    int getTimeout() { return timeout; }
    /**
     * Stored as given; 0 or negative values are not rejected here.
     */
    void setTimeout(int v) { timeout = v; }
    void setBlocking(boolean v) { blocking = v; }
    int getInBufferSize() { return inBufferSize; }
    void setInBufferSize(int v) { inBufferSize = v; }
    int getOutBufferSize() { return outBufferSize; }
    void setOutBufferSize(int v) { outBufferSize = v; }
}
