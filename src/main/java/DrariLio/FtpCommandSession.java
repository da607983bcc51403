package DrariLio;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Vector;

/**
* The session of an FTP control connection: it parses the commands of the client and drives the data connection.
*/
public class FtpCommandSession extends SessionBase {
  /// The end of line character(s) to use in server response.
  public String eol;

  // Data members of instances. 
  private DataConnection dataConn;
  private Account account;
  private ServerConfig server;
  private String userName;
  private int dataLocalPort;
  private boolean zMode;
  private int zLevel;
  private boolean tlsOn;
  private boolean loggedIn;
  private String sessionId;
  private String currentDir;
  private String transferFile;
  private String renameFrom;
  private String passiveHost;
  private int connectionLimit;
  private int idleLimit;
  private boolean pasvEnabled;  
  private String lastCommand;
  private int transferType;
  private String pendingFile;
  private String pendingLocal;
  private boolean overwrite;
  private boolean sslEnabled;
  private boolean sslReuse;
  private int bufferLimit;
  private int chunkSize;
  private long lastActivity;
  private InputStream inputStream;
  private OutputStream outputStream;
  private Vector dirEntries;
  private byte[] defaultContent;
  private InetAddress clientAddress;

  // Create an instance of class. 
  public FtpCommandSession() {
    this(null, null, null, null);
  }
  
  // Create an instance of class. 
  public FtpCommandSession(ServerConfig serverConfig, Socket socket, Object sslHelper, String sas) {
    super(serverConfig, socket, sslHelper, sas);
    eol = "\r\n";
    dataConn = null;
    account = null;
    server = null;
    userName = "";
    dataLocalPort = 0;
    zMode = false;
    zLevel = 7;
    tlsOn = false;
    loggedIn = false;
    sessionId = "";
    currentDir = "/";
    transferFile = "";
    passiveHost = "";
    connectionLimit = 0;
    idleLimit = 0;
    pasvEnabled = true;
    lastCommand = "";
    transferType = 2;
    pendingFile = null;
    pendingLocal = null;
    overwrite = true;
    sslEnabled = true;
    sslReuse = true;
    bufferLimit = 1048576;
    chunkSize = 262144;
    lastActivity = 0;    
    inputStream = null;
    outputStream = null;
    dirEntries = null;
    defaultContent = Defaults.fileData;
    server = serverConfig;
    clientAddress = (socket == null ? null : socket.getInetAddress());
  }

  // Gets the identifier of the session(i.e. command session and data session have the same identifier).
  public String getSessionId() {
    return sessionId;
  }
  
  // Gets the name of the current user name.
  public String getAccountName() {
    return (account == null ? "" : account.getUserName());
  }

  // Gets a home directory for a list of virtual mapped paths.
  public String getHomeDir() {
    return (account == null ? "" : account.getHomeDir());  
  }
  
  // Gets a root directory for a list of virtual mapped paths.
  public String getRootDir() {
    return (account == null || StringUtils.isEmpty(account.getRootDir()) ? "/" : account.getRootDir());
  }
  
  // Gets the path of the current working directory.
  public String getCurrentDir() {
    return currentDir;
  }
  
  // Gets the path of the file of the current command.
  public String getTransferFile() {
    return transferFile;
  }
  
  // The IP address for this passive mode. If it is null or empty, get the IP of the server.
  public String getPassiveHost() {
    return passiveHost;
  }

  // Gets the limit count of connections from the same client IP address.
  public int getConnectionLimit() {
    return connectionLimit;
  }
  
  // Gets the limit count of idle seconds for the connection.
  @Override
  public int getIdleLimit() {
    return idleLimit;
  }
  
  // Gets a value indicating whether passive mode is enabled for the connection.
  public boolean getPasvEnabled() {
    return pasvEnabled;
  }
  
  // Gets the last command.
  public String getLastCommand() {
    return lastCommand;
  }
  
  // Gets the type for data transfer(1 = Text, 2 = Binary).
  public int getTransferType() {
    return transferType;
  }
  
  // Get TLS is turned on for the connection, default is false.
  public boolean getTlsOn() {
    return tlsOn;
  }
  
  // Gets a value indicating whether file overwriting is enabled, default is true.
  public boolean getOverwrite() {
    return overwrite;
  }
  
  // Gets a value indicating whether SSL is enabled, default is true. 
  public boolean getSslEnabled() {
    return sslEnabled;
  }
  
  // Gets a value indicating whether the SSL session can be reused by many connections.
  public boolean getSslReuse() {
    return sslReuse;
  }
  
  // Gets a default output content to download file.
  public byte[] getDefaultContent() {
    return defaultContent;
  }

  // Gets the log level of the server.
  @Override
  public int getLogLevel() {
    return (server == null ? 0 : server.getLogLevel());
  }
    
  // Sets the identifier of the session(i.e. command session and data session have the same identifier).
  public void setSessionId(String value) {
    sessionId = value;
  }
  
  // Sets the path of the current working directory.
  public void setCurrentDir(String value) {
    currentDir = value;
  }
  
  // Sets the IP address for this passive mode.
  public void setPassiveHost(String value) {
    passiveHost = value;
  }
  
  // Sets the limit count of connections from the same client IP address.
  public void setConnectionLimit(int value) {
    connectionLimit = value;
  }
  
  // Sets the limit count of idle seconds for the connection.
  @Override
  public void setIdleLimit(int value) {
    idleLimit = value;
  }
  
  // Sets a value indicating whether the SSL session can be reused by many connections.
  public void setSslReuse(boolean value) {
    sslReuse = value;
  }
  
  // Sets the buffer size of the receiving data.
  public void setBufferLimit(int value) {
    bufferLimit = value;    
  }
  
  // Sets the buffer size of the sending data.
  public void setChunkSize(int value) {
    chunkSize = value;
  }
  
  // Sets a default content to download file.
  public void setDefaultContent(byte[] value) {
    defaultContent = value;
  }
  
  // Creates a new object that is a copy of the current instance.
  @Override
  public Object clone() {
    FtpCommandSession fcs = new FtpCommandSession();
    fcs.sessionId = sessionId;
    fcs.currentDir = currentDir;
    fcs.transferFile =  transferFile;
    fcs.passiveHost = passiveHost;
    fcs.connectionLimit = connectionLimit;
    fcs.idleLimit = idleLimit;
    fcs.pasvEnabled = pasvEnabled;
    fcs.lastCommand = lastCommand;
    fcs.transferType = transferType;    
    fcs.overwrite = overwrite; 
    fcs.sslEnabled = sslEnabled;    
    return fcs;
  }
  
  // Sets the user account for data transfer and possible access.
  public void setAccount(Account account) {
    this.account = account;
    currentDir = getRootDir();
    transferFile = "";
    
    // Set default path of the current working directory.
    if (account != null) {
      String dir = account.getStartDir();
      if (!StringUtils.isEmpty(dir)) {
        if (dir.length() > currentDir.length()) {
          if (dir.startsWith(currentDir))
            currentDir = dir;
        }
      }
    }
  }
  
  // Gets the user account for data transfer and possible access.
  public Account getAccount() {
    return account;
  }
    
  // Gets the time of the last activity (the current time while a data connection is open).
  public long getLastActivity() {
    if (dataConn != null && !dataConn.isClosed())
      lastActivity = System.currentTimeMillis();
    return lastActivity;
  }
  
  // Sets an input stream to supply the data of a downloaded file.
  public void setInputStream(InputStream value) {
    inputStream = value;
  }
  
