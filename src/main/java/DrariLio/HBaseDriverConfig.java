/*
 * Holds fixed descriptive data for a JDBC driver: identifying strings, a catalogue of connection
 * properties, the names whose values are to be masked, the SQL keywords and comparison operators
 * it reports, and a keyed lookup of product details. Every field and method is static, so the
 * class is used without an instance and its state is shared across the whole process.
 * getConnectionProperties rebuilds the entire property catalogue as one flat string array on each
 * call and wraps it in a PropertyTable, and findProperty goes through that same path for every
 * lookup. The keyword and operator lists are built on first request and cached in private fields.
 * The masking arrays are fixed at class load and are either handed out directly or joined into a
 * new array on demand.
 */
package DrariLio;

public class HBaseDriverConfig {
    // Basic Info
    
    public static int schemaVersion = 1;
    public static int fieldCount = 4;
    /**
     * Empty, so findPropertyIndex has nothing to scan and returns -1 for any name; entries added
     * here are read in groups of fieldStride, with the name first in each group.
     */
    public static String[] connectionKeys = {
        
    };
    /**
     * Step between names in connectionKeys: with 5, names sit at indexes 0, 5, 10 and so on, and
     * the four entries that follow each name are never compared.
     */
    private static int fieldStride = 5;
    /**
     * Same digits as the third part of the Version string returned by getProviderInfo; the two are
     * separate literals and must be edited together.
     */
    public static String buildNumber = "9770";
    /**
     * jarName below is this same text with .jar appended; the two are separate literals, so
     * renaming one does not rename the other.
     */
    public static String artifactId = "cdata.jdbc.apachehbase";
    public static String productCode = "RHRNV";
    
    // Connector Core Info
    public static String datasourceName = "Apache HBase";
    /**
     * Connection URL prefix; the word before its first colon is the same text as protocolName, and
     * the prefix ends with a second colon after the subprotocol.
     */
    public static String urlPrefix = "jdbc:apachehbase:";
    public static String helpUrl = "https://cdn.vendor.example/help/RHN/jdbc/default.htm";
    public static String vendorName = "Acme Corp.";
    public static String vendorWebsite = "www.vendor.example";
    public static String rightsNotice = "All rights reserved.";
    /**
     * A boxed Boolean that is public and not final, so any code can reassign it, including to
     * null, and unboxing it after a null assignment throws NullPointerException.
     */
    public static Boolean debugMode = false;
    
    // JDBC Specific
    public static String jarName = "cdata.jdbc.apachehbase.jar";
    public static String protocolName = "jdbc";
    /**
     * Four suffixes, each beginning with an underscore; nothing in this class reads them.
     */
    public static String[] schemaSuffixes = {
        "_jdbc",
        "_synch",
        "_enthubh",
        "_datahubh"
    };
    
    // Connector Settings
    private static String[] passwordProperties = {
        "FirewallPassword",
        "OdaPassword",
        "Password",
        "ProxyPassword",
        "PWD",
        "SSLClientCertPassword"
    };
    /**
     * This list and passwordProperties are written by hand, not derived from the catalogue: here
     * only SSLClientCert and SSLServerCert have a record tagged SENSITIVE, and OAuthEncryptKey,
     * OEMKey, PLI and SSLCert have no record at all, just as OdaPassword and PWD have none in the
     * password list. Adding a secret property therefore means updating both the catalogue and the
     * matching array.
     */
    private static String[] sensitiveProperties = {
        "OAuthEncryptKey",
        "OEMKey",
        "PLI",
        "SSLCert",
        "SSLClientCert",
        "SSLServerCert"
    };
    /**
     * Empty, as is deprecatedPropertyList below, so getHiddenProperties and
     * getDeprecatedProperties return zero-length arrays rather than null, and callers can iterate
     * over them without a null check.
     */
    private static String[] hiddenPropertyList = {
        
    };
    private static String[] deprecatedPropertyList = {
        
    };
    
    // Internal Caches
    private static String[] operatorCache;
    /**
     * Stays null until getSqlKeywords first runs; operatorCache above follows the same lazy
     * pattern for getSupportedOperators.
     */
    private static String keywordCache;
    
