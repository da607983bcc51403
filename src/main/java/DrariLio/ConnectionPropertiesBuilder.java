/*
 * Copies a driver connection's settings into a request's parameters. populate takes the connection
 * from the request handle and drops a port that is the default for the server URL's scheme. It
 * requires user and password for BASIC auth and copies optional settings only when they are
 * non-empty. It then fills a Kerberos service name's host placeholder from the server.
 * applyConnectionSettings just calls populate.
 */
package DrariLio;

public class ConnectionPropertiesBuilder {
    public static void populate(RequestHandle reqHandle, RequestParam param) throws JsonException {
        DriverConnection conn = (DriverConnection) reqHandle.getAttribute("connection");
        String server = conn.getProperty("Server");
        String port = StringUtils.defaultIfEmpty(conn.getProperty("Port"), "");
        if (!StringUtils.isEmpty(server)) {
            if ((server.startsWith("http://") && port.equals("80")) ||
                    (server.startsWith("https://") && port.equals("443"))) {
                port = "";
            }
            param.set("Server", server);
        }

        if (!StringUtils.isEmpty(port)) {
            param.set("Port", port);
        }

        // authscheme must be present, since toUpperCase runs on it; param receives the uppercase
        // form.
        String authScheme = conn.getProperty("authscheme").toUpperCase();
        param.set("authscheme", authScheme);
        String user = conn.getProperty("user");
        String password = conn.getProperty("password");

        if (StringUtils.equalsIgnoreCase(authScheme, "BASIC")) {
            if (StringUtils.isEmpty(user) || StringUtils.isEmpty(password)) {
                throw ErrorFactory.toException(new ErrorInfo("User and Password are required when AuthScheme is set to BASIC"));
            }
        }

        if (!StringUtils.isEmpty(user)) {
            param.set("user", user);
        }

        if (!StringUtils.isEmpty(password)) {
            param.set("password", password);
        }

        // A Kerberos token already in param wins over the connection's.
        if (StringUtils.isEmpty(param.get("kerberostoken")) && !StringUtils.isEmpty(conn.getProperty("KerberosToken"))) {
            param.set("kerberostoken", conn.getProperty("KerberosToken"));
        }

        // Each optional setting below is copied only when non-empty, so unset ones stay absent
        // from param.
        if (!StringUtils.isEmpty(conn.getProperty("PageSize"))) {
            param.set("PageSize", conn.getProperty("PageSize"));
        }

        if (!StringUtils.isEmpty(conn.getProperty("TypeDetectionScheme"))) {
            param.set("TypeDetectionScheme", conn.getProperty("TypeDetectionScheme"));
        }

        if (!StringUtils.isEmpty(conn.getProperty("RowScanDepth"))) {
            param.set("RowScanDepth", conn.getProperty("RowScanDepth"));
        }

        if (!StringUtils.isEmpty(conn.getProperty("RetrieveSelectedColumnsOnly"))) {
            param.set("RetrieveSelectedColumnsOnly", conn.getProperty("RetrieveSelectedColumnsOnly"));
        }

        if (!StringUtils.isEmpty(conn.getProperty("ResetTableMetadataOnDelete"))) {
            param.set("ResetTableMetadataOnDelete", conn.getProperty("ResetTableMetadataOnDelete"));
        }

        if (!StringUtils.isEmpty(conn.getProperty("IncludeDisabledTables"))) {
            param.set("IncludeDisabledTables", conn.getProperty("IncludeDisabledTables"));
        }

        if (!StringUtils.isEmpty(conn.getProperty("UseSQLFiltering"))) {
            param.set("UseSQLFiltering", conn.getProperty("UseSQLFiltering"));
        }

        if (!StringUtils.isEmpty(conn.getProperty("connectionobject"))) {
            param.set("connectionobject", conn.getProperty("connectionobject"));
        }

        if (!StringUtils.isEmpty(conn.getProperty("ExposeColumnTimestamp"))) {
            param.set("ExposeColumnTimestamp", conn.getProperty("ExposeColumnTimestamp"));
        }

        if (!StringUtils.isEmpty(conn.getProperty("ColumnEncoding"))) {
            param.set("ColumnEncoding", conn.getProperty("ColumnEncoding"));
        }

        if (!StringUtils.isEmpty(conn.getProperty("ScannerCaching")))
            param.set("ScannerCaching", conn.getProperty("ScannerCaching"));

        // Kerberos properties are copied before the SPN is read, so the rewrite below applies to
        // the copied value.
        KerberosProperties.copyKerberosProperties(param, conn);
        String spn = StringUtils.defaultIfEmpty(param.get("kerberosspn"), "");
        int index = spn.indexOf("/_HOST");
        if (index > 0) {
            param.set("kerberosspn", StringUtils.replace(spn, "/_HOST", "/" + hostOf(server)));
        }

        // It is set last, so it overrides any earlier value for this key.
        param.set("PostDataAfterNegotiate", "false");
    }

    /** The host name of a Server, which may be given as a URL. */
    static String hostOf(String server) {
        return server == null ? null : server.replaceFirst("^https?://([^/:]*).*$", "$1");
    }

    public static void applyConnectionSettings(RequestHandle reqHandle, RequestParam param) throws JsonException {
        populate(reqHandle, param);
    }
}