  // Sets an output stream to receive the data of an uploaded file.
  public void setOutputStream(OutputStream value) {
    outputStream = value;
  }
  
  // Adds one file or directory information into the list of the event 'dirlist'.
  public void addDirEntry(String name, long size, String modified, 
      boolean isDir, int permission, String owner) {
    if (dirEntries == null) {
      throw new FtpException(0, "The method 'AddDirEntry' only can be used in the event 'DirList'.");
    }

    if (StringUtils.isEmpty(name)) {
      throw new FtpException(0, "The parameter 'name' cannot be empty or null.");
    }
    
    dirEntries.add(name);
    dirEntries.add(size + "");
    dirEntries.add(modified);
    dirEntries.add(isDir ? "true" : "false");
    dirEntries.add(permission +"");
    dirEntries.add(owner);
  }
  
  // Disconnects the data transfer or the control connection.
  public void disconnect() {
    if (pendingFile != null && dataConn != null) {
      finishDataTransfer(210, "Disconnected by the server.");
    }
    else {
      reply(421, "Disconnected by the server.");
    }

    // Wait for closing of the connection.
    setIdleLimit(5);
    shutdown(false);    
  }

  // Receive one record from the client.
  @Override
  public void onRecord(byte[] record, boolean isSecure) {
    processCommand(StringUtils.decodeUtf8(record));
  }
  
  // Send a response to the connected FTP client.
  public void reply(int replyCode, String message) {
    sendReply(replyCode, message, true);
  }
  
  // Send a response to the connected FTP client.
  public void sendReply(int replyCode, String message, boolean addBlank) {
    lastActivity = System.currentTimeMillis();
    if (replyCode > 0) {
      message = replyCode + (addBlank ? " " : "") + message;
    }

    byte[] record = StringUtils.encodeUtf8(message + eol);
    sendBytes(record);

    // Record response log.
    server.logCommand(getSessionId(), 1, message);

    // Record trace command.
    if (getLogLevel() >= 2)
      server.writeLog(getSessionId(), 2, "Send " + message, "PITrail");
  }
  
