/*
 * Runs the client side of an SSH-2 connection. It opens the socket, exchanges version lines and
 * sends KEXINIT, then dispatches incoming packets until the subclass's key exchange and NEWKEYS
 * handling bring kexState to 4. Outgoing and incoming packets are framed, padded, encrypted and
 * authenticated by writePacket and readPacket. Each direction uses its own Keys, installed by
 * setClientKeys or setServerKeys, and its own sequence number. Request/reply traffic goes through
 * sendAndReceive, which passes every other message to handleMessage, so channel data, window
 * adjustments and rekeying are handled while a caller waits. Subclasses supply the shared secret,
 * the NEWKEYS steps and pty requests, and override the on* hooks to receive events.
 */
package DrariLio;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.Signature;
import java.util.Hashtable;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The SSH-2 transport and connection protocols (RFC 4253, 4254) on the JDK's crypto: the binary
 * packet protocol with AES-CTR/AES-GCM and HMAC-SHA1/SHA2 (also encrypt-then-MAC), algorithm
 * negotiation, the exchange hash and key derivation, session channels and the event loop.
 * The key exchange methods and the user authentication are the subclass's.
 */
abstract class SshTransport {

    static final byte[] EMPTY_BYTES = new byte[0];
    /**
     * The local receive window, advertised when a channel opens and topped back up whenever it
     * drops below half.
     */
    private static final int WINDOW = 2 * 1024 * 1024;
    /**
     * The largest packet this side accepts on a channel, advertised when the channel opens.
     */
    private static final int MAX_PACKET = 32768;

    protected String kexAlgorithm = "";
    protected String hostKeyAlgorithm = "";
    protected String serverSigAlgorithms = "";
    protected String serverCompression = "";
    protected String clientCompression = "";
    protected String serverIdentification = "";
    protected String clientIdentification = "";
    protected String serverCipher;
    protected String clientCipher;
    protected String serverMac;
    protected String clientMac;
    protected byte[] serverCipherKey;
    protected byte[] serverCipherIv;
    protected byte[] serverMacKey;
    protected byte[] clientCipherKey;
    protected byte[] clientCipherIv;
    protected byte[] clientMacKey;
    protected byte[] kemPublicKey;
    protected byte[] kemPrivateKey;
    protected byte[] hybridServerReply;
    protected byte[] hybridClientPublic;
    protected byte[] kemSharedSecret;
    protected byte[] ecdhServerPublic;
    protected byte[] ecdhClientPublic;
    protected byte[] clientKexInit;
    protected byte[] serverKexInit;
    protected byte[] gssHostKey;
    protected BigInteger dhPrime;
    protected BigInteger dhGenerator;
    protected BigInteger dhPrivate;
    protected BigInteger dhServerPublic;
    protected BigInteger dhClientPublic;
    protected BigInteger sharedSecret;
    /**
     * initTransport resets it to 0 and the server's KEXINIT sets 1. Handling NEWKEYS sets 4, the
     * value that openConnection and sendAndReceive wait for.
     */
    protected int kexState;
    /**
     * Hashed with a fixed minimum of 1024 into the group-exchange form of the exchange hash.
     */
    protected int preferredDhGroupBits = 2048;
    protected int maxDhGroupBits = 8192;
    protected int defaultTimeout = 60;
    protected boolean gssapiEnabled = true;
    protected boolean sendExtInfo = true;
    protected boolean deferNewKeys = false;
    protected boolean authenticated;
    protected boolean asyncMode;
    protected final Object connectionLock = new Object();
    protected CryptoHelper kexHash;
    protected CryptoHelper.EcdhKeyPair ecdhKeyPair;

    private Object listener;
    private String remoteHost = "";
    private int remotePort;
    private int timeout = 60;
    private int logLevel = 1;
    /**
     * Nesting count of blocking waits. While above zero, pollConnection waits the full timeout
     * instead of one second.
     */
    private int blockDepth;
    /**
     * Volatile because interruptOperation can set it while another thread waits in sendAndReceive.
     * That loop clears it when it throws.
     */
    private volatile boolean interrupted;
    private String clientVersion = "SSH-2.0-Client";
    private String servicePrincipal;
    private String pubKeyAuthSigAlgorithms = "rsa-sha2-256,rsa-sha2-512,ssh-rsa,ecdsa-sha2-nistp256,"
            + "ecdsa-sha2-nistp384,ecdsa-sha2-nistp521,ssh-ed25519";
    private String[] kexList;
    private String[] keyList;
    private String[] cipherList;
    private String[] macList;
    private SshHostKey clientKey;

    private Socket socket;
    /**
     * The one-byte pushback lets pollConnection peek for data without taking the first byte from
     * readPacket.
     */
    private PushbackInputStream in;
    private OutputStream out;
    private boolean connected;
    private boolean kexInitSent;
    private byte[] serverHostKeyBlob;
    private byte[] exchangeHash;
    /**
     * The first exchange hash of the connection. Later exchanges keep it, and every key derivation
     * hashes it in.
     */
    private byte[] sessionId;
    /**
     * Null until keys are installed. While null, packets go out in plaintext with 8-byte padding
     * alignment.
     */
    private Keys outKeys;
    private Keys inKeys;
    /**
     * Counts every packet from 0, including the plaintext ones before the first NEWKEYS. The int
     * wraps at 2^32, which matches SSH's unsigned 32-bit sequence number as intBytes writes it.
     */
    private int outSeq;
    private int inSeq;
    /**
     * Serializes packet writes so that the sequence number, the CTR cipher state and the bytes on
     * the socket advance together.
     */
    private final Object writeLock = new Object();
    /**
     * Open channels, keyed by Channel.getKey(). An entry is added when the server confirms the
     * open and removed on the server's close.
     */
    private final Hashtable channels = new Hashtable();

    /** The keys of one direction of the binary packet protocol. */
    private static class Keys {
        /**
         * The GCM cipher is initialized again for each packet from iv. The CTR cipher is
         * initialized once and its counter runs on across packets.
         */
        Cipher cipher;
        SecretKeySpec key;
        byte[] iv;
        boolean gcm;
        boolean etm;
        Mac mac;
        /**
         * AES's block size. writePacket uses at least 8 for padding, and the encrypt-and-MAC read
         * path decrypts this many bytes first to learn the length.
         */
        int blockSize = 16;
    }

    /** Settings are made after construction, through config() and the setters. */
    SshTransport(Object listener, Object unused, Object config) {
        this.listener = listener;
        setDefaults();
        applyDefaultPort();
    }

    private void setDefaults() {
        kexList = StringUtils.split("curve25519-sha256,curve25519-sha256@libssh.org,ecdh-sha2-nistp256,"
                + "ecdh-sha2-nistp384,ecdh-sha2-nistp521,diffie-hellman-group-exchange-sha256,"
                + "diffie-hellman-group16-sha512,diffie-hellman-group18-sha512,diffie-hellman-group14-sha256,"
                + "diffie-hellman-group14-sha1", ",");
        keyList = StringUtils.split("ssh-ed25519,ecdsa-sha2-nistp256,ecdsa-sha2-nistp384,ecdsa-sha2-nistp521,"
                + "rsa-sha2-512,rsa-sha2-256,ssh-rsa", ",");
        cipherList = StringUtils.split("aes128-ctr,aes192-ctr,aes256-ctr,aes128-gcm@openssh.com,"
                + "aes256-gcm@openssh.com", ",");
        macList = StringUtils.split("hmac-sha2-256-etm@openssh.com,hmac-sha2-512-etm@openssh.com,"
                + "hmac-sha2-256,hmac-sha2-512,hmac-sha1", ",");
        timeout = 60;
        logLevel = 1;
        clientKey = null;
        servicePrincipal = null;
    }

