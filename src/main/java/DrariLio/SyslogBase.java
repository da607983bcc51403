package DrariLio;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;

/**
 * The UDP side of SyslogAgent. While active it is bound to the local host and port, sends
 * datagrams to the remote host and port, and hands each datagram it receives to receive() while
 * holding lock.
 */
abstract class SyslogBase
{
    /**
     * The character sets messages are sent and read in.
     */
    static final class Codec
    {
        String getSendCharset()
        {
            return "UTF-8";
        }

        String getReceiveCharset()
        {
            return "UTF-8";
        }
    }

    /**
     * Sending and receiving are serialized on it; the second constructor argument, or an object of
     * its own when that is null.
     */
    protected final Object lock;

    final Codec codec = new Codec();

    private DatagramSocket socket;

    private int mode;

    private String localHost = "";

    private int port;

    private String remoteHost = "";

    private int remotePort;

    private boolean useIPv6;

    SyslogBase(Object context, Object lock)
    {
        this.lock = lock != null ? lock : new Object();
    }

    public abstract void reset();

    public abstract void receive(byte[] message, String ipAddrFrom, int portFrom);

    /**
     * Sends always complete before returning, so blocking changes nothing for datagrams.
     */
    public void setBlocking(boolean blocking)
    {
    }

    /**
     * Datagrams have no keep-alive; the TCP transport applies it to its connections.
     */
    public void setKeepAlive(boolean keepAlive)
    {
    }

    /**
     * Datagrams never wait, so only the TCP transport uses the timeout.
     */
    void setTimeout(int timeout) throws FtpException
    {
    }

    public boolean isActive()
    {
        return socket != null && !socket.isClosed();
    }

    /**
     * Binds the local host and port (an empty host is every address) and starts receiving, or
     * closes the socket.
     */
    public void setActive(boolean active) throws FtpException
    {
        if (!active) {
            if (socket != null)
                socket.close();
            return;
        }
        if (isActive())
            return;
        final DatagramSocket udp;
        try {
            udp = new DatagramSocket(new InetSocketAddress(bindAddress(), port));
            // Mode 0 lets messages go to a broadcast address, the default remote host.
            udp.setBroadcast(mode == 0);
        } catch (IOException ex) {
            throw new FtpException(301, "Cannot bind UDP port " + port + ": " + ex.getMessage());
        }
        socket = udp;
        Thread reader = new Thread(() -> readDatagrams(udp), "syslog-udp-" + port);
        reader.setDaemon(true);
        reader.start();
    }

    InetAddress bindAddress() throws IOException
    {
        if (localHost.length() > 0)
            return InetAddress.getByName(localHost);
        return useIPv6 ? InetAddress.getByName("::") : null;
    }

    private void readDatagrams(DatagramSocket udp)
    {
        byte[] buffer = new byte[65535];
        while (!udp.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                udp.receive(packet);
            } catch (IOException ex) {
                return;
            }
            synchronized (lock) {
                receive(Arrays.copyOf(packet.getData(), packet.getLength()), packet.getAddress().getHostAddress(), packet.getPort());
            }
        }
    }

    void sendBytes(byte[] data) throws FtpException
    {
        try {
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(remoteHost), remotePort));
        } catch (IOException ex) {
            throw new FtpException(301, "Cannot send to " + remoteHost + ":" + remotePort + ": " + ex.getMessage());
        }
    }

    /**
     * Applies one "name=value" setting, or returns the current value of "name".
     */
    public String config(String setting) throws FtpException
    {
        return getOrSetProperty(new KeyValueParam(setting));
    }

    protected String getOrSetProperty(KeyValueParam param)
    {
        if (param.matchesName("UseIPv6")) {
            if (param.isFlagOnly())
                return "" + useIPv6;
            useIPv6 = param.getBooleanValue();
            return "";
        }
        throw new FtpException(202, "Unknown setting: " + param.getName());
    }

    void setMode(int mode) throws FtpException
    {
        this.mode = mode;
    }

    public String getLocalHost()
    {
        return localHost;
    }

    public void setLocalHost(String host) throws FtpException
    {
        checkInactive("LocalHost");
        localHost = host;
    }

    public int getPort()
    {
        return port;
    }

    public void setPort(int port) throws FtpException
    {
        checkInactive("LocalPort");
        this.port = port;
    }

    public String getRemoteHost()
    {
        return remoteHost;
    }

    public void setRemoteHost(String host) throws FtpException
    {
        remoteHost = host;
    }

    public int getRemotePort()
    {
        return remotePort;
    }

    public void setRemotePort(int port) throws FtpException
    {
        remotePort = port;
    }

    private void checkInactive(String name) throws FtpException
    {
        if (isActive())
            throw new FtpException(117, "You cannot change the " + name + " when control is Active.");
    }

    /**
     * The leading digits of text, so "34>1" gives 34; 0 when there are none.
     */
    int toInt(String text)
    {
        int value = 0;
        for (int i = 0; i < text.length() && Character.isDigit(text.charAt(i)); i++)
            value = value * 10 + (text.charAt(i) - '0');
        return value;
    }
}