  // Receive a command from the client.
  public void processCommand(String commandLine) {    
    lastActivity = System.currentTimeMillis();
    if (commandLine.endsWith("\r\n"))
      commandLine = commandLine.substring(0, commandLine.length() - 2);
    int p = commandLine.indexOf(" ");
    
    // Get the command and parameter.
    String[] parts = p > 0 ? new String[]{ commandLine.substring(0, p), commandLine.substring(p + 1) } :
        new String[] { commandLine };    
    int parameterCount = parts.length - 1;
    String cn = parts[0];
    String parameter = parameterCount > 0 ? parts[1] : "";
    String logCommandLine = commandLine;
    
    // Remember the command for the transfer events.
    lastCommand = cn;
    // RNTO must follow a successful RNFR at once.
    String renameSource = renameFrom;
    renameFrom = null;
    
    // Hide the password in the log.
    if (isPasswordMasked() && cn.equals("PASS")) {
      logCommandLine = cn + " " + "******";
    }

    // Record a command log.
    server.logCommand(getSessionId(), 0, logCommandLine);

    // Record a trace log.
    if (getLogLevel() >= 2)
      server.writeLog(getSessionId(), 2, "Recv " + logCommandLine, "PITrail");
    
    // Only ABOR is accepted while a transfer is pending.
    if (pendingFile != null && !cn.equals("ABOR")) {
      reply(503, "Bad sequence of commands.");
      return;
    }
    
    // Check the login of the user.
    if (!loggedIn && !cn.equals("AUTH") &&
        !cn.equals("CLNT") &&   !cn.equals("FEAT") &&
        !cn.equals("HELP") &&   !cn.equals("NOOP") &&
        !cn.equals("OPTS") &&   !cn.equals("PASS") &&
        !cn.equals("PBSZ") &&   !cn.equals("PROT") &&
        !cn.equals("QUIT") &&   !cn.equals("SYST") &&
        !cn.equals("USER")) {
      
        reply(530, "Please log in with USER and PASS first.");
        return;
      }
      
    // Abort current transfer.
    if (cn.equals("ABOR")) {      
      if (finishDataTransfer(-1, "Connection closed; transfer aborted.")) {
        reply(226, "ABOR command successful");
      }
    }    
    // Set the secure mode.
    else if (cn.equals("AUTH")) {
      if (getSslStartMode() == 1) {
        reply(421, "The TLS mode is implicit. Please change it to automatic or explicit.");
      }
      else if (getSslStartMode() == 3) {
        reply(421, "TLS is disabled.");
      }
      else {        
        reply(234, "Starting TLS...");
        tlsOn = true;
        int to = (connectTimeout > 0 ? connectTimeout : 20);        
        if (getTimeout() > 0) to = getTimeout();        
        // Initialize the secure network provider.
        startTls(to);
      }
    }
    // Sets the type of the connected client.
    else if (cn.equals("CLNT")) {
      if (parameterCount == 0) {
        reply(501, "Syntax error in parameters or arguments");
      }
      else {
        reply(200, "Don't care");
      }
    }
    // Set options.
    else if (cn.equals("OPTS")) {
      if (parameterCount == 0) {
        reply(501, "Syntax error in parameters or arguments");
        return;
      }
      String[] subParts = StringUtils.split(parts[1], " ", true, false);
      int count = subParts.length;
      if (count == 2 && (subParts[0].equals("UTF8") || subParts[0].equals("UTF-8")) && subParts[1].equals("ON")) {
        reply(202, "UTF8 mode is always enabled. No need to send this command.");
      }
      else if (count == 4 && subParts[0].equals("MODE") && subParts[1].equals("Z") && subParts[2].equals("LEVEL")) {
        try {
          zLevel = (int) StringUtils.parseLong(subParts[3]);
          reply(200, "Set MODE 'Z' LEVEL '" + zLevel + "' successfully.");
        }
        catch (Exception err) {
          reply(501, "Syntax error in parameters or arguments \"" + subParts[3] + "\"");
        }
      }
      else {
        reply(502, "Command not implemented");
      }
    }
    // Get the user name.
    else if (cn.equals("USER")) {
      if (tlsOn == false && getSslStartMode() == 4) {
        reply(503, "Use AUTH first");
        return;
      }
      
      // Get the user name.
      userName = (parameterCount > 0 ? parts[1] : "anonymous");
      reply(331, "Password required for " + userName);          
    }
    // Get the user password.
    else if (cn.equals("PASS")) {
      // The server requires TLS first.
      if (tlsOn == false && getSslStartMode() == 4) {
        reply(503, "Login with USER first");
        return;
      }
      String password = (parameterCount > 0 ? parts[1] : "");
      if (checkPassword(userName, password)) {
        reply(230, "Logged on");
        loggedIn = true;
      }
      else {
        reply(530, "Login or password incorrect");
      }
    }
    // Enter passive mode.
    else if (cn.equals("PASV")) {
      openDataConnection(true, null);
      reply(227, "Entering Passive Mode " + buildPasvAddress(false));
    }
    // Enter extended passive mode(i.c.support ipv6).
    else if (cn.equals("EPSV")) {
      openDataConnection(true, null);
      reply(229, "Entering extended Passive Mode " + buildPasvAddress(true));
    }
    // Enter active mode.
    else if (cn.equals("PORT")) {
      // Active mode is disabled.
      if (server != null && !server.isActiveModeEnabled()) {
        reply(421, "ActiveMode is disabled. Please enable it.");        
      }
      else if (parameterCount != 1) {
        reply(501, "Syntax error in parameters or arguments");
      }
      else {
        String ae = parseAddress(parts[1], false);
        if (ae == null) {
          reply(451, "Failed to parse address \"" + parts[1] + "\".");
        }
        else if (!isClientAddress(ae)) {
          reply(504, "The data connection address must match the address of the control connection.");
        }
        else {
          openDataConnection(false, ae);
          reply(200, "Entering Active Mode, PORT command successful.");
        }
      }
    }
    // Enter extended active mode(i.c.support ipv6).
    else if (cn.equals("EPRT")) {
      if (server != null && !server.isActiveModeEnabled()) {
        reply(421, "ActiveMode is disabled. Please enable it.");
      }
      else if (parameterCount != 1) {
        reply(501, "Syntax error in parameters or arguments");
      }
      else {
        String ae = parseAddress(parts[1], true);        
        if (ae == null) {
          reply(451, "Failed to parse address \"" + parts[1] + "\".");
        }
        else if (!isClientAddress(ae)) {
          reply(504, "The data connection address must match the address of the control connection.");
        }
        else {
          openDataConnection(false, ae);
          reply(200, "Entering Active Mode, EPRT command successful.");
        }
      }
    }
    // Show the system type.
    else if (cn.equals("SYST")) {
      String st = server.getSystemType();
      if (st.length() == 0) st = defaultSystemType;
      reply(215, st);
    }
    // Show the system features. 
    else if (cn.equals("FEAT")) {
      int isPuttySupported = (server != null && server.isModeZEnabled() ? 1 : 0);
      sendReply(211, "-Extensions supported:" + eol +
        " MDTM" + eol +
        " REST STREAM" + eol +
        " SIZE" + eol +        
        (isPuttySupported != 0 ? " MODE Z" + eol : "") +
        " MLST type*;size*;modify*;" + eol +   
        " MLSD" + eol +
        " AUTH TLS" + eol +        
        " PROT" + eol +
        " PBSZ" + eol +
        " UTF8" + eol + 
        " CLNT" + eol +
        " MFMT" + eol +
        " EPSV" + eol +
        " EPRT" + eol + 
        "211 END", false);      
    }
    // Show the current working directory. 
    else if (cn.equals("PWD")) {
      reply(257, "\"" + currentDir + "\" is the current directory.");      
    }
    // Change the current working directory. 
    else if (cn.equals("CWD")) {
      if (parameterCount != 1) {
        reply(501, "Syntax error in parameters or arguments");
      }
      else {
        String path = FtpListUtils.normalizePath(getCurrentDir(), parts[1]);
        String[] e = new String[] { "" };
        if (changeDirectory(getCurrentDir(), path, e))
          reply(250, "\"" + getCurrentDir() + "\" is the current directory.");
        else 
          reply(450, "Failed to change directory - " + e[0]);
      }
    }
    // Change to the parent working directory. 
    else if (cn.equals("CDUP")) {
      if (parameterCount != 0) {
        reply(501, "Syntax error in parameters or arguments");
      }
      else {
        boolean isOK = false;
        if (getCurrentDir().length() > getRootDir().length()) {
          int i = getCurrentDir().lastIndexOf("/");
          if (i >= 0) {
            String path = StringUtils.substring(getCurrentDir(), 0, i);
            if (i == 0) path = "/";
            if (path.startsWith(getRootDir())) {
              String[] e = new String[] { "" };
              if (changeDirectory(getCurrentDir(), path, e))
                reply(200, "CDUP successful." + "\"" + getCurrentDir() + "\" is the current directory.");
              else 
                reply(450, "Field to CDUP - " + e[0]);
              isOK = true;
            }
          }
        }
        if (!isOK) {
          reply(450, "Failed to CDUP. No parent directory.");
        }
      }  
    }
    // Resume an interrupted transfer from an offset. 
    else if (cn.equals("REST")) {
      if (parameterCount != 1) {
        reply(501, "Syntax error in parameters or arguments");
      }
      else {
        if (dataConn == null || dataConn.isClosed()) {
          reply(503, "Bad sequence of commands.");
        }
        else {          
          try {
            long offset = StringUtils.parseLong(parts[1]);
            dataConn.setRestartOffset(offset);
            reply(350, "Restarting at " + offset + ". Send STOR or RETR");
          }
          catch (Exception err) {
            reply(503, "Bad sequence of commands.");
          }
        }            
      }
      
    }
    // Download a file from the server. 
    else if (cn.equals("RETR")) {
      if (parameterCount != 1) {
        reply(501, "Syntax error in parameters or arguments");
      }
      else {        
        String path = resolvePath(parts[1]);
        String[] e = new String[] { "" };
        transferFile = path;
        reply(150, "Opening data channel for download from server of file \"" + path + "\"");
        waitForTransfer();
        
        // Start to transfer data.
        int retval = startDownload(path, e);
        if (retval == 0)
          reply(226, "Successfully transferred \"" + path + "\"");
        else if (retval == 1)
          reply(450, "Failed to download file \"" + path + "\" - " + e[0]);
      }       
    }
    // Upload a file to the server. 
    else if (cn.equals("STOR")) {
      if (parameterCount != 1) {
        reply(501, "Syntax error in parameters or arguments");
      }
      else {
        String path = resolvePath(parts[1]);
        String[] e = new String[] { "" };
        transferFile = path;
        reply(150, "Opening data channel for upload to server of file \"" + path + "\"");
        waitForTransfer();
        
        // Start to transfer data.
        int retval = startUpload(path, false, false, e, null);
        if (retval == 0)
          reply(226, "Successfully transferred \"" + path + "\"");
        else if (retval == 1)
          reply(450, "Failed to upload file \"" + path + "\" - " + e[0]);
      }       
    }
    // Append to a file on the server. 
    else if (cn.equals("APPE")) {
      if (parameterCount != 1) {
        reply(501, "Syntax error in parameters or arguments");
      }
      else {
        String path = resolvePath(parts[1]);
        String[] e = new String[] { "" };
        transferFile = path;
        reply(150, "Opening data channel for upload to server of file \"" + path + "\"");
        waitForTransfer();
        
        // Start to transfer data.
        int retval = startUpload(path, true, false, e, null);
        if (retval == 0)
          reply(226, "Successfully transferred \"" + path + "\"");
        else if (retval == 1)
          reply(450, "Failed to upload file \"" + path + "\" - " + e[0]);
      }       
    }
    // Store a file at the remote host, but with a unique file name.
    else if (cn.equals("STOU")) {
      if (parameterCount != 1) {
        reply(501, "Syntax error in parameters or arguments");
      }
      else {        
        String path = resolvePath(parts[1]);
        String[] e = new String[] { "" };
        String[] uniqueName = new String[] { path };
        transferFile = path;
        reply(150, "Opening data channel for upload to server of file \"" + path + "\"");
        waitForTransfer();
        
        // Start to transfer data.
        int retval = startUpload(path, true, true, e, uniqueName);
        if (retval == 0)
          reply(226, "Successfully transferred \"" + path + "\" to \"" + uniqueName[0] + "\"");
        else if (retval == 1)
          reply(450, "Failed to upload file \"" + path + "\" - " + e[0]);
      }       
    }
    // Set Modify Fact's "file last modification time" ".
    else if (cn.equals("MFMT")) {
      if (parameterCount != 1) {
        reply(501, "Syntax error in parameters or arguments");
      }
      else {
        String[] subParts = StringUtils.split(parts[1], " ", true, false);
        if (subParts.length != 2) {
          reply(501, "Syntax error in parameters or arguments");
        }
        else {
          String path = resolvePath(subParts[1]);
          String[] e = new String[] { "" };
          transferFile = path;
          
          if (checkModifyTime(path, subParts[0], e)) {
            reply(213, "modify=" + subParts[0] + ";" + path);
          }
          else {
            reply(450, "Failed to set modified time for \"" + path + "\" - " + e[0]);
          }
        }
        
      }      
    }
    // Get the file date and time.
    else if (cn.equals("MDTM")) {
      if (parameterCount != 1) {
        reply(501, "Syntax error in parameters or arguments");
      }
      else {
        String path = resolvePath(parts[1]);
        String[] e = new String[] { "" };
        String[] value = new String[] { "" };
        
        if (getFileInfo(path, cn, value, e)) {
          reply(213, value[0]);
        }  
        else { 
          reply(550, "Failed to get file modified time for \"" + path + "\" - " + e[0]);
        }
      }      
    }
    // Delete a file on the server.
    else if (cn.equals("DELE")) {
      if (parameterCount != 1) {
        reply(501, "Syntax error in parameters or arguments");
      }
      else {
        String path = resolvePath(parts[1]);
        String[] e = new String[] { "" };
        transferFile = path;
        
        if (deleteFile(path, e)) {
          reply(250, "File \"" + path + "\" was deleted successfully.");
        }
        else {
          reply(450, "Failed to delete file \"" + path + "\" - " + e[0]);
        }
      }      
    }
    // Remove a directory on the server.
    else if (cn.equals("RMD")) {
      if (parameterCount != 1) {
        reply(501, "Syntax error in parameters or arguments");
      }
      else {
        String path = FtpListUtils.normalizePath(getCurrentDir(), parts[1]);
        String[] e = new String[] { "" }; 
        if (removeDirectory(path, e))
          reply(250, "Directory \"" + path + "\" was deleted successfully.");
        else
          reply(450, "Failed to remove directory \"" + path + "\" - " + e[0]);
      }      
    }
    // Make a directory on the server.
    else if (cn.equals("MKD")) {
      if (parameterCount != 1) {
        reply(501, "Syntax error in parameters or arguments");
      }
      else {
        String path = FtpListUtils.normalizePath(getCurrentDir(), parts[1]);
        String[] e = new String[] { "" };
        if (createDirectory(path, e))
          reply(257, "Directory \"" + path + "\" was created successfully.");
        else
          reply(450, "Failed to create directory \"" + path + "\" - " + e[0]);
      }      
    }
    // Rename file from specified old path to new path.
    else if (cn.equals("RNFR")) {
      if (parameterCount != 1) {
        reply(501, "Syntax error in parameters or arguments");
      }
      else {
        String path = resolvePath(parts[1]); 
        transferFile = path;
        renameFrom = path;
        if (getHomeDir().length() > 0) {
          if (!resolveFile(path).exists()) {
            renameFrom = null;
            reply(550, "\"" + path + "\" not found.");
          }
          else {
            reply(350, "\"" + path + "\" exists, ready for destination name.");
          }
        }
        else {
          reply(350, "\"" + path + "\" exists, ready for destination name.");
        }
      }      
    }
    // Set the file structure. 
    else if (cn.equals("STRU")) {
      if (parameterCount == 1 && parts[1].toUpperCase().equals("F"))
        reply(200, "Set STRU 'F' successfully.");
      else
        reply(504, "STRU don't support parameters other than 'F'.");
    }    
    // Set the data transfer mode.
    else if (cn.equals("MODE")) {
      if (parameterCount == 1 && parts[1].toUpperCase().equals("S"))
        reply(200, "Set MODE 'S' successfully.");
      else if (parameterCount == 1 && parts[1].toUpperCase().equals("Z")) {
        if (server != null && server.isModeZEnabled()) {
          zMode = true;
          reply(200, "Set MODE 'Z' successfully.");
        }
        else {
          zMode = false;
          reply(504, "MODE Z not enabled");
        }
      } else
        reply(504, "MODE don't support parameters other than 'S' and 'Z'.");
    }    
    // Set the name of the renamed file.
    else if (cn.equals("RNTO")) {
      if (parameterCount != 1) {
        reply(501, "Syntax error in parameters or arguments");
      }
      else if (renameSource == null) {
        reply(503, "Bad sequence of commands.");
      }
      else {
        String path = resolvePath(parts[1]);
        String[] e = new String[] { "" };
        
        if (renameFile(transferFile, path, e)) {
          reply(250, "Renamed \"" + transferFile + "\" to \"" + path + "\" successfully.");
        }
        else {
          reply(450, "Failed to rename \"" + transferFile + "\" to \"" + path + "\" - " + e[0]);
        } 
      }      
    }
    // Get the file size.
    else if (cn.equals("SIZE")) {
      if (parameterCount != 1) {
        reply(501, "Syntax error in parameters or arguments");
      }
      else {
        String path = resolvePath(parts[1]);
        String[] value = new String[] { "" };        
        String[] e = new String[] { "" };
        
        if (getFileInfo(path, cn, value, e))
          reply(213, value[0]);
        else
          reply(450, "Failed to get size of \"" + path + "\" - " + e[0]);        
      }      
    }
    // Set the type of data transfer.
    else if (cn.equals("TYPE")) {
      if (parameterCount == 1 && (parts[1].equals("A") || parts[1].equals("I"))) {
        transferType = (parts[1].equals("A") ? 1 : 2);
        reply(200, "Type set to " + parts[1]);
      }
      else {
        reply(501, "Unsupported type. Supported types are 'I' and 'A'");
      }
    }
    // Send directory content from the server.
    else if (cn.equals("NLST") || cn.equals("LIST") || cn.equals("MLSD")) {
      String path = resolvePath(parameterCount == 1 ? parts[1] : "");
      String[] result = new String[] { "" };
      String[] e = new String[] { "" };      
      
      reply(150, "Opening data channel for directory listing of \"" + path + "\"");
      waitForTransfer();
      if (listDirectory(cn, path, result, e)) {
        dataConn.send(StringUtils.encodeUtf8(result[0]));
        while (dataConn.isTransferring()) {
          doEvents();
        }
        reply(226, "Successfully transferred \"" + path + "\"");
      }
      else {
        reply(503, "Failed to list directory - " + e[0]);
      }      
    }
    // Get information of a single file.
    else if (cn.equals("MLST")) {
      String[] result = new String[] { "" };
      String path = resolvePath( parameterCount == 1 ? parts[1] : "");
      String[] e = new String[] { "" };
      
      if (listDirectory(cn, path, result, e)) {
        reply(-1, result[0]);
      }
      else {
        reply(503, "Failed to list directory - " + e[0]);
      }
    }
    // Show help messages.
    else if (cn.equals("HELP")) {
      sendReply(214, "-The following commands are recognized:" + eol +
                       " ABOR   ADAT   ALLO   APPE   AUTH   CDUP   CLNT   CWD" + eol +
                       " DELE   EPRT   EPSV   FEAT   HASH   HELP   LIST   MDTM" + eol +
                       " MFMT   MKD    MLSD   MLST   MODE   NLST   NOOP   OPTS" + eol +                       
                       " PASS   PASV   PBSZ   PORT   PROT   PWD    QUIT   REST" + eol +
                       " RETR   RMD    RNFR   RNTO   SITE   SIZE   STOR   STOU" + eol +
                       " SYST   TYPE   USER" + eol +
                       "214 Have a nice day.", false);     
    }
    // Commands accepted without any action.
    else if (cn.equals("ALLO")) {
      sendReply(202, "OK", false);
    }
    else if (cn.equals("ACCT")) {
      sendReply(202, "OK", false);
    }
    // No operation.
    else if (cn.equals("NOOP")) {
      sendReply(200, "OK", false);   
    }    
    // Set the protection buffer size command.
    else if (cn.equals("PBSZ")) {
      reply(200, "OK");
    }
    // Set the protection level command.
    else if (cn.equals("PROT")) {
      if (parameterCount == 1 && parts[1].toUpperCase().equals("C") ) {
        reply(534, "Protection level C not allowed");
      }
      else if (parameterCount == 1 && (parts[1].toUpperCase().equals("S") || parts[1].toUpperCase().equals("E"))) {
        reply(536, "Protection level " + parts[1] + " not supported");
      }
      else 
        reply(200, "OK");
    }
    // Disconnect from the server.
    else if (cn.equals("QUIT")) {
      // Cancel transfer when the client disconnects.
      finishDataTransfer(210, "Disconnected by the client");

      // Response goodbye message.
      reply(221, "Goodbye");
    }
    else {
      String[] msg = { 
        "500 Command \"" + cn + "\" Unrecognized"
      };

      server.fireUnknownCommand(getSessionId(), cn, parameter, msg);
      reply(-1, msg[0]);
    }    
  }
  