    /**
     * Appends 18 strings for each property, 74 properties in all, so the list reaches 1332 entries
     * before it is wrapped. The record for property n starts at index 18 × n: AuthScheme is at 0,
     * Server at 18, Port at 36, and the last record, UseSQLFiltering, runs from 1314 to 1331.
     * Inserting or removing a single string anywhere shifts every later record out of step.
     */
    public static PropertyTable getConnectionProperties() {
        // Nothing is cached: each call allocates this list and a new table, so a caller that needs
        // many lookups should keep the returned table rather than calling again.
        java.util.List<String> arr = new java.util.ArrayList<String>();
    // Slot order in every record: spaced display name, description text, a type word (String,
    // Boolean or Integer), a comma-separated list of accepted values or empty, a default value, a
    // group label, a true/false flag, an empty slot, another false, a secrecy tag or empty, the
    // key name, a position within the group, a group number, an optional condition, the key name
    // again, a basic tag or empty, an empty slot, and an optional true/false.
    arr.add("Auth Scheme");
    arr.add("The scheme used for authentication. Accepted entries are None, Basic, and Negotiate (Kerberos). None is the default.");
    arr.add("String");
    arr.add("None,Basic,Negotiate");
    arr.add("None");
    arr.add("Authentication");
    // Seventh slot: only Server and Port carry true here, and every other record carries false.
    arr.add("false");
    arr.add("");
    arr.add("false");
    // Tenth slot stays empty unless the value is secret: PASSWORD appears on Password,
    // SSLClientCertPassword, FirewallPassword and ProxyPassword, and SENSITIVE appears on
    // SSLClientCert and SSLServerCert.
    arr.add("");
    // Key name without spaces; slot 15 repeats it in every record here, so renaming a property
    // means changing both slots.
    arr.add("AuthScheme");
    // Slot 12 is the position within the group and slot 13 is the group number: Authentication
    // uses 1, Kerberos 15, SSL 20, Firewall 25, Proxy 26, Logging 30, Schema 35, Caching 40 and
    // Miscellaneous 99.
    arr.add("1");
    arr.add("1");
    // Slot 14 is empty for AuthScheme. User and Password fill it with AuthScheme=BASIC,NEGOTIATE,
    // and every Kerberos record fills it with AuthScheme=Kerberos,Negotiate, each written as a
    // key, an equals sign and comma-separated values.
    arr.add("");
    arr.add("AuthScheme");
    // Slot 16 reads RequiredBasic from AuthScheme through KerberosUser and UnrequiredBasic for
    // KerberosKeytabFile and KerberosTicketCache; every other record leaves it empty.
    arr.add("RequiredBasic");
    arr.add("");
    // Slot 18 is true only for User and Password and false only for SSLClientCert and
    // SSLClientCertPassword; every other record leaves it empty.
    arr.add("");
    arr.add("Server");
    arr.add("The host name, IP address, or URL of the Apache HBase REST server.");
    arr.add("String");
    arr.add("");
    arr.add("");
    arr.add("Authentication");
    arr.add("true");
    arr.add("");
    arr.add("false");
    arr.add("");
    arr.add("Server");
    arr.add("2");
    arr.add("1");
    arr.add("");
    arr.add("Server");
    arr.add("RequiredBasic");
    arr.add("");
    arr.add("");
    arr.add("Port");
    arr.add("The port for the Apache HBase REST (Stargate) server.");
    arr.add("String");
    arr.add("");
    // Port is typed String, so its default 8080 is held as text, whereas FirewallPort and
    // ProxyPort further down are typed Integer.
    arr.add("8080");
    arr.add("Authentication");
    arr.add("true");
    arr.add("");
    arr.add("false");
    arr.add("");
    arr.add("Port");
    arr.add("3");
    arr.add("1");
    arr.add("");
    arr.add("Port");
    arr.add("RequiredBasic");
    arr.add("");
    arr.add("");
    arr.add("User");
    arr.add("The user who is authenticating to Apache HBase.");
    arr.add("String");
    arr.add("");
    arr.add("");
    arr.add("Authentication");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("");
    arr.add("User");
    arr.add("5");
    arr.add("1");
    arr.add("AuthScheme=BASIC,NEGOTIATE");
    arr.add("User");
    arr.add("RequiredBasic");
    arr.add("");
    arr.add("true");
    arr.add("Password");
    arr.add("The password used to authenticate to Apache HBase.");
    arr.add("String");
    arr.add("");
    arr.add("");
    arr.add("Authentication");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("PASSWORD");
    arr.add("Password");
    arr.add("6");
    arr.add("1");
    arr.add("AuthScheme=BASIC,NEGOTIATE");
    arr.add("Password");
    arr.add("RequiredBasic");
    arr.add("");
    arr.add("true");
    // The Kerberos group starts at index 90 (record 5). Its positions 5, 10, 15, 16, 20, 25, 30
    // and 35 are not consecutive, so later positions do not need renumbering when one record is
    // removed.
    arr.add("Kerberos KDC");
    arr.add("Identifies the Kerberos Key Distribution Center (KDC) service used to authenticate the user. (SPNEGO or Windows authentication only).");
    arr.add("String");
    arr.add("");
    arr.add("");
    arr.add("Kerberos");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("");
    arr.add("KerberosKDC");
    arr.add("5");
    arr.add("15");
    arr.add("AuthScheme=Kerberos,Negotiate");
    arr.add("KerberosKDC");
    arr.add("RequiredBasic");
    arr.add("");
    arr.add("");
    arr.add("Kerberos Realm");
    arr.add("Identifies the Kerberos Realm used to authenticate the user.");
    arr.add("String");
    arr.add("");
    arr.add("");
    arr.add("Kerberos");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("");
    arr.add("KerberosRealm");
    arr.add("10");
    arr.add("15");
    arr.add("AuthScheme=Kerberos,Negotiate");
    arr.add("KerberosRealm");
    arr.add("RequiredBasic");
    arr.add("");
    arr.add("");
    arr.add("Kerberos SPN");
    arr.add("Identifies the service principal name (SPN) for the Kerberos Domain Controller.");
    arr.add("String");
    arr.add("");
    arr.add("");
    arr.add("Kerberos");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("");
    arr.add("KerberosSPN");
    arr.add("15");
    arr.add("15");
    arr.add("AuthScheme=Kerberos,Negotiate");
    arr.add("KerberosSPN");
    arr.add("RequiredBasic");
    arr.add("");
    arr.add("");
    arr.add("Kerberos User");
    arr.add("Confirms the principal name for the Kerberos Domain Controller, which uses the format host/user@realm.");
    arr.add("String");
    arr.add("");
    arr.add("");
    arr.add("Kerberos");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("");
    arr.add("KerberosUser");
    arr.add("16");
    arr.add("15");
    arr.add("AuthScheme=Kerberos,Negotiate");
    arr.add("KerberosUser");
    arr.add("RequiredBasic");
    arr.add("");
    arr.add("");
    arr.add("Kerberos Keytab File");
    arr.add("Identifies the Keytab file containing your pairs of Kerberos principals and encrypted keys.");
    arr.add("String");
    arr.add("");
    arr.add("");
    arr.add("Kerberos");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("");
    arr.add("KerberosKeytabFile");
    arr.add("20");
    arr.add("15");
    arr.add("AuthScheme=Kerberos,Negotiate");
    arr.add("KerberosKeytabFile");
    arr.add("UnrequiredBasic");
    arr.add("");
    arr.add("");
    arr.add("Kerberos Service Realm");
    arr.add("Identifies the service's Kerberos realm. (Cross-realm authentication only).");
    arr.add("String");
    arr.add("");
    arr.add("");
    arr.add("Kerberos");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("");
    arr.add("KerberosServiceRealm");
    arr.add("25");
    arr.add("15");
    arr.add("AuthScheme=Kerberos,Negotiate");
    arr.add("KerberosServiceRealm");
    arr.add("");
    arr.add("");
    arr.add("");
    arr.add("Kerberos Service KDC");
    arr.add("Identifies the service's Kerberos Key Distribution Center (KDC).");
    arr.add("String");
    arr.add("");
    arr.add("");
    arr.add("Kerberos");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("");
    arr.add("KerberosServiceKDC");
    arr.add("30");
    arr.add("15");
    arr.add("AuthScheme=Kerberos,Negotiate");
    arr.add("KerberosServiceKDC");
    arr.add("");
    arr.add("");
    arr.add("");
    arr.add("Kerberos Ticket Cache");
    arr.add("Specifies the full file path to an MIT Kerberos credential cache file.");
    arr.add("String");
    arr.add("");
    arr.add("");
    arr.add("Kerberos");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("");
    arr.add("KerberosTicketCache");
    arr.add("35");
    arr.add("15");
    arr.add("AuthScheme=Kerberos,Negotiate");
    arr.add("KerberosTicketCache");
    arr.add("UnrequiredBasic");
    arr.add("");
    arr.add("");
    // The SSL group starts at index 234 (record 13), with positions 1, 2, 3, 4 and 11 across its
    // five records.
    arr.add("SSL Client Cert");
    arr.add("Specifies the TLS/SSL client certificate store for SSL Client Authentication (2-way SSL). This property works in conjunction with other SSL-related properties to establish a secure connection.");
    arr.add("String");
    arr.add("");
    arr.add("");
    arr.add("SSL");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("SENSITIVE");
    arr.add("SSLClientCert");
    arr.add("1");
    arr.add("20");
    arr.add("");
    arr.add("SSLClientCert");
    arr.add("");
    arr.add("");
    arr.add("false");
    arr.add("SSL Client Cert Type");
    arr.add("Specifies the type of key store containing the TLS/SSL client certificate for SSL Client Authentication. Choose from a variety of key store formats depending on your platform and certificate source.");
    arr.add("String");
    // The accepted store types are a single comma-separated literal of 18 names, and the default
    // USER is the first of them; adding a type means editing this one string.
    arr.add("USER,MACHINE,PFXFILE,PFXBLOB,JKSFILE,JKSBLOB,PEMKEY_FILE,PEMKEY_BLOB,PUBLIC_KEY_FILE,PUBLIC_KEY_BLOB,SSHPUBLIC_KEY_FILE,SSHPUBLIC_KEY_BLOB,P7BFILE,PPKFILE,XMLFILE,XMLBLOB,BCFKSFILE,BCFKSBLOB");
    arr.add("USER");
    arr.add("SSL");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("");
    arr.add("SSLClientCertType");
    arr.add("2");
    arr.add("20");
    arr.add("");
    arr.add("SSLClientCertType");
    arr.add("");
    arr.add("");
    arr.add("");
    arr.add("SSL Client Cert Password");
    arr.add("Specifes the password required to access the TLS/SSL client certificate store. Use this property if the selected certificate store type requires a password for access.");
    arr.add("String");
    arr.add("");
    arr.add("");
    arr.add("SSL");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("PASSWORD");
    arr.add("SSLClientCertPassword");
    arr.add("3");
    arr.add("20");
    arr.add("");
    arr.add("SSLClientCertPassword");
    arr.add("");
    arr.add("");
    arr.add("false");
    arr.add("SSL Client Cert Subject");
    arr.add("Specifes the subject of the TLS/SSL client certificate to locate it in the certificate store.  Use a comma-separated list of distinguished name fields, such as CN=www.server.com, C=US. The wildcard * selects the first certificate in the store.");
    arr.add("String");
    arr.add("");
    // The default is a single asterisk, which this record's description text treats as a wildcard.
    arr.add("*");
    arr.add("SSL");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("");
    arr.add("SSLClientCertSubject");
    arr.add("4");
    arr.add("20");
    arr.add("");
    arr.add("SSLClientCertSubject");
    arr.add("");
    arr.add("");
    arr.add("");
    arr.add("SSL Server Cert");
    arr.add("Specifies the certificate to be accepted from the server when connecting using TLS/SSL.");
    arr.add("String");
    arr.add("");
    arr.add("");
    arr.add("SSL");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("SENSITIVE");
    arr.add("SSLServerCert");
    arr.add("11");
    arr.add("20");
    arr.add("");
    arr.add("SSLServerCert");
    arr.add("");
    arr.add("");
    arr.add("");
    // The Firewall group starts at index 324 (record 18) and holds six records at positions 1 to
    // 6.
    arr.add("Firewall Auto Detect");
    arr.add("TBD.");
    arr.add("Boolean");
    arr.add("");
    arr.add("False");
    arr.add("Firewall");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("");
    arr.add("FirewallAutoDetect");
    arr.add("1");
    arr.add("25");
    arr.add("");
    arr.add("FirewallAutoDetect");
    arr.add("");
    arr.add("");
    arr.add("");
    arr.add("Firewall Type");
    arr.add("Specifies the protocol the provider uses to tunnel traffic through a proxy-based firewall.");
    arr.add("String");
    arr.add("NONE,TUNNEL,SOCKS4,SOCKS5");
    arr.add("NONE");
    arr.add("Firewall");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("");
    arr.add("FirewallType");
    arr.add("2");
    arr.add("25");
    arr.add("");
    arr.add("FirewallType");
    arr.add("");
    arr.add("");
    arr.add("");
    arr.add("Firewall Server");
    arr.add("Identifies the IP address, DNS name, or host name of a proxy used to traverse a firewall and relay user queries to network resources.");
    arr.add("String");
    arr.add("");
    arr.add("");
    arr.add("Firewall");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("");
    arr.add("FirewallServer");
    arr.add("3");
    arr.add("25");
    arr.add("");
    arr.add("FirewallServer");
    arr.add("");
    arr.add("");
    arr.add("");
    arr.add("Firewall Port");
    arr.add("Specifies the TCP port to be used for a proxy-based firewall.");
    arr.add("Integer");
    arr.add("");
    arr.add("0");
    arr.add("Firewall");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("");
    arr.add("FirewallPort");
    arr.add("4");
    arr.add("25");
    arr.add("");
    arr.add("FirewallPort");
    arr.add("");
    arr.add("");
    arr.add("");
    arr.add("Firewall User");
    arr.add("Identifies the user ID of the account authenticating to a proxy-based firewall.");
    arr.add("String");
    arr.add("");
    arr.add("");
    arr.add("Firewall");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("");
    arr.add("FirewallUser");
    arr.add("5");
    arr.add("25");
    arr.add("");
    arr.add("FirewallUser");
    arr.add("");
    arr.add("");
    arr.add("");
    arr.add("Firewall Password");
    arr.add("Specifies the password of the user account authenticating to a proxy-based firewall.");
    arr.add("String");
    arr.add("");
    arr.add("");
    arr.add("Firewall");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("PASSWORD");
    arr.add("FirewallPassword");
    arr.add("6");
    arr.add("25");
    arr.add("");
    arr.add("FirewallPassword");
    arr.add("");
    arr.add("");
    arr.add("");
    // The Proxy group starts at index 432 (record 24); positions run from 1 to 7 and then jump to
    // 10 for ProxyExceptions.
    arr.add("Proxy Auto Detect");
    arr.add("Specifies whether the provider checks your system proxy settings for existing proxy server configurations, rather than using a manually specified proxy server.");
    arr.add("Boolean");
    arr.add("");
    arr.add("False");
    arr.add("Proxy");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("");
    arr.add("ProxyAutoDetect");
    arr.add("1");
    arr.add("26");
    arr.add("");
    arr.add("ProxyAutoDetect");
    arr.add("");
    arr.add("");
    arr.add("");
    arr.add("Proxy Server");
    arr.add("Identifies the hostname or IP address of the proxy server through which you want to route HTTP traffic.");
    arr.add("String");
    arr.add("");
    arr.add("");
    arr.add("Proxy");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("");
    arr.add("ProxyServer");
    arr.add("2");
    arr.add("26");
    arr.add("");
    arr.add("ProxyServer");
    arr.add("");
    arr.add("");
    arr.add("");
    arr.add("Proxy Port");
    arr.add("Identifies the TCP port on your specified proxy server that has been reserved for routing HTTP traffic to and from the client.");
    arr.add("Integer");
    arr.add("");
    arr.add("80");
    arr.add("Proxy");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("");
    arr.add("ProxyPort");
    arr.add("3");
    arr.add("26");
    arr.add("");
    arr.add("ProxyPort");
    arr.add("");
    arr.add("");
    arr.add("");
    arr.add("Proxy Auth Scheme");
    arr.add("Specifies the authentication method the provider uses when authenticating to the proxy server specified in the ProxyServer connection property.");
    arr.add("String");
    arr.add("BASIC,DIGEST,NONE,NEGOTIATE,NTLM");
    arr.add("BASIC");
    arr.add("Proxy");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("");
    arr.add("ProxyAuthScheme");
    arr.add("4");
    arr.add("26");
    arr.add("");
    arr.add("ProxyAuthScheme");
    arr.add("");
    arr.add("");
    arr.add("");
    arr.add("Proxy User");
    arr.add("Provides the username of a user account registered with the proxy server specified in the ProxyServer connection property.");
    arr.add("String");
    arr.add("");
    arr.add("");
    arr.add("Proxy");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("");
    arr.add("ProxyUser");
    arr.add("5");
    arr.add("26");
    arr.add("");
    arr.add("ProxyUser");
    arr.add("");
    arr.add("");
    arr.add("");
    arr.add("Proxy Password");
    arr.add("Specifies the password of the user specified in the ProxyUser connection property.");
    arr.add("String");
    arr.add("");
    arr.add("");
    arr.add("Proxy");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("PASSWORD");
    arr.add("ProxyPassword");
    arr.add("6");
    arr.add("26");
    arr.add("");
    arr.add("ProxyPassword");
    arr.add("");
    arr.add("");
    arr.add("");
    arr.add("Proxy SSL Type");
    arr.add("Specifies the SSL type to use when connecting to the proxy server specified in the ProxyServer connection property.");
    arr.add("String");
    arr.add("AUTO,ALWAYS,NEVER,TUNNEL");
    arr.add("AUTO");
    arr.add("Proxy");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("");
    arr.add("ProxySSLType");
    arr.add("7");
    arr.add("26");
    arr.add("");
    arr.add("ProxySSLType");
    arr.add("");
    arr.add("");
    arr.add("");
    arr.add("Proxy Exceptions");
    arr.add("Specifies a semicolon-separated list of destination hostnames or IPs that are exempt from connecting through the proxy server set in the ProxyServer connection property.");
    arr.add("String");
    arr.add("");
    arr.add("");
    arr.add("Proxy");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("");
    arr.add("ProxyExceptions");
    arr.add("10");
    arr.add("26");
    arr.add("");
    arr.add("ProxyExceptions");
    arr.add("");
    arr.add("");
    arr.add("");
    // The Logging group starts at index 576 (record 32), with positions 1, 5, 6, 10 and 11.
    arr.add("Logfile");
    arr.add("Specifies the file path to the log file where the provider records its activities, such as authentication, query execution, and connection details.");
    arr.add("String");
    arr.add("");
    arr.add("");
    arr.add("Logging");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("");
    arr.add("Logfile");
    arr.add("1");
    arr.add("30");
    arr.add("");
    arr.add("Logfile");
    arr.add("");
    arr.add("");
    arr.add("");
    arr.add("Verbosity");
    arr.add("Specifies the verbosity level of the log file, which controls the amount of detail logged. Supported values range from 1 to 5.");
    arr.add("String");
    arr.add("");
    arr.add("1");
    arr.add("Logging");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("");
    arr.add("Verbosity");
    arr.add("5");
    arr.add("30");
    arr.add("");
    arr.add("Verbosity");
    arr.add("");
    arr.add("");
    arr.add("");
    arr.add("Log Modules");
    arr.add("Specifies the core modules to include in the log file. Use a semicolon-separated list of module names. By default, all modules are logged.");
    arr.add("String");
    arr.add("");
    arr.add("");
    arr.add("Logging");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("");
    arr.add("LogModules");
    arr.add("6");
    arr.add("30");
    arr.add("");
    arr.add("LogModules");
    arr.add("");
    arr.add("");
    arr.add("");
    arr.add("Max Log File Size");
    arr.add("Specifies the maximum size of a single log file in bytes. For example, '10 MB'. When the file reaches the limit, the provider creates a new log file with the date and time appended to the name.");
    arr.add("String");
    arr.add("");
    // MaxLogFileSize is typed String, with a number and a unit in one value (100MB), while
    // MaxLogFileCount below is typed Integer with a default of -1.
    arr.add("100MB");
    arr.add("Logging");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("");
    arr.add("MaxLogFileSize");
    arr.add("10");
    arr.add("30");
    arr.add("");
    arr.add("MaxLogFileSize");
    arr.add("");
    arr.add("");
    arr.add("");
    arr.add("Max Log File Count");
    arr.add("Specifies the maximum number of log files the provider retains. When the limit is reached, the oldest log file is deleted to make space for a new one.");
    arr.add("Integer");
    arr.add("");
    arr.add("-1");
    arr.add("Logging");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("");
    arr.add("MaxLogFileCount");
    arr.add("11");
    arr.add("30");
    arr.add("");
    arr.add("MaxLogFileCount");
    arr.add("");
    arr.add("");
    arr.add("");
    // The Schema group starts at index 666 (record 37) and holds four records at positions 1 to 4.
    arr.add("Location");
    arr.add("Specifies the location of a directory containing schema files that define tables, views, and stored procedures. Depending on your service's requirements, this may be expressed as either an absolute path or a relative path.");
    arr.add("String");
    arr.add("");
    // The doubled backslashes are Java escapes, so the stored default contains single backslashes;
    // getDefaultLocation returns the same literal separately, so the two must be kept identical.
    arr.add("%APPDATA%\\Acme\\ApacheHBase Data Provider\\Schema");
    arr.add("Schema");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("");
    arr.add("Location");
    arr.add("1");
    arr.add("35");
    arr.add("");
    arr.add("Location");
    arr.add("");
    arr.add("");
    arr.add("");
    arr.add("Browsable Schemas");
    arr.add("Optional setting that restricts the schemas reported to a subset of all available schemas. For example, BrowsableSchemas=SchemaA,SchemaB,SchemaC .");
    arr.add("String");
    arr.add("");
    arr.add("");
    arr.add("Schema");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("");
    arr.add("BrowsableSchemas");
    arr.add("2");
    arr.add("35");
    arr.add("");
    arr.add("BrowsableSchemas");
    arr.add("");
    arr.add("");
    arr.add("");
    arr.add("Tables");
    arr.add("Optional setting that restricts the tables reported to a subset of all available tables. For example, Tables=TableA,TableB,TableC .");
    arr.add("String");
    arr.add("");
    arr.add("");
    arr.add("Schema");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("");
    arr.add("Tables");
    arr.add("3");
    arr.add("35");
    arr.add("");
    arr.add("Tables");
    arr.add("");
    arr.add("");
    arr.add("");
    arr.add("Views");
    arr.add("Optional setting that restricts the views reported to a subset of the available tables. For example, Views=ViewA,ViewB,ViewC .");
    arr.add("String");
    arr.add("");
    arr.add("");
    arr.add("Schema");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("");
    arr.add("Views");
    arr.add("4");
    arr.add("35");
    arr.add("");
    arr.add("Views");
    arr.add("");
    arr.add("");
    arr.add("");
    // The Caching group starts at index 738 (record 41), with positions 1, 3, 5, 10, 15, 16 and
    // 20.
    arr.add("Auto Cache");
    arr.add("Specifies whether the content of tables targeted by SELECT queries is automatically cached to the specified cache database.");
    arr.add("Boolean");
    arr.add("");
    arr.add("False");
    arr.add("Caching");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("");
    arr.add("AutoCache");
    arr.add("1");
    arr.add("40");
    arr.add("");
    arr.add("AutoCache");
    arr.add("");
    arr.add("");
    arr.add("");
    arr.add("Cache Driver");
    arr.add("The driver class of a JDBC driver. The specified driver is used to connect to the target database for all caching operations.");
    arr.add("String");
    arr.add("");
    arr.add("");
    arr.add("Caching");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("");
    arr.add("CacheDriver");
    arr.add("3");
    arr.add("40");
    arr.add("");
    arr.add("CacheDriver");
    arr.add("");
    arr.add("");
    arr.add("");
    arr.add("Cache Connection");
    arr.add("Specifies the connection string for the specified cache database.");
    arr.add("String");
    arr.add("");
    arr.add("");
    arr.add("Caching");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("");
    arr.add("CacheConnection");
    arr.add("5");
    arr.add("40");
    arr.add("");
    arr.add("CacheConnection");
    arr.add("");
    arr.add("");
    arr.add("");
    arr.add("Cache Location");
    arr.add("Specifies the path to the cache when caching to a file.");
    arr.add("String");
    arr.add("");
    // CacheLocation defaults to the parent folder of the Location default, that is, the same path
    // without its final Schema component.
    arr.add("%APPDATA%\\Acme\\ApacheHBase Data Provider");
    arr.add("Caching");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("");
    arr.add("CacheLocation");
    arr.add("10");
    arr.add("40");
    arr.add("");
    arr.add("CacheLocation");
    arr.add("");
    arr.add("");
    arr.add("");
    arr.add("Cache Tolerance");
    arr.add("Notes the tolerance, in seconds, for stale data in the specified cache database. Requires AutoCache to be set to True.");
    arr.add("Integer");
    arr.add("");
    arr.add("600");
    arr.add("Caching");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("");
    arr.add("CacheTolerance");
    arr.add("15");
    arr.add("40");
    arr.add("");
    arr.add("CacheTolerance");
    arr.add("");
    arr.add("");
    arr.add("");
    arr.add("Offline");
    arr.add("Gets the data from the specified cache database instead of live Apache HBase data.");
    arr.add("Boolean");
    arr.add("");
    arr.add("False");
    arr.add("Caching");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("");
    arr.add("Offline");
    arr.add("16");
    arr.add("40");
    arr.add("");
    arr.add("Offline");
    arr.add("");
    arr.add("");
    arr.add("");
    arr.add("Cache Metadata");
    arr.add("Determines whether the provider caches table metadata to a file-based cache database.");
    arr.add("Boolean");
    arr.add("");
    arr.add("False");
    arr.add("Caching");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("");
    arr.add("CacheMetadata");
    arr.add("20");
    arr.add("40");
    arr.add("");
    arr.add("CacheMetadata");
    arr.add("");
    arr.add("");
    arr.add("");
    // The Miscellaneous group starts at index 864 (record 48) and runs to the end of the list. Its
    // records leave the position slot empty, unlike every group above.
    arr.add("Batch Size");
    arr.add("Specifies the maximum number of rows included in each batch submitted during batch operations.");
    arr.add("Integer");
    arr.add("");
    arr.add("0");
    arr.add("Miscellaneous");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("");
    arr.add("BatchSize");
    arr.add("");
    arr.add("99");
    arr.add("");
    arr.add("BatchSize");
    arr.add("");
    arr.add("");
    arr.add("");
    arr.add("Column Encoding");
    arr.add("The Encoding used for the column values. Accepted entries are None, UTF8, and BASE64. None is the default.");
    arr.add("String");
    arr.add("None,UTF8,BASE64");
    arr.add("None");
    arr.add("Miscellaneous");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("");
    arr.add("ColumnEncoding");
    arr.add("");
    arr.add("99");
    arr.add("");
    arr.add("ColumnEncoding");
    arr.add("");
    arr.add("");
    arr.add("");
    arr.add("Connection Life Time");
    arr.add("Specifies the maximum lifetime of a connection in seconds. When the specified time elapses, the provider closes the connection.");
    arr.add("Integer");
    arr.add("");
    arr.add("0");
    arr.add("Miscellaneous");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("");
    arr.add("ConnectionLifeTime");
    arr.add("");
    arr.add("99");
    arr.add("");
    arr.add("ConnectionLifeTime");
    arr.add("");
    arr.add("");
    arr.add("");
    arr.add("Connect On Open");
    arr.add("Specifies whether the provider establishes a connection to Apache HBase immediately upon opening the connection. Set ConnectOnOpen to True if immediate connectivity verification is necessary.");
    arr.add("Boolean");
    arr.add("");
    arr.add("False");
    arr.add("Miscellaneous");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("");
    arr.add("ConnectOnOpen");
    arr.add("");
    arr.add("99");
    arr.add("");
    arr.add("ConnectOnOpen");
    arr.add("");
    arr.add("");
    arr.add("");
    arr.add("Datetime Format");
    arr.add("The format used when inserting datetime values into the database.");
    arr.add("String");
    arr.add("");
    arr.add("yyyy-MM-dd'T'HH:mm:ss.fffzzz");
    arr.add("Miscellaneous");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("");
    arr.add("DatetimeFormat");
    arr.add("");
    arr.add("99");
    arr.add("");
    arr.add("DatetimeFormat");
    arr.add("");
    arr.add("");
    arr.add("");
    arr.add("Expose Column Timestamp");
    arr.add("Specifies whether to expose the cell timestamp as a separate column when executing the SELECT Statement.");
    arr.add("Boolean");
    arr.add("");
    arr.add("false");
    arr.add("Miscellaneous");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("");
    arr.add("ExposeColumnTimestamp");
    arr.add("");
    arr.add("99");
    arr.add("");
    arr.add("ExposeColumnTimestamp");
    arr.add("");
    arr.add("");
    arr.add("");
    arr.add("Include Disabled Tables");
    arr.add("Specifies whether to retrieve disabled tables.");
    arr.add("Boolean");
    arr.add("");
    arr.add("false");
    arr.add("Miscellaneous");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("");
    arr.add("IncludeDisabledTables");
    arr.add("");
    arr.add("99");
    arr.add("");
    arr.add("IncludeDisabledTables");
    arr.add("");
    arr.add("");
    arr.add("");
    arr.add("Max Rows");
    arr.add("Specifies the maximum number of rows returned for queries that do not include either aggregation or GROUP BY.");
    arr.add("Integer");
    arr.add("");
    arr.add("-1");
    arr.add("Miscellaneous");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("");
    arr.add("MaxRows");
    arr.add("");
    arr.add("99");
    arr.add("");
    arr.add("MaxRows");
    arr.add("");
    arr.add("");
    arr.add("");
    arr.add("Other");
    arr.add("Specifies advanced connection properties for specialized scenarios. Use this property only under the guidance of our Support team to address specific issues.");
    arr.add("String");
    arr.add("");
    arr.add("");
    arr.add("Miscellaneous");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("");
    arr.add("Other");
    arr.add("");
    arr.add("99");
    arr.add("");
    arr.add("Other");
    arr.add("");
    arr.add("");
    arr.add("");
    arr.add("Pagesize");
    arr.add("Specifies the maximum number of records per page the provider returns when requesting data from Apache HBase.");
    arr.add("Integer");
    arr.add("");
    arr.add("10000");
    arr.add("Miscellaneous");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("");
    arr.add("Pagesize");
    arr.add("");
    arr.add("");
    arr.add("");
    arr.add("Pagesize");
    arr.add("");
    arr.add("");
    arr.add("");
    arr.add("Pool Idle Timeout");
    arr.add("Specifies the maximum idle time, in seconds, that a connection can remain in the pool before being closed.  Requires UseConnectionPooling=True.");
    arr.add("Integer");
    arr.add("");
    arr.add("60");
    arr.add("Miscellaneous");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("");
    arr.add("PoolIdleTimeout");
    arr.add("");
    arr.add("99");
    arr.add("");
    arr.add("PoolIdleTimeout");
    arr.add("");
    arr.add("");
    arr.add("");
    arr.add("Pool Max Size");
    arr.add("Specifies the maximum number of connections allowed in the connection pool.");
    arr.add("Integer");
    arr.add("");
    arr.add("100");
    arr.add("Miscellaneous");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("");
    arr.add("PoolMaxSize");
    arr.add("");
    arr.add("99");
    arr.add("");
    arr.add("PoolMaxSize");
    arr.add("");
    arr.add("");
    arr.add("");
    arr.add("Pool Min Size");
    arr.add("Specifies the minimum number of connections to be maintained in the connection pool at all times.");
    arr.add("Integer");
    arr.add("");
    arr.add("1");
    arr.add("Miscellaneous");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("");
    arr.add("PoolMinSize");
    arr.add("");
    arr.add("99");
    arr.add("");
    arr.add("PoolMinSize");
    arr.add("");
    arr.add("");
    arr.add("");
    arr.add("Pool Wait Time");
    arr.add("Specifies the maximum number of seconds a connection request waits for an available connection in the pool. If the wait exceeds this time, an error is returned.");
    arr.add("Integer");
    arr.add("");
    arr.add("60");
    arr.add("Miscellaneous");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("");
    arr.add("PoolWaitTime");
    arr.add("");
    arr.add("99");
    arr.add("");
    arr.add("PoolWaitTime");
    arr.add("");
    arr.add("");
    arr.add("");
    arr.add("Pseudo Columns");
    arr.add("Specifies the pseudocolumns to expose as table columns, expressed as a string in the format 'TableName=ColumnName;TableName=ColumnName'.");
    arr.add("String");
    arr.add("");
    arr.add("");
    arr.add("Miscellaneous");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("");
    arr.add("PseudoColumns");
    arr.add("");
    arr.add("99");
    arr.add("");
    arr.add("PseudoColumns");
    arr.add("");
    arr.add("");
    arr.add("");
    arr.add("Readonly");
    arr.add("Toggles read-only access to Apache HBase from the provider.");
    arr.add("Boolean");
    arr.add("");
    arr.add("false");
    arr.add("Miscellaneous");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("");
    arr.add("Readonly");
    arr.add("");
    arr.add("99");
    arr.add("");
    arr.add("Readonly");
    arr.add("");
    arr.add("");
    arr.add("");
    arr.add("Reset Table Metadata On Delete");
    arr.add("Specifies whether to reset the cache table after executing the DELETE Statement.");
    arr.add("Boolean");
    arr.add("");
    arr.add("false");
    arr.add("Miscellaneous");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("");
    arr.add("ResetTableMetadataOnDelete");
    arr.add("");
    arr.add("99");
    arr.add("");
    arr.add("ResetTableMetadataOnDelete");
    arr.add("");
    arr.add("");
    arr.add("");
    arr.add("Retrieve Selected Columns Only");
    arr.add("Specifies whether to retrieve selected columns only when executing a SELECT statement.");
    arr.add("Boolean");
    arr.add("");
    arr.add("false");
    arr.add("Miscellaneous");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("");
    arr.add("RetrieveSelectedColumnsOnly");
    arr.add("");
    arr.add("99");
    arr.add("");
    arr.add("RetrieveSelectedColumnsOnly");
    arr.add("");
    arr.add("");
    arr.add("");
    arr.add("Row Scan Depth");
    arr.add("The maximum number of rows to scan to look for the columns available in a table.");
    arr.add("Integer");
    arr.add("");
    arr.add("100");
    arr.add("Miscellaneous");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("");
    arr.add("RowScanDepth");
    arr.add("");
    arr.add("");
    arr.add("");
    arr.add("RowScanDepth");
    arr.add("");
    arr.add("");
    arr.add("");
    arr.add("RTK");
    arr.add("Specifies the runtime key for licensing the provider. If unset or invalid, the provider defaults to the standard licensing method. This property is only required in environments where the standard licensing method is unsupported or requires a runtime key.");
    arr.add("String");
    arr.add("");
    arr.add("");
    arr.add("Miscellaneous");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("");
    arr.add("RTK");
    arr.add("");
    arr.add("99");
    arr.add("");
    arr.add("RTK");
    arr.add("");
    arr.add("");
    arr.add("");
    arr.add("Scanner Caching");
    arr.add("Specify a scanner cache that will be filled before the Scan result is returned, setting setCaching to the number of rows to cache before returning the result. By default, the caching setting on the table is used. The goal is to balance IO and network load.");
    arr.add("String");
    arr.add("");
    arr.add("0");
    arr.add("Miscellaneous");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("");
    arr.add("ScannerCaching");
    arr.add("");
    arr.add("99");
    arr.add("");
    arr.add("ScannerCaching");
    arr.add("");
    arr.add("");
    arr.add("");
    arr.add("Timeout");
    arr.add("Specifies the maximum time, in seconds, that the provider waits for a server response before throwing a timeout error.");
    arr.add("Integer");
    arr.add("");
    arr.add("60");
    arr.add("Miscellaneous");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("");
    arr.add("Timeout");
    arr.add("");
    arr.add("99");
    arr.add("");
    arr.add("Timeout");
    arr.add("");
    arr.add("");
    arr.add("");
    arr.add("Type Detection Scheme");
    arr.add("Determines how to determine the data type of columns.");
    arr.add("String");
    arr.add("None,RowScan");
    arr.add("RowScan");
    arr.add("Miscellaneous");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("");
    arr.add("TypeDetectionScheme");
    arr.add("");
    arr.add("99");
    arr.add("");
    arr.add("TypeDetectionScheme");
    arr.add("");
    arr.add("");
    arr.add("");
    arr.add("Use Connection Pooling");
    arr.add("Enables the connection pooling feature, which allows the provider to reuse existing connections instead of creating new ones for each request.");
    arr.add("Boolean");
    arr.add("");
    arr.add("False");
    arr.add("Miscellaneous");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("");
    arr.add("UseConnectionPooling");
    arr.add("");
    arr.add("99");
    arr.add("");
    arr.add("UseConnectionPooling");
    arr.add("");
    arr.add("");
    arr.add("");
    arr.add("User Defined Views");
    arr.add("Specifies a filepath to a JSON configuration file that defines custom views. The provider automatically detects and uses the views specified in this file.");
    arr.add("String");
    arr.add("");
    arr.add("");
    arr.add("Miscellaneous");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("");
    arr.add("UserDefinedViews");
    arr.add("");
    arr.add("");
    arr.add("");
    arr.add("UserDefinedViews");
    arr.add("");
    arr.add("");
    arr.add("");
    arr.add("Use SQL Filtering");
    arr.add("Specifies whether to use the ScannerFilter when executing the SELECT Statement.");
    arr.add("Boolean");
    arr.add("");
    arr.add("false");
    arr.add("Miscellaneous");
    arr.add("false");
    arr.add("");
    arr.add("false");
    arr.add("");
    arr.add("UseSQLFiltering");
    arr.add("");
    arr.add("99");
    arr.add("");
    arr.add("UseSQLFiltering");
    arr.add("");
    arr.add("");
    arr.add("");

    	// The array is presized to the list length, so toArray fills vals itself and returns it;
    	// PropertyTable receives the flat 1332-entry array, not a list of separate records.
    	String[] vals = new String[arr.size()];
    	return new PropertyTable(arr.toArray(vals));
    }
    