    /** Applies one "Name=Value" setting, or returns the value of "Name". */
    public String config(String setting) {
        return applyConfig(new KeyValueParam(setting));
    }

    protected String applyConfig(KeyValueParam prop) {
        // Each known name either returns the current value when the setting is a query, or
        // replaces it. List values are split on commas, so a setting replaces the whole list.
        // Unknown names throw 1039.
        if (prop.isKey("SSHKeyExchangeAlgorithms")) {
            if (prop.isQuery()) {
                return StringUtils.join(",", kexList);
            }
            kexList = StringUtils.split(prop.getValue(), ",");
        } else if (prop.isKey("SSHHostKeyAlgorithms")) {
            if (prop.isQuery()) {
                return StringUtils.join(",", keyList);
            }
            keyList = StringUtils.split(prop.getValue(), ",");
        } else if (prop.isKey("SSHEncryptionAlgorithms")) {
            if (prop.isQuery()) {
                return StringUtils.join(",", cipherList);
            }
            cipherList = StringUtils.split(prop.getValue(), ",");
        } else if (prop.isKey("SSHMacAlgorithms")) {
            if (prop.isQuery()) {
                return StringUtils.join(",", macList);
            }
            macList = StringUtils.split(prop.getValue(), ",");
        } else if (prop.isKey("KerberosSPN")) {
            if (prop.isQuery()) {
                return servicePrincipal;
            }
            servicePrincipal = prop.getValueOrNull();
        } else if (prop.isKey("LogLevel")) {
            if (prop.isQuery()) {
                return logLevel + "";
            }
            logLevel = prop.getInt();
        } else if (prop.isKey("Timeout")) {
            if (prop.isQuery()) {
                return timeout + "";
            }
            setTimeout(prop.getInt());
        } else {
            throw new FtpException(1039, "Unsupported configuration setting: " + prop.getName());
        }
        return "";
    }

    public void reset() {
        // Disconnects first and then restores the algorithm lists, timeout, log level and keys.
        // The remote host and client version are kept.
        setConnected(false);
        setDefaults();
        applyDefaultPort();
    }

    public void setListener(Object listener) {
        this.listener = listener;
    }

    /**
     * Empty here. It runs from the constructor and from reset so that a subclass can set its port
     * through setDefaultPort.
     */
    protected void applyDefaultPort() {
    }

    protected void setDefaultPort(int port) {
        remotePort = port;
    }

    public String getRemoteHost() {
        return remoteHost;
    }

    public void setRemoteHost(String host) {
        remoteHost = host;
    }

    public int getRemotePort() {
        return remotePort;
    }

    public void setRemotePort(int port) {
        remotePort = port;
    }