  /// Open the data connection with creating new thread.
  private void openDataConnection(boolean passive, String address) {
    if (dataConn != null)
      dataConn.close();
    dataConn = new DataConnection(this, eventLoop);
    dataConn.setEncoding(server.getDefaultEncoding());
    if (!StringUtils.isEmpty(localHostName))
      dataConn.setLocalHost(getLocalHost());
    dataConn.setLocalPort(dataLocalPort);
    dataConn.setModeZ(zMode);
    dataConn.setModeZLevel(zLevel);
    
    try {    
      dataConn.setFirewall(getFirewall());
      dataConn.setBlocking(false);
      dataConn.setIdleLimit(getIdleLimit());
      dataConn.setTimeout(getTimeout());
      dataConn.setPortRangeStart(getPortRangeStart());
      dataConn.setKeepAlive(getKeepAlive());
      dataConn.setFirewallHost(getFirewallHost());
      dataConn.setFirewallUser(getFirewallUser());
      dataConn.setTcpNoDelay(getTcpNoDelay());
      dataConn.setMaxLineLength(getMaxLineLength());
      dataConn.setOutBufferSize(chunkSize);
      dataConn.setInBufferSize(bufferLimit);
      dataConn.setLinger(getLinger());
      dataConn.setUseIPv6(getUseIPv6());
      dataConn.setSslProtocols(getSslProtocols());
      dataConn.setSslCipherStrength(getSslCipherStrength());
      dataConn.setProxyHost(getProxyHost());
      dataConn.setProxyPort(getProxyPort());
      dataConn.setSslSecurityFlags(getSslSecurityFlags());      
      dataConn.setSslFactory(sslFactory);
      dataConn.setSslCipherSuites(getSslCipherSuites());
      dataConn.setSslCertSubject(getSslCertSubject());
      dataConn.setSslCertPassword(getSslCertPassword());
      dataConn.setEncoding(getEncoding());
      dataConn.setKeepAliveTime(getKeepAliveTime());
      dataConn.setAbsoluteTimeout(getAbsoluteTimeout());    
      dataConn.setKeepAliveRetryCount(getKeepAliveRetryCount());
      dataConn.setKeepAliveInterval(getKeepAliveInterval());
      dataConn.setSslServerName(getSslServerName());     
      dataConn.setOverwrite(getOverwrite());    
      dataConn.setSslStartMode(!tlsOn && getSslStartMode() != 1 ? 
                            3 : 0);
      dataConn.setTcpNoDelay(false);
      dataConn.setCodePage(getCodePage());
      dataConn.setSslProtocols(getAllowedSslProtocols());      
      dataConn.setListener(this);
      dataConn.setConnectRetries(getConnectRetries());
      dataConn.sslSessionCache = sslSessionCache;
      dataConn.setDebugMode(getDebugMode());
      dataConn.setSslAcceptServerCert(getSslAcceptServerCert());
      dataConn.setSslRevocationCheck(getSslRevocationCheck());
      // Set the SSL or TLS configuration.
      dataConn.setSslEnabled(getSslEnabled());
      if (getSslEnabled()) {
        dataConn.setSslCertStore(getSslCertStore());
        dataConn.setSslCertStoreType(getSslCertStoreType());
      }    
      // Set the certificate settings and the reuse of the SSL session.
      if (getSslEnabled()) {
        dataConn.setSslCertificate(getSslCertificate());
        dataConn.setSslCertValidation(getSslCertValidation());
        dataConn.config("SSLRequireReuseSSLSession="+(getSslReuse() ? "True" : "False"));
      }

      if (!StringUtils.isEmpty(localHostName))
        dataConn.setLocalHost(getLocalHost());    
    }
    catch (FtpException fe) {
      onError(fe.getCode(), fe.getMessage());
    }
    
    if (!passive) {
      String[] parts = StringUtils.split(address, " ", true, false);
      dataConn.setLocalPort(20);
      dataConn.setRemoteHost(parts[0]);
      dataConn.setRemotePort((int) StringUtils.parseLong(parts[1]));
    }
    else if (server != null) {
      dataConn.setPortRangeStart(server.getPassivePortStart());
      dataConn.setPortRangeEnd(server.getPassivePortEnd());
    }
    
    // Listen or connect to the socket.
    dataConn.start(passive);
  }
  