    /**
     * Builds a complete new table and searches it on every call, so each lookup costs as much as
     * building the whole catalogue; the result for an unknown name is whatever PropertyTable.find
     * gives.
     */
    public static PropertyDefinition findProperty(String name) {
    	return getConnectionProperties().find(name);
    }

    /**
     * Returns the shared static array itself, not a copy, so a caller writing into it changes the
     * list for every later caller in the process; getSensitiveProperties below behaves the same
     * way.
     */
    public static String[] getPasswordProperties() {
        return passwordProperties;
    }
    
    public static String[] getSensitiveProperties() {
        return sensitiveProperties;
    }
    
    /**
     * The result is the array index where the matching name sits, a multiple of fieldStride rather
     * than a record count, and -1 means no match. While connectionKeys is empty the loop body
     * never runs, so -1 comes back for any name.
     */
    public static int findPropertyIndex(String propName) {
        int idx = -1;
        
        // keys are stored in records of fieldStride entries; only the first entry of each record is compared
        for (int i = 0; i < connectionKeys.length; i += fieldStride) {
            // Stops at the first match, so if a name appears twice, only the earlier index is
            // returned.
            if (StringUtils.equalsIgnoreCase(propName, connectionKeys[i])) {
                idx = i;
                break;
            }
        }
        
        return idx;
    }

