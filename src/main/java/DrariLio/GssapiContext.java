package DrariLio;

import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.Map;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.MessageProp;
import org.ietf.jgss.Oid;

/**
 * A Kerberos 5 GSS-API security context on the JDK's JGSS. The user logs in to the KDC with
 * the password (or from the ticket cache when there is none); the subclass carries the tokens.
 */
abstract class GssapiContext {

    private Subject subject;
    private GSSContext context;
    private byte[] token;
    private byte[] mic;

    public abstract void onMessage(String message);

    /** Sends a token to the server and returns its answer, or null on failure. */
    public abstract byte[] exchangeToken(byte[] token);

    public void onUserName(String user) {
    }

    public byte[] getMicData() {
        return null;
    }

    public void sendMic(byte[] mic) {
    }

    /**
     * Logs in and makes the first token.
     * @param moduleOptions extra Krb5LoginModule options, "name=value" separated by ';' or spaces.
     * @param autoSetProps sets java.security.krb5.realm and .kdc from realm and kdc.
     */
    void initialize(String user, Object credentials, String password, String spn, String moduleOptions,
                    String realm, String kdc, boolean autoSetProps) {
        try {
            if (autoSetProps && realm != null && kdc != null) {
                if (kdc.indexOf(':') < 0) {
                    System.setProperty("java.security.krb5.realm", realm);
                    System.setProperty("java.security.krb5.kdc", kdc);
                } else {
                    // the kdc property takes no port: name the KDC in a krb5.conf of its own
                    java.io.File conf = java.io.File.createTempFile("krb5", ".conf");
                    conf.deleteOnExit();
                    java.nio.file.Files.writeString(conf.toPath(), "[libdefaults]\n default_realm = " + realm
                            + "\n[realms]\n " + realm + " = {\n  kdc = " + kdc + "\n }\n");
                    System.setProperty("java.security.krb5.conf", conf.getPath());
                }
            }
            String principal = (realm != null && !realm.isEmpty() && user != null && user.indexOf('@') < 0) ? user + "@" + realm : user;
            onUserName(principal);
            Map<String, String> options = new HashMap<>();
            boolean withPassword = password != null && !password.isEmpty();
            options.put("useTicketCache", withPassword ? "false" : "true");
            options.put("doNotPrompt", withPassword ? "false" : "true");
            options.put("principal", principal);
            if (autoSetProps) {
                options.put("refreshKrb5Config", "true");
            }
            if (moduleOptions != null) {
                for (String option : moduleOptions.split("[; ]+")) {
                    int eq = option.indexOf('=');
                    if (eq > 0) {
                        options.put(option.substring(0, eq).trim(), option.substring(eq + 1).trim());
                    }
                }
            }
            AppConfigurationEntry entry = new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule",
                    AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options);
            Configuration config = new Configuration() {
                @Override
                public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
                    return new AppConfigurationEntry[]{entry};
                }
            };
            LoginContext login = new LoginContext("ssh", null, callbacks -> {
                for (Callback cb : callbacks) {
                    if (cb instanceof NameCallback) {
                        ((NameCallback) cb).setName(principal);
                    } else if (cb instanceof PasswordCallback) {
                        ((PasswordCallback) cb).setPassword(password.toCharArray());
                    }
                }
            }, config);
            login.login();
            subject = login.getSubject();
            onMessage("Kerberos login of " + principal + " succeeded.");
            newToken(spn);
        } catch (FtpException e) {
            throw e;
        } catch (Exception e) {
            throw new FtpException(e, 1032, "GSSAPI authentication failed: " + FtpException.messageOf(e));
        }
    }

    /** Makes a new context for the SPN on the login made by initialize and returns its first token. */
    synchronized byte[] newToken(String spn) {
        try {
            int slash = spn.indexOf('/');
            final GSSName server = slash > 0 && spn.indexOf('@') < 0
                    ? GSSManager.getInstance().createName(spn.substring(0, slash) + "@" + spn.substring(slash + 1),
                    GSSName.NT_HOSTBASED_SERVICE)
                    : GSSManager.getInstance().createName(spn, new Oid("1.2.840.113554.1.2.2.1"));
            context = Subject.doAs(subject, (PrivilegedExceptionAction<GSSContext>) () -> {
                GSSContext c = GSSManager.getInstance().createContext(server, new Oid("1.2.840.113554.1.2.2"),
                        null, GSSContext.DEFAULT_LIFETIME);
                c.requestMutualAuth(true);
                c.requestInteg(true);
                return c;
            });
            return token = step(new byte[0]);
        } catch (Exception e) {
            throw new FtpException(e, 1032, "GSSAPI authentication failed: " + FtpException.messageOf(e));
        }
    }

    private byte[] step(byte[] input) throws Exception {
        return Subject.doAs(subject, (PrivilegedExceptionAction<byte[]>) () -> context.initSecContext(input, 0, input.length));
    }

    byte[] getToken() {
        return token;
    }

    /** Takes the server's last token, if any, and signs data. */
    void computeMic(byte[] serverToken, byte[] data) {
        try {
            if (serverToken != null && !context.isEstablished()) {
                token = step(serverToken);
            }
            mic = context.getMIC(data, 0, data.length, new MessageProp(0, false));
        } catch (Exception e) {
            throw new FtpException(e, 1032, "GSSAPI MIC failed: " + FtpException.messageOf(e));
        }
    }

    byte[] getMic() {
        return mic;
    }

    /** Takes the server's token and returns the next token for it (empty when there is none). */
    byte[] nextToken(byte[] serverToken) {
        try {
            token = step(serverToken);
            return token == null ? new byte[0] : token;
        } catch (Exception e) {
            throw new FtpException(e, 1032, "GSSAPI authentication failed: " + FtpException.messageOf(e));
        }
    }

    /** True when serverMic is the established context's MIC over data. */
    boolean verifyMic(byte[] data, byte[] serverMic) {
        try {
            context.verifyMIC(serverMic, 0, serverMic.length, data, 0, data.length, new MessageProp(0, false));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Runs the token exchange of gssapi-with-mic to its end and sends the MIC. */
    static void authenticate(GssapiContext ctx, String user, Object credentials, String password, String spn,
                             String moduleOptions, String realm, String kdc, boolean autoSetProps) {
        ctx.initialize(user, credentials, password, spn, moduleOptions, realm, kdc, autoSetProps);
        byte[] out = ctx.getToken();
        try {
            while (out != null && out.length > 0) {
                byte[] in = ctx.exchangeToken(out);
                if (in == null) {
                    return;
                }
                out = ctx.step(in);
            }
            if (!ctx.context.isEstablished()) {
                throw new FtpException(1032, "GSSAPI context was not established.");
            }
        } catch (FtpException e) {
            throw e;
        } catch (Exception e) {
            throw new FtpException(e, 1032, "GSSAPI authentication failed: " + FtpException.messageOf(e));
        }
        ctx.computeMic(null, ctx.getMicData());
        ctx.sendMic(ctx.getMic());
    }
}