  /// Wait for the data connection.
  private void waitForTransfer() {
    if (dataConn == null || dataConn.isClosed()) {
      reply(425, "Use PORT or PASV first.");
      throw new FtpException(425, "No data connection.");
    }
    while (isConnected() && !dataConn.isReady()) { 
      try {
        doEvents(); 
      }
      catch (FtpException fe) {
        if (fe.getCode() == 293) {
          reply(425, "Unable to build data connection: " + 
            "TLS session of data connection not resumed.");
        }      
        throw fe;
      }
    }
  }
  
  /// Finish the transfer of the data connection.
  private boolean finishDataTransfer(int code, String reason) {
    try {
      if (dataConn != null) {
        boolean isBeganTransferred = dataConn.isTransferring();
        dataConn.close();
      
        // Notify to clients.
        if (pendingFile != null) {
          if (code < 0)
            code = (isBeganTransferred ? 204 : 206);
          onTransferComplete(dataConn.getTransferType(), code, reason);
        }
      }
      return true;    
    }
    catch (Exception err) {
      return false;
    }
  }
  
  /// Build the passive address from the local IP and port.
  private String buildPasvAddress(boolean extend) {
    String ip = dataConn.getLocalHost();
    int port = dataConn.getLocalPort();
    
    // Set the address of this server.
    if (server != null && !StringUtils.isEmpty(server.getPassiveIp())) {
      ip = server.getPassiveIp();
    }
    
    // Extended passive mode only reports the port.
    if (extend) {
      return "(|||" + port + "|)";
    }
    
    // Classic FTP(ipv4): h1,h2,h3,h4,p1,p2.
    StringBuffer pasvAddr = new StringBuffer();
    if (ip.equals("0.0.0.0")) ip = NetUtils.getLocalHostAddress();
    
    pasvAddr.append("(");
    String[] subParts = StringUtils.split(ip, ".");
    for (int i = 0; i < subParts.length; i++) {
      pasvAddr.append(subParts[i]);
      pasvAddr.append(",");
    }    
    pasvAddr.append((port >> 8) + ",");
    pasvAddr.append((port & 0xff) + ")");    
    return pasvAddr.toString();
  }
  
