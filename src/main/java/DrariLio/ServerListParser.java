package DrariLio;

final class ServerListParser
{
    private ServerEndpoint[] servers;
    private final String serverSpec;
    private final int defaultPort;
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
            int state = 0;
            StringBuilder ipv6 = new StringBuilder();
            StringBuilder port = new StringBuilder();
            for (int j = 0; j < server.length(); ++j) {
                final char ch = server.charAt(j);
                switch (state) {
                    case 0: {
                        if (ch == '[') {
                            state = 1;
                            break;
                        }
                        state = 2;
                        ipv6.append(ch);
                        break;
                    }
                    case 1: {
                        if (ch == ']') {
                            state = 3;
                            break;
                        }
                        ipv6.append(ch);
                        break;
                    }
                    case 2: {
                        if (ch == ':') {
                            boolean isIPv6 = true;
                            for (int k = j + 1; k < server.length(); ++k) {
                                if (server.charAt(k) == ':') {
                                    isIPv6 = false;
                                    break;
                                }
                            }
                            boolean match = ipv6.toString().indexOf(":") != -1;
                            if (isIPv6 && !match) {
                                state = 3;
                                break;
                            }
                            ipv6.append(ch);
                            break;
                        }
                        ipv6.append(ch);
                        break;
                    }
                    case 3: {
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
            if (port.length() > 0) {
                endpoint = new ServerEndpoint(ipv6.toString(), Integer.parseInt(port.toString()));
            }
            else {
                endpoint = new ServerEndpoint(ipv6.toString(), this.defaultPort);
            }
            this.servers[i] = endpoint;
        }
    }

    ServerEndpoint[] getServers() {
        return this.servers;
    }
}
