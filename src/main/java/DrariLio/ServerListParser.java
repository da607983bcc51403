/*
 * Turns a comma-separated server list into ServerEndpoint objects, one per entry. Each endpoint
 * takes the port written after its host, or the default port given to the constructor.
 * parseServers runs a small per-character state machine on each entry that accepts plain hosts,
 * host:port, and bracketed hosts such as IPv6 addresses with an optional port after the closing
 * bracket. getServers returns the array that parseServers filled, so it yields null until
 * parseServers has run.
 */
package DrariLio;

final class ServerListParser
{
    private ServerEndpoint[] servers;
    private final String serverSpec;
    private final int defaultPort;
    /**
     * States of the per-entry machine: before the first character, inside brackets, in an
     * unbracketed host, and reading the port.
     */
    private static final int STATE_PLAIN = 0;
    private static final int STATE_BRACKET = 1;
    private static final int STATE_HOST = 2;
    private static final int STATE_PORT = 3;

    public ServerListParser(final String serverSpec, final int defaultPort) {
        this.serverSpec = serverSpec;
        this.defaultPort = defaultPort;
    }

    public void parseServers() throws Exception {
        final String[] services = StringUtils.split(this.serverSpec, ",");
        this.servers = new ServerEndpoint[services.length];
        for (int i = 0; i < services.length; ++i) {
            final String server = services[i];
            int state = STATE_PLAIN;
            StringBuilder host = new StringBuilder();
            StringBuilder port = new StringBuilder();
            for (int j = 0; j < server.length(); ++j) {
                final char ch = server.charAt(j);
                switch (state) {
                    case STATE_PLAIN: {
                        // Only the first character decides between the bracketed and plain forms;
                        // an opening bracket anywhere else is kept as part of the host.
                        if (ch == '[') {
                            state = STATE_BRACKET;
                            break;
                        }
                        state = STATE_HOST;
                        host.append(ch);
                        break;
                    }
                    case STATE_BRACKET: {
                        if (ch == ']') {
                            state = STATE_PORT;
                            break;
                        }
                        host.append(ch);
                        break;
                    }
                    // A colon starts the port only if no later colon follows and the host has no
                    // colon yet. "db:5432" gives host db and port 5432. In "fe80::1" both colons
                    // stay in the host, which then gets the default port, so an unbracketed
                    // address containing colons cannot carry a port.
                    case STATE_HOST: {
                        if (ch == ':') {
                            boolean isLastColon = true;
                            for (int k = j + 1; k < server.length(); ++k) {
                                if (server.charAt(k) == ':') {
                                    isLastColon = false;
                                    break;
                                }
                            }
                            boolean match = host.toString().indexOf(":") != -1;
                            if (isLastColon && !match) {
                                state = STATE_PORT;
                                break;
                            }
                            host.append(ch);
                            break;
                        }
                        host.append(ch);
                        break;
                    }
                    // Colons here are skipped and digits are collected, so "[::1]:9000" yields
                    // 9000; any other character, as in "host:80a", throws the cluster error.
                    case STATE_PORT: {
                        if (ch == ':') {
                            break;
                        }
                        if (Character.isDigit(ch)) {
                            port.append(ch);
                            break;
                        }
                        throw ErrorFactory.create(ErrorCategory.CLUSTER, "The server setting '{0}' is invalid.", new Object[]{server});
                    }
                }
            }
            ServerEndpoint endpoint;
            // An empty port, for example "[::1]" or a plain host, takes defaultPort. A digit
            // string too large for int makes Integer.parseInt throw NumberFormatException.
            if (port.length() > 0) {
                endpoint = new ServerEndpoint(host.toString(), Integer.parseInt(port.toString()));
            }
            else {
                endpoint = new ServerEndpoint(host.toString(), this.defaultPort);
            }
            this.servers[i] = endpoint;
        }
    }

    ServerEndpoint[] getServers() {
        return this.servers;
    }
}