  private String parseAddress(String address, boolean extend) {
    if (extend) {
      String[] subParts = StringUtils.split(address, "|", true, false);
      if (subParts.length != 3) {
        return null;
      }
      else {
        return subParts[1] + " " + subParts[2];
      }
    }
    else {
      String[] subParts = StringUtils.split(address, ",", true, false);
      try {
        if (subParts.length != 6) {
          return null;
        }
        else {
          int d1 = (int) StringUtils.parseLong(subParts[0]);
          int d2 = (int) StringUtils.parseLong(subParts[1]);
          int d3 = (int) StringUtils.parseLong(subParts[2]);
          int d4 = (int) StringUtils.parseLong(subParts[3]);
          int d5 = (int) StringUtils.parseLong(subParts[4]);
          int d6 = (int) StringUtils.parseLong(subParts[5]);
          
          return d1 + "." + d2 + "." + d3 + "." + d4 + " " + 
            (d5 * 256 + d6);
        }
      }
      catch (Exception err) {
        return null;
      }
    }
  }
  
  /// Check that the host of a parsed address is the host of the control connection.
  private boolean isClientAddress(String address) {
    if (clientAddress == null) return true;
    try {
      String host = StringUtils.split(address, " ", true, false)[0];
      return InetAddress.getByName(host).equals(clientAddress);
    }
    catch (Exception err) {
      return false;
    }
  }
  
  /// Get the full path of the file.
  private String resolvePath(String relativeFileName) {    
    return FtpListUtils.normalizePath(getCurrentDir(), relativeFileName);
  }
  
  /// Get the full path of the file.
  private File resolveFile(String relativeFileName) {    
    return toFile(relativeFileName, false);
  }
  
  /// Get the full path of the file.
  private File toFile(String relativeFileName, boolean isDir) {
    String path = resolvePath(relativeFileName);
    if (getHomeDir().length() > 0) {
      String[] localPath = new String[] { FtpListUtils.resolvePath(getHomeDir(), getRootDir(), path) };      
      if (!isDir && server != null)
        server.mapLocalPath(localPath);
      return new File(localPath[0]);
    }
    return null;
  }
  ////////////////////////////////////////////////////////////////////
  /// Forward an error of the data connection.
  public void onDataLog(DataConnection dc, int level, String message) {
    if (server != null)
      server.fireError(getSessionId(), level, "[DI] " + message);
  }
  
  /// Notify the status code of the client.
  public void onDataStatus(DataConnection dc, int code) {
    reportStatus(code);
  }

  /// Log a message of the data connection.
  public void onDataMessage(DataConnection dc, String message) {
    if (server != null)
      server.fireLog(getSessionId(), "[DI] " + message);
  }
  
  /// Notify the command information to the Logger.
  public void onDataCommand(DataConnection dc, int level, String command, String category) {
    if (getLogLevel() >= level) {
      server.writeLog(getSessionId(), level, "[DI] " + command, category);
    }
  }
  
  /// Notify a status of the transfer of the current file.
  public void notifyStatus(int code) {    
    if (server != null)
      server.fireTransferStatus(getSessionId(), getTransferFile(), code);    
  }
  
  /// Notify the data transferred for the current file.
  public void notifyData(int transferType, long startPosition, byte[] data) {
    if (server != null)
      server.fireTransfer(getSessionId(), getTransferFile(), transferType, startPosition, data);    
  }
  
  /// Notify the result status for the completed transfer with data connection.
  public void onTransferComplete(int transferType, int code, String reason) {
    if (server != null)
      server.fireEndTransfer(getSessionId(), getTransferFile(), transferType, code, reason);
    
    int[] ec = new int[] { code };
    String[] msg = new String[] { reason };      
    if (transferType == 1) {
      // Notify the result status for the completed transfer of downloading server file to the client.
      if (server != null)
        server.fireFileDownload(getSessionId(), pendingFile, 
          (dataConn == null ? 0 : dataConn.getRestartOffset()), false, 
          new String[] { pendingLocal }, ec, msg);
      if (ec[0] != 0) 
        onError(ec[0], msg[0]);          
      if (isConnected()) {
        if (ec[0] != 0) {
          if (code == 301) {
            reply(426, msg[0]);
          }
          else if (code == 210) {
            reply(421, msg[0]);
          }
          else
            reply(450, "Failed to download file \"" + pendingFile + "\" - " + msg[0]);
        }
        else {
          reply(226, "Successfully transferred \"" + pendingFile + "\"");
        }
      }
    }
    
    // Upload the client file to the server.
    if (transferType == 0) {
      // Notify the result status for the completed transfer of uploading server file from the client.
      if (server != null)
        server.fireFileUpload(getSessionId(), pendingFile, 
          (dataConn == null ? 0 : dataConn.getRestartOffset()), 
          lastCommand.equalsIgnoreCase("APPE"), lastCommand.equalsIgnoreCase("STOU"), false, 
          new String[] { pendingLocal }, ec, msg);      
      if (ec[0] != 0)
        onError(ec[0], msg[0]);      
      if (isConnected()) {
        if (ec[0] != 0) {
          if (code == 301) {
            reply(426, msg[0]);
          }
          else if (code == 210) {
            reply(421, msg[0]);
          }
          else {
            reply(450, "Failed to upload file \"" + pendingFile + "\" - " + msg[0]);
          }
        }
        else { 
          reply(226, "Successfully transferred \"" + pendingFile + "\"");
        }
      }
    }    

    pendingFile = null;
    pendingLocal = null;
  }
  ////////////////////////////////////////////////////////////////////
  /// Check the password of the user name.
  public boolean checkPassword(String userName, String password) {
    return server.authenticate(this, userName, password);
  }
  
  /// Start to download the file.
  public int startDownload(String path, String[] msg) {
    
    int[] e = { 0 };
    String[] localFile = { "" };
    if (inputStream == null && getHomeDir().length() > 0) {
      try {
        File file = resolveFile(path);      
        if (file != null)
          localFile[0] = file.getCanonicalPath();
      }
      catch (Exception err) {
      }
    }
    // Let the event handler check the download or supply an input stream.
    inputStream = null;
    server.fireFileDownload(getSessionId(), path, 
      dataConn.getRestartOffset(), true, localFile, e, msg);
    if (e[0] != 0) {
      onError(e[0], msg[0]);
      dataConn.close();
      return 1;
    }
     
    boolean canUseLocalFile = (defaultContent == null || defaultContent.length == 0);
    // Download the server file to the client.               
    if (inputStream == null && canUseLocalFile && 
      !StringUtils.isEmpty(localFile[0])) {
      pendingLocal = localFile[0];
      File file = new File(localFile[0]);
      // The file does not exist. 
      if (!file.isFile()) {
        e[0] = 203;
        msg[0] = "File \"" + path + "\" does not exist.";
        dataConn.close();
        return 1;
      }
      else {
        try {
          // Create the file stream.
          inputStream = new FileInputStream(file.getCanonicalPath());
          // Seek the input stream for resume transmitting file.
          if (dataConn.getRestartOffset() > 0) {
            ((FileInputStream) inputStream).skip(dataConn.getRestartOffset());
            logInfo("Restart transferring file from " + dataConn.getRestartOffset() + ".");
          }
          logInfo("Downloaded server file at \"" + path + "\"(" + file.getCanonicalPath() + ")");
        }
        catch (IOException e1) {
          e[0] = 203;
          msg[0] = "Failed to create input file stream: " + FtpException.describe(e1);          
          dataConn.close();
          return 1;
        }                   
      }
    } 
    else if (inputStream != null && canUseLocalFile) {
      logInfo("Downloaded server file at \"" + path + "\"(InputStream)");      
    }
    if (!canUseLocalFile) {
      logInfo("Downloaded server file at \"" + path + "\"(FileData)");      
      inputStream = new ByteArrayInputStream(defaultContent);
    }
    if (inputStream != null) {
      dataConn.setDownloadStream(inputStream);
      inputStream = null;
      pendingFile = path;
      dataConn.send((byte[]) null);
      NetUtils.wake(eventLoop);
      return 2;        
    }
    else {
      // Notify the result status for the completed transfer of downloading server file to the client.   
      server.fireFileDownload(getSessionId(), path, 
        (dataConn == null ? 0 : dataConn.getRestartOffset()), 
        false, localFile, e, msg);
      if (e[0] != 0) {
        onError(e[0], msg[0]);
        dataConn.close();
        return 1;
      }
    }
    return 0;
  }
  