    /** The timeout of one operation in seconds. */
    public void setTimeout(int seconds) {
        timeout = seconds;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(String version) {
        clientVersion = version;
    }

    String[] getKeyList() {
        return keyList;
    }

    void setKeyList(String[] list) {
        keyList = list;
    }

    public String getPubKeyAuthSigAlgorithms() {
        return pubKeyAuthSigAlgorithms;
    }

    public void setPubKeyAuthSigAlgorithms(String list) {
        pubKeyAuthSigAlgorithms = list;
    }

    String getServicePrincipal() {
        return servicePrincipal;
    }

    String getCharset() {
        return "UTF-8";
    }

    int getLogLevel() {
        return logLevel;
    }

    /** The key for public key authentication: a store with the private key and the public key. */
    public void setClientKey(SshHostKey key) {
        clientKey = key;
    }

    public SshHostKey getClientKey() {
        return clientKey;
    }

    /** 0 none, 1 RSA, 2 DSA, 3 ECDSA, 4 EdDSA. */
    int getClientKeyType() {
        // A missing private key counts as no key. Any algorithm other than RSA, DSA or EC, Ed25519
        // included, is reported as 4.
        if (clientKey == null || clientKey.getPrivateKey() == null) {
            return 0;
        }
        String alg = clientKey.getPrivateKey().getAlgorithm();
        return alg.equals("RSA") ? 1 : alg.equals("DSA") ? 2 : alg.equals("EC") ? 3 : 4;
    }

    byte[] getKeyBlob(SshHostKey key) {
        return key.getKeyBlob();
    }

    byte[] getPublicKeyBlob(String algorithm) {
        // Gives the client key's blob whatever the requested algorithm is.
        return getKeyBlob(clientKey);
    }

    void logInfo(String message) {
        logAt(1, message);
    }

    void logAt(int level, String message) {
        // A message is shown only when its level is at most logLevel. With the default of 1,
        // logInfo messages are shown and higher levels are not.
        if (level <= logLevel) {
            onLog(level, message, "Info");
        }
    }

    protected void onLog(int level, String message, String type) {
    }

    protected void onStatus(int level, String message) {
    }

    protected void onConnected(String host, int port, String hostKeyAlgorithm, String fingerprint) {
    }

    protected void onDisconnected(int code, String description) {
    }

    protected void onError(int code, String description) {
    }

    protected void onChannelOpened(Channel ch) {
    }

    protected void onChannelClosed(Channel ch) {
    }

    protected void onChannelEof(Channel ch) {
    }

    protected void onChannelUpdated(Channel ch) {
    }

    protected void onChannelData(Channel ch, SftpBuffer data) {
    }

    protected void onChannelRequest(Channel ch, String requestType, SftpBuffer data, boolean[] accept) {
    }

    protected void onChannelRequestInfo(Channel ch, String requestType, SftpBuffer data) {
    }

    protected void onAuthMessage(String message) {
    }

    protected void onKeyVerification(String user, String reason, byte[] publicKey, boolean[] accept) {
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connect) {
        if (connect) {
            // Connecting while connected and disconnecting while disconnected both do nothing.
            // Disconnecting closes the socket without sending a DISCONNECT message.
            if (!connected) {
                openConnection();
            }
        } else if (connected) {
            connectionLost(11, "Disconnected.");
        }
    }

    /** Resets the transport for a new connection. */
    void initTransport(boolean client, boolean resetSession) {
        kexState = 0;
        kexAlgorithm = "";
        hostKeyAlgorithm = "";
        serverSigAlgorithms = "";
        serverCompression = "";
        clientCompression = "";
        kexInitSent = false;
        outKeys = null;
        inKeys = null;
        outSeq = 0;
        inSeq = 0;
        interrupted = false;
        authenticated = false;
        if (resetSession) {
            // With resetSession false the earlier session identifier survives, so keys derived
            // afterwards keep hashing the original session ID.
            sessionId = null;
        }
    }

    /** Opens the socket, exchanges the versions and runs the first key exchange. */
    protected void openConnection() {
        try {
            socket = new Socket();
            // The timeout is in seconds: the connect and every later blocking read wait timeout *
            // 1000 ms.
            socket.connect(new InetSocketAddress(remoteHost, remotePort), timeout * 1000);
            socket.setSoTimeout(timeout * 1000);
            socket.setTcpNoDelay(true);
            in = new PushbackInputStream(new BufferedInputStream(socket.getInputStream()), 1);
            out = socket.getOutputStream();
            // Set before the version exchange because sendPacket refuses to send while not
            // connected, and the first KEXINIT goes out in this method.
            connected = true;
            out.write((clientVersion + "\r\n").getBytes("US-ASCII"));
            out.flush();
            String line;
            // Lines before the one starting with "SSH-" are skipped, since a server may send other
            // text before its version line.
            do {
                line = readLine();
            } while (!line.startsWith("SSH-"));
            // Both identification strings are stored without CR LF, the form the exchange hash
            // uses.
            setClientIdentification(clientVersion);
            setServerIdentification(line);
            logInfo("Server version: " + line);
            // KEXINIT is sent without waiting for the server's. kexInitSent then keeps
            // handleMessage from sending a second one for this exchange.
            sendKexInit();
            while (kexState != 4) {
                // A read that times out throws SocketTimeoutException, an IOException, so a
                // stalled key exchange ends in the catch below with code 1036.
                dispatch(readPacket());
            }
            // An empty host key blob, which deriveKeys sets for a GSS exchange without a host key,
            // gives an empty fingerprint. Otherwise the blob's SHA-256 fingerprint is reported.
            onConnected(remoteHost, remotePort, hostKeyAlgorithm, serverHostKeyBlob.length == 0 ? ""
                    : new SshHostKey(10, serverHostKeyBlob, "", "").getFingerprint("SHA256"));
        } catch (IOException e) {
            closeSocket();
            throw new FtpException(e, 1036, "SSH connection failed: " + FtpException.messageOf(e));
        }
    }

    private String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        // Reads up to LF and drops every CR, so lines ending in either LF or CR LF work. End of
        // stream before LF throws.
        while ((b = in.read()) != '\n') {
            if (b < 0) {
                throw new EOFException("The server closed the connection.");
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString("UTF-8");
    }

    void closeSocket() {
        // Clears connected before closing so later sends fail with "Not connected". A close error
        // is ignored and the reference dropped, so a second call does nothing.
        connected = false;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
            socket = null;
        }
    }

    private void connectionLost(int code, String description) {
        boolean was = connected;
        closeSocket();
        // onDisconnected fires only on the change from connected to not connected, so repeated
        // failures report once.
        if (was) {
            onDisconnected(code, description);
        }
    }

    void sendDisconnect(int reason, String description) {
        SftpBuffer msg = newPacket((byte) 1);
        msg.writeInt(reason);
        msg.writeString(description);
        // The payload is the reason code, the description and an empty language tag. Send failures
        // are ignored because the socket may already be gone.
        msg.writeString("");
        try {
            send(msg);
        } catch (Exception e) {
            // the connection may already be gone
        }
    }

    void interruptOperation() {
        interrupted = true;
    }

    void beginBlocking() {
        blockDepth++;
    }

    void endBlocking() {
        // Never goes below zero, so an extra endBlocking cannot make later calls wait the short
        // one-second interval.
        if (blockDepth > 0) {
            blockDepth--;
        }
    }

    public void setBlocking(boolean blocking) {
        asyncMode = !blocking;
    }

    /** Handles what the server has sent; waits up to a second (the timeout inside a blocking call). */
    public void processEvents() {
        pollConnection(0);
    }

    void pollConnection(int code) throws FtpException {
        if (!connected) {
            return;
        }
        try {
            // Blocking callers wait the full timeout. A plain processEvents call waits one second.
            socket.setSoTimeout(blockDepth > 0 ? timeout * 1000 : 1000);
            int b;
            try {
                b = in.read();
            } finally {
                if (socket != null) {
                    // The normal timeout is restored even when the read throws. The socket can
                    // already be null if the connection was closed meanwhile.
                    socket.setSoTimeout(timeout * 1000);
                }
            }
            if (b < 0) {
                connectionLost(code, "The server closed the connection.");
                return;
            }
            // The peeked byte is pushed back so that readPacket reads the packet from its first
            // length byte.
            in.unread(b);
            dispatch(readPacket());
        } catch (SocketTimeoutException e) {
            // nothing arrived
        } catch (IOException e) {
            // Any other read error ends the connection and reports the caller's code.
            connectionLost(code, FtpException.messageOf(e));
        }
    }

    /** A packet to send: room for the length and padding length, then the message type. */
    static SftpBuffer newPacket(byte type) {
        SftpBuffer msg = new SftpBuffer();
        // Leaves four bytes for the packet length and one for the padding length, so the type sits
        // at index 5. sendPacket takes the payload from index 5, so the placeholders are never
        // sent.
        msg.writeInt(0);
        msg.writeByte((byte) 0);
        msg.writeByte(type);
        return msg;
    }

    static int messageType(SftpBuffer msg) {
        // Index 5 holds the type both in buffers from newPacket and in received ones, since
        // readPacket keeps the length and padding bytes in front.
        return msg.getByte(5) & 0xff;
    }

    void send(SftpBuffer msg) {
        sendPacket(msg, true);
    }

    void sendPacket(SftpBuffer msg, boolean flush) {
        if (!connected) {
            throw new FtpException(1035, "Not connected.");
        }
        // The payload is copied outside the lock. Encryption and the sequence number then advance
        // under writeLock.
        byte[] payload = msg.toByteArrayFrom(5);
        synchronized (writeLock) {
            try {
                writePacket(payload);
                if (flush) {
                    out.flush();
                }
            } catch (Exception e) {
                throw new FtpException(e, 1035, "Cannot send to the server: " + FtpException.messageOf(e));
            }
        }
    }

    private void writePacket(byte[] payload) throws Exception {
        Keys k = outKeys;
        // With GCM and encrypt-then-MAC the length is sent unencrypted, so it is left out of the
        // padding alignment.
        boolean lengthClear = k != null && (k.gcm || k.etm);
        int block = k == null ? 8 : Math.max(8, k.blockSize);
        // Example without keys, payload 20: block 8, 20+1+4 = 25, 25 % 8 = 1, pad 7, length 28, 32
        // bytes in all. At least 4 bytes of padding are required, so a pad below 4 gets a whole
        // block added: payload 10 gives pad 1 + 8 = 9.
        int pad = block - ((payload.length + 1 + (lengthClear ? 0 : 4)) % block);
        if (pad < 4) {
            pad += block;
        }
        int length = 1 + payload.length + pad;
        byte[] packet = new byte[4 + length];
        SftpBuffer header = new SftpBuffer();
        header.writeInt(length);
        System.arraycopy(header.getData(), 0, packet, 0, 4);
        packet[4] = (byte) pad;
        System.arraycopy(payload, 0, packet, 5, payload.length);
        byte[] padding = new byte[pad];
        // The padding is random bytes from the shared CryptoHelper generator.
        CryptoHelper.RANDOM.nextBytes(padding);
        System.arraycopy(padding, 0, packet, 5 + payload.length, pad);
        if (k == null) {
            out.write(packet);
        } else if (k.gcm) {
            // GCM uses a new initialization with the current IV for each packet, with the length
            // as authenticated data. doFinal encrypts from the padding-length byte onward and
            // appends the 16-byte tag.
            k.cipher.init(Cipher.ENCRYPT_MODE, k.key, new GCMParameterSpec(128, k.iv));
            k.cipher.updateAAD(packet, 0, 4);
            byte[] sealed = k.cipher.doFinal(packet, 4, length);
            // The IV must advance after each packet; reusing it with the same key would break GCM.
            nextIv(k.iv);
            out.write(packet, 0, 4);
            out.write(sealed);
        } else if (k.etm) {
            // Encrypt-then-MAC encrypts only the body, then MACs the sequence number, the
            // unencrypted length and the ciphertext, in that order.
            byte[] sealed = k.cipher.update(packet, 4, length);
            k.mac.update(intBytes(outSeq));
            k.mac.update(packet, 0, 4);
            k.mac.update(sealed);
            out.write(packet, 0, 4);
            out.write(sealed);
            out.write(k.mac.doFinal());
        } else {
            // Encrypt-and-MAC MACs the sequence number and the whole plaintext packet, then
            // encrypts the whole packet, length included. update keeps the CTR counter running
            // into the next packet.
            k.mac.update(intBytes(outSeq));
            k.mac.update(packet);
            byte[] tag = k.mac.doFinal();
            out.write(k.cipher.update(packet));
            out.write(tag);
        }
        // Incremented for every packet sent, encrypted or not, because both sides count from the
        // first packet.
        outSeq++;
    }

    private SftpBuffer readPacket() throws IOException {
        Keys k = inKeys;
        byte[] packet;
        try {
            if (k == null) {
                // Plaintext: the length is read first, then exactly that many bytes of padding
                // length, payload and padding.
                byte[] len = readFully(4);
                packet = concat(len, readFully(checkedLength(len)));
            } else if (k.gcm) {
                byte[] len = readFully(4);
                // The length arrives unencrypted and is authenticated as AAD. A bad tag makes
                // doFinal throw, which ends as error 13003.
                byte[] sealed = readFully(checkedLength(len) + 16);
                k.cipher.init(Cipher.DECRYPT_MODE, k.key, new GCMParameterSpec(128, k.iv));
                k.cipher.updateAAD(len);
                packet = concat(len, k.cipher.doFinal(sealed));
                nextIv(k.iv);
            } else if (k.etm) {
                byte[] len = readFully(4);
                byte[] sealed = readFully(checkedLength(len));
                // The MAC is checked before anything is decrypted, and the tag comparison uses
                // MessageDigest.isEqual.
                byte[] tag = readFully(k.mac.getMacLength());
                k.mac.update(intBytes(inSeq));
                k.mac.update(len);
                k.mac.update(sealed);
                if (!java.security.MessageDigest.isEqual(tag, k.mac.doFinal())) {
                    throw new FtpException(13003, "Bad MAC on a received packet.");
                }
                packet = concat(len, k.cipher.update(sealed));
            } else {
                // In encrypt-and-MAC the length is encrypted too, so the first block is decrypted
                // to learn it. The remaining 4 + length - blockSize bytes are read and decrypted
                // next.
                byte[] first = k.cipher.update(readFully(k.blockSize));
                int length = checkedLength(first);
                byte[] rest = k.cipher.update(readFully(4 + length - k.blockSize));
                // Cipher.update can return null when there is nothing to output, which this
                // handles.
                packet = concat(first, rest == null ? EMPTY_BYTES : rest);
                byte[] tag = readFully(k.mac.getMacLength());
                k.mac.update(intBytes(inSeq));
                // This MAC covers the decrypted packet, so it can be checked only after
                // decryption.
                k.mac.update(packet);
                if (!java.security.MessageDigest.isEqual(tag, k.mac.doFinal())) {
                    throw new FtpException(13003, "Bad MAC on a received packet.");
                }
            }
        } catch (IOException | FtpException e) {
            throw e;
        } catch (Exception e) {
            throw new FtpException(e, 13003, "Cannot decrypt a received packet: " + FtpException.messageOf(e));
        }
        // Counted only after the packet has been read and checked in full.
        inSeq++;
        // Payload length = packet length minus the 4 length bytes, the padding-length byte and the
        // padding. The buffer ends there so readers never see padding.
        int payloadLength = packet.length - 5 - (packet[4] & 0xff);
        SftpBuffer msg = new SftpBuffer(packet, 0, 5 + payloadLength);
        // Positioned just past the type byte, so handlers read the message fields straight away.
        msg.setPosition(6);
        return msg;
    }

    private int checkedLength(byte[] first) {
        int length = new SftpBuffer(first, 0, 4).readInt();
        // Lengths below 5 or above 256 KiB are refused before any buffer of that size is
        // allocated.
        if (length < 5 || length > 256 * 1024) {
            throw new FtpException(13003, "Invalid packet length " + length + ".");
        }
        return length;
    }

    private byte[] readFully(int count) throws IOException {
        byte[] buf = new byte[count];
        int done = 0;
        while (done < count) {
            int n = in.read(buf, done, count - done);
            if (n < 0) {
                throw new EOFException("The server closed the connection.");
            }
            done += n;
        }
        return buf;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = new byte[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    private static byte[] intBytes(int v) {
        return new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
    }

    private static void nextIv(byte[] iv) {
        // Increments the last eight bytes of the 12-byte GCM IV as a big-endian counter and leaves
        // the first four fixed. Example: …00 ff becomes …01 00.
        for (int i = iv.length - 1; i >= 4; i--) {
            if (++iv[i] != 0) {
                break;
            }
        }
    }

    private static boolean isAsync(int type) {
        // Message types that are handled on their own rather than returned when no reply types are
        // given. They include the generic transport messages, EXT_INFO, the key-exchange range
        // 20–49, global requests and channel traffic 93–98.
        return type <= 4 || type == 7 || (type >= 20 && type <= 49) || type == 53 || type == 64
                || type == 80 || (type >= 93 && type <= 98);
    }

    /**
     * Sends msg (if any), then handles what the server sends until a reply arrives: one of the
     * expected message types, or with none given any message that is not handled on its own.
     */
    SftpBuffer sendAndReceive(SftpBuffer msg, byte[] expected) {
        if (msg != null) {
            sendPacket(msg, true);
        }
        try {
            while (true) {
                if (interrupted) {
                    interrupted = false;
                    throw new FtpException(1033, "The operation was interrupted.");
                }
                if (!connected) {
                    throw new FtpException(1035, "The connection to the server was lost.");
                }
                SftpBuffer reply = readPacket();
                int type = messageType(reply);
                // With no expected types, any message outside isAsync counts as the reply, but
                // only once the key exchange has reached state 4. Before that, everything is
                // dispatched.
                boolean wanted = expected == null || expected.length == 0 ? kexState == 4 && !isAsync(type)
                        : isExpected(expected, type);
                if (wanted) {
                    return reply;
                }
                dispatch(reply);
            }
        } catch (IOException e) {
            // Each blocking read waits the full timeout, and a timeout is an IOException here, so
            // it drops the connection instead of only failing the call.
            connectionLost(1035, FtpException.messageOf(e));
            throw new FtpException(e, 1035, "The connection to the server was lost: " + FtpException.messageOf(e));
        }
    }

    private static boolean isExpected(byte[] expected, int type) {
        for (byte b : expected) {
            if ((b & 0xff) == type) {
                return true;
            }
        }
        return false;
    }

    private void dispatch(SftpBuffer msg) {
        if (!handleMessage(msg)) {
            SftpBuffer reply = newPacket((byte) 3);
            // SSH_MSG_UNIMPLEMENTED must name the rejected packet's sequence number. readPacket
            // has already incremented inSeq, so that number is inSeq - 1.
            reply.writeInt(inSeq - 1);
            send(reply);
        }
    }

    private void sendKexInit() {
        SftpBuffer msg = newPacket((byte) 20);
        byte[] cookie = new byte[16];
        CryptoHelper.RANDOM.nextBytes(cookie);
        msg.writeRaw(cookie);
        // "ext-info-c" is added only to the list sent, which tells the server that this client
        // accepts EXT_INFO. Negotiation uses kexList without it, so it is never chosen.
        msg.writeString(StringUtils.join(",", kexList) + (sendExtInfo ? ",ext-info-c" : ""));
        msg.writeString(StringUtils.join(",", keyList));
        // The same cipher and MAC lists are offered for both directions.
        msg.writeString(StringUtils.join(",", cipherList));
        msg.writeString(StringUtils.join(",", cipherList));
        msg.writeString(StringUtils.join(",", macList));
        msg.writeString(StringUtils.join(",", macList));
        // No compression, empty language lists, no guessed first packet and the reserved zero.
        msg.writeString("none");
        msg.writeString("none");
        msg.writeString("");
        msg.writeString("");
        msg.writeBoolean(false);
        msg.writeInt(0);
        // The exact bytes sent, from the type byte on, are stored because the exchange hash must
        // include them unchanged.
        setClientKexInit(msg.toByteArrayFrom(5));
        send(msg);
        kexInitSent = true;
    }

    /** Negotiates the algorithms from the server's KEXINIT. */
    protected void onKexInit(SftpBuffer msg) {
        // Skips the server's cookie and reads the ten name-lists. The first_kex_packet_follows
        // flag and the reserved field are left unread.
        msg.readRaw(16);
        String[][] lists = new String[10][];
        for (int i = 0; i < 10; i++) {
            lists[i] = StringUtils.split(msg.readString(), ",");
        }
        kexAlgorithm = negotiate("key exchange", kexList, lists[0]);
        hostKeyAlgorithm = negotiate("host key", keyList, lists[1]);
        clientCipher = negotiate("cipher", cipherList, lists[2]);
        serverCipher = negotiate("cipher", cipherList, lists[3]);
        // GCM authenticates by itself, so the MAC name is set to the cipher name. macKeyLength
        // then gives 0 for it.
        clientMac = clientCipher.contains("gcm") ? clientCipher : negotiate("MAC", macList, lists[4]);
        serverMac = serverCipher.contains("gcm") ? serverCipher : negotiate("MAC", macList, lists[5]);
        clientCompression = negotiate("compression", new String[]{"none"}, lists[6]);
        serverCompression = negotiate("compression", new String[]{"none"}, lists[7]);
        logInfo("Negotiated " + kexAlgorithm + ", " + hostKeyAlgorithm + ", " + clientCipher + ", " + clientMac + ".");
        // A new hash object for each exchange; generateDhKeys or the subclass sets its algorithm.
        kexHash = new CryptoHelper();
        kexState = 1;
    }

    private String negotiate(String what, String[] client, String[] server) {
        String chosen = negotiateAlgorithm(client, server);
        if (chosen == null) {
            throw new FtpException(1034, "No common " + what + " algorithm. Server offers: "
                    + StringUtils.join(",", server) + ".");
        }
        return chosen;
    }

    protected String negotiateAlgorithm(String[] client, String[] server) {
        return chooseAlgorithm(client, server);
    }

    /** The first of the client's algorithms that the server supports, or null. */
    String chooseAlgorithm(String[] client, String[] server) {
        // The client's order decides: the first client entry that the server also lists wins,
        // however the server orders its list. Client entries are trimmed.
        for (String c : client) {
            if (StringUtils.contains(server, c.trim())) {
                return c.trim();
            }
        }
        return null;
    }

    public void setDhClientPublic(BigInteger dhClientPublic) {
        this.dhClientPublic = dhClientPublic;
    }

    BigInteger getDhPublicKey() {
        return dhClientPublic;
    }

    /** Makes the key pair of a fixed-group Diffie-Hellman exchange. */
    void generateDhKeys() {
        try {
            dhPrime = KexAlgorithms.groupPrime(kexAlgorithm);
            dhGenerator = BigInteger.valueOf(2);
            kexHash.setAlgorithm(KexAlgorithms.groupHash(kexAlgorithm));
            // The generator is fixed at 2 and the private exponent is sized to the prime's bit
            // length.
            BigInteger[] keys = CryptoHelper.generateDhKeyPair(dhGenerator, dhPrime, dhPrime.bitLength());
            dhPrivate = keys[0];
            setDhClientPublic(keys[1]);
        } catch (ApplicationException e) {
            throw new FtpException(1034, e.getMessage());
        }
    }

    public abstract void computeSharedSecret();

    public void setClientIdentification(String id) {
        clientIdentification = id;
    }

    public void setServerIdentification(String id) {
        serverIdentification = id;
    }

    public void setClientKexInit(byte[] payload) {
        clientKexInit = payload;
    }

    public void setServerKexInit(byte[] payload) {
        serverKexInit = payload;
    }

    void setServerHostKeyBlob(byte[] blob) {
        serverHostKeyBlob = blob;
    }

    private void writeSecret(SftpBuffer buf) {
        buf.writeBytes(sharedSecret.toByteArray());
    }

    /** H = HASH(V_C || V_S || I_C || I_S || K_S || [group] || e || f || K). */
    void computeExchangeHash() {
        // The shared secret K must exist before the hash is built, so the subclass computes it
        // first.
        computeSharedSecret();
        SftpBuffer buf = new SftpBuffer();
        buf.writeString(clientIdentification);
        buf.writeString(serverIdentification);
        buf.writeBytes(clientKexInit);
        buf.writeBytes(serverKexInit);
        buf.writeBytes(serverHostKeyBlob);
        if (KexAlgorithms.isGroupExchange(kexAlgorithm)) {
            // For group exchange the minimum (fixed at 1024), preferred and maximum sizes are
            // hashed, followed by the prime and generator.
            buf.writeInt(1024);
            buf.writeInt(preferredDhGroupBits);
            buf.writeInt(maxDhGroupBits);
            buf.writeBytes(dhPrime.toByteArray());
            buf.writeBytes(dhGenerator.toByteArray());
        }
        // ECDH-style exchanges hash the public values as byte strings. The DH branch hashes e and
        // f as mpints through toByteArray.
        if (KexAlgorithms.isEcdh(kexAlgorithm) || KexAlgorithms.isGssEcdh(kexAlgorithm)) {
            buf.writeBytes(ecdhClientPublic);
            buf.writeBytes(ecdhServerPublic);
        } else {
            buf.writeBytes(dhClientPublic.toByteArray());
            buf.writeBytes(dhServerPublic.toByteArray());
        }
        writeSecret(buf);
        kexHash.update(buf.toByteArray(), true);
        exchangeHash = kexHash.doFinal();
        // Only the first exchange sets the session identifier; later exchanges reuse it.
        if (sessionId == null) {
            sessionId = exchangeHash;
        }
    }

    byte[] getExchangeHash() {
        return exchangeHash;
    }

    byte[] getSessionId() {
        return sessionId;
    }

    /** Derives the IVs, cipher keys and MAC keys (RFC 4253 7.2). */
    void deriveKeys() {
        // In a GSS exchange the final message arrives here without a separate hash step, so the
        // host key blob is set and H computed first.
        if (KexAlgorithms.isGss(kexAlgorithm)) {
            // the GSS exchange's last message comes here directly; K_S is the blob of KEXGSS_HOSTKEY, if any
            setServerHostKeyBlob(gssHostKey == null ? EMPTY_BYTES : gssHostKey);
            computeExchangeHash();
        }
        // Letters A–F select, in order, the IVs, the cipher keys and the MAC keys for
        // client-to-server and server-to-client.
        clientCipherIv = deriveKey('A', ivLength(clientCipher));
        serverCipherIv = deriveKey('B', ivLength(serverCipher));
        clientCipherKey = deriveKey('C', keyLength(clientCipher));
        serverCipherKey = deriveKey('D', keyLength(serverCipher));
        clientMacKey = deriveKey('E', macKeyLength(clientMac));
        serverMacKey = deriveKey('F', macKeyLength(serverMac));
    }

    private byte[] deriveKey(char letter, int length) {
        try {
            String hash = kexHash.getAlgorithm();
            SftpBuffer k = new SftpBuffer();
            writeSecret(k);
            byte[] secret = k.toByteArray();
            java.security.MessageDigest md = java.security.MessageDigest.getInstance(hash);
            md.update(secret);
            md.update(exchangeHash);
            md.update((byte) letter);
            md.update(sessionId);
            byte[] key = md.digest();
            // Stretches the key: each round hashes K, H and everything derived so far. Example: an
            // aes256 key (32 bytes) with SHA-1 (20 bytes per digest) needs two rounds, 40 bytes,
            // cut to 32.
            while (key.length < length) {
                md.update(secret);
                md.update(exchangeHash);
                md.update(key);
                key = concat(key, md.digest());
            }
            return StringUtils.copyRange(key, 0, length);
        } catch (Exception e) {
            throw new FtpException(e, 1034, "Cannot derive the keys: " + FtpException.messageOf(e));
        }
    }

    private static int keyLength(String cipher) {
        // Any name not starting with aes256 or aes192 gets 16 bytes.
        return cipher.startsWith("aes256") ? 32 : cipher.startsWith("aes192") ? 24 : 16;
    }

    private static int ivLength(String cipher) {
        return cipher.contains("gcm") ? 12 : 16;
    }

    private static int macKeyLength(String mac) {
        // SHA-512 HMAC gets 64 bytes, SHA-256 gets 32, and every other name gets 20, the HMAC-SHA1
        // size.
        return mac.contains("gcm") ? 0 : mac.startsWith("hmac-sha2-512") ? 64 : mac.startsWith("hmac-sha2-256") ? 32 : 20;
    }

    private static Keys makeKeys(String cipher, byte[] key, byte[] iv, String mac, byte[] macKey, int mode)
            throws Exception {
        Keys k = new Keys();
        k.key = new SecretKeySpec(key, "AES");
        if (cipher.contains("gcm")) {
            k.gcm = true;
            // The IV is cloned because nextIv changes it in place with each packet.
            k.iv = iv.clone();
            k.cipher = Cipher.getInstance("AES/GCM/NoPadding");
        } else if (cipher.endsWith("-ctr")) {
            k.cipher = Cipher.getInstance("AES/CTR/NoPadding");
            // CTR is initialized once here, and its counter carries on across packets through
            // update.
            k.cipher.init(mode, k.key, new IvParameterSpec(iv));
            String jca = mac.startsWith("hmac-sha2-512") ? "HmacSHA512" : mac.startsWith("hmac-sha2-256")
                    ? "HmacSHA256" : "HmacSHA1";
            k.mac = Mac.getInstance(jca);
            k.mac.init(new SecretKeySpec(macKey, jca));
            k.etm = mac.endsWith("-etm@openssh.com");
        } else {
            // Any cipher that is neither GCM nor CTR is refused here.
            throw new FtpException(1034, "Unsupported cipher: " + cipher);
        }
        return k;
    }

    void setClientKeys(String cipher, byte[] key, byte[] iv, String mac, byte[] macKey, String compression) {
        try {
            Keys k = makeKeys(cipher, key, iv, mac, macKey, Cipher.ENCRYPT_MODE);
            // Swapped under writeLock, so a packet already being written finishes with the old
            // keys.
            synchronized (writeLock) {
                outKeys = k;
            }
        } catch (FtpException e) {
            throw e;
        } catch (Exception e) {
            throw new FtpException(e, 1034, "Cannot set the client keys: " + FtpException.messageOf(e));
        }
    }

    void setServerKeys(String cipher, byte[] key, byte[] iv, String mac, byte[] macKey, String compression) {
        try {
            // Not locked; readPacket, the only user of inKeys, reads the field fresh for each
            // packet.
            inKeys = makeKeys(cipher, key, iv, mac, macKey, Cipher.DECRYPT_MODE);
        } catch (FtpException e) {
            throw e;
        } catch (Exception e) {
            throw new FtpException(e, 1034, "Cannot set the server keys: " + FtpException.messageOf(e));
        }
    }

    protected abstract void sendNewKeys();

    protected abstract void onNewKeysReceived() throws FtpException;

    /** Delayed compression is never negotiated ("none" only): nothing to switch on. */
    void completeLogin() {
    }

    private static String signatureAlgorithm(String alg) {
        switch (alg) {
            case "ssh-rsa":
                return "SHA1withRSA";
            case "rsa-sha2-256":
                return "SHA256withRSA";
            case "rsa-sha2-512":
                return "SHA512withRSA";
            case "ecdsa-sha2-nistp256":
                return "SHA256withECDSA";
            case "ecdsa-sha2-nistp384":
                return "SHA384withECDSA";
            case "ecdsa-sha2-nistp521":
                return "SHA512withECDSA";
            case "ssh-ed25519":
                return "Ed25519";
            default:
                throw new FtpException(1031, "Unsupported signature algorithm: " + alg);
        }
    }

    /** Checks the server's signature blob over H with its host key. */
    boolean verifyHostSignature(SshHostKey key, String alg, byte[] signature, byte[] hash) {
        try {
            // The signature blob holds the algorithm name followed by the raw signature. The
            // verifier is chosen from the name inside the blob; the alg argument is not used here.
            SftpBuffer blob = new SftpBuffer(signature);
            String sigAlg = blob.readString();
            byte[] sig = blob.readBytes();
            if (sigAlg.startsWith("ecdsa-")) {
                SftpBuffer rs = new SftpBuffer(sig);
                // SSH carries an ECDSA signature as two mpints r and s, and JCA expects a DER
                // SEQUENCE of two INTEGERs, so it is re-encoded.
                sig = derSignature(new BigInteger(rs.readBytes()), new BigInteger(rs.readBytes()));
            }
            Signature verifier = Signature.getInstance(signatureAlgorithm(sigAlg));
            verifier.initVerify(key.getPublicKey());
            verifier.update(hash);
            return verifier.verify(sig);
        } catch (FtpException e) {
            // An unsupported signature name is raised as 1031. Any other failure only logs and
            // returns false.
            throw e;
        } catch (Exception e) {
            logInfo("Host signature check failed: " + FtpException.messageOf(e));
            return false;
        }
    }

    /** Signs data with the client key and appends the signature blob to msg. */
    void signPacket(SftpBuffer msg, byte[] data, String alg) {
        try {
            Signature signer = Signature.getInstance(signatureAlgorithm(alg));
            signer.initSign(clientKey.getPrivateKey());
            signer.update(data);
            byte[] sig = signer.sign();
            if (alg.startsWith("ecdsa-")) {
                // Converts the other way from verification: JCA's DER signature becomes two
                // mpints, r and s, inside the blob.
                BigInteger[] rs = parseDerSignature(sig);
                SftpBuffer inner = new SftpBuffer();
                inner.writeBytes(rs[0].toByteArray());
                inner.writeBytes(rs[1].toByteArray());
                sig = inner.toByteArray();
            }
            SftpBuffer blob = new SftpBuffer();
            blob.writeString(alg);
            blob.writeBytes(sig);
            msg.writeBytes(blob.toByteArray());
        } catch (FtpException e) {
            throw e;
        } catch (Exception e) {
            throw new FtpException(e, 1032, "Cannot sign with the client key: " + FtpException.messageOf(e));
        }
    }

    private static byte[] derSignature(BigInteger r, BigInteger s) {
        byte[] rb = r.toByteArray();
        byte[] sb = s.toByteArray();
        SftpBuffer body = new SftpBuffer();
        // Tag 2 marks an INTEGER and 0x30 a SEQUENCE. toByteArray supplies DER's minimal
        // two's-complement form.
        body.writeByte((byte) 2);
        derLength(body, rb.length);
        body.writeRaw(rb);
        body.writeByte((byte) 2);
        derLength(body, sb.length);
        body.writeRaw(sb);
        SftpBuffer seq = new SftpBuffer();
        seq.writeByte((byte) 0x30);
        derLength(seq, body.length());
        seq.writeRaw(body.toByteArray());
        return seq.toByteArray();
    }

    private static void derLength(SftpBuffer buf, int length) {
        // Lengths up to 127 use one byte. Longer ones get the 0x81 prefix and one length byte: 139
        // becomes 0x81 0x8b.
        if (length > 127) {
            buf.writeByte((byte) 0x81);
        }
        buf.writeUint8(length);
    }

    private static BigInteger[] parseDerSignature(byte[] der) {
        int pos = 1;
        // Skips the SEQUENCE tag and its length, two bytes when the 0x81 form is used. Each
        // INTEGER then has its tag, a one-byte length and its value.
        pos += (der[pos] & 0x80) != 0 ? 2 : 1;
        BigInteger[] rs = new BigInteger[2];
        for (int i = 0; i < 2; i++) {
            int len = der[pos + 1] & 0xff;
            rs[i] = new BigInteger(StringUtils.copyRange(der, pos + 2, len));
            pos += 2 + len;
        }
        return rs;
    }

    boolean isX509Algorithm(String alg) {
        return alg.startsWith("x509v3-");
    }

    /** Handles a transport or connection message; false when the type is unknown. */
    protected boolean handleMessage(SftpBuffer msg) {
        int type = messageType(msg);
        switch (type) {
            case 1: {
                int reason = msg.readInt();
                String description = msg.readString();
                // The socket is closed first. The exception then stops whatever call was waiting
                // for a reply.
                connectionLost(reason, description);
                throw new FtpException(1035, "Disconnected by the server: " + description + " (" + reason + ").");
            }
            case 2:
            case 3:
            case 4:
                return true;
            case 7: {
                // From EXT_INFO only server-sig-algs is kept; other extensions are read and
                // discarded.
                int count = msg.readInt();
                for (int i = 0; i < count; i++) {
                    String name = msg.readString();
                    String value = msg.readString();
                    if (name.equals("server-sig-algs")) {
                        serverSigAlgorithms = value;
                    }
                }
                return true;
            }
            case 20:
                // The server's payload is saved before onKexInit consumes the buffer, since the
                // exchange hash needs it unchanged.
                setServerKexInit(msg.toByteArrayFrom(5));
                // A KEXINIT from the server after the first exchange, or before this side sent
                // one, starts a key exchange. The client's KEXINIT must go out before negotiation.
                if (kexState == 4 || !kexInitSent) {
                    sendKexInit();
                }
                onKexInit(msg);
                return true;
            case 21:
                // Resetting kexInitSent means the next KEXINIT from the server gets an answer from
                // this side.
                onNewKeysReceived();
                kexInitSent = false;
                kexState = 4;
                return true;
            case 80:
                msg.readString();
                // Every global request is refused, with REQUEST_FAILURE sent only when the server
                // asked for a reply.
                if (msg.readBoolean()) {
                    send(newPacket((byte) 82));
                }
                return true;
            default:
                break;
        }
        // Only channel messages 93–98 are handled below. Anything else returns false, and dispatch
        // answers it as unimplemented.
        if (type < 93 || type > 98) {
            return false;
        }
        Channel ch = getChannel(msg.readInt() + "");
        if (ch == null) {
            // Messages for unknown channel ids are consumed silently.
            return true;
        }
        switch (type) {
            case 93:
                // The increment is unsigned, so values above 2^31 still add correctly.
                ch.remoteWindow += msg.readInt() & 0xffffffffL;
                break;
            case 94:
            case 95: {
                // Extended data type 1 is stderr; other extended types and plain data both set
                // streamType 0.
                ch.streamType = type == 95 ? (msg.readInt() == 1 ? 1 : 0) : 0;
                // Reads the data string's length without moving the position, so the handler still
                // reads the data itself.
                int length = msg.getInt(msg.getPosition());
                onChannelData(ch, msg);
                ch.localWindow -= length;
                // When the local window falls below 1 MiB and the channel is not closing, it is
                // topped back to 2 MiB. For example, 900,000 left sends an adjust of 1,197,152.
                if (ch.localWindow < WINDOW / 2 && !ch.closeSent) {
                    SftpBuffer adjust = newPacket((byte) 93);
                    adjust.writeInt(ch.getRemoteId());
                    adjust.writeInt((int) (WINDOW - ch.localWindow));
                    send(adjust);
                    ch.localWindow = WINDOW;
                }
                break;
            }
            case 96:
                ch.eofReceived = true;
                onChannelEof(ch);
                break;
            case 97:
                // Answers the server's close with this side's close if none was sent yet, and only
                // then drops the channel.
                closeChannel(ch);
                channels.remove(ch.getKey());
                onChannelClosed(ch);
                break;
            default: {
                String request = msg.readString();
                boolean wantReply = msg.readBoolean();
                SftpBuffer data = new SftpBuffer(msg.toByteArrayFrom(msg.getPosition()));
                // Exit status and exit signal are only reported and never answered. Other requests
                // are refused unless onChannelRequest sets accept[0].
                if (request.equals("exit-status") || request.equals("exit-signal")) {
                    onChannelRequestInfo(ch, request, data);
                } else {
                    boolean[] accept = new boolean[]{false};
                    onChannelRequest(ch, request, data, accept);
                    if (wantReply) {
                        SftpBuffer reply = newPacket((byte) (accept[0] ? 99 : 100));
                        reply.writeInt(ch.getRemoteId());
                        send(reply);
                    }
                }
            }
        }
        return true;
    }

    Hashtable getChannels() {
        return channels;
    }

    Channel getChannel(String id) {
        return id == null ? null : (Channel) channels.get(id);
    }

    /** Opens a channel of the given type ("session") and returns its id. */
    public String openChannel(String type) {
        return openSessionChannel(type).getId() + "";
    }

    private Channel openSessionChannel(String type) {
        Channel ch = new Channel(this, "", type);
        ch.localWindow = WINDOW;
        SftpBuffer msg = newPacket((byte) 90);
        msg.writeString(type);
        msg.writeInt(ch.getId());
        msg.writeInt(WINDOW);
        msg.writeInt(MAX_PACKET);
        // Waits for OPEN_CONFIRMATION or OPEN_FAILURE and skips the recipient id, which is this
        // side's own channel id.
        SftpBuffer reply = sendAndReceive(msg, new byte[]{91, 92});
        reply.readInt();
        if (messageType(reply) == 92) {
            // OPEN_FAILURE carries a reason code before the description.
            int reason = reply.readInt();
            throw new FtpException(1033, "The server refused to open the channel: " + reply.readString()
                    + " (" + reason + ").");
        }
        ch.remoteId = reply.readInt();
        // The initial remote window is read as unsigned. The channel is registered only after
        // confirmation, so a refused open leaves no entry.
        ch.remoteWindow = reply.readInt() & 0xffffffffL;
        ch.remoteMaxPacket = reply.readInt();
        channels.put(ch.getKey(), ch);
        onChannelOpened(ch);
        return ch;
    }

    /** Opens a session channel and runs command on it. */
    Channel execute(String command, Object[] environment) {
        Channel ch = openSessionChannel("session");
        startExec(ch, command);
        return ch;
    }

    /** Opens a session channel with a terminal of type termType and runs command on it. */
    Channel executeWithTerminal(String command, int width, String termType, int height) {
        Channel ch = openSessionChannel("session");
        requestPty(ch, termType, width, height, false, "");
        startExec(ch, command);
        return ch;
    }

    protected abstract void requestPty(Channel ch, String termType, int width, int height, boolean pixels,
                                       String modes);

    private void startExec(Channel ch, String command) {
        logInfo("Executing \"" + command + "\" on channel [" + ch.getId() + "].");
        SftpBuffer msg = newPacket((byte) 98);
        msg.writeInt(ch.getRemoteId());
        msg.writeString("exec");
        // A reply is requested and then awaited, so a refused command throws instead of failing
        // silently.
        msg.writeBoolean(true);
        msg.writeEncodedString(command, getCharset());
        if (messageType(sendAndReceive(msg, new byte[]{99, 100})) == 100) {
            throw new FtpException(1033, "The server refused to run \"" + command + "\".");
        }
    }

    /** Sends data on a channel, waiting for the server's window when it is full. */
    public void sendChannelData(String channelId, byte[] data) {
        Channel ch = getChannel(channelId);
        if (ch == null) {
            throw new FtpException(1033, "No channel " + channelId + ".");
        }
        int offset = 0;
        while (offset < data.length) {
            // While the server's window is used up, polls in blocking mode, with the full timeout
            // each time, until a WINDOW_ADJUST raises it or the connection drops.
            while (ch.remoteWindow <= 0) {
                beginBlocking();
                try {
                    pollConnection(0);
                } finally {
                    endBlocking();
                }
                if (!connected) {
                    throw new FtpException(1035, "The connection to the server was lost.");
                }
            }
            // Each chunk is limited by the data left, the remote window and the remote maximum
            // packet less 64 bytes. With a window of 100,000 and a maximum packet of 32,768,
            // 50,000 bytes go out first as 32,704.
            int n = (int) Math.min(data.length - offset, Math.min(ch.remoteWindow, ch.remoteMaxPacket - 64));
            SftpBuffer msg = newPacket((byte) 94);
            msg.writeInt(ch.getRemoteId());
            msg.writeBytes(data, offset, n);
            send(msg);
            ch.remoteWindow -= n;
            offset += n;
        }
    }

    /** Sends SSH_MSG_CHANNEL_CLOSE once; the channel goes when the server closes it too. */
    void closeChannel(Channel ch) {
        // Sends CHANNEL_CLOSE at most once, only while connected, and only when the server has
        // assigned a remote id.
        if (!ch.closeSent && connected && ch.getRemoteId() >= 0) {
            ch.closeSent = true;
            SftpBuffer msg = newPacket((byte) 97);
            msg.writeInt(ch.getRemoteId());
            send(msg);
        }
    }

    /** Requests a service (RFC 4253 10). */
    void requestService(String name) {
        SftpBuffer msg = newPacket((byte) 5);
        msg.writeString(name);
        // With no expected types, any message outside isAsync counts as the reply, so anything but
        // SERVICE_ACCEPT is treated as a refusal.
        SftpBuffer reply = sendAndReceive(msg, EMPTY_BYTES);
        if (messageType(reply) != 6) {
            throw new FtpException(1032, "The server refused the service \"" + name + "\".");
        }
    }

    /** The server's packet (from its message type on) in hex, for custom authentication. */
    String decodeChallenge(byte[] packet) {
        StringBuilder sb = new StringBuilder();
        // Starts at index 5, skipping the length and padding-length bytes, and writes two
        // lowercase hex digits per byte.
        for (int i = 5; i < packet.length; i++) {
            sb.append(String.format("%02x", packet[i] & 0xff));
        }
        return sb.toString();
    }

    /** The reply packet (from its message type on) from hex. */
    byte[] encodeResponse(String hex) {
        // null is read as an empty hex string.
        return StringUtils.hexToBytes(hex == null ? "" : hex);
    }

    int compareText(String a, String b) {
        // Orders the two strings ignoring case, as String.compareToIgnoreCase does.
        return a.compareToIgnoreCase(b);
    }
}
