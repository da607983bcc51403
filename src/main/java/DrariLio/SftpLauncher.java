package DrariLio;

/**
 * Serves one SFTP session on standard input and output from a home directory, for
 * {@code sftp -D "java -cp ... DrariLio.SftpLauncher <home>"} or sshd's {@code Subsystem sftp}.
 * Arguments: the home directory (default: the working directory); "-v" logs to standard error.
 */
public class SftpLauncher {

    public static void main(String[] args) {
        String home = ".";
        int verbosity = 0;
        for (String arg : args) {
            if (arg.equals("-v")) {
                verbosity++;
            } else {
                home = arg;
            }
        }
        ServerContext context = new ServerContext();
        SftpSession session = new SftpSession(context, null, "stdio");
        session.setVerbosity(verbosity);
        session.setHomeDirectory(home);
        session.setUserRoot("/");
        session.setRestrictToHome(true);
        session.setMaxVersion(6);
        session.setTargetName("sftp");
        Channel channel = session.createChannel(null, "stdio", "sftp");
        context.addChannel(channel);
        session.serve(channel);
    }
}