  /// Start to upload the file.
  public int startUpload(String path, boolean append, boolean unique, String[] msg, String[] uniqueName) {
    String newPath = path;
    int[] e = { 0 };
    if (!account.canUpload()) {
      e[0] = 209;
      msg[0] = "No permission to upload file \"" + path + "\" for user \"" + account.getUserName() + "\"";
    }
    // Read the path of the local file.
    String[] localFile = { "" };
    if (outputStream == null && getHomeDir().length() > 0) {
      try {
        File file = resolveFile(path);      
        if (file != null)
          localFile[0] = file.getCanonicalPath();
      }
      catch (Exception err) {
      }
    }

    // Let the event handler check the upload or supply an output stream.
    outputStream = null;
    server.fireFileUpload(getSessionId(), path, 
      (dataConn == null ? 0 : dataConn.getRestartOffset()), lastCommand.equalsIgnoreCase("APPE"), 
      lastCommand.equalsIgnoreCase("STOU"), true, localFile, e, msg);
    if (e[0] != 0) {
      onError(e[0], msg[0]);
      dataConn.close();
      return 1;
    }
       
    // Create the output file stream for uploading data.
    if (outputStream == null && !StringUtils.isEmpty(localFile[0])) {
      pendingLocal = localFile[0];
      File file = new File(localFile[0]);
      
      // The file already exists. 
      if (file.isFile()) {
        // Get a unique file name.
        if (unique) {
          try {
            String dir = file.getCanonicalPath();
            String[] baseName = new String[1]; 
            String[] nameNumber = new String[1];
            file = FtpListUtils.createUniqueFile(dir, baseName, nameNumber);
            if (path.endsWith(baseName[0])) {
              path = path.substring(0, path.length() - baseName[0].length()) + 
                nameNumber[0] + baseName[0];
            }
            if (uniqueName != null) uniqueName[0] = path;
            newPath = path;
          }
          catch (IOException ie) {
            e[0] = 206;
            msg[0] = "Failed to get unique file name: " + FtpException.describe(ie);
            dataConn.close();
            return 1;
          }
        }
        else if (!server.isOverwriteAllowed()) {
          e[0] = 205;
          msg[0] = "The file \"" + path + "\" already exists and Overwrite is false.";
          dataConn.close();
          return 1;
        }
      }
      
      try {       
        String dir = file.getCanonicalPath();
        // Seek the output stream for resume transmitting file.
        if (dataConn.getRestartOffset() > 0) {
          outputStream = new RandomAccessFileStream(dir, true);
          ((RandomAccessFileStream) outputStream).seek(dataConn.getRestartOffset());
          logInfo("Restart transferring file from " + dataConn.getRestartOffset() + ".");
        }
        else {
          outputStream = new BufferedOutputStream(
            new FileOutputStream(dir, append));
        }
        logInfo("Uploaded client file to server at \"" + newPath + "\"(" + dir + ")");
      }
      catch (IOException e1) {
        e[0] = 203;
        msg[0] = "Failed to create output file stream: " + FtpException.describe(e1);          
        dataConn.close();
        return 1;        
      }
    }
    else if (outputStream != null) {
      logInfo("Uploaded client file to server at \"" + newPath + "\"(OutputStream)");      
    }
    if (outputStream == null) {
      logInfo("Uploaded client file to server at \"" + newPath + "\"(FileData)");
      outputStream = new EventOutputStream(this, append);    
    }
    if (outputStream != null) { 
      dataConn.setUploadStream(outputStream);
      outputStream = null;
      pendingFile = newPath;
      dataConn.startReceiving();
      NetUtils.wake(eventLoop);
      return 2;
    }
    else {
      e[0] = 206;
      msg[0] = "The home directory is empty and an output stream is not specified.";
      dataConn.close();      
      return 1;
    }
  }
  
  /// Delete a file on the server.
  public boolean deleteFile(String path, String[] msg) {
    int[] e = { 0 };
    if (!account.canDelete()) {
      e[0] = 209;
      msg[0] = "No permission to delete file \"" + path + "\" for user \"" + account.getUserName() + "\"";
    }
    server.fireFileDelete(getSessionId(), path, true, e, msg);
    if (e[0] != 0) {
      onError(e[0], msg[0]);
      return false;
    }
    
    if (getHomeDir().length() > 0) {
      File file = resolveFile(path);
      
      // Delete the file if it exists. 
      if (file.isFile()) {
        if(!file.delete()) {
          e[0] = 207;
          msg[0] = "The file \"" + path + "\" cannot be deleted.";
        }
        else {
          logInfo("Deleted file \"" + path + "\" successfully");
        }
      }
      else {
        e[0] = 207;
        msg[0] = "The file \"" + path + "\" does not exist.";
      }
    }    
    server.fireFileDelete(getSessionId(), path, false, e, msg);
    if (e[0] != 0) {
      onError(e[0], msg[0]);
      return false;
    }
    
    return true;
  }
  
  /// Rename a file from an old path to a new path.
  public boolean renameFile(String oldPath, String newPath, String[] msg) {
    int[] e = { 0 };
    if (!account.canRename()) {
      e[0] = 209;
      msg[0] = "No permission to rename \"" + oldPath + "\" to \"" + newPath + "\" for user \"" + 
        account.getUserName() + "\"";
    }
    server.fireFileRename(getSessionId(), oldPath, newPath, true, e, msg);
    if (e[0] != 0) {
      onError(e[0], msg[0]);
      return false;
    }
    
    if (getHomeDir().length() > 0) {
      File file = resolveFile(oldPath);
      
      // Rename file and exception handling. 
      if (!file.renameTo(toFile(newPath, file.isDirectory()))) {
        e[0] = 208;
        msg[0] = "Failed to rename file \"" + oldPath + "\" to \"" + newPath + "\"";
      }
      else {
        try {
          logInfo("Renamed file \"" + oldPath + "\" to \"" + newPath + "\" successfully");
        }
        catch(Exception err) {
        }
      } 
    }
    server.fireFileRename(getSessionId(), oldPath, newPath, false, e, msg);
    if (e[0] != 0) {
      onError(e[0], msg[0]);
      return false;
    }
    return true;
  }
  
