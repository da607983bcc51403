/*
 * Copies Kerberos settings from a DriverConnection into a RequestParam, either for a caller's
 * param or for a fresh one appended to a TlvCollector. Each name in the list is read from the
 * connection, and only non-empty values are set. The ticket cache can be filled from the
 * environment when it is not configured.
 */
package DrariLio;

public class KerberosProperties {
    /**
     * These exact strings are used both to read the connection property and as the key written
     * into the param.
     */
    public static final String[] KERBEROS_PROPERTY_NAMES = new String[] {"kerberosspn", "kerberosuser", "kerberostoken", "kerberoskeytabfile", 
                            "KerberosKDC", "KerberosKDCPort", "KerberosRealm",
                            "KerberosTicketCache", "KerberosServiceKDC",
                            "KerberosServiceKDCPort", "KerberosServiceRealm",
                            "KerberosUseTCP", "KerberosCNameLookup", "KerberosEncryptionTypes",
                            "KerberosIntermediateRealms", "KerberosIntermediateKDCHosts",
                            "KerberosIntermediateKDCPorts", "KerberosForwardable"};

    public static void copyKerberosProperties(RequestParam param, DriverConnection connection) throws JsonException {
        for(String propertyName : KERBEROS_PROPERTY_NAMES) {
            // The match ignores case, and this name is routed to copyTicketCache. Every other name
            // is copied only when its value is non-empty, so unset properties leave no key at all.
            if(StringUtils.equalsIgnoreCase(propertyName, "KerberosTicketCache"))
                copyTicketCache(param, connection);
            else if(!StringUtils.isEmpty(connection.getProperty(propertyName)))
                param.setValue(propertyName, connection.getProperty(propertyName));
        }
    }
	
	/**
	 * Each call builds its own RequestParam, so the collector receives one new element per call.
	 */
	public static void addKerberosProperties(TlvCollector collector, DriverConnection connection) throws JsonException {
        RequestParam param = new RequestParam();
		KerberosProperties.copyKerberosProperties(param, connection);
		collector.add(param);
	}
	
    // falls back to the KRB5CCNAME environment value when no ticket cache is configured
    private static void copyTicketCache(RequestParam param, DriverConnection connection) throws JsonException  {
        if(!StringUtils.isEmpty(connection.getProperty("KerberosTicketCache")))
            param.setValue("KerberosTicketCache", connection.getProperty("KerberosTicketCache"));
        else {
            String ticketCache = EnvUtils.getValue("KRB5CCNAME", null, connection.getEnvironment());
            
            // The environment value is used only if it is non-empty and StringUtils.isPath accepts
            // it; otherwise no ticket cache key is written.
            if(!StringUtils.isEmpty(ticketCache) && StringUtils.isPath(ticketCache))
                param.setValue("KerberosTicketCache", ticketCache);
        }
    }
	
}
