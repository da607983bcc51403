/*
 * Runs the client side of an SSH session on top of SshTransport. openConnection starts the
 * transport and then runs authenticate for ssh-connection. During the handshake, onKexInit sends
 * the opening packet, and handleMessage routes the replies through handleKexMessage to
 * handleGexGroup or handleKexReply, which vets the host key and derives the session keys.
 * authenticate then tries the methods the server lists until one succeeds. Reconnection state is
 * shared by connect, setConnected, pollConnection, scheduleReconnect and connectOnce under
 * connectionLock. Events go to an optional ClientEventListener and ClientCallbacks.
 */
package DrariLio;

import java.math.BigInteger;
import java.security.PublicKey;
import java.util.Hashtable;
import java.util.Vector;

/**
 * <p>Connects to an SSH server as a client.</p>
 *
 * <p>Performs the key exchange, verifies the server host key, authenticates the
 * user and issues channel requests such as terminals and services.</p>
 *
 * @see DrariLio.SshHostKey
 */
public class SshClient extends SshTransport {

    private static final byte[] WILDCARD = new byte[]{'*'};

    /**
     * Expected host key set by the caller. When it is non-null and both it and the server key
     * yield Java public keys, handleKexReply replaces the starting acceptAnyHostKey decision with
     * the result of comparing those two keys for equality.
     */
    private SshHostKey hostKey = null;
    private boolean acceptAnyHostKey = false;
    /**
     * Comma-separated fingerprints, compared ignoring case against the first server key. The
     * configured hash algorithm is tried first, then the other hash names listed in
     * handleKexReply.
     */
    private String acceptedFingerprints = "";
    /**
     * Text in the form type, base64 key data and comment. decodeSignature decodes it, and the
     * result is compared byte for byte with the CA key taken from a signed host key.
     */
    private String caKeyConfig = "";
    /**
     * When non-empty, public key authentication sends this decoded certificate and its type name
     * instead of the blob picked through selectSigningAlgorithm.
     */
    private String signedCertificate = "";
    private String userName = "";
    private String password = "";
    /**
     * First host key seen on this connection. openConnection clears it, and every later key
     * exchange on the same connection must present an equal public key.
     */
    private SshHostKey serverHostKey = null;
    /**
     * Pattern that WildcardMatcher compares, in lower case, with each trimmed, lower-cased
     * keyboard-interactive prompt. A match pre-fills that prompt's answer with password before
     * onPrompt runs.
     */
    private String passwordPrompt = "";
    private int authMode = 2;
    /**
     * When true, the opening userauth request names the none method, so the server's failure reply
     * lists the methods the loop in authenticate can pick from.
     */
    private boolean useNoneAuth = true;
    /**
     * When true, each method is marked in bAuthMethodTried after its attempt, so a later pass of
     * the authenticate loop will not choose it again.
     */
    private boolean noRepeatAuthMethods = true;
    private String kerberosRealm = null;
    private boolean kerberosDelegation = true;
    /**
     * Lets a failure reply to a signed public key request count as success, but only when the last
     * byte of that reply is zero.
     */
    private boolean allowRejectedSignature = false;
    private int gssapiMechanisms = 0;
    private String kerberosModuleOptions = null;
    private String kerberosKdc = null;
    private boolean autoSetKerberosProps = false;
    /**
     * A value of 2 makes connect arm reconnectPending even when the first connection throws. Any
     * value above 0 lets pollConnection schedule reconnection attempts.
     */
    private int autoReconnect = 0;
    /**
     * Zero or less means scheduleReconnect keeps trying without a cap, and connectOnce then
     * reports a remaining count of -1.
     */
    private int maxRetryCount = 0;
    /**
     * Seconds added to the current time after each attempt to give nextRetryTime. For example, 5
     * puts the next attempt at least 5000 ms later.
     */
    private int retryInterval = 5;
    /**
     * 0 keeps the colon-separated hex fingerprint from SshHostKey. Any other value strips the
     * colons and re-encodes the bytes as base64, both for the callback and for matching
     * acceptedFingerprints.
     */
    private int fingerprintEncoding = 0;
    private String fingerprintHashAlg = "SHA256";
    /**
     * Set only while onServerKey runs, so the fingerprint queries in applyConfig can answer from
     * inside that callback. At every other time it is null and those queries return the empty
     * string.
     */
    private SshHostKey currentHostKey = null;
    /**
     * Wall-clock time in milliseconds before which scheduleReconnect returns without making an
     * attempt.
     */
    private long nextRetryTime = 0;
    private int retryCount = 0;
    /**
     * Armed after a successful open, or by connect when autoReconnect is 2. It is cleared by
     * logoff, by an abort from onReconnect, by error code 301, and when retries run out.
     */
    private boolean reconnectPending = false;
    /**
     * True only while scheduleReconnect is inside an attempt, so neither scheduleReconnect nor
     * pollConnection starts a nested one.
     */
    private boolean reconnecting = false;
    private int enablePageantAuth = 0;
    private boolean fallbackKeyboardAuth = false;
    private boolean waitForChannelClose = true;
    private boolean waitForServerDisconnect = false;
    /**
     * True only inside the disconnect branch of setConnected, while channels close and the client
     * waits, and reset in that branch's finally.
     */
    protected boolean loggingOff = false;

    /**
     * When true, a plain authentication failure loops again as long as any listed method that fits
     * its own preconditions has not yet been tried.
     */
    private boolean tryAllAuthMethods = false;
    /**
     * When true, password authentication runs even with an empty stored password, and the password
     * is asked for through onPrompt before it is sent.
     */
    private boolean fallbackPasswordAuth = false;

    // GSSAPI
    private byte[] gssapiToken = null;
    /**
     * Latest token from the server during a GSS key exchange. computeGssKeyexMic passes it again
     * when producing the keyex authentication MIC.
     */
    private byte[] gssapiServerToken = null;
    /**
     * KEM shared secret decapsulated in handleKexReply. computeSharedSecret hashes it ahead of the
     * ECDH secret.
     */
    private byte[] kexSecret = null;
    /**
     * Created by initGssContext during a GSS key exchange. It is reused for later tokens, for
     * checking the server MIC and for the MIC of gssapi-keyex authentication.
     */
    private GssapiContext gssapiContext = null;
    private ClientCallbacks clientCallbacks = null;
    private ClientEventListener eventListener = null;

    /**
     * Create the SSH Client.
     * @param eventListenerObject Receives events if it implements ClientEventListener
     * and callbacks if it implements ClientCallbacks.  May be null.
     * @param configObject The configuration object passed on to the base class.
     */
    public SshClient(Object eventListenerObject, Object configObject) {
        // The base class receives null as its second argument. The listener interfaces are then
        // taken from the same object, which may implement both, one or neither.
        super(eventListenerObject, null, configObject);

        if (eventListenerObject instanceof ClientEventListener) {
            eventListener = (ClientEventListener) eventListenerObject;
        }
        if (eventListenerObject instanceof ClientCallbacks) {
            clientCallbacks = (ClientCallbacks) eventListenerObject;
        }
        // Sets every client field to its default, including the client identification string and
        // preferred group size that the transport holds.
        resetState();
    }

    /**
     * Shared by the constructor and reset. It leaves fingerprintEncoding, fingerprintHashAlg,
     * enablePageantAuth, both fallback flags, both wait flags and tryAllAuthMethods unchanged, so
     * those keep their values across reset.
     */
    private void resetState() {
        hostKey = null;
        acceptAnyHostKey = false;
        acceptedFingerprints = "";
        caKeyConfig = "";
        signedCertificate = "";
        userName = "";
        password = "";
        serverHostKey = null;
        passwordPrompt = "";
        authMode = 2;
        useNoneAuth = true;
        noRepeatAuthMethods = true;
        kerberosRealm = null;
        kerberosDelegation = true;
        allowRejectedSignature = false;
        gssapiMechanisms = 0;
        kerberosModuleOptions = null;
        kerberosKdc = null;
        autoSetKerberosProps = false;
        autoReconnect = 0;
        maxRetryCount = 0;
        retryInterval = 5;
        nextRetryTime = 0;
        retryCount = 0;
        reconnectPending = false;
        reconnecting = false;
        setClientVersion("SSH-2.0-IPWorks SSH Client 2024");
        // The preferred size that sendGexRequest places between the fixed minimum and
        // maxDhGroupBits.
        preferredDhGroupBits = 2048;
    }

    @Override
    public void setListener(Object configObject) {
        // As in the constructor, each field changes only when the new object implements that
        // interface. An object implementing neither leaves the old listeners in place, and the
        // base class still receives it.
        if (configObject instanceof ClientEventListener) {
            eventListener = (ClientEventListener) configObject;
        }
        if (configObject instanceof ClientCallbacks) {
            clientCallbacks = (ClientCallbacks) configObject;
        }

        super.setListener(configObject);
    }

    /**
     * The automatic reconnection mode; 0 disables reconnection.
     */
    public int getAutoReconnect() {
        return this.autoReconnect;
    }

    /**
     * The number of reconnection attempts; 0 or less means no limit.
     */
    public int getMaxRetryCount() {
        return this.maxRetryCount;
    }

    /**
     * The interval between attempts to reconnect in seconds.
     */
    public int getRetryInterval() {
        return this.retryInterval;
    }

    /**
     * The expected server host key.  A server key with an equal public key is accepted.
     */
    public SshHostKey getHostKey() {
        return hostKey;
    }

    /**
     * Indicates whether to accept any host key.
     */
    public boolean isAcceptAnyHostKey() {
        return acceptAnyHostKey;
    }

    /**
     * The user name to use to authenticate to the SSH server.
     */
    public String getUserName() {
        return userName;
    }

    /**
     * The password to use to authenticate to the SSH server.
     */
    public String getPassword() {
        return password;
    }

    /**
     * The mode to use for authentication.  99 selects custom authentication and
     * 5 selects GSS-API with MIC authentication.
     */
    public int getAuthMode() {
        return authMode;
    }

    /**
     * The GSSAPI mechanisms setting.
     */
    public int getGssapiMechanisms() {
        return gssapiMechanisms;
    }

    /**
     * The certificate authority key used to accept signed server host keys.
     */
    public String getCaKey() {
        return caKeyConfig;
    }

    /**
     * Sets the automatic reconnection mode; 0 disables reconnection.
     */
    public void setAutoReconnect(int autoReconnect) {
        this.autoReconnect = autoReconnect;

    }

    /**
     * Sets the expected server host key.
     */
    public void setHostKey(SshHostKey newHostKey) {
        this.hostKey = newHostKey;
    }

    /**
     * Sets whether to accept any host key.
     */
    public void setAcceptAnyHostKey(boolean newAcceptAnyHostKey) {
        this.acceptAnyHostKey = newAcceptAnyHostKey;
    }

    /**
     * The user name to use to authenticate to the SSH server.
     */
    public void setUserName(String name) {
        this.userName = name;

    }

    /**
     * The password to use to authenticate to the SSH server.
     */
    public void setPassword(String newPassword) {
        this.password = newPassword;

    }

    /**
     * The mode to use for authentication.
     */
    public void setAuthMode(int newAuthMode) {
        this.authMode = newAuthMode;

    }

    /**
     * The GSSAPI mechanisms setting.
     */
    public void setGssapiMechanisms(int newGssapiMechanisms) {
        this.gssapiMechanisms = newGssapiMechanisms;
    }