  /// Get the file information.
  public boolean getFileInfo(String path, String command, String[] value, String[] msg) {
    int[] e = { 0 };
    if (command.equals("SIZE"))
      server.fireGetFileSize(getSessionId(), path, true, value, e, msg);
    else if (command.equals("MDTM"))
      server.fireGetModifiedTime(getSessionId(), path, true, value, e, msg);
    if (e[0] != 0) {
      onError(e[0], msg[0]);
      return false;
    }
    
    // The value was supplied by the event handler.
    if (value[0].length() > 0)
      return true;
    
    // Get the file size or date/time.
    if (getHomeDir().length() > 0) {
      // Get the path of current working directory from the home directory.
      File file = resolveFile(path);
      // The file does not exist. 
      if (!file.exists()) {
        e[0] = 303;
        msg[0] = "The file \"" + path + "\" does not exist.";
      }
      else if (command.equals("SIZE")) 
        value[0] = file.length() + "";
      else if (command.equals("MDTM"))
        value[0] = new DateFormatter(file.lastModified()).formatUtc("yyyyMMddHHmmss.SSS");
    }
    
    if (command.equals("SIZE"))
      server.fireGetFileSize(getSessionId(), path, false, value, e, msg);
    else if (command.equals("MDTM"))
      server.fireGetModifiedTime(getSessionId(), path, false, value, e, msg);    
    if (e[0] != 0) {
      onError(e[0], msg[0]);
      return false;
    }    
    return true;
  }
  
  /// List directory and return the result.
  public boolean listDirectory(String command, String workingDir, String[] listDirResult, String[] msg) {
    logInfo("List directory \"" + workingDir + "\"");
    
    int mode = (server == null ? -1 : server.getListFormat());
    int[] e = { 0 };
    String[] path = { "" };
    if (getHomeDir().length() > 0) { 
      path[0] = FtpListUtils.resolvePath(getHomeDir(), getRootDir(), workingDir);
    }
    dirEntries = new Vector<String>();
    server.fireDirList(getSessionId(), workingDir, command, true, path, listDirResult, e, msg);
    if (e[0] != 0) {
      onError(e[0], msg[0]);
      dirEntries = null;
      return false;
    }
    if (dirEntries.size() > 0) {
      listDirResult[0] = FtpListUtils.formatListing(
        command, workingDir, eol, this.account, dirEntries, mode, this);
      dirEntries = null;
    }
    if (listDirResult[0].length() > 0)
      return true;
           
    if (!StringUtils.isEmpty(path[0]))
      FtpListUtils.listDirectory(path[0], workingDir, command, eol, listDirResult, 
        this.account, mode, e, msg);  
    
    dirEntries = new Vector<String>();
    server.fireDirList(getSessionId(), workingDir, command, false, path, listDirResult, e, msg);
    if (e[0] != 0) {
      onError(e[0], msg[0]);
      dirEntries = null;
      return false;
    }
    
    if (dirEntries.size() > 0) {
      listDirResult[0] = FtpListUtils.formatListing(
        command, workingDir, eol, account, dirEntries, mode, this);
      dirEntries = null;
    }
    return true;
  }
  
  /// Traverses from one directory to the other.
  public boolean changeDirectory(String oldPath, String newPath, String[] msg) {    
    int[] ec = { 0 };
    
    // Check permission for changing directory.
    server.fireChangeDir(getSessionId(), oldPath, newPath, true, ec, msg);
    if (ec[0] != 0) {
      onError(ec[0], msg[0]);
      return false;
    }
    
    if (getHomeDir().length() > 0) {
      if (!FtpListUtils.isDirectoryPath(getHomeDir(), getRootDir(), newPath)) {
        ec[0] = 203;
        msg[0] = "Directory \"" + newPath + "\" does not exist.";
        return false;
      }
    }

    // Set the relative path of current working directory.
    setCurrentDir(newPath);
    
    // Notify the completed change of the directory.
    server.fireChangeDir(getSessionId(), oldPath, newPath, false, ec, msg);
    if (ec[0] != 0) {
      onError(ec[0], msg[0]);
      return false;
    }    
    return true;
  }
  
  /// Remove a directory on the server.
  public boolean removeDirectory(String folderName, String[] msg) {
    logInfo("Remove directory \"" + folderName + "\"");
    int[] e = { 0 };
    
    if (!account.canRemoveDir()) {
      e[0] = 209;
      msg[0] = "No permission to remove directory \"" + folderName + "\" for user \"" + 
        account.getUserName() + "\"";
    }
    server.fireRemoveDir(getSessionId(), folderName, true, e, msg);
    if (e[0] != 0) {
      onError(e[0], msg[0]);
      return false;
    }
    
    // Remove the directory path from the home directory, not the root directory.
    if (getHomeDir().length() > 0) {
      String path = FtpListUtils.resolvePath(getHomeDir(), getRootDir(), folderName);
      File folder = new File(path);
      
      // Delete directory if the folder exists. 
      if (folder.isDirectory()) {
        if (!folder.delete()) {
          e[0] = 207;
          msg[0] = "The directory \"" + path + "\" cannot be deleted.";
        }
      }
      else {
          e[0] = 207;
        msg[0] = "The directory \"" + path + "\" does not exist.";
      }
    }
    server.fireRemoveDir(getSessionId(), folderName, false, e, msg);
    if (e[0] != 0) {
      onError(e[0], msg[0]);
      return false;
    }
    return true;
  }
    
  /// Make a directory on the server.
  public boolean createDirectory(String folderName, String[] msg) {
    logInfo("Create directory \"" + folderName + "\"");
    int[] e = { 0 };
    
    if (!account.canMakeDir()) {
      e[0] = 209;        
      msg[0] = "No permission to create directory \"" + folderName + "\" for user \"" + 
        account.getUserName() + "\"";
    }
    server.fireMakeDir(getSessionId(), folderName, true, e, msg);
    if (e[0] != 0) {
      onError(e[0], msg[0]);
      return false;
    }
    // Create the folder again to make sure it is created or failed.
    if (getHomeDir().length() > 0) {
      // Get the new real path of new folder from the home directory.
      String path = FtpListUtils.resolvePath(getHomeDir(), getRootDir(), folderName);
      File folder = new File(path);

      // Create the folder if it does not exist. 
      if (!folder.isDirectory()) {
        if (!folder.mkdirs()) {
          e[0] = 208;
          msg[0] = "Failed to create directory \"" + path + "\".";
        }
      }
    }
    server.fireMakeDir(getSessionId(), folderName, false, e, msg);
    if (e[0] != 0) {
      onError(e[0], msg[0]);
      return false;
    }    
    return true;
  }
  
  /// Set the modified time of a file.
  public boolean checkModifyTime(String relativePath, String dateTime, String[] msg) {
    int[] e = { 0 };
   
    // Set the file modified time from the dateTime parameter.
    if (getHomeDir().length() > 0) {
      String path = FtpListUtils.resolvePath(getHomeDir(), getRootDir(), relativePath);
      if (!FtpListUtils.setModifiedTime(path, dateTime, msg)) {
        return false;
      }
    }
    return true;
  }  
  
  /// Write information to Logger.
  public void logInfo(String log) {    
    if (getLogLevel() >= 1)
      server.writeLog(getSessionId(), 1, log, "Info");
  }
  
  /// Write error to Logger.
  @Override
  public void onError(int code, String log) {
    server.fireError(getSessionId(), code, log);
  }
  
  /// Initialize the FTP security mode.
  @Override
  void initSecurityMode() {
    if (getSslStartMode() == 1 ||
        (getSslStartMode() == 0 && server.getLocalPort() != 21))
      sslMode = 1;
    else
      sslMode = 3;
  }  
}
