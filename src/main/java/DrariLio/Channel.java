package DrariLio;

/** An SSH connection-protocol channel of a SshTransport transport. */
class Channel {

    private static int lastId = 0;

    private final SshTransport owner;
    private final int id;
    private final String name;
    private final String listenerName;
    int remoteId = -1;
    long remoteWindow;
    int remoteMaxPacket = 32768;
    long localWindow;
    int streamType;
    boolean closeSent;
    boolean eofReceived;

    Channel(SshTransport owner, String listenerName, String name) {
        this.owner = owner;
        this.listenerName = listenerName;
        this.name = name;
        synchronized (Channel.class) {
            id = ++lastId;
        }
    }

    int getId() {
        return id;
    }

    /** The key of the channel in its owner's channel table. */
    String getKey() {
        return id + "";
    }

    String getName() {
        return name;
    }

    String getListenerName() {
        return listenerName;
    }

    int getRemoteId() {
        return remoteId;
    }

    /** 0 for data, 1 for extended (stderr) data. */
    int getStreamType() {
        return streamType;
    }

    SshTransport getOwner() {
        return owner;
    }

    /** Sends SSH_MSG_CHANNEL_CLOSE unless it has been sent. */
    void close() {
        if (owner != null) {
            owner.closeChannel(this);
        }
    }
}