    /**
     * Sets the certificate authority key and updates the key list accordingly.
     */
    public void setCaKey(String newCaKey) {
        this.caKeyConfig = newCaKey;
        String[] items1 = getKeyList();
        Vector items = new Vector();
        // The key list is rebuilt. A non-empty CA key puts one leading entry first, and existing
        // entries equal to that leading value are filtered out. Calling twice therefore leaves a
        // single copy, and clearing the CA key drops it.
        if (!StringUtils.isEmpty(newCaKey)) {
            items.add("");
        }
        for (int i = 0; i < items1.length; i++) {
            if (!items1[i].equalsIgnoreCase("")) {
                items.add(items1[i]);
            }
        }
        String[] items2 = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            items2[i] = (String) items.get(i);
        }
        setKeyList(items2);
    }

    /**
     * This name is passed to SshHostKey.getFingerprint when reporting the server key.
     * handleKexReply also tries the other two names when the list does not match under this one.
     */
    public void setFingerprintHashAlgorithm(String newFingerprintHashAlg) {
        this.fingerprintHashAlg = newFingerprintHashAlg;
    }

    public String getFingerprintHashAlgorithm() {
        return fingerprintHashAlg;
    }

    /**
     * Resets the SSHClient and returns all properties to their defaults.
     */
    @Override
    public void reset() {
        // The base reset runs first, then resetState restores the client-level defaults on top of
        // it.
        super.reset();
        resetState();
    }

    /* reconnection-targeted callback. Called from connectOnce() once connected */
    protected void onBeforeConnect() {
    }

    /* reconnection-targeted event. Called from connectOnce() when an attempt fails */
    protected void onReconnectFailed(int code, String message, int retryCount, int retryLimit) {
    }

    /**
     * Makes one connection attempt unless already connected.
     */
    protected void connectOnce() {
        // Returning here counts as success in scheduleReconnect, which then clears retryCount.
        if (isConnected()) {  /* already connected */
            return;
        }

        boolean[] abort = new boolean[]{false};
        // Attempts left after this one, or -1 when unlimited. For example, maxRetryCount 5 with
        // retryCount 2 gives 5 - 2 - 1 = 2.
        int limit = (getMaxRetryCount() <= 0) ? -1 : getMaxRetryCount() - retryCount - 1;
        // The attempt number passed is retryCount + 1. An override can set abort[0] to stop
        // reconnecting before any socket work happens.
        onReconnect(getRemoteHost(), getRemotePort(), retryCount + 1, limit,
                getMaxRetryCount(), getRetryInterval(), 0, 0, abort);
        // Clearing reconnectPending stops pollConnection from scheduling further attempts until a
        // new connection arms it again.
        if (abort[0]) {
            this.reconnectPending = false;
            return; // Report abort and cease connect attempts
        }

        synchronized (connectionLock) {
            try {
                // setConnected(true) throws on failure. On success the retry count is reset and
                // onBeforeConnect runs inside the lock.
                setConnected(true);

                //Now connected
                if (isConnected()) {
                    retryCount = 0;
                    onBeforeConnect();
                }
            } catch (Exception ex) {
                // The error events fire only while still disconnected. The exception is always
                // rethrown wrapped, so scheduleReconnect can count the failed attempt.
                if (!isConnected()) {
                    onError(FtpException.codeOf(ex), FtpException.messageOf(ex));
                    onReconnectFailed(FtpException.codeOf(ex), FtpException.messageOf(ex), retryCount + 1, limit);
                }
                // rethrown to scheduleReconnect
                throw new FtpException(ex);
            }
        }
    }

    /**
     * Attempts to reconnect when retries remain and the retry interval has passed.
     */
    protected void scheduleReconnect() {
        // Guards against a nested call while an attempt is running. The finally block below clears
        // the flag again.
        if (reconnecting)
            return;

        // Attempts happen only when unlimited or under the cap. For example, maxRetryCount 3
        // allows attempts at retryCount 0, 1 and 2.
        if (getMaxRetryCount() <= 0 || retryCount < getMaxRetryCount()) {
            // Too early: this returns without touching any state, so a later poll can try again
            // once nextRetryTime passes.
            if (System.currentTimeMillis() < nextRetryTime)
                return;

            try {
                reconnecting = true;
                connectOnce();
                // Reached when connectOnce returns normally, which includes the abort and the
                // already-connected cases.
                retryCount = 0;
            } catch (Exception ex) {
                // Each thrown failure counts one retry. Code 301 stops reconnection altogether and
                // resets the counter instead.
                retryCount++;
                if (ex instanceof FtpException && ((FtpException) ex).getCode() == 301) {
                    this.reconnectPending = false;
                    retryCount = 0;
                }
            } finally {
                // When the cap is reached while reconnection is still pending, reconnection is
                // switched off, and error 1037 is reported if the link is still down.
                if (reconnectPending
                        && getMaxRetryCount() > 0
                        && retryCount >= getMaxRetryCount()) {
                    // Reconnection attempts failed
                    reconnectPending = false;
                    if (!isConnected()) {
                        onError(1037, "Reconnection attempts stopped. MaxRetryCount reached.");
                    }
                }

                // The wait starts from the end of each attempt, whether it succeeded or failed.
                // retryInterval is in seconds, hence the factor of 1000.
                nextRetryTime = System.currentTimeMillis() + (retryInterval * 1000);
                reconnecting = false;
            }
        }
    }

    @Override
    void pollConnection(int code) throws FtpException {
        Exception error = null;
        try {
            // Errors from base polling are held back so that the reconnection decision below can
            // take them over.
            super.pollConnection(code);
        } catch (Exception e) {
            error = e;
        }

        // With reconnection armed and enabled, an error is reported and the socket closed instead
        // of thrown, and an attempt is scheduled under connectionLock. Otherwise any error is
        // rethrown wrapped.
        if (!reconnecting && this.reconnectPending && getAutoReconnect() > 0) {
            if (error != null) {
                onError(FtpException.codeOf(error), FtpException.messageOf(error));
                this.closeSocket();
            }
            synchronized (connectionLock) {
                scheduleReconnect();
            }
        } else {
            if (error != null) {
                throw new FtpException(error);
            }
        }
    }

    // Must call super.applyConfig() if not matched here.
    @Override
    protected String applyConfig(KeyValueParam prop) {
        // Handles one setting per call. A query returns the current value as text; a set stores
        // the value and falls through to return the empty string. Keys that are not matched go to
        // the base class.
        if (prop.isKey("UseNone")) {
            if (prop.isQuery()) {
                return useNoneAuth + "";
            }
            useNoneAuth = prop.getBoolean();
        } else if (prop.isKey("AcceptAnyServerCert")
                || prop.isKey("SSHAcceptAnyServerHostKey")) {
            if (prop.isQuery()) {
                return isAcceptAnyHostKey() + "";
            }
            setAcceptAnyHostKey(prop.getBoolean());
        } else if (prop.isKey("SSHAcceptServerHostKeyFingerPrint")) {
            if (prop.isQuery()) {
                return acceptedFingerprints;
            }
            acceptedFingerprints = prop.getValue();
        } else if (prop.isKey("SSHAcceptServerCAKey")) {
            if (prop.isQuery()) {
                return getCaKey();
            }
            setCaKey(prop.getValue());
        } else if (prop.isKey("DoNotRepeatAuthMethods")) {
            if (prop.isQuery()) {
                return noRepeatAuthMethods + "";
            }
            noRepeatAuthMethods = prop.getBoolean();
        } else if (prop.isKey("ClientSSHVersion")
                || (prop.isKey("ClientSSHVersionString"))) {
            if (prop.isQuery()) {
                return getClientVersion();
            }
            setClientVersion(prop.getValue());
        } else if ((prop.isKey("ServerSSHVersion")
                || (prop.isKey("ServerSSHVersionString")))
                && prop.isQuery()) {
            return getServerVersion();
        } else if (prop.isKey("KerberosRealm")) {
            if (prop.isQuery()) {
                return kerberosRealm;
            }
            kerberosRealm = prop.getValueOrNull();
        } else if (prop.isKey("KerberosModuleOptions")) {
            if (prop.isQuery()) {
                return kerberosModuleOptions;
            }
            kerberosModuleOptions = prop.getValue();
        } else if (prop.isKey("KerberosKDC")) {
            if (prop.isQuery()) {
                return kerberosKdc;
            }
            kerberosKdc = prop.getValue();
        } else if (prop.isKey("AutoSetKerberosProps")) {
            if (prop.isQuery()) {
                return autoSetKerberosProps + "";
            }
            autoSetKerberosProps = prop.getBoolean();
        } else if (prop.isKey("KerberosDelegation")) {
            if (prop.isQuery()) {
                return kerberosDelegation + "";
            }
            kerberosDelegation = prop.getBoolean();
        } else if (prop.isKey("GSSAPIMechanisms")) {
            if (prop.isQuery()) {
                return getGssapiMechanisms() + "";
            }
            setGssapiMechanisms(prop.getInt());
        } else if (prop.isKey("PreferredDHGroupBits")) {
            if (prop.isQuery()) {
                return preferredDhGroupBits + "";
            }
            // Both sizes pass through the KexAlgorithms clamp helpers before sendGexRequest puts
            // them on the wire.
            preferredDhGroupBits = KexAlgorithms.clampPreferredGroupBits(prop.getInt());
        } else if (prop.isKey("MaxDHGroupBits")) {
            if (prop.isQuery()) {
                return maxDhGroupBits + "";
            }
            maxDhGroupBits = KexAlgorithms.clampMaxGroupBits(prop.getInt());
        } else if (prop.isKey("AllowRejectedSignature")) {
            if (prop.isQuery()) {
                return allowRejectedSignature + "";
            }
            allowRejectedSignature = prop.getBoolean();
        } else if (prop.isKey("UpdateTerminalSize") && !prop.isQuery()) {
            String[] args = StringUtils.split(prop.getValue(), ",");
            if (args.length == 4) {
                Channel channel = getChannel(args[0]);
                int width = (int) StringUtils.parseLong(args[1]);
                final int height = (int) StringUtils.parseLong(args[2]);
                final boolean pixels = compareText(args[3], "true") == 0;
                updateTerminalSize(channel, width, height, pixels);
            }
        } else if (prop.isKey("SignedSSHCert")) {
            if (prop.isQuery()) {
                return signedCertificate + "";
            }
            signedCertificate = prop.getValue();
        } else if (prop.isKey("SSHPubKeyAuthSigAlgorithms")) {
            if (prop.isQuery()) {
                return getPubKeyAuthSigAlgorithms();
            }
            setPubKeyAuthSigAlgorithms(prop.getValue());
        } else if (prop.isKey("PasswordPrompt")) {
            if (prop.isQuery()) {
                return passwordPrompt + "";
            }
            passwordPrompt = prop.getValue();
        } else if (prop.isKey("AutoReconnect")) {
            if (prop.isQuery()) {
                return autoReconnect + "";
            }
            autoReconnect = prop.getInt();
        } else if (prop.isKey("MaxRetryCount")) {
            if (prop.isQuery()) {
                return maxRetryCount + "";
            }
            maxRetryCount = prop.getInt();
        } else if (prop.isKey("RetryInterval")) {
            if (prop.isQuery()) {
                return retryInterval + "";
            }
            retryInterval = prop.getInt();
        } else if (prop.isKey("SSHFingerprintHashAlgorithm")) {
            if (prop.isQuery()) {
                return getFingerprintHashAlgorithm();
            }
            setFingerprintHashAlgorithm(prop.getValue());
        } else if (prop.isKey("SSHFingerprintEncoding")) {
            if (prop.isQuery()) {
                return fingerprintEncoding + "";
            }
            fingerprintEncoding = prop.getInt();
        } else if (prop.isKey("EnablePageantAuth")) {
            if (prop.isQuery()) {
                return enablePageantAuth + "";
            }
            enablePageantAuth = prop.getInt();
        } else if (prop.isKey("FallbackKeyboardAuth")) {
            if (prop.isQuery()) {
                return fallbackKeyboardAuth + "";
            }
            fallbackKeyboardAuth = prop.getBoolean();
        } else if (prop.isKey("FallbackPasswordAuth")) {
            if (prop.isQuery()) {
                return fallbackPasswordAuth + "";
            }
            fallbackPasswordAuth = prop.getBoolean();
        } else if (prop.isKey("WaitForServerDisconnect")) {
            if (prop.isQuery()) {
                return waitForServerDisconnect + "";
            }
            waitForServerDisconnect = prop.getBoolean();
        } else if (prop.isKey("WaitForChannelClose")) {
            if (prop.isQuery()) {
                return waitForChannelClose + "";
            }
            waitForChannelClose = prop.getBoolean();
        } else if (prop.isKey("TryAllAvailableAuthMethods")) {
            if (prop.isQuery()) {
                return tryAllAuthMethods + "";
            }
            tryAllAuthMethods = prop.getBoolean();
        } else if (prop.isKey("SSHFingerPrintMD5") && prop.isQuery()) {
            if (currentHostKey != null) {
                // With encoding 0 the hex form from SshHostKey is returned as is. Otherwise the
                // colons are removed and the bytes re-encoded as base64.
                return (fingerprintEncoding == 0) ?
                        currentHostKey.getFingerprint("") :
                        StringUtils.encodeBase64(StringUtils.hexToBytes
                                (currentHostKey.getFingerprint("").replace(":", "")));
            }
        } else if (prop.isKey("SSHFingerPrintSHA1") && prop.isQuery()) {
            if (currentHostKey != null) {
                return (fingerprintEncoding == 0) ?
                        currentHostKey.getFingerprint("SHA1") :
                        StringUtils.encodeBase64(StringUtils.hexToBytes
                                (currentHostKey.getFingerprint("SHA1").replace(":", "")));
            }
        } else if (prop.isKey("SSHFingerPrintSHA256") && prop.isQuery()) {
            if (currentHostKey != null) {
                return (fingerprintEncoding == 0) ?
                        currentHostKey.getFingerprint("SHA256") :
                        StringUtils.encodeBase64(StringUtils.hexToBytes
                                (currentHostKey.getFingerprint("SHA256").replace(":", "")));
            }
        } else if (prop.isKey("SendExtInfoC")) {
            if (prop.isQuery()) {
                return sendExtInfo + "";
            }
            sendExtInfo = prop.getBoolean();
        } else {
            return super.applyConfig(prop);
        }
        // Every set that was handled, and every query branch that did not return, ends here with
        // the empty string.
        return "";
    }

    /**
     * Connects to the specified SSH server and port.
     * @param remoteHost Remote host address.
     * @param remotePort Remote host port.
     */
    public void connect(java.lang.String remoteHost, int remotePort) {
        // The finally block runs whether or not setConnected throws. With autoReconnect 2, a
        // failed first connection therefore still leaves reconnectPending true for pollConnection
        // to act on.
        synchronized (connectionLock) {
            try {
                setRemoteHost(remoteHost);
                setRemotePort(remotePort);
                setConnected(true);
            } finally {
                if (getAutoReconnect() == 2) {
                    reconnectPending = true;
                }

                endBlocking();

                finishConnect();
            }
        }
    }

    /**
     * Connect or disconnect to the SSH server.
     */
    @Override
    public void setConnected(boolean connect) {
        synchronized (connectionLock) {
            if (connect) {
                // A second connect is refused with code 104 rather than reusing or replacing the
                // link.
                if (isConnected()) {
                    throw new FtpException(104, "Already connected. If you want to reconnect, close the current connection first.");
                }

                try {

                    // openConnection covers the handshake and authentication. Reconnection is
                    // armed only after both have finished.
                    openConnection();
                    reconnectPending = true;
                } catch (Exception ex) {
                    // On any failure the base state is set to disconnected before rethrowing.
                    // Exceptions that are not already FtpException are wrapped with code 1036 and
                    // a prefixed message.
                    super.setConnected(false);

                    if (ex instanceof FtpException) {
                        throw new FtpException(ex);
                    } else {
                        String message = "SSH connection failed: " + FtpException.messageOf(ex);
                        throw new FtpException(ex, 1036, message);
                    }
                }
            } else {
                // Disconnect path. It does nothing when already disconnected.
                if (isConnected()) {
                    prepareLogoff();
                    // reconnectPending is cleared before teardown, so pollConnection does not
                    // treat this deliberate logoff as a dropped link.
                    reconnectPending = false;
                    loggingOff = true; // Set while logging off.
                    try {
                        Hashtable channels = getChannels();
                        KeyEnumerator channelEnum = NetUtils.keys(channels);
                        // Each channel is closed on its own. A failure on one is swallowed, so the
                        // remaining channels still get closed.
                        while (channelEnum.hasMore()) {
                            String channelId = (String) channelEnum.next();
                            try {
                                Channel ch = (Channel) NetUtils.get(channels, channelId);
                                ch.close();
                            } catch (Exception ex) {
                                // ignore and continue with the remaining channels
                            }
                        }

                        // The disconnect message goes out with reason 11 and description logoff,
                        // after every channel close has been issued.
                        sendDisconnect(11, "logoff");
                        // Blocking is entered only in async mode and only when something will be
                        // waited for. The finally block pairs it with endBlocking.
                        boolean waitingEnabled = asyncMode
                                && (waitForChannelClose || waitForServerDisconnect);

                        try {
                            if (waitingEnabled) {
                                beginBlocking();
                            }

                            // Each processEvents call handles incoming traffic. The loop ends when
                            // the channel table is empty or the link drops.
                            if (waitForChannelClose) {
                                // Wait until channels have all closed
                                while (isConnected() && NetUtils.size(channels) > 0) {
                                    processEvents();
                                }
                            }
                        } finally {
                            // The table is cleared even if waiting threw, so no channel object
                            // survives a logoff.
                            channels.clear();

                            // With waitForServerDisconnect the client waits until the server
                            // closes the link. Otherwise the base class disconnects at once.
                            if (waitForServerDisconnect) {
                                while (isConnected()) {
                                    processEvents();
                                }
                            } else {
                                super.setConnected(false);
                            }

                            if (waitingEnabled) {
                                endBlocking();
                            }
                        }
                    } finally {
                        loggingOff = false;
                    }
                }
            } // end if (connect)
        }
    }

    private void prepareLogoff() {
    }

    @Override
    protected void openConnection() {
        // Any old socket is closed and serverHostKey cleared first, so handleKexReply treats the
        // first key of this connection as new rather than as a renegotiation.
        closeSocket();
        serverHostKey = null;
        // Blocking with the default timeout keeps the handshake and authentication synchronous
        // inside this call.
        setTimeout(defaultTimeout);
        setBlocking(true);
        super.initTransport(true, true);
        super.openConnection();
        // Authentication runs only after the base open has finished the transport setup, because
        // it needs encrypted transport and the session identifier.
        authenticate("ssh-connection");
        endBlocking();
    }

    private void finishConnect() {
    }

    /**
     * Start logging off the SSH Server.
     */
    public void logoff() {
        // Logs at level 1, then runs the disconnect branch of setConnected.
        onLog(1, "Starting SSH client logoff", "Info");
        setConnected(false);
    }


    /**
     * Interrupts the current action.
     */
    public void interrupt() {
        interruptOperation();
    }

    /**
     * Executes a command on the server and returns the channel id.
     */
    public String runCommand(String command) {
        // Returns the numeric channel id as text. The other channel methods look it up again
        // through getChannel.
        Channel ch = execute(command, (Object[]) null);
        return ch.getId() + "";
    }

    /**
     * Executes a command with terminal settings and returns the channel id.
     */
    public String runCommandTty(String command, int width, String termType, final int height) {
        // Same as runCommand, but the terminal settings are passed to executeWithTerminal; the
        // returned id works with openTerminal and startService.
        Channel ch = executeWithTerminal(command, width, termType, height);
        return ch.getId() + "";
    }


    /**
     * Opens a terminal on the given channel.
     */
    public void openTerminal(String channelId, String termType, int width, final int height, boolean pixels, String modes) {
        // The id is looked up first, so an unknown id fails in getChannel before anything is sent.
        requestPty(getChannel(channelId), termType, width, height, pixels, modes);
    }

    /**
     * Starts a service on the given channel.
     */
    public void startService(String channelID, String request, String requestExtra) {
        startChannelService(getChannel(channelID), request, requestExtra);
    }

    @Override
    protected void applyDefaultPort() {
        // Port 22 is the default applied when no remote port is given.
        setDefaultPort(22);
    }

    @Override
    protected String negotiateAlgorithm(String[] names1, String[] names2) {
        return chooseAlgorithm(names1, names2);
    }

    @Override
    public void setDhClientPublic(BigInteger dhClientPublic) {
        this.dhClientPublic = dhClientPublic;

    }

    public void setDhServerPublic(BigInteger dhServerPublic) {
        this.dhServerPublic = dhServerPublic;
    }

    public void setEcdhClientPublic(byte[] ecdhClientPublic) {
        this.ecdhClientPublic = ecdhClientPublic;
    }

    public void setEcdhServerPublic(byte[] ecdhServerPublic) {
        this.ecdhServerPublic = ecdhServerPublic;
    }

    @Override
    public void computeSharedSecret() {
        // The method is chosen by the negotiated algorithm. ECDH and GSS over ECDH agree on the
        // curve. Hybrid methods set kemSharedSecret to SHA-256 of the KEM secret followed by the
        // ECDH secret. All other methods use finite-field DH with the stored group parameters.
        if (KexAlgorithms.isEcdh(kexAlgorithm) || KexAlgorithms.isGssEcdh(kexAlgorithm)) {
            byte[] secret = null;
            try {
                // The server's public value is paired with the curve of the client's own key pair,
                // so ecdhServerPublic must already hold the value read from the server's reply.
                secret = CryptoHelper.ecdhAgree(ecdhKeyPair, new EcdhPublicKey(ecdhKeyPair.curve, ecdhServerPublic));

            } catch (Exception ex) {
                onError(1038, FtpException.messageOf(ex));
            }
            // The sign argument 1 makes the bytes read as an unsigned big-endian magnitude, so a
            // leading byte above 0x7F still gives a positive secret.
            sharedSecret = new BigInteger(1, secret);
        } else if (KexAlgorithms.isHybrid(kexAlgorithm)) {
            byte[] secret = null;
            try {
                secret = CryptoHelper.ecdhAgree(ecdhKeyPair, new EcdhPublicKey(ecdhKeyPair.curve, ecdhServerPublic));

            } catch (Exception ex) {
                onError(1038, FtpException.messageOf(ex));
            }

            // Hash the KEM secret together with the ECDH secret.
            CryptoHelper sha256 = new CryptoHelper();
            try {
                sha256.setAlgorithm("SHA256");
                // The KEM secret is hashed first and the ECDH secret second. Swapping them would
                // change every key derived from the result.
                sha256.update(kexSecret, false);
                sha256.update(secret, true);
            } catch (Exception ex) {
                throw new FtpException(ex);
            }
            kemSharedSecret = sha256.doFinal();
        } else {
            try {
                // Uses the server value from the reply, the client private exponent, and the prime
                // and generator, which are either fixed or came from handleGexGroup.
                sharedSecret = CryptoHelper.dhAgree(dhServerPublic, dhPrivate, dhPrime, dhGenerator);
            } catch (Exception ex) {
                onError(1034, FtpException.messageOf(ex));
            }
        }
    }

    @Override
    public void setClientIdentification(String clientIdentification) {
        this.clientIdentification = clientIdentification;
    }

    @Override
    public void setServerIdentification(String serverIdentification) {
        this.serverIdentification = serverIdentification;
    }

    /**
     * Returns the identification line stored by setServerIdentification. applyConfig exposes it
     * only as a query.
     */
    public String getServerVersion() {
        return this.serverIdentification;
    }

    @Override
    public void setClientKexInit(byte[] clientKexInit) {
        this.clientKexInit = clientKexInit;
    }

    @Override
    public void setServerKexInit(byte[] serverKexInit) {
        this.serverKexInit = serverKexInit;
    }

    @Override
    protected void onKexInit(SftpBuffer msg) {
        // The base class handles the message first. kexAlgorithm then selects the opening packet
        // the client must send for that method.
        super.onKexInit(msg);

        // The tests run in order, so the GSS branch only sees algorithms that isGroupExchange and
        // isEcdh rejected.
        if (KexAlgorithms.isGroupExchange(kexAlgorithm)) {
            sendGexRequest();
        } else if (KexAlgorithms.isEcdh(kexAlgorithm)) {
            sendEcdhInit();
        } else if (KexAlgorithms.isGss(kexAlgorithm)) {
            // Initialize the GSSAPI key exchange.
            final byte[] qs;
            // For GSS over ECDH, sendEcdhInit generates the key pair and sends nothing, because
            // the algorithm is GSS. Its public value goes into the combined packet below.
            if (KexAlgorithms.isGssEcdh(kexAlgorithm)) {
                sendEcdhInit();
                qs = ecdhClientPublic;
            } else {
                generateDhKeys();
                qs = getDhPublicKey().toByteArray();
            }

            // The first GSS token must exist before this packet is built, because the packet
            // carries the token ahead of the public value.
            initGssContext();

            // Msg. 30 -- GSS ECDHE or DH Key Exchange
            msg = newPacket((byte) 30);
            msg.writeBytes(gssapiToken);
            msg.writeBytes(qs);
            sendPacket(msg, true);
        } else if (KexAlgorithms.isHybrid(kexAlgorithm)) {
            sendHybridInit();
        } else {
            // Fixed-group DH: a key pair is generated and its public value sent in a type 30
            // packet. The reply arrives as type 31 through handleKexMessage.
            generateDhKeys();
            logInfo("Sending Diffie-Hellman key exchange initialization request.");
            // Send to the server
            msg = newPacket((byte) 30);
            // toByteArray gives two's-complement bytes and adds a leading zero byte when the top
            // bit is set, so the receiver reads the value as positive.
            msg.writeBytes(getDhPublicKey().toByteArray());
            sendPacket(msg, true);
        }
    }

    protected void sendGexRequest() {
        logInfo("Sending Diffie-Hellman Group key exchange initialization request.");
        // Send to the server
        SftpBuffer msg = newPacket((byte) 34);
        // The three sizes go out in the order minimum, preferred, maximum. The server's chosen
        // group is then handled by handleGexGroup.
        msg.writeInt(1024);
        msg.writeInt(preferredDhGroupBits);
        msg.writeInt(maxDhGroupBits);
        sendPacket(msg, true);
    }

    protected void sendEcdhInit() {
        logInfo("Sending ECDH key exchange initialization request.");
        try {
            // Send to the server
            SftpBuffer msg = newPacket((byte) 30);
            // Each named curve selects its key pair index and its exchange hash. nistp256 and the
            // curve25519 names use SHA-256, nistp384 uses SHA-384 and nistp521 uses SHA-512.
            if (kexAlgorithm.equals("ecdh-sha2-nistp256")
                    || kexAlgorithm.equals(KexAlgorithms.NISTP256_ALIAS)) {
                ecdhKeyPair = CryptoHelper.generateEcdhKeyPair(0);
                kexHash.setAlgorithm("SHA256");
            } else if (kexAlgorithm.equals("ecdh-sha2-nistp384")) {
                ecdhKeyPair = CryptoHelper.generateEcdhKeyPair(1);
                kexHash.setAlgorithm("SHA384");
            } else if (kexAlgorithm.equals("ecdh-sha2-nistp521")) {
                ecdhKeyPair = CryptoHelper.generateEcdhKeyPair(2);
                kexHash.setAlgorithm("SHA512");
            } else if (kexAlgorithm.equals("curve25519-sha256")
                    || kexAlgorithm.equals("")
                    || kexAlgorithm.equals(KexAlgorithms.CURVE25519_ALIAS)) {
                ecdhKeyPair = CryptoHelper.generateEcdhKeyPair(5);
                kexHash.setAlgorithm("SHA256");
            }

            final byte[] publicValue;
            // The curve25519 names send the raw public key bytes. The NIST curves send the
            // uncompressed point encoding instead.
            if (kexAlgorithm.equals("curve25519-sha256")
                    || kexAlgorithm.equals("")
                    || kexAlgorithm.equals(KexAlgorithms.CURVE25519_ALIAS)) {
                publicValue = ecdhKeyPair.publicKey;
            } else {
                // Uncompressed encoded point
                publicValue = ecdhKeyPair.getEncodedPoint(false);
            }

            // Stored before any send, because the GSS path in onKexInit reads ecdhClientPublic
            // right after this returns.
            setEcdhClientPublic(publicValue);

            // GSS algorithms skip the send here, and onKexInit builds their combined packet
            // instead.
            if (!KexAlgorithms.isGss(kexAlgorithm)) {
                msg.writeBytes(publicValue);
                sendPacket(msg, true);
            }

        } catch (ApplicationException ex) {
            // Key generation errors become code 1038, the same code computeSharedSecret reports
            // for ECDH failures.
            throw new FtpException(1038, FtpException.messageOf(ex));
        }
    }

    // KEM -- send both C || E
    protected void sendHybridInit() {
        logInfo("Sending Post-Quantum Traditional key exchange initialization request.");
        try {
            // Send to the server
            SftpBuffer msg = newPacket((byte) 30);

            // The ECDH and KEM key pairs and the SHA-256 exchange hash are set up only when
            // kexAlgorithm matches this branch's name.
            if (kexAlgorithm.equals("")) {
                ecdhKeyPair = CryptoHelper.generateEcdhKeyPair(5);
                kexHash.setAlgorithm("SHA256");

                final byte[][] keys = CryptoHelper.generateKemKeyPair(768);
                kemPrivateKey = keys[0];
                kemPublicKey = keys[1];
            }

            // Combine KEM and ECDH C || E
            hybridClientPublic = new byte[kemPublicKey.length + ecdhKeyPair.publicKey.length];
            System.arraycopy(kemPublicKey, 0, hybridClientPublic, 0, kemPublicKey.length);
            System.arraycopy(ecdhKeyPair.publicKey, 0, hybridClientPublic, kemPublicKey.length, ecdhKeyPair.publicKey.length);

            // Only the ECDH part is stored as ecdhClientPublic, for the ECDH agreement in
            // computeSharedSecret.
            setEcdhClientPublic(ecdhKeyPair.publicKey);

            msg.writeBytes(hybridClientPublic);
            sendPacket(msg, true);

        } catch (ApplicationException ex) {
            throw new FtpException(1038, FtpException.messageOf(ex));
        }
    }

    protected void handleGexGroup(SftpBuffer serverMsg) {
        // Read the Diffie-Hellman group's prime and
        // generator from the message received from the server.
        dhPrime = new BigInteger(1, serverMsg.readBytes());
        dhGenerator = new BigInteger(1, serverMsg.readBytes());

        // Calculate the private/public key pair for the diffie-hellman
        // group.
        int bits = dhPrime.bitLength();

        try {
            // The exchange hash is SHA-256 only for the DH_GEX_SHA256 name and SHA-1 for any other
            // group exchange name.
            if (kexAlgorithm.equals(KexAlgorithms.DH_GEX_SHA256)) {
                kexHash.setAlgorithm("SHA256");
            } else {
                kexHash.setAlgorithm("SHA1");
            }

            BigInteger[] dhKeys = CryptoHelper.generateDhKeyPair(dhGenerator, dhPrime, bits);

            dhPrivate = dhKeys[0];
            setDhClientPublic(dhKeys[1]);
        } catch (ApplicationException e) {
            String message = "Cannot set diffie-hellman group: " + FtpException.messageOf(e);
            // Failure here is code 1034, the same code computeSharedSecret uses for DH agreement
            // errors.
            throw new FtpException(1034, message);
        }

        logInfo("Sending Diffie-Hellman group exchange init message."
                + " Server selected safe prime with order of " + (bits) + " bits.");

        // Send it to the server.
        SftpBuffer msg = newPacket((byte) 32);
        msg.writeBytes(dhClientPublic.toByteArray());
        sendPacket(msg, true);
    }

    /**
     * Reads the reply in packet order: host key, server public value, signature. The host key is
     * vetted before the public value is read, and the signature is checked only after the exchange
     * hash is computed.
     */
    protected void handleKexReply(SftpBuffer serverMsg) {
        logInfo("Verifying server's Diffie-Hellman key exchange response.");
        byte[] hostKeyData = serverMsg.readBytes();

        // Store the original host key
        setServerHostKeyBlob(hostKeyData);

        byte[] caKey = EMPTY_BYTES;
        boolean hostCaOk = false;
        String certValidTo = "";
        String certValidFrom = "";
        SshHostKey hostKey = null;

        // Three host key forms. The first branch parses a signed key into a plain RSA key plus CA
        // details. X.509 algorithms carry certificate validity dates. All other names take the
        // blob as a plain key.
        if (hostKeyAlgorithm.equalsIgnoreCase("")) {
            Hashtable caResponse = parseSignedHostKey(hostKeyData);
            hostKey = new SshHostKey(10,
                    (byte[]) NetUtils.get(caResponse, "HostKey"), "", "");
            caKey = (byte[]) NetUtils.get(caResponse, "CAKey");
            // True only when parseSignedHostKey left Result as true, that is when the blob parsed,
            // the time lies inside its validity window and the CA signature verified.
            hostCaOk = StringUtils.equalsIgnoreCase("true", (String) NetUtils.get(caResponse, "Result"));
        } else if (isX509Algorithm(hostKeyAlgorithm)) {
            hostKey = new SshHostKey(hostKeyData);
            certValidTo = hostKey.getCertValidTo();
            certValidFrom = hostKey.getCertValidFrom();
        } else {
            hostKey = new SshHostKey(10,
                    hostKeyData, "", "");
        }

        // The first key must be provided to the user.
        if (serverHostKey == null) {
            serverHostKey = hostKey;

            // Inform the user of the host key and get their response.
            final boolean[] accept = new boolean[]{acceptAnyHostKey};

            if (this.hostKey != null) {
                PublicKey javaHostKey = this.hostKey.getPublicKey();
                PublicKey javaServerHostKey = serverHostKey.getPublicKey();
                // If either key fails to decode to a Java public key, the starting value stays
                // unchanged.
                if (javaHostKey != null && javaServerHostKey != null)
                    accept[0] = javaHostKey.equals(javaServerHostKey);
            }

            // This is the fingerprint shown to onServerKey, in the configured hash and encoding.
            final String fingerprint = (fingerprintEncoding == 0) ?
                    serverHostKey.getFingerprint(getFingerprintHashAlgorithm()) :
                    StringUtils.encodeBase64(StringUtils.hexToBytes(serverHostKey.getFingerprint
                            (getFingerprintHashAlgorithm()).replace(":", "")));

            // Check if the host key is in the accepted fingerprints.
            if (acceptedFingerprints != null && acceptedFingerprints.length() > 0) {
                String[] fingerprints = StringUtils.split(acceptedFingerprints, ",", true, false);

                if (fingerprints != null && fingerprints.length > 0) {
                    int index = 0;
                    // Stops at the first list entry equal to the fingerprint, ignoring case.
                    while (!accept[0] && index < fingerprints.length) {
                        accept[0] |= fingerprint.equalsIgnoreCase(fingerprints[index]);
                        index++;
                    }

                    // check other hash algorithm if not accepted
                    if (!accept[0]) {
                        String[] fingerprintHashAlgorithms = new String[]
                                {"SHA256", "SHA1", ""};
                        for (int i = 0; i < fingerprintHashAlgorithms.length; i++) {
                            if (StringUtils.equalsIgnoreCase(fingerprintHashAlgorithms[i],
                                    getFingerprintHashAlgorithm())) {
                                continue; // skip default as already tried
                            }

                            String otherFingerprint = (fingerprintEncoding == 0) ?
                                    serverHostKey.getFingerprint(fingerprintHashAlgorithms[i]) :
                                    StringUtils.encodeBase64(StringUtils.hexToBytes(serverHostKey.getFingerprint
                                            (fingerprintHashAlgorithms[i]).replace(":", "")));

                            // test other fingerprint
                            for (int m = 0; !accept[0] && m < fingerprints.length; m++) {
                                accept[0] |= otherFingerprint.equalsIgnoreCase
                                        (fingerprints[m]);
                            }

                            if (accept[0]) break;
                        }
                    }
                }
            }

            /* Check if the host key certificate is signed by the accepted CA key. */
            if (!accept[0]
                    && hostCaOk
                    && caKey.length > 0
                    && !StringUtils.isEmpty(caKeyConfig)
                    && StringUtils.bytesEqual(caKey, decodeSignature(caKeyConfig, null))) {
                accept[0] = true;
            }

            String serverCertTrace = "";
            // For X.509 host keys, this check overwrites every earlier decision. accept becomes
            // whether CertVerifier returned 0, and any exception counts as not trusted.
            if (isX509Algorithm(hostKeyAlgorithm)) {
                boolean bCertTrustedAuthority;
                String[] dn = new String[1];
                String[] errStr = new String[1];
                try {
                    bCertTrustedAuthority = CertVerifier.verify(serverHostKey, "", "", "", 0, dn, errStr) == 0;
                } catch (Exception e) {
                    bCertTrustedAuthority = false;
                }
                accept[0] = bCertTrustedAuthority;
                // The verifier's error text, or the empty string, is passed to onServerKey as the
                // certificate trace.
                serverCertTrace = StringUtils.isEmpty(errStr[0]) ?
                        "" :
                        errStr[0];
            }


            // currentHostKey is set only around the callback, so fingerprint queries made from
            // within onServerKey can see the key.
            currentHostKey = serverHostKey;
            onServerKey(hostKeyData, fingerprint, hostKeyAlgorithm, certValidFrom, certValidTo, serverCertTrace, accept);
            currentHostKey = null;

            // If the host key is not accepted, cancel.
            if (!accept[0]) {
                throw new FtpException(1030, "Server's host key has been rejected by user.");
            }
        }
        // Otherwise ensure it matches what the server sent last time.
        else {
            logInfo("Verifying that server's host key matches original.");

            // If either key fails to decode, keysMatch stays false and renegotiation fails with
            // 1030.
            PublicKey javaHostKey = hostKey.getPublicKey();
            PublicKey javaServerHostKey = serverHostKey.getPublicKey();
            boolean keysMatch = false;
            if (javaHostKey != null && javaServerHostKey != null)
                keysMatch = javaHostKey.equals(javaServerHostKey);

            if (!keysMatch) {
                throw new FtpException(1030, "Server's host key was different during key renegotiation.");
            }
            logInfo("Verified server's host key matched original.");
        }

        if (KexAlgorithms.isEcdh(kexAlgorithm)) {
            setEcdhServerPublic(serverMsg.readBytes());
        } else if (KexAlgorithms.isHybrid(kexAlgorithm)) {
            // KEM ciphertext followed by the server's ECDH public key
            hybridServerReply = serverMsg.readBytes();
            // A hybrid reply needs at least 1088 + 32 = 1120 bytes. The first 1088 are the KEM
            // ciphertext and the next 32 the server's ECDH key; any bytes after those are not
            // read.
            if (hybridServerReply == null || hybridServerReply.length < 1088 + 32) {
                throw new FtpException(13003, "Received invalid hybrid key exchange reply from server.");
            }
            final byte[] cKem = new byte[1088];
            final byte[] qS = new byte[32];
            System.arraycopy(hybridServerReply, 0, cKem, 0, 1088);
            System.arraycopy(hybridServerReply, 1088, qS, 0, 32);
            setEcdhServerPublic(qS);
            try {
                kexSecret = CryptoHelper.kemDecapsulate(kemPrivateKey, cKem);
            } catch (Exception ex) {
                kexSecret = EMPTY_BYTES;
            }
        } else {
            setDhServerPublic(new BigInteger(1, serverMsg.readBytes()));
        }

        // Read the server's signature from the packet.
        byte[] signature = serverMsg.readBytes();

        // The hash is computed only after every public value is stored. It is checked against
        // serverHostKey, which on renegotiation is the original key rather than the one just
        // received.
        computeExchangeHash();
        // The name that selected the signed-key branch above is verified as ssh-rsa, matching the
        // plain RSA key that parseSignedHostKey built.
        String algName = hostKeyAlgorithm.equals("") ? "ssh-rsa" : hostKeyAlgorithm;
        if (!verifyHostSignature(serverHostKey, algName, signature, getExchangeHash())) {
            throw new FtpException(1031, "Cannot verify server host key.");
        }

        logInfo("Diffie-Hellman key exchange complete. Calculating key sets.");
        // Keys are derived only after the signature check passes. NEWKEYS is sent here unless the
        // transport defers it.
        deriveKeys();

        if (!deferNewKeys) {
            // Send the new key.
            sendNewKeys();
        }
    }

    @Override
    protected void sendNewKeys() {
        logInfo("Sending new key packet to server. Setting client keys.");

        // Send the new key confirmation.
        SftpBuffer msg = newPacket((byte) 21);
        // The type 21 packet is handed to sendPacket before the client keys switch, so the switch
        // applies to later outgoing packets.
        sendPacket(msg, true);
        setClientKeys(clientCipher, clientCipherKey, clientCipherIv, clientMac, clientMacKey, clientCompression);
    }

    @Override
    protected void onNewKeysReceived() throws FtpException {
        // Incoming keys change only when the server's own new-keys packet arrives, independently
        // of when the client switched its outgoing keys.
        logInfo("Received new key packet from server. Setting server keys.");

        // Set all the server's keys for the decryption of incoming messages.
        super.setServerKeys(serverCipher, serverCipherKey, serverCipherIv, serverMac, serverMacKey, serverCompression);
    }

    private String selectSigningAlgorithm() {
        String prefix = ",";
        // Walks the configured signature algorithm list and returns the first name that fits the
        // client key type. If nothing fits, it throws 1032, with a message that names the
        // configured list when there is one.
        String configuredAlgorithms = getPubKeyAuthSigAlgorithms();
        if (configuredAlgorithms != null) {
            prefix = configuredAlgorithms + prefix;
        }
        String[] clientCSA = StringUtils.split(prefix, ",", true, true);
        String[] serverSigAlgo = serverSigAlgorithms.length() > 0 ?
                StringUtils.split(serverSigAlgorithms, ",", true, true) : null;
        for (int i = 0; i < clientCSA.length; i++) {
            String algo = clientCSA[i].trim();
            // For an RSA key (type 1), when the server advertised signature algorithms,
            // rsa-sha2-256 wins over rsa-sha2-512 whenever both the client list and the server
            // list contain it, whatever order the client list uses.
            if (getClientKeyType() == 1) {
                if (serverSigAlgo != null) {
                    if (StringUtils.contains(clientCSA, "rsa-sha2-256")
                            && StringUtils.contains(serverSigAlgo, "rsa-sha2-256")) {
                        return "rsa-sha2-256";
                    }
                    if (StringUtils.contains(clientCSA, "rsa-sha2-512")
                            && StringUtils.contains(serverSigAlgo, "rsa-sha2-512")) {
                        return "rsa-sha2-512";
                    }
                }
                // With nothing configured, an RSA key falls back to ssh-rsa. Otherwise the current
                // list entry must name one of the RSA methods checked below.
                if (StringUtils.isEmpty(configuredAlgorithms)
                        || StringUtils.equalsIgnoreCase(algo, "ssh-rsa")) {
                    return "ssh-rsa";
                }
                if (StringUtils.equalsIgnoreCase(algo, "rsa-sha2-256")) {
                    return "rsa-sha2-256";
                }
                if (StringUtils.equalsIgnoreCase(algo, "rsa-sha2-512")) {
                    return "rsa-sha2-512";
                }
                if (StringUtils.equalsIgnoreCase(algo, "")) {
                    return "";
                }
                if (StringUtils.equalsIgnoreCase(algo, "")) {
                    return "";
                }
            }
            if (getClientKeyType() == 2
                    && (StringUtils.isEmpty(configuredAlgorithms)
                    || StringUtils.equalsIgnoreCase(algo, ""))) {
                return "";
            }
            // For type 3 keys the name is read from the key blob itself, so the key's own curve
            // decides between the three ecdsa names.
            if (getClientKeyType() == 3
                    && (StringUtils.isEmpty(configuredAlgorithms)
                    || StringUtils.equalsIgnoreCase(algo, "ecdsa-sha2-nistp256")
                    || StringUtils.equalsIgnoreCase(algo, "ecdsa-sha2-nistp384")
                    || StringUtils.equalsIgnoreCase(algo, "ecdsa-sha2-nistp521"))) {
                final byte[] publicKeyBytes = getKeyBlob(getClientKey());
                return new SftpBuffer(publicKeyBytes).readString();
            }
            if (getClientKeyType() == 4
                    && (StringUtils.isEmpty(configuredAlgorithms)
                    || StringUtils.equalsIgnoreCase(algo, "ssh-ed448"))) {
                return "ssh-ed448";
            }
            if (getClientKeyType() == 4
                    && (StringUtils.isEmpty(configuredAlgorithms)
                    || StringUtils.equalsIgnoreCase(algo, "ssh-ed25519"))) {
                return "ssh-ed25519";
            }
            // x509v3-sign-rsa is chosen only for an RSA key that is not a plain key, and only when
            // that name is configured explicitly.
            if (getClientKeyType() == 1
                    && !getClientKey().isPlainKey()
                    && StringUtils.equalsIgnoreCase(algo, "x509v3-sign-rsa")) {
                return "x509v3-sign-rsa";
            }
            if (getClientKeyType() == 2
                    && !getClientKey().isPlainKey()
                    && StringUtils.equalsIgnoreCase(algo, "")) {
                return "";
            }
        }
        if (StringUtils.isEmpty(configuredAlgorithms)) {
            throw new FtpException(1032, "Cannot find a valid client signing algorithm.");
        } else {
            String message = "The client signing algorithm is not available: " + configuredAlgorithms;
            throw new FtpException(1032, message);
        }
    }

    protected void authenticate(String serviceName) {
        // Request user authentication over connection protocol.
        requestService("ssh-userauth");
        logInfo("Authenticating user for service \"" + serviceName + "\".");
        SftpBuffer msg = newPacket((byte) 50);
        msg.writeEncodedString(userName, "UTF8");
        msg.writeEncodedString(serviceName, "US-ASCII");
        // Otherwise an empty method string and a false flag are written. Either way, a failure
        // reply is expected to carry the method list.
        if (useNoneAuth) {
            // Request "none" authentication to determine what authentication modes are available.
            msg.writeEncodedString("none", "US-ASCII");
        } else {
            msg.writeString("");
            msg.writeBoolean(false);
        }
        logInfo("Requesting user's authentication mechanism list from SSH host.");

        // Get the list of available authentication mechanisms.
        SftpBuffer response = sendAndReceive(msg, new byte[]{});
        String methods = "";

        // If the server answers with success at once, the loop below never runs.
        if (messageType(response) != 52) {
            methods = response.readString();
        }

        // Slots: 2 password, 3 public key, 4 keyboard-interactive, 5 GSS with MIC, 6 GSS keyex.
        boolean[] bAuthMethodTried = new boolean[7];
        bAuthMethodTried[0] = true;

        // Becomes true once, after a password failure when fallbackKeyboardAuth allows one more
        // try. The next password attempt then prompts for a new password.
        boolean retryPassword = false;
        // While not successfully authenticated.
        while (messageType(response) != 52) {
            // Determine the possible next authentication mechanisms.
            String[] possible = StringUtils.split(methods, ",");
            // Each branch renames this for log and error text. Only the custom branch keeps
            // Anonymous.
            String authMethodTried = "Anonymous";
            msg = newPacket((byte) 50);
            msg.writeEncodedString(userName, "UTF8");
            msg.writeEncodedString(serviceName, "US-ASCII");
            // Custom mode overrides method selection. The server's reply is decoded into a
            // challenge, onCustomAuth supplies the answer, and the exchange repeats until success
            // or failure comes back.
            if (getAuthMode() == 99) {
                logInfo("Attempting custom authentication.");
                do {
                    String[] authPart = new String[]{decodeChallenge(response.toByteArray())};
                    onCustomAuth(authPart);
                    // Expect that the user has provided some input for us via the callback.
                    SftpBuffer customResponse = new SftpBuffer();
                    customResponse.writeInt(0);

                    // Add the user's response.
                    customResponse.writeUint8(0);
                    customResponse.writeRaw(encodeResponse(authPart[0]));

                    // Send the data
                    response = sendAndReceive(customResponse, EMPTY_BYTES);

                    /* Continue until authentication succeeds/fails. */
                } while (messageType(response) != 52
                        && messageType(response) != 51);
            } else if (StringUtils.contains(possible, "publickey") && getClientKeyType() != 0 && !bAuthMethodTried[3]) {
                authMethodTried = "Public key";
                // Attempt public key authentication.
                logInfo("Attempting public key authentication.");

                // Establish the key algorithm and public key information.
                byte[] keyInformation = EMPTY_BYTES;

                String algName = "";
                if (!StringUtils.isEmpty(signedCertificate)) {
                    String[] alg = new String[1];
                    keyInformation = decodeSignature(signedCertificate, alg);
                    algName = alg[0];
                    // A certificate that fails to parse is only logged. The request still goes out
                    // with empty key data.
                    if (keyInformation.length == 0) {
                        logInfo("Failed to parse 'SignedSSHCert': \"" + signedCertificate + "\".");
                    }
                } else {
                    algName = selectSigningAlgorithm();
                    keyInformation = getPublicKeyBlob(algName);
                    if (getLogLevel() >= 2) logAt(2, "Selected public key signature algorithm: " + algName);
                }
                // Generate the message
                msg.writeEncodedString("publickey", "US-ASCII");
                // This first request carries no signature. A type 60 reply means the server would
                // accept this key, and only then is the signed request built.
                msg.writeBoolean(false); // no signature
                msg.writeString(algName); // Algorithm Name String
                msg.writeBytes(keyInformation); // Key Data Binary String

                // Send the message to the server
                response = sendAndReceive(msg, new byte[]{});

                if (messageType(response) == 60) {
                    // Remake the same message with signature true
                    msg = newPacket((byte) 50);
                    msg.writeEncodedString(userName, "UTF8");
                    msg.writeEncodedString(serviceName, "US-ASCII");
                    msg.writeEncodedString("publickey", "US-ASCII");
                    msg.writeBoolean(true);
                    msg.writeString(algName);
                    msg.writeBytes(keyInformation);

                    // create signature from sessionID, prepended to the above
                    // signature message.
                    SftpBuffer sigMsg = new SftpBuffer();

                    sigMsg.writeBytes(getSessionId());
                    sigMsg.writeRaw(msg.toByteArrayFrom(5));

                    signPacket(msg, sigMsg.toByteArray(), algName);

                    // Send the signature to the server.
                    response = sendAndReceive(msg, new byte[]{});

                    // With allowRejectedSignature, a failure reply whose final byte is zero is
                    // replaced by a locally built success packet.
                    if (messageType(response) == 51
                            && allowRejectedSignature) {
                        // A failure whose last byte is zero is treated as success when allowed.
                        if (response.byteAt(response.length() - 1) == 0) {
                            response = newPacket((byte) 52);
                        }
                    }
                }

                if (noRepeatAuthMethods) {
                    bAuthMethodTried[3] = true;
                }
            } else if (gssapiEnabled && StringUtils.contains(possible, "gssapi-keyex")
                    && KexAlgorithms.isGss(kexAlgorithm)
                    && !bAuthMethodTried[6]) {
                authMethodTried = "GSS-API KeyExchange";
                logInfo("Attempting GSS-API KeyExchange authentication.");

                // Generate GSS-API authentication request with key-exchange
                msg.writeEncodedString("gssapi-keyex", "US-ASCII");

                // Generate the MIC data
                SftpBuffer sigMsg = new SftpBuffer();

                sigMsg.writeBytes(getSessionId());
                sigMsg.writeByte((byte) 50);
                sigMsg.writeEncodedString(userName, "UTF8");
                sigMsg.writeEncodedString(serviceName, "US-ASCII");
                sigMsg.writeString("gssapi-keyex");

                msg.writeBytes(computeGssKeyexMic(sigMsg.toByteArray()));

                // Send the MIC to the server and
                // expect the authentication response.
                response = sendAndReceive(msg, new byte[]{});

                if (noRepeatAuthMethods) {
                    bAuthMethodTried[6] = true;
                }
            } else if (gssapiEnabled && StringUtils.contains(possible, "gssapi-with-mic")
                    && getAuthMode() == 5
                    && !bAuthMethodTried[5]) {
                authMethodTried = "";
                logInfo("Attempting GSS-API with MIC authentication.");

                // Generate GSSAPI authentication request
                msg.writeEncodedString("gssapi-with-mic", "US-ASCII");

                // The mechanism OIDs are DER-encoded one at a time through TlvWriter, preceded by
                // their count.
                String[] oids = KexAlgorithms.getMechanismOids(1);

                // Attach mechanisms in defined order.
                msg.writeInt(oids.length);
                for (int i = 0; i < oids.length; i++) {
                    TlvWriter tlv = new TlvWriter();
                    tlv.writeOid(oids[i]);
                    msg.writeBytes(tlv.toByteArray());
                }

                // Send the msg to the server and
                // expect testing response.
                response = sendAndReceive(msg, new byte[]{});

                // A type 60 reply means the server picked a mechanism. Any other reply is judged
                // by the failure handling below as it is.
                if (messageType(response) == 60) {

                    final String realm = this.kerberosRealm;

                    // Default service principal: host/<remote host>
                    String servicePrincipal = getServicePrincipal();
                    if (servicePrincipal == null || servicePrincipal.length() == 0)
                        servicePrincipal = "host/" + getRemoteHost();
                    logInfo("Acquiring client Kerberos credentials with service principal '" + servicePrincipal + "'.");

                    // Data for the MIC
                    SftpBuffer sigMsg = new SftpBuffer();

                    sigMsg.writeBytes(getSessionId());
                    sigMsg.writeByte((byte) 50);
                    sigMsg.writeEncodedString(userName, "UTF8");
                    sigMsg.writeEncodedString(serviceName, "US-ASCII");
                    sigMsg.writeString("gssapi-with-mic");

                    // Carries the latest server reply out of the anonymous callbacks. It starts as
                    // a type 51 packet, so response stays that packet if no callback replaces it.
                    final SftpBuffer[] holder = new SftpBuffer[1];
                    holder[0] = newPacket((byte) 51);
                    GssapiContext.authenticate(new GssapiContext() {
                        @Override
                        public void onMessage(String msgType) {
                            SshClient.this.onAuthMessage(msgType);
                        }

                        @Override
                        public byte[] exchangeToken(byte[] input) {
                            // A null input ends the token loop. A server reply that is not type 61
                            // is logged and also yields null.
                            if (input == null)
                                return null;

                            final SftpBuffer buf = SshTransport.newPacket((byte) 61);
                            buf.writeBytes(input);
                            holder[0] = SshClient.this.sendAndReceive(buf, new byte[]{});
                            if (SshTransport.messageType(holder[0]) != 61) {
                                SshClient.this.logInfo("GSSAPI-WITH-MIC authentication failed - invalid server response");
                                return null;
                            }
                            byte[] token = holder[0].readBytes();
                            SshClient.this.logInfo("Calling initSecContext." + ((token != null) ? " Server Token has " + token.length + " bytes." : ""));
                            return token;
                        }

                        @Override
                        public void onUserName(String msgType) {
                            SshClient.this.logInfo("Authenticating with username '" + msgType + "'.");
                        }

                        @Override
                        public byte[] getMicData() {
                            SshClient.this.logInfo("Signing GSSAPI MIC packet.");
                            return sigMsg.toByteArray();
                        }

                        // Type 66 carries the MIC. Its reply replaces holder[0] and becomes the
                        // response judged by the loop.
                        @Override
                        public void sendMic(byte[] mic) {
                            // Provide the signature token to the server; expect
                            // the authentication response from the server.
                            final SftpBuffer buf = SshTransport.newPacket((byte) 66);
                            buf.writeBytes(mic);
                            holder[0] = SshClient.this.sendAndReceive(buf, new byte[]{});
                        }
                    }, getUserName(), null, getPassword(), servicePrincipal, kerberosModuleOptions, realm, kerberosKdc, autoSetKerberosProps);
                    response = holder[0];
                }

                if (noRepeatAuthMethods) {
                    bAuthMethodTried[5] = true;
                }
            } else if (StringUtils.contains(possible, "password")
                    && (fallbackPasswordAuth ||
                    (password != null && password.length() > 0))
                    && !bAuthMethodTried[2]) {
                authMethodTried = "Password";
                // Password authentication.
                logInfo("Attempting password authentication.");

                // On a retry or under fallbackPasswordAuth, the stored password is replaced by the
                // prompt answer, and by the empty string when that answer is null.
                if (retryPassword || fallbackPasswordAuth) {
                    String[] prPassword = new String[]{""};
                    onPrompt("", "Please enter the password.", "Password: ", prPassword, true);
                    password = (prPassword[0] != null) ?
                            prPassword[0] :
                            "";
                }

                msg.writeEncodedString("password", "US-ASCII");
                msg.writeBoolean(false); // Don't change password.
                msg.writeEncodedString(password, "UTF8");

                // Send to the server.
                response = sendAndReceive(msg, new byte[]{});

                // The server requests a password change.
                if (messageType(response) == 60) {
                    logInfo("SSHHost has requested that the user change their password.");
                    String[] prPassword = new String[]{""};
                    onPrompt("", "Please enter a new password.", "New password: ", prPassword, true);

                    if (prPassword[0] == null) {
                        prPassword[0] = "";
                    }

                    // Make a new message with the information from the user and send it.
                    logInfo("Requesting new user password.");
                    msg = newPacket((byte) 50);
                    msg.writeEncodedString(userName, "UTF8");
                    msg.writeEncodedString(serviceName, "US-ASCII");
                    msg.writeEncodedString("password", "US-ASCII");
                    msg.writeBoolean(true); // Change Password Selected.
                    msg.writeEncodedString(password, "UTF8"); // Old password.
                    msg.writeEncodedString(prPassword[0], "UTF8"); // New password.
                    response = sendAndReceive(msg, new byte[]{});

                    if (messageType(response) != 51) {
                        password = prPassword[0];
                    }
                }

                if (noRepeatAuthMethods) {
                    bAuthMethodTried[2] = true;
                }
            } else if (StringUtils.contains(possible, "keyboard-interactive")
                    && !bAuthMethodTried[4]) {
                authMethodTried = "Keyboard-Interactive";
                // Attempt "keyboard-interactive" authentication.
                logInfo("Attempting keyboard-interactive authentication.");

                // Generate the keyboard-interactive authentication request
                msg.writeEncodedString("keyboard-interactive", "US-ASCII");
                msg.writeString(""); // Language Tag
                msg.writeString(""); // Submethods.

                // Send to the server.
                response = sendAndReceive(msg, new byte[]{});

                // Continue to pass in responses to the server's questions until the authentication succeeds.
                while (messageType(response) == 60) {
                    String name = response.readString();
                    String instruction = response.readString();
                    response.readString();
                    int numPrompts = response.readInt();
                    String[] challenge = new String[]{""};

                    // Create the response with the challenges.
                    msg = newPacket((byte) 61);
                    msg.writeInt(numPrompts);

                    // If there are no prompts, send empty response anyway
                    if (numPrompts == 0) {
                        onPrompt(name, instruction, "", challenge, false);
                    } else {
                        // For each challenge.
                        for (int i = 0; i < numPrompts; ++i) {
                            String prompt = response.readString();
                            boolean echo = response.readBoolean();

                            // A matching prompt is pre-filled with password, but onPrompt can
                            // still overwrite the answer.
                            if (WildcardMatcher.matches(prompt.toLowerCase().trim(),
                                    passwordPrompt.toLowerCase())) {
                                challenge[0] = password;
                            }

                            onPrompt(name, instruction, prompt, challenge, echo);

                            // A null answer is sent as empty, and the slot is cleared so one
                            // prompt's answer never carries over to the next.
                            if (challenge[0] == null) {
                                challenge[0] = "";
                            }
                            msg.writeString(challenge[0]);
                            // Clear challenges for next entry
                            challenge[0] = "";
                        }
                    }

                    // Send back the responses.
                    response = sendAndReceive(msg, new byte[]{});
                }

                if (noRepeatAuthMethods) {
                    bAuthMethodTried[4] = true;
                }
            } else {
                // No usable authentication method is left.
                String message = "Cannot authenticate with provided credentials. The following authentication methods are available for this user: " + methods + ".";
                throw new FtpException(1032, message);
            }

            // Note that the available methods may change if one is completed but then another fails.
            if (messageType(response) == 51) {
                methods = response.readString();
                boolean partialSuccess = response.readBoolean();

                if (!partialSuccess) {
                    // On a plain failure, the first matching rule decides: one password retry
                    // under fallbackKeyboardAuth, a switch to keyboard-interactive or password
                    // under the fallback flags, or any untried usable method under
                    // tryAllAuthMethods. Otherwise an error names the failed method.
                    if (fallbackKeyboardAuth
                            && StringUtils.contains(possible, "password")
                            && bAuthMethodTried[2] && !retryPassword) {
                        bAuthMethodTried[2] = false;
                        retryPassword = true;
                        continue;
                    } else if (fallbackKeyboardAuth
                            && StringUtils.contains(possible, "keyboard-interactive")
                            && !bAuthMethodTried[4]) {
                        logInfo(authMethodTried + " authentication failed. Attempting keyboard-interactive authentication.");
                        continue;
                    } else if (fallbackPasswordAuth
                            && StringUtils.contains(possible, "password")
                            && !bAuthMethodTried[2]) {
                        logInfo(authMethodTried + " authentication failed. Attempting Password authentication.");
                        continue;
                    } else if (tryAllAuthMethods
                            && (
                            (StringUtils.contains(possible, "password")
                                    && !bAuthMethodTried[2]
                                    && password != null && password.length() > 0) ||
                                    (StringUtils.contains(possible, "publickey")
                                            && !bAuthMethodTried[3]
                                            && getClientKeyType() != 0) ||
                                    (StringUtils.contains(possible, "gssapi-with-mic")
                                            && !bAuthMethodTried[5]
                                            && gssapiEnabled && getAuthMode() == 5) ||
                                    (StringUtils.contains(possible, "keyboard-interactive")
                                            && !bAuthMethodTried[4])
                            )
                    ) {
                        logInfo(authMethodTried + " authentication failed.");
                        continue;
                    } else {
                        String possibleReason = "";
                        // After a failed public key attempt, a hint is added when none of the
                        // configured signature algorithms appears in the server's list.
                        if (authMethodTried.equals("Public key")
                                && serverSigAlgorithms.length() > 0) {
                            boolean bMatched = false;
                            String[] caList = StringUtils.split
                                    (getPubKeyAuthSigAlgorithms(), ",", true, true);
                            String[] saList = StringUtils.split
                                    (serverSigAlgorithms, ",", true, true);
                            for (int i = 0; i < caList.length; i++) {
                                bMatched = StringUtils.contains
                                        (saList, caList[i].trim());
                                if (bMatched) {
                                    break;
                                }
                            }
                            if (!bMatched) {
                                possibleReason = "no mutually supported public key signature algorithms (client: "
                                        + StringUtils.join
                                        (",", caList) + " server: " + serverSigAlgorithms + ")";
                            }
                        }
                        String failureMessage = authMethodTried
                                + " authentication failed. The following authentication methods are available for this user: "
                                + methods + ".";
                        if (possibleReason.length() > 0) {
                            failureMessage += (" Possible reason: " + possibleReason);
                        }
                        logInfo(failureMessage);
                        throw new FtpException(1032, failureMessage);
                    }
                }
            }
            // Logged after partial success as well as after final success, because both reach this
            // line.
            logInfo(authMethodTried + " authentication succeeded.");
        }

        if (serverCompression.equals("")) {
            completeLogin();
        }

        logInfo("Successfully authenticated user for service \"" + serviceName + "\".");
        // Set only after the loop ends with a success reply. onDisconnected clears it again.
        authenticated = true;
    }

    protected void requestPty(Channel ch, String termType, int width, final int height, boolean pixels, String modes) {
        int channelID = ch.getId();
        logInfo("Attempting to open " + termType + " terminal for channel [" + channelID + "].");
        SftpBuffer msg = newPacket((byte) 98);
        msg.writeInt(ch.getRemoteId());
        msg.writeString("");    // request type
        msg.writeBoolean(true);  // want reply
        msg.writeString(termType); // terminal type
        // Sizes fill either the character pair or the pixel pair, with zeros in the other. For
        // example, 80 by 24 with pixels false writes 80, 24, 0, 0.
        msg.writeInt((pixels ? 0 : width)); // chars columns
        msg.writeInt((pixels ? 0 : height)); // chars rows
        msg.writeInt((pixels ? width : 0)); // pixel width
        msg.writeInt((pixels ? height : 0)); // pixels height
        msg.writeBytes(StringUtils.toBytes(modes)); // terminal modes

        SftpBuffer response = sendAndReceive(msg, new byte[]{});

        // Only a type 100 reply counts as refusal. Any other reply is taken as success.
        if (messageType(response) == 100) {
            String message = "Could not open " + termType + " terminal for channel [" + channelID + "].";
            throw new FtpException(1033, message);
        }

        logInfo("Successfully opened " + termType + " terminal for channel [" + channelID + "].");
    }

    protected void updateTerminalSize(Channel ch, int cols, final int rows, boolean pixel) {
        int channelID = ch.getId();
        logInfo("Attempting to update terminal size for channel [" + channelID + "].");
        SftpBuffer msg = newPacket((byte) 98);
        msg.writeInt(ch.getRemoteId());
        msg.writeString("window-change");
        // No reply is requested, so send is used and success is logged without confirmation. For
        // example, 640 by 480 with pixel true writes 0, 0, 640, 480.
        msg.writeBoolean(false);  // want reply
        msg.writeInt((pixel ? 0 : cols)); // chars columns
        msg.writeInt((pixel ? 0 : rows)); // chars rows
        msg.writeInt((pixel ? cols : 0)); // pixel width
        msg.writeInt((pixel ? rows : 0)); // pixels height
        send(msg);
        logInfo("Successfully update terminal size for channel [" + channelID + "].");
    }

    protected void startChannelService(Channel ch, String channelRequest, String channelRequestExtra) throws FtpException {
        // Build a reasonably descriptive request name.
        String requestName = "";
        // requestName appears only in log and error text. For a subsystem request with extra text
        // it reads, for example, sftp subsystem.
        if (channelRequest.equalsIgnoreCase("subsystem")
                && channelRequestExtra != null && channelRequestExtra.length() > 0) {
            requestName += channelRequestExtra + " ";
        }
        requestName += channelRequest;

        int channelID = ch.getId();
        logInfo("Attempting to start service \"" + requestName + "\" on channel [" + channelID + "].");

        // Create shell session channel request
        SftpBuffer msg = newPacket((byte) 98);
        msg.writeInt(ch.getRemoteId());
        msg.writeString(channelRequest);
        msg.writeBoolean(true); //want reply


        // The extra text is written in the connection charset only when it is non-empty, so
        // requests without one carry just the name and the reply flag.
        if (channelRequestExtra != null && channelRequestExtra.length() > 0) {
            msg.writeEncodedString(channelRequestExtra, getCharset());
        }

        // Send to server.
        SftpBuffer response = sendAndReceive(msg, new byte[]{});
        // As in requestPty, only a type 100 reply fails the request, with code 1033.
        if (messageType(response) == 100) {
            String message = "Channel request failed: could not start \"" + requestName + "\".";
            throw new FtpException(1033, message);
        }

        logInfo("Successfully started service \"" + requestName + "\" on channel [" + channelID + "].");
    }

    @Override
    protected boolean handleMessage(SftpBuffer msg) {
        // Until kexState reaches 4, every message goes to handleKexMessage. After that, type 53 is
        // logged, type 64 is reported as error 1032 with its two numbers and text, and the rest go
        // to the base class.
        if (kexState != 4) {
            return handleKexMessage(msg);
        }
        switch (messageType(msg)) {
            case 53:
                logInfo("Userauth banner: " + msg.readEncodedString("UTF8"));
                break;
            case 64:
                onError(1032, "(" + msg.readInt()
                        + "." + msg.readInt() + ") " + msg.readEncodedString("UTF8"));
                break;
            default:
                // Defer to parent.
                return super.handleMessage(msg);
        }

        return true;
    }

    // Parses "<type> <base64 key data> <comment>": returns the decoded key data
    // and stores the type in info[0].
    protected byte[] decodeSignature(String key, String[] info) {
        try {
            if (StringUtils.isEmpty(key)) {
                return EMPTY_BYTES;
            }

            String[] entries = StringUtils.split(key, " ", true, false);
            // Exactly three space-separated parts are required. A key without a comment, such as
            // ssh-rsa AAAA, returns empty bytes.
            if (entries.length != 3) {
                return EMPTY_BYTES;
            }

            if (info != null && info.length > 0) {
                info[0] = entries[0];
            }

            return StringUtils.decodeBase64(entries[1]);
        } catch (Exception ex) {
            return EMPTY_BYTES;
        }
    }

    private void initGssContext() {
        final String realm = this.kerberosRealm;

        // Default service principal: host/<remote host>
        String servicePrincipal = getServicePrincipal();
        // With no service principal configured, the default is host/ followed by the remote host
        // name.
        if (servicePrincipal == null || servicePrincipal.length() == 0)
            servicePrincipal = "host/" + getRemoteHost();
        logInfo("Acquiring client Kerberos credentials with service principal '" + servicePrincipal + "'.");

        // Its exchangeToken callback returns empty bytes. Later tokens go through nextToken in
        // handleKexMessage, and this first token is left in gssapiToken for onKexInit.
        gssapiContext = new GssapiContext() {
            @Override
            public void onMessage(String msgType) {
                SshClient.this.onAuthMessage(msgType);
            }

            @Override
            public byte[] exchangeToken(byte[] input) {
                return new byte[0];
            }
        };
        gssapiContext.initialize(getUserName(), null, getPassword(), servicePrincipal, kerberosModuleOptions, realm, kerberosKdc, autoSetKerberosProps);
        gssapiToken = gssapiContext.getToken();
    }

    private byte[] computeGssKeyexMic(byte[] signature) {
        final String realm = this.kerberosRealm;

        // Default service principal: host/<remote host>
        String servicePrincipal = getServicePrincipal();
        if (servicePrincipal == null || servicePrincipal.length() == 0)
            servicePrincipal = "host/" + getRemoteHost();
        logInfo("Acquiring client Kerberos credentials with service principal '" + servicePrincipal + "'.");

        // Uses the context from the key exchange and the last server token, so initGssContext must
        // have run. authenticate only reaches this when the exchange used GSS.
        gssapiContext.computeMic(gssapiServerToken, signature);
        return gssapiContext.getMic();
    }

    private String formatTime(long ts) {
        // Formats a certificate time for the expiry message logged by parseSignedHostKey.
        return new DateFormatter("").setTime((int) ts)
                .format("yyyy-MM-dd HH:mm:ss");
    }

    protected Hashtable parseSignedHostKey(byte[] hostKeyData) {
        // Returns a table with HostKey, CAKey and Result. Only the key, its exponent and modulus,
        // two validity times and the signing key are kept; every other field is read past by its
        // size.
        Hashtable caResponse = new Hashtable();

        // Defaults: the unchanged host key, no CA key, valid.
        NetUtils.put(caResponse, "HostKey", hostKeyData);
        NetUtils.put(caResponse, "CAKey", EMPTY_BYTES);
        NetUtils.put(caResponse, "Result", "True");

        try {
            SftpBuffer msg = new SftpBuffer(hostKeyData);
            msg.readString();
            msg.readBytes();
            byte[] keyExponent = msg.readBytes();
            byte[] keyModulus = msg.readBytes();
            msg.readRaw(8);
            msg.readInt();
            msg.readString();
            msg.readBytes();
            long validAfter = msg.readUint64();
            long validBefore = msg.readUint64();
            msg.readBytes();
            msg.readBytes();
            msg.readBytes();
            byte[] signatureKey = msg.readBytes();

            // The CA's RSA key
            SftpBuffer caKeyMsg = new SftpBuffer(signatureKey);
            caKeyMsg.readString();
            byte[] caExponent = caKeyMsg.readBytes();
            byte[] caModulus = caKeyMsg.readBytes();

            long currentTime = StringUtils.currentTimeSeconds();
            // validBefore is compared unsigned, so a value with every bit set reads as the largest
            // time and never expires.
            if (currentTime >= validAfter && Long.compareUnsigned(currentTime, validBefore) <= 0) {
                // Verify the CA signature over all data that precedes it.
                int signedLength = msg.getPosition();
                msg.rewind();
                byte[] signedData = msg.readRaw(signedLength);
                byte[] signatureBlob = msg.readBytes();
                SftpBuffer sigMsg = new SftpBuffer(signatureBlob);
                sigMsg.readString();
                byte[] sigData = sigMsg.readBytes();

                // The digest is SHA-1 and is verified with the CA's RSA exponent and modulus. A
                // failed check only sets Result False and does not throw.
                byte[] digest = CryptoHelper.digest("SHA1", signedData);

                RsaKeyData keyMaterial = new RsaKeyData();
                keyMaterial.exponent = caExponent;
                keyMaterial.modulus = caModulus;

                CryptoHelper helper = new CryptoHelper();
                helper.setPublicKey(keyMaterial);

                if (!helper.verify(sigData, digest, "SHA1")) {
                    logInfo("Failed to verify signed host key.");
                    NetUtils.put(caResponse, "Result", "False");
                }
            } else {
                String msgError = "The server host key is expired."
                        + "(valid after: " + formatTime(validAfter)
                        + "  valid before: " + formatTime(validBefore) + ").";
                logInfo(msgError);
                NetUtils.put(caResponse, "Result", "False");
            }

            // Plain RSA host key built from the certificate's key
            SftpBuffer newMsg = new SftpBuffer();
            newMsg.writeString("ssh-rsa");
            newMsg.writeBytes(keyExponent);
            newMsg.writeBytes(keyModulus);

            NetUtils.put(caResponse, "HostKey", newMsg.toByteArray());
            NetUtils.put(caResponse, "CAKey", signatureKey);
        } catch (Exception e) {
            // Failed to parse hostkey info
            logInfo("Failed to parse signed host key: " + FtpException.messageOf(e));
            NetUtils.put(caResponse, "Result", "False");
        }

        return caResponse;
    }


    private boolean handleKexMessage(SftpBuffer msg) {
        // Key exchange replies are routed by method, and kexState enforces their order. Group
        // exchange takes its group only in state 1 and its reply only in state 2, and a
        // fixed-group reply is taken only in state 1. Each valid reply advances the state.
        if (KexAlgorithms.isGroupExchange(kexAlgorithm)) {
            switch (messageType(msg)) {
                case 31:
                    if (kexState != 1) {
                        throw new FtpException(13003, "Received unexpected message SSH_MSG_KEX_DH_GEX_GROUP from server.");
                    }
                    // Validate the message.
                    handleGexGroup(msg);
                    kexState = 2;
                    break;
                case 33:
                    if (kexState != 2) {
                        throw new FtpException(13003, "Received unexpected message SSH_MSG_KEX_DH_GEX_REPLY from server.");
                    }
                    // Validate the message.
                    handleKexReply(msg);
                    kexState = 3;
                    break;
                default:
                    // Defer to parent class.
                    return super.handleMessage(msg);
            }
        } else if (KexAlgorithms.isGss(kexAlgorithm)) {
            switch (messageType(msg)) {
                case 34:
                    // On a GSS error, two ints and a trailing string are skipped, and the message
                    // text is raised as error 13003.
                    msg.readInt();
                    msg.readInt();
                    String message = msg.readString();
                    msg.readString();
                    throw new FtpException(13003, "GSS Key exchange error: " + message);
                case 33:
                    gssHostKey = msg.readBytes();
                    break;
                case 31:
                    // Continue the GSS token exchange
                    gssapiServerToken = msg.readBytes();
                    gssapiToken = gssapiContext.nextToken(gssapiServerToken);

                    msg = newPacket((byte) 31);
                    msg.writeBytes(gssapiToken);

                    // Send the subsequent response to the server, if the context made one
                    if (gssapiToken.length > 0)
                        sendPacket(msg, true);
                    break;
                case 32:
                    // Completion: the server's public value is read in ECDH or DH form, then the
                    // server MIC and an optional last token, before keys are derived and the MIC
                    // is checked over the exchange hash.
                    if (KexAlgorithms.isGssEcdh(kexAlgorithm)) {
                        setEcdhServerPublic(msg.readBytes());
                    } else {
                        setDhServerPublic(new BigInteger(1, msg.readBytes()));
                    }

                    byte[] serverMic = msg.readBytes();

                    if (msg.readBoolean()) {
                        gssapiServerToken = msg.readBytes();
                        gssapiContext.nextToken(gssapiServerToken);
                    }

                    // State 3 is set before deriveKeys, so a failed MIC check throws after the
                    // state has already moved on.
                    kexState = 3;

                    deriveKeys();
                    // The server's MIC over the exchange hash stands for the host key signature (RFC 4462).
                    if (!gssapiContext.verifyMic(getExchangeHash(), serverMic)) {
                        throw new FtpException(1031, "Cannot verify the server's GSS-API MIC.");
                    }
                    if (!deferNewKeys) {
                        sendNewKeys();
                    }
                    break;
                default:
                    // deferred to default handling
                    return super.handleMessage(msg);
            }
        } else {
            switch (messageType(msg)) {
                case 31:
                    if (kexState != 1) {
                        throw new FtpException(13003, "Received unexpected message SSH_MSG_KEXDH_REPLY from server.");
                    }
                    // Validate the message.
                    handleKexReply(msg);
                    kexState = 3;
                    break;
                default:
                    // Defer to parent class.
                    return super.handleMessage(msg);
            }
        }

        return true;
    }

    /**
     * Any override that sets abort[0] to true makes connectOnce clear reconnectPending and stop
     * trying.
     */
    protected void onReconnect
            (String host, int port,
             int retryNumber, int retryLimit,
             int reconnectOnFailureLimit, int retryInterval,
             int trackId, int count, boolean[] abort) {
        // do nothing - overridden by subclasses where required
    }

    @Override
    public void onStatus(int level, String message) {
        // Base handling runs first, then the listener is told, if there is one.
        super.onStatus(level, message);
        if (eventListener != null) {
            eventListener.onStatus(level, message);
        }
    }

    @Override
    public void onConnected(String host, int port, String keyType, String fingerprint) {
        // The fingerprint argument is not passed on. The listener gets only host, port and key
        // type.
        if (eventListener != null) {
            eventListener.onConnected(host, port, keyType);
        }
    }

    @Override
    public void onDisconnected(int sshStatusCode, String desc) {
        super.onDisconnected(sshStatusCode, desc);
        if (eventListener != null) {
            eventListener.onDisconnected(sshStatusCode, desc);
        }

        // Authentication is cleared and every channel removed after the listener runs, so a later
        // connection starts with an empty channel table.
        authenticated = false;

        // Clear all client channel objects
        Hashtable channels = getChannels();
        KeyEnumerator channelEnum = NetUtils.keys(channels);
        while (channelEnum.hasMore()) {
            channels.remove((String) channelEnum.next());
        }
    }

    @Override
    public void onError(int code, String description) {
        // Errors reach only the event listener and are dropped without one. Callers such as
        // scheduleReconnect go on either way.
        if (eventListener != null) {
            eventListener.onError(code, description);
        }
    }

    @Override
    protected void onChannelClosed(Channel ch) {
        if (eventListener != null) {
            eventListener.onChannelClosed(ch.getId() + "");
        }
    }

    @Override
    protected void onChannelOpened(Channel ch) {
        if (eventListener != null) {
            eventListener.onChannelOpened(ch.getId() + "");
        }
    }

    @Override
    protected void onChannelEof(Channel ch) {
        if (eventListener != null) {
            eventListener.onChannelEof(ch.getId() + "");
        }
    }

    @Override
    protected void onChannelData(Channel ch, SftpBuffer buffer) {
        if (eventListener != null) {
            // Passes the channel key, the next blob read from the buffer and the channel's stream
            // type.
            eventListener.onChannelData(ch.getKey(), buffer.readBytes(), ch.getStreamType());
        }
    }

    @Override
    protected void onChannelRequest(Channel ch, String requestType, SftpBuffer requestData, boolean[] doAuthorize) {
        // The doAuthorize array is passed through, so the listener's answer is seen by the caller
        // of this hook.
        if (eventListener != null) {
            eventListener.onChannelRequest(ch.getKey(), requestType, requestData.toByteArray(),
                    doAuthorize);
        }
    }

    @Override
    protected void onChannelRequestInfo(Channel ch, String requestType, SftpBuffer data) {
        if (eventListener != null) {
            eventListener.onChannelRequestInfo(ch.getKey(), requestType, data.toByteArray());
        }
    }

    @Override
    protected void onChannelUpdated(Channel ch) {
        if (eventListener != null) {
            eventListener.onChannelUpdated(ch.getKey());
        }
    }

    protected void onCustomAuth(final String[] password) {
        // The listener fills password[0], and authenticate sends that value as the custom
        // response.
        if (clientCallbacks != null) {
            clientCallbacks.onCustomAuth(password);
        }
    }

    protected void onServerKey(byte[] hostKey, String fingerprint, String algorithm, String validFrom,
                               String validTo, String errStr, boolean[] accept) {
        // Without ClientCallbacks, the accept flag stays as handleKexReply computed it.
        if (clientCallbacks != null) {
            clientCallbacks.onServerKey(hostKey, fingerprint, algorithm, validFrom, validTo, errStr, accept);
        }
    }

    @Override
    protected void onAuthMessage(String s) {
        if (clientCallbacks != null) {
            clientCallbacks.onAuthMessage(s);
        }
    }

    @Override
    public void onLog(int level, String message, String type) {
        // Log lines go to ClientCallbacks, not to the event listener, and are dropped without it.
        if (clientCallbacks != null) {
            clientCallbacks.onLog(level, message, type);
        }
    }

    protected void onPrompt(String name, String instruction, String prompt, String[] response, boolean echo) {
        // Without callbacks, response keeps what the caller put in: an empty string, or password
        // for a keyboard-interactive prompt that matched passwordPrompt.
        if (clientCallbacks != null) {
            clientCallbacks.onPrompt(name, instruction, prompt, response, echo);
        }
    }

    @Override
    protected void onKeyVerification(String user, String reason, byte[] publicKey, boolean[] accept) {
        // accept is passed through, so the listener can change the verification result that the
        // caller reads back.
        if (eventListener != null) {
            eventListener.onKeyVerification(user, reason, publicKey, accept);
        }
    }

} // SshClient class end
