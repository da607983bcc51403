package DrariLio;

/**
 * A host and port, as read from a server list by ServerListParser.
 */
final class ServerEndpoint
{
    private final String host;
    private final int port;

    ServerEndpoint(final String host, final int port) {
        this.host = host;
        this.port = port;
    }

    String getHost() {
        return this.host;
    }

    int getPort() {
        return this.port;
    }
}