    /**
     * Builds a new 12-entry array on each call: the six sensitive names fill indexes 0 to 5 and
     * the six password names fill 6 to 11. Writing into the result leaves the two source lists
     * unchanged, and a name present in both lists would appear twice.
     */
    public static String[] getMaskedProperties() {
        String[] masked = new String[sensitiveProperties.length + passwordProperties.length];
        System.arraycopy(sensitiveProperties, 0, masked, 0, sensitiveProperties.length);
        System.arraycopy(passwordProperties, 0, masked, sensitiveProperties.length, passwordProperties.length);
        return masked;
    }
    
    public static String[] getHiddenProperties() {
        return hiddenPropertyList;
    }

    public static String[] getDeprecatedProperties() {
        return deprecatedPropertyList;
    }
    
    /**
     * Each call creates a throwaway SecurityConfig and passes it a single key=value setting; this
     * class keeps no record of the call, so any lasting effect depends on SecurityConfig itself.
     */
    public static void enableFipsMode() {
        new SecurityConfig().config("UseFIPSCompliantAPI=true");
    }

    /**
     * Built on the first call and reused afterwards. The value is one lowercase comma-separated
     * string of nine keywords that ends with a comma; String.split drops the trailing empty piece,
     * but a parser that keeps empty pieces sees a tenth, empty entry.
     */
    public static String getSqlKeywords() {
        if (keywordCache == null) {
            keywordCache = "like,select,insert,update,upsert,delete,bulkinsert,bulkupdate,bulkdelete,";
        }
        
        return keywordCache;
    }
    
    /**
     * Filled on the first call with 13 operators: seven comparison symbols, then AND and OR, then
     * LIKE, NOT LIKE, IN and NOT IN in upper case. Later calls return the same cached array, not a
     * copy, so callers must not write into it.
     */
    public static String[] getSupportedOperators() {
        if (operatorCache == null) {
            java.util.List<String> ops = new java.util.ArrayList<String>();
            
            ops.add("=");
            ops.add(">");
            ops.add("<");
            ops.add(">=");
            ops.add("<=");
            ops.add("<>");
            ops.add("!=");
            ops.add("AND");
            ops.add("OR");
            ops.add("LIKE");
            ops.add("NOT LIKE");
            ops.add("IN");
            ops.add("NOT IN");
            
            // Passing a zero-length array makes toArray allocate a new array of exactly the list
            // size, here 13.
            operatorCache = ops.toArray(new String[0]);
        }
        
        return operatorCache;
    }
    
    // Info methods
    
    public static String getProviderInfo(String key) {
        // Each key is compared ignoring case, so product, PRODUCT and Product all match. A null
        // key matches nothing, because equalsIgnoreCase returns false for null, and falls through
        // to the final null. Tests run from top to bottom, and the first match returns.
        if ("Product".equalsIgnoreCase(key)) {
            return "Acme JDBC Driver for Apache HBase 2026";
        }
        
        if ("Edition".equalsIgnoreCase(key)) {
            return "JDBC";
        }
        
        if ("Version".equalsIgnoreCase(key)) {
            return "26.0.9770.0";
        }
        
        if ("Datasource".equalsIgnoreCase(key)) {
            return datasourceName;
        }
        
        // Delegates to NodeInfo on every request; nothing is cached here.
        if ("NodeId".equalsIgnoreCase(key)) {
            return NodeInfo.getNodeId();
        }
        
        if ("HelpURL".equalsIgnoreCase(key)) {
            return helpUrl;
        }
            
        if ("SKU".equalsIgnoreCase(key)) {
            return "RHN";
        }
                
        if ("Lang".equalsIgnoreCase(key)) {
            return "en";
        }
        
        if ("License".equalsIgnoreCase(key)) {
            return LicenseManager.getLicenseText();
        }
        
        if ("Location".equalsIgnoreCase(key)) {
            // The location comes back in URL path form, so characters such as spaces stay
            // percent-encoded rather than being decoded.
            return HBaseDriverConfig.class.getProtectionDomain().getCodeSource().getLocation().getPath();
        }
        
        if ("Environment".equalsIgnoreCase(key)) {
            // Reads the java.version system property, passing null as the fallback value.
            return StringUtils.getSystemProperty("java.version", null);
        }
        
        if ("DataSyncVersion".equalsIgnoreCase(key)) {
            return "Standard";
        }
        
        if ("DataSyncCategory".equalsIgnoreCase(key)) {
            return "Source";
        }
        
        if ("AppCfg".equalsIgnoreCase(key)) {
            return "";
        }
        
        if ("DefaultLocation".equalsIgnoreCase(key)) {
            return getDefaultLocation();
        }
        
        if ("EnterpriseHubVersion".equalsIgnoreCase(key)) {
            return "";
        }
        
        // RealDB and WhiteLabel return the text false, not a boolean, so callers compare strings.
        if ("RealDB".equalsIgnoreCase(key)) {
            return "false";
        }

        if ("MarketingCategory".equalsIgnoreCase(key)) {
            return "Other";
        }
            
        if ("WhiteLabel".equalsIgnoreCase(key)) {
            return "false";
        }
            
        if ("SNO".equalsIgnoreCase(key)) {
            try {
                // The casts set the parameter types of the null arguments, which selects the
                // overload taking two boolean arrays and an int array. Any exception during the
                // lookup becomes a null result, which a caller cannot tell apart from an unknown
                // key.
                return LicenseManager.getSerialNumber((boolean[])null, (boolean[])null, (int[])null);
            } catch (Exception e) {
                return null;
            }
        }
        
        // Reached for any key not matched above, and for a null key.
        return null;
    }
    
    public static String getErrorMessage(int errorNumber) {
        return null;
    }
    
    public static LicenseInfo getLicense() {
    	// Delegates straight to LicenseManager; this class keeps no copy of the result.
    	return LicenseManager.getLicense();
    }

    /**
     * Returns the same text as the Location record's default in getConnectionProperties; the two
     * are separate literals, so a change to one must be copied to the other.
     */
    private static String getDefaultLocation() {
        return "%APPDATA%\\Acme\\ApacheHBase Data Provider\\Schema";
    }
    
}
