/*
 * Serves the SFTP protocol for one SSH connection. Bytes from the target channel are framed into
 * length-prefixed packets by feedBytes, and each complete packet goes to dispatchPacket, which
 * picks a handler by its type byte. A handler reads the request fields, calls an operation such as
 * openFile, readFile or statPath, and replies through sendPacket with a handle, data, name, attrs
 * or status packet. Operations map client paths onto the home directory when one is set and report
 * to the server context; most do so twice, first as a preview that can veto and then with the
 * result, passing an int[] status through the chain. Open files and folders live in openHandles
 * under serial string ids, and lock guards that table and the writing and processing flags.
 * handleInit must run first, because negotiatedVersion chooses the field layout for later packets.
 */
package DrariLio;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.Date;
import java.util.Hashtable;

/**
 * Server side SFTP session: parses the received SFTP packets, serves them from the
 * home directory and reports them to the server context events.
 */
public class SftpSession extends StreamSessionBase 
implements SftpOperations 
{       
  /**
   * Shared zero-length array used as the default extension list and the default compound-name
   * list, so neither is ever null.
   */
  private static final String[] emptyArray = new String[0];
  /**
   * Set only when the parent object is a ServerContext. Every notify method checks it for null
   * before raising an event, but isActive and createChannel call it directly.
   */
  private ServerContext serverContext = null;

  /**
   * Upper bound for handleInit, which negotiates the smaller of this and the client's version;
   * createChannel also passes it to each new SftpChannel.
   */
  private int maxVersion;  

  /**
   * Selects the wire layout per request: up to 3 writes a longname in name entries, above 3 reads
   * stat flags, above 4 reads rename flags, and from 5 reads an access field in open.
   */
  private int negotiatedVersion; // Negotiated SFTP protocol version

  /**
   * Empty means no SFTP target; resolveTarget then returns null and onChannelData passes data to
   * the base class.
   */
  protected String targetName = ""; // Active SFTP target channel name  

  /**
   * Read and written only under lock; sendPacket waits while it is true, so only one packet is on
   * the wire at a time.
   */
  private boolean writing = false; // SFTP data stream is being sent?

  /**
   * Collects the 4-byte length prefix; headerBytesRead counts how many of its bytes have arrived,
   * because a prefix may be split across two data chunks.
   */
  private byte[] headerBytes = new byte[4]; // Current read packet -- header
  private int headerBytesRead = 0; // Current read packet -- header read pointer

  /**
   * Byte count after the 4-byte prefix, type byte included, as read from headerBytes.
   */
  private int packetLength = 0; // Current read packet -- data length
  /**
   * Reused for every packet and replaced by a larger array when a packet is longer; the SftpBuffer
   * built over it is only valid until the next packet overwrites it.
   */
  private byte[] packetBuffer = new byte[4096]; // Current read packet -- data buffer
  /**
   * 256 * 1024 = 262144 bytes; feedBytes disconnects on any announced length above this or below
   * 1.
   */
  private static final int MAX_PACKET_LENGTH = 256 * 1024; // Longest packet taken, as OpenSSH's server
  /**
   * Also read by parseBufferedPacket when the channel closes, to recover a partly received write;
   * feedBytes resets it to 0 once a packet is dispatched.
   */
  private int packetBytesRead = 0; // Current read packet -- data read pointer

  private int parseState = 0; // Packet parse state, 0=header, 1=data

  /**
   * Guarded by lock; dispatchPacket pauses until it can set this, so packets are handled one after
   * another even if they arrive from another thread.
   */
  private boolean processing = false; // Current read packet is processing?    

  /**
   * Written as the language tag of every status reply.
   */
  private String languageTag = ""; // By default, on the server side, no locale/language is set.

  /**
   * Cleared at the start of each dispatched packet and filled by failing operations.
   */
  private String errorMessage = "";

  /**
   * Longname for the next name entry. statPath clears it before the get-attributes event so a
   * handler can set a fresh one, and handleReadDir captures it after each entry.
   */
  private String longName = ""; 

  /**
   * readFile fills it with the bytes read and writeFile with the bytes received, so event handlers
   * can inspect or replace it; the getter returns the array itself.
   */
  private byte[] responseData = emptyBytes;

  /**
   * Stored in canonical form without a trailing separator. While it is empty, operations only
   * raise events and never touch the local file system.
   */
  private String homeDirectory = ""; // Main <HomeDir> folder to reject the operations trying to read or write to any file outside of this path 

  /**
   * Keys are string handle ids, values FileHandle objects; add and remove go through lock, apart
   * from unregisterHandle, whose caller holds lock.
   */
  private Hashtable openHandles = new Hashtable(); // Current open file handles. key:handle id, value:handle      

  /**
   * Pre-incremented in nextHandleId, so the first id handed out is "1".
   */
  private int handleCounter = 0; // Incrementing counter for id of file handles. Has initial value of 0.

  /**
   * Names an event handler supplies during the directory listing event; openDirectory installs
   * them as the entries of the new folder handle.
   */
  private String[] supportedExtensions = emptyArray;

  /**
   * Virtual root of the logged-in user: relative request paths are joined onto it and
   * restrictToHome compares against it.
   */
  private String userRoot = ""; // Current user home path

  private String userName = "";

  /**
   * One-shot message for the next status reply: sendStatus substitutes the default text for the
   * code when empty, then clears it.
   */
  private String errorDescription = "";

  // Set when the supported extensions are changed during the directory listing event.
  private boolean extensionsChanged = false;

  /**
   * When true, resolveRequestedPath returns null for paths outside the user root, which operations
   * turn into a permission-denied status; toLocalPath substitutes the user root instead.
   */
  private boolean restrictToHome = false;

  /**
   * Passed to the attribute readers in statPath and readDirEntry.
   */
  private boolean preserveAttributes = false;

  /**
   * openDirectory passes open flags 0 to the folder handle when true and 1 when false.
   */
  private boolean useDefaultMode = true;

  /**
   * When true, remove retries a failed delete after closing an open handle on the same local path.
   */
  private boolean forceDelete = false;

  /**
   * Maximum number of entries in one SSH_FXP_NAME reply to READDIR and the size of the arrays
   * handleReadDir allocates; with 0 no entry is read and the reply is a status of 0.
   */
  private int dirBatchSize = 200;

  /**
   * Creates a server side SFTP session for the given socket and listener.
   */
  SftpSession(
    Object parentObject,
    Socket sockObj,
    String listenerName) 
  {
    // The base class takes the socket and listener; only the context reference is kept here.
    super(parentObject, sockObj, listenerName);
    // Any other parent leaves serverContext null, which turns every notify call into a no-op.
    if(parentObject != null && parentObject instanceof ServerContext)
      serverContext = (ServerContext)parentObject;
  }  

  /**
   * Sets the maximum version of this implementation of SFTP protocol.
   * @param version maximum version.
   */
  public void setMaxVersion(int version) {
    // Applies from the next SSH_FXP_INIT and the next created channel; it does not change a
    // version already negotiated.
    maxVersion = version;
  }

  /**
   * Returns the negotiated SFTP protocol version.
   * @return the negotiated SFTP protocol version.
   */
  public int getNegotiatedVersion() {
    // Stays 0 until handleInit has run.
    return negotiatedVersion;
  }

  /**
   * Returns the name of the target channel for active SFTP transfers.
   * Returns empty string if it is not active.
   * @return the name of the target channel for active SFTP transfers.
   */
  public String getTargetName() {
    return targetName;
  }

  /**
   * Sets the name of the target channel for active SFTP transfers.
   * @param channelName the name of the target channel for active SFTP transfers.
   */
  public void setTargetName(String channelName) {
    targetName = channelName;
  }

  /**
   * Returns last SFTP error message.
   * @return last SFTP error message.
   */
  public String getErrorMessage() {
    return errorMessage;
  }

  /**
   * Sets last SFTP error message.
   * @param message last SFTP error message to set.
   */
  public void setErrorMessage(String message) {
    errorMessage = message;
  }

  /**
   * The array is returned as is; after a full-buffer read it is the very buffer handleRead passed
   * to readFile.
   */
  public byte[] getResponseData(){
    return responseData;
  }

  public void setResponseData(byte[] responseData){
    // A null array gives length 0, which the overload turns into the shared empty array.
    setResponseData(responseData,0, responseData != null ? responseData.length: 0);
  }

  /**
   * Sets the response buffer to a copy of the given range (for example file content).
   * An empty buffer is set when the array is null or the length is zero.
   */
  public void setResponseData(byte[] responseBuffer, int offset, int len)
  {
    // Both null and a zero length give emptyBytes, so callers can test the length instead of null.
    responseData = (responseBuffer == null || len == 0) ? emptyBytes : StringUtils.copyRange(responseBuffer, offset, len);
  }

  /**
   * Gets the names set for the directory listing being opened.
   */
  public String[] getSupportedExtensions() {
    return supportedExtensions;
  }

  /**
   * Sets the names for the directory listing being opened and marks them as changed.
   */
  public void setSupportedExtensions(String[] supportedExtensions) { 
    // Raised here so openDirectory can tell that a handler supplied names during the post-listing
    // event.
    extensionsChanged = true;
    // Null is stored as the empty array so later reads never see null.
    this.supportedExtensions = supportedExtensions != null ? supportedExtensions : emptyArray;
  }

  /** 
   * Gets Home Directory for this session.
   * @return Home Directory for this session.
   */
  public String getHomeDirectory() {
    return homeDirectory;
  } 

  /** 
   * Sets Home Directory for this session.
   * @param homeDirectory
   */
  public void setHomeDirectory(String homeDirectory) {
    // An empty string skips canonicalization and clears the home directory, which hasHomeDirectory
    // then reports as absent.
    if(homeDirectory.length() > 0){
      File dir = new File(homeDirectory);
      try {
        // Canonicalizing resolves relative parts and "..", so later path mapping starts from one
        // stable form.
        homeDirectory = dir.getCanonicalPath();
        // A trailing separator is trimmed, for example "/srv/files/" becomes "/srv/files", but a
        // root of length 1 such as "/" is kept.
        if((homeDirectory.endsWith("\\") || homeDirectory.endsWith("/"))  
          && homeDirectory.length() > 1)
        {
          homeDirectory = homeDirectory.substring(0, homeDirectory.length() -1);
        }
      }
      catch (IOException ex){
        // The IOException is wrapped in FtpException, so callers see the same error type as
        // elsewhere in the session.
        throw new FtpException(ex);
      }        
    }
    this.homeDirectory = homeDirectory;
  }

  /** 
   * Returns true, if this session has home directory specified; otherwise false.
   */
  public boolean hasHomeDirectory() {
    // Most operations take the local file system branch only when this is true.
    return homeDirectory.length() > 0;
  } 

  public boolean isRestrictToHome() {
    return restrictToHome;
  }

  /** 
   * Restrict the operations done trying to read or write to any file outside of user home path.
   */
  public void setRestrictToHome(boolean restrictToHome) {
    this.restrictToHome = restrictToHome;
  } 

  public boolean isPreserveAttributes() {
    return preserveAttributes;
  }

  public void setPreserveAttributes(boolean preserveAttributes) {
    this.preserveAttributes = preserveAttributes;
  }  


  public String getUserRoot() {
    return userRoot;
  }

  public void setUserRoot(String root) {
    // The root from authentication is joined onto "/", so relative request paths resolve against
    // an absolute virtual root.
    userRoot = PathUtils.combine("/", root, true);
  }  

  // Creates a serial file handle id
  private String nextHandleId() {
    // Holding lock keeps the increment and read together, so two handles created at once cannot
    // get the same id.
    synchronized(lock) {
      return "" + (++handleCounter);
    }
  }

  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }  

  public String getLongName() {
    return longName;
  }

  public void setLongName(String longName) {
    this.longName = longName;
  }  

  public int getDirBatchSize() 
  {    
    return dirBatchSize;
  }

  public void setDirBatchSize(int size) 
  {    
    dirBatchSize = size;
  }

  public String getErrorDescription() {
    return errorDescription;
  }

  public void setErrorDescription(String value) {
    errorDescription = value;
  }  

  @Override
  public boolean isActive() {
    // Delegates to the context without a null check, so it relies on a ServerContext parent.
    return serverContext.isActive();
  }  

  //**********************************************************************
  //************** Packet and request handlers functions: **************** 
  //**********************************************************************

  private void sendPacket(SftpBuffer packet) {
    // First waits for any other packet being written, then for the transport to be ready, and
    // claims the writing flag while still holding lock.
    synchronized(lock) {
      while(writing)              
        pause();      
      while(!isReadyToSend())
        pause();
      writing = true;
    }
    try {      
      // Overwrites the 4 placeholder bytes from newPacket with the size of everything after them;
      // a type byte plus a request id gives a 9-byte buffer and a field of 5.
      packet.setUInt32(0, packet.getLength() - 4);
      sendData(resolveTarget(), packet.getData(), 0, packet.getLength());
    } finally {      
      // The finally block logs the packet and releases the writing flag even when sendData throws,
      // then signals lock so waiting senders wake up.
      logPacket(packet, true);
      synchronized(lock) {
        writing = false;
        NetUtils.signal(lock);
      }
    }
  }

  /**
    * Provides target channel based on the value of targetName property.
    * Returns null if targetName is empty.
    */
  protected Channel resolveTarget()
  {    
    // Null or empty names give null; otherwise the channel is looked up by name in the server
    // context.
    if(targetName == null || targetName.length() == 0)      
      return null;
    else 
      return serverContext.getChannel(targetName);    
  }

  // Reads the packet type.
  protected byte readPacketType(SftpBuffer packet) {        
    // Reads by absolute offset, so the read cursor stays where it is; handleStat and handleSetStat
    // use this to tell the handle variants apart.
    return packet.getByte(0);
  }

  // Creates a new packet.
  private SftpBuffer newPacket(byte packetType) {
    SftpBuffer packet = new SftpBuffer();

    // Placeholder that sendPacket fills with the final length.
    packet.writeInt(0); // space for size    
    packet.writeByte(packetType);   
    return packet;
  }
  
  /**
   * Counts the strings first by walking their 4-byte length prefixes without moving the cursor,
   * then reads that many; for example the remaining bytes 3 "abc" 1 "x" advance pos by 7 and then
   * 5, giving 2 strings.
   */
  private String[] readStringList(SftpBuffer packet) {
    int count = 0;
    int pos = packet.getPosition();
    
    while(pos < packet.getLength()) { // each string is a length followed by its bytes
      pos = pos + 4 + packet.getInt(pos);
      count++;
    }

    String[] strings = new String[count];
    
    for(int i = 0; i < count; i++)
      strings[i] = packet.readString("UTF8");
    
    return strings;
  }  

  /**
   * Sends an SSH_FXP_STATUS reply.
   */
  private void sendStatus(int requestId, int status) {

    // An operation may have left its own message; otherwise the default text for the code is used.
    if(errorDescription.length() == 0)
      errorDescription = PathUtils.getStatusMessage(status);

    SftpBuffer packet = newPacket((byte)101); // SSH_FXP_STATUS
    packet.writeInt(requestId);

    packet.writeInt(status);
    packet.writeString(errorDescription, "UTF8");
    // Cleared right after use so the next reply does not carry a stale message.
    errorDescription = "";
    packet.writeString(languageTag);    

    sendPacket(packet);
  }

  /**
   * Writes one entry of an SSH_FXP_NAME reply: the name, then for version 3 or lower a longname,
   * then attributes in the negotiated layout.
   */
  private void writeNameEntry(SftpBuffer packet, FileAttributes attrs, String path, String name) {

    // each file entry is:
    // filename, attributes in V4+ or:
    // filename, longname, attributes in V3
    packet.writeString(name, "UTF8");
    if(negotiatedVersion <= 3) {     
      // A non-empty path argument holds a longname from the server context and is written
      // unchanged.
      if(path.length() > 0) // Set long name from server.       
        packet.writeString(path, "UTF8");
      else {
        // Set long name on client
        String lineString = "MMM d HH:mm";
        String longName = name;
        if(attrs != null) {            
          // Attributes for the line on longname:
          longName = attrs.getPermissionString() + " 1"; // permissions and link count
          longName += (" " + ((attrs.getOwner().length() > 0) ? attrs.getOwner() : "0")); // user_name
          longName += (" " + ((attrs.getGroup().length() > 0) ? attrs.getGroup() : "0")); // group_name
          // size
          longName += (" " + attrs.getSize());                    
          Date d = new Date(attrs.getModifiedTime()); // mtime
          // Age of the file in milliseconds; a negative value means its time lies in the future.
          long ts = new Date().getTime() - d.getTime();               
          // 86400000 * 180L is 15,552,000,000 ms, or 180 days; the L keeps the product in long
          // arithmetic, because it is beyond the int range.
          if(serverContext != null && serverContext.useLongDateForOldFiles() && (ts < 0 || ts > 86400000 * 180L)) // In the future or older than 180 days.
            lineString = "MMM dd yyyy";
          // then mtime and full filename, separated by SP
          longName +=  (" " + DateFormatter.format(new Date(attrs.getModifiedTime()), lineString) + " " + name);
        }          
        packet.writeString(longName, "UTF8");
      }      
    }

    // Missing attributes are written as an empty attribute block so the entry stays well formed.
    if(attrs == null)
      attrs = new FileAttributes();               
    attrs.write(packet, negotiatedVersion); 
  }

  /**
   * Sets the attribute flags and, for protocol version 3 or lower, ORs the file type bits into the
   * permission word, which is where those versions carry the type.
   */
  private void applyFileTypeBits(FileAttributes attrs) {
    attrs.setFlags(4799);

    if(negotiatedVersion <= 3) {
      // Type 2 gets 0x4000, type 1 gets 0x8000 and type 3 gets 0xa000; repeated calls give the
      // same result, because the bits are only ORed in.
      if(attrs.getType() == 2) // directory
        attrs.setPermissions(attrs.getPermissions() | 0x4000);
      if(attrs.getType() == 1) // regular file
        attrs.setPermissions(attrs.getPermissions() | 0x8000);
      if(attrs.getType() == 3) // symbolic link
        attrs.setPermissions(attrs.getPermissions() | 0xa000);    
    }
  }

  @Override
  public void logPacket(final SftpBuffer packet, boolean isOut){
    // Logs nothing at verbosity 1 or below; above 2 it asks the formatter for the detailed form.
    if(getVerbosity() > 1)
      writeLog(getVerbosity(), LogFormatter.formatPacket(packet, isOut, getVerbosity() > 2, getLogMask()), "Info");
  }

  /**
   * Processes a packet that has been received totally from the connection.
   * It may do blocking IO and may call user-defined event handlers.
   */
  protected void dispatchPacket(final SftpBuffer packet) {
    // Spins until this call sets processing, so only one packet is handled at a time, including a
    // partial write recovered while the channel closes.
    while(true) {
      synchronized(lock) {
        if(!processing) {
          processing = true;
          break;
        }
      }
      pause();
    }
    // Each packet starts with no error message, so a message always comes from the current
    // request.
    errorMessage = "";
    try {
      logPacket(packet, false);

      // Packets arrive with the cursor just past the type byte, so each handler starts reading at
      // the request id.
      switch(readPacketType(packet)) {
      // The byte value 200 is -56 as a signed Java byte.
      case -56: // SSH_FXP_EXTENDED
        handleExtended(packet);
        break;
      case 1: // SSH_FXP_INIT
        handleInit(packet);
        break;
      case 3: // SSH_FXP_OPEN
        handleOpen(packet);
        break;
      case 4: // SSH_FXP_CLOSE
        handleClose(packet);        
        break;
      case 5: // SSH_FXP_READ
        handleRead(packet);
        break;
      case 6: // SSH_FXP_WRITE
        handleWrite(packet);        
        break;
      case 7: // SSH_FXP_LSTAT
      case 8: // SSH_FXP_FSTAT
      case 17: // SSH_FXP_STAT
        handleStat(packet);
        break;
      case 9: // SSH_FXP_SETSTAT
      case 10: // SSH_FXP_FSETSTAT
        handleSetStat(packet);
        break;
      case 11: // SSH_FXP_OPENDIR
        handleOpenDir(packet);
        break;
      case 12: // SSH_FXP_READDIR
        handleReadDir(packet);
        break;
      case 13: // SSH_FXP_REMOVE
        handleRemove(packet);
        break;
      case 14: // SSH_FXP_MKDIR
        handleMkdir(packet);        
        break;
      case 15: // SSH_FXP_RMDIR
        handleRmdir(packet);
        break;
      case 16: // SSH_FXP_REALPATH
        handleRealPath(packet);
        break;
      case 18: // SSH_FXP_RENAME
        handleRename(packet);
        break;
      default:   
        logMessage("Received unsupported SFTP packet type: " + readPacketType(packet) + ".");
        // The request id is still read so the failure status goes back to the right request.
        sendStatus(packet.readInt(), 8); // SSH_FX_OP_UNSUPPORTED
      }
    } finally {
      synchronized(lock) {
        processing = false;
      }
    }
  }  

  protected void handleInit(SftpBuffer packet)
  {
    // A version of 0 or below is treated as 1.
    int version = packet.readInt();
    if(version <= 0)  // fix wrong clients
      version = 1;        
    // For example, a client offering 6 against a maximum of 3 negotiates 3.
    negotiatedVersion = Math.min(version, maxVersion); // Choose minimum of two.
    logMessage("Negotiated SFTP protocol draft version: " + negotiatedVersion);

    // Send response.    
    SftpBuffer reply = newPacket((byte)2); // SSH_FXP_VERSION
    reply.writeInt(negotiatedVersion);

    // From version 4 the reply carries a "newline" extension pair with the context's newline
    // string.
    if(serverContext != null && negotiatedVersion > 3) {
      reply.writeString("newline");  
      reply.writeString(serverContext.getNewLine());
    }

    sendPacket(reply);
  }  

  // Real path ops.
  protected void handleRealPath(SftpBuffer packet)
  {  
    // The control byte and the compound name list are optional trailing fields, read only if bytes
    // remain; without them the control byte is 1.
    int requestId = packet.readInt();
    String path = packet.readString("UTF8");
    byte controlByte = 1; // SSH_FXP_REALPATH_NO_CHECK
    String[] names = emptyArray;
    if(packet.available() > 0)
      controlByte = packet.readByte();
    if(packet.available() > 0)
      names = readStringList(packet);

    int[] status = new int[] { 0 };          
    String[] pathRealized = new String[] { "" };          
    FileAttributes attrs = new FileAttributes();

    // Failure from resolvePath goes straight to a status reply; on success the resolved path is
    // stat'ed only to fill attributes.
    resolvePath(path, controlByte, names, pathRealized, status);
    if(status[0] == 0) {
      statPath(pathRealized[0], false, 0, attrs, status);

      // A failed stat matters only for control byte 3; otherwise the name is sent with whatever
      // attributes were gathered.
      if(controlByte == 3 && status[0] != 0) // SSH_FXP_REALPATH_STAT_ALWAYS
        sendStatus(requestId, 2); // SSH_FX_NO_SUCH_FILE
      else {
        // Send real path.
        SftpBuffer reply = newPacket((byte)104); // SSH_FXP_NAME
        reply.writeInt(requestId);    
        // One name part response for real path.
        reply.writeInt(1);            
        // longName was reset by statPath and may have been set by its event; it becomes the
        // version 3 longname of this single entry.
        writeNameEntry(reply, attrs, longName, pathRealized[0]);            
        sendPacket(reply);
      }
    } 
    else    
      sendStatus(requestId, status[0]);
  }

  protected void handleOpenDir(SftpBuffer packet)
  {
    // The path is decoded as UTF-8, and openDirectory fills handleRealized with the new folder
    // handle id.
    int requestId = packet.readInt();
    String path = packet.readString("UTF8");

    String[] handleRealized = new String[] { "" };          
    int[] status = new int[] { 0 };

    openDirectory(path, handleRealized, status);  

    if(status[0] == 0) {
      // Send handle.    
      SftpBuffer reply = newPacket((byte)102); // SSH_FXP_HANDLE
      reply.writeInt(requestId);      
      reply.writeString(handleRealized[0]);            
      sendPacket(reply);      
      return;
    }
    // Reached only when openDirectory failed or was vetoed.
    sendStatus(requestId, status[0]);
  }

  protected void handleClose(SftpBuffer packet)
  {
    int requestId = packet.readInt();
    // Handle ids are read with the default string decoding, unlike paths, which are read as UTF-8.
    String handleId = packet.readString();

    int[] status = new int[] { 0 };          
    closeHandle(handleId, status);

    // A status reply is always sent; code 0 reports a successful close.
    sendStatus(requestId, status[0]);      
  }   

  protected void handleReadDir(SftpBuffer packet)
  {
    int requestId = packet.readInt();
    String handleId = packet.readString();

    int[] status = new int[] { 0 };        

    String[] nameRealized = new String[] { "" };
    // Arrays sized to the batch limit hold one name, longname and attribute set per entry read.
    FileAttributes[] attrs = new FileAttributes[dirBatchSize];    
    String[] names = new String[dirBatchSize];
    String[] longNames = new String[dirBatchSize];
    int counter = dirBatchSize;

    for(int i = 0; i < dirBatchSize; i++) {           
      attrs[i] = new FileAttributes();        
      readDirEntry(handleId, nameRealized, attrs[i], status);              

      names[i] = nameRealized[0];
      longNames[i] = longName;
      // EOF or an invalid handle ends the batch without counting entry i; other non-zero codes
      // from statPath do not stop the loop, and that entry is still sent.
      if(status[0] == 1 || status[0] == 9) { // SSH_FX_EOF, SSH_FX_INVALID_HANDLE
        // For example, 3 remaining entries give i = 0..2 filled and EOF at i = 3, so counter is 3;
        // the next READDIR hits EOF at i = 0.
        counter = i;
        break;
      }
    }

    // Send dir heap.
    if(counter > 0) {
      SftpBuffer reply = newPacket((byte)104); // SSH_FXP_NAME
      reply.writeInt(requestId);        
      reply.writeInt(counter);

      for(int i = 0; i < counter; i++)
        writeNameEntry(reply, attrs[i], longNames[i], names[i]);            
      sendPacket(reply);      
      return;
    }
    // With no entries collected, the last status (usually EOF) tells the client the listing is
    // over.
    sendStatus(requestId, status[0]);
  }

  protected void handleStat(SftpBuffer packet)
  {
    int requestId = packet.readInt();
    String path = packet.readString("UTF8");
    // flags are sent only on v4+
    int flags = 65535;

    if(negotiatedVersion > 3)
      flags = packet.readInt();    

    // For FSTAT the string read as path is a handle id, which statPath looks up in openHandles.
    boolean isHandle = readPacketType(packet) == 8; // SSH_FXP_FSTAT

    int[] status = new int[] { 0 };
    FileAttributes attrs = new FileAttributes();

    statPath(path, isHandle, flags, attrs, status);    

    if(status[0] == 0) {
      // Send attributes    
      SftpBuffer reply = newPacket((byte)105); // SSH_FXP_ATTRS
      reply.writeInt(requestId);      
      attrs.write(reply, negotiatedVersion);      
      sendPacket(reply);      
      return;
    }

    sendStatus(requestId, status[0]);            
  }

  protected void handleSetStat(SftpBuffer packet)
  {
    int requestId = packet.readInt();
    String path = packet.readString("UTF8"); 

    // For FSETSTAT the string read as path is a handle id; the attributes follow in the negotiated
    // layout.
    boolean isHandle = readPacketType(packet) == 10; // SSH_FXP_FSETSTAT
    FileAttributes attrs = new FileAttributes(packet, negotiatedVersion);        

    int[] status = new int[] { 0 };        

    setStat(path, isHandle, attrs, status);      

    sendStatus(requestId, status[0]);      
  }

  protected void handleMkdir(SftpBuffer packet)
  {
    int requestId = packet.readInt();
    String path = packet.readString("UTF8");
    // Attributes for the new directory follow the path and are applied after creation.
    FileAttributes attrs = new FileAttributes(packet, negotiatedVersion);

    int[] status = new int[] { 0 };          

    mkdir(path, attrs, status);        	

    sendStatus(requestId, status[0]);       
  }  

  protected void handleRename(SftpBuffer packet)
  {
    int requestId = packet.readInt();
    String oldPath = packet.readString("UTF8");
    String newPath = packet.readString("UTF8");    
    int flags = 0;
    // The rename flags field exists only from version 5.
    if(negotiatedVersion > 4)
      flags = packet.readInt();   

    int[] status = new int[] { 0 };

    rename(oldPath, newPath, flags, status);    

    sendStatus(requestId, status[0]);      
  }

  protected void handleRemove(SftpBuffer packet)
  {
    int requestId = packet.readInt();
    String path = packet.readString("UTF8");

    int[] status = new int[] { 0 };	               

    remove(path, status);    

    sendStatus(requestId, status[0]);      
  } 

  protected void handleRmdir(SftpBuffer packet)
  {
    int requestId = packet.readInt();
    String path = packet.readString("UTF8");

    int[] status = new int[] { 0 };

    removeDirectory(path, status);

    sendStatus(requestId, status[0]);
  }

  protected void handleOpen(SftpBuffer packet)
  {
    int requestId = packet.readInt();
    String path = packet.readString("UTF8");    
    int access = 0;
    // From version 5 an access mask precedes the open flags.
    if(negotiatedVersion >= 5)
      access = packet.readInt();

    int flags = packet.readInt();

    FileAttributes attrs = new FileAttributes(packet, negotiatedVersion);

    int[] status = new int[] { 0 };    
    String[] handleRealized = new String[] { "" };
    openFile(path, access, flags, attrs, handleRealized, status);

    if(status[0] == 0) {
      // Send handle.
      SftpBuffer reply = newPacket((byte)102); // SSH_FXP_HANDLE
      reply.writeInt(requestId);
      reply.writeString(handleRealized[0]);
      sendPacket(reply);
      return;
    }
    sendStatus(requestId, status[0]);      
  }

  protected void handleRead(SftpBuffer packet)
  {
    int requestId = packet.readInt();
    String handleId = packet.readString();

    long offset = packet.readLong();
    int len = packet.readInt();

    int[] status = new int[] { 0 };

    // The buffer is sized from the client's requested length; readFile returns how much of it was
    // filled.
    byte[] buffer = new byte[len];    
    int bytesRead = readFile(handleId, offset, len, buffer, status);    

    // On EOF readFile sets status 1, so the client gets a status reply instead of empty data.
    if(status[0] == 0) {
      // Send data.
      SftpBuffer reply = newPacket((byte)103); // SSH_FXP_DATA
      reply.writeInt(requestId);            	
      // Only the filled prefix of the buffer goes into the data packet.
      reply.writeBytes(buffer, 0, bytesRead);

      sendPacket(reply);
      return;
    }        
    sendStatus(requestId, status[0]);      
  }

  protected void handleWrite(SftpBuffer packet)
  {
    int requestId = packet.readInt();
    String handleId = packet.readString();

    long offset = packet.readLong();
    // The data is a length-prefixed byte string that runs to the end of the request.
    byte[] bytes = packet.readBytes(); 

    int[] status = new int[] { 0 };
    writeFile(handleId, bytes, offset, status);
    sendStatus(requestId, status[0]);      
  }

  protected void handleExtended(SftpBuffer packet){
    int requestId = packet.readInt();    
    String name = packet.readString();    
    byte[] data = null;
    // Hashing reads local files, so without a home directory every extended request is refused as
    // unsupported.
    if(!hasHomeDirectory())    
      sendStatus(requestId, 8); // SSH_FX_OP_UNSUPPORTED
    else if(name.equals("check-file-handle") || name.equals("check-file-name") 
      || name.equals("md5-hash-handle") || name.equals("md5-hash"))
    {
      String path = ""; // The path of file or handle to process. 
      String bestSupported = "";
      // For the handle variants this string is a handle id; for the others it is a file path.
      String handle = packet.readString();      
      boolean md5 = name.equals("md5-hash-handle") || name.equals("md5-hash");
      boolean fromHandle = name.equals("check-file-handle") || name.equals("md5-hash-handle");
      long size = 0;
      File fs = null;

      // Check existence.
      if(fromHandle) {
        // The handle must exist and name a file with a local path, since the hash is read from
        // disk.
        FileHandle file = findHandle(handle);
        if(file == null) {            
          sendStatus(requestId, 9); // SSH_FX_INVALID_HANDLE
          return;
        }
        if(file.isDirectory()) {            
          sendStatus(requestId, 24); // SSH_FX_FILE_IS_A_DIRECTORY
          return;
        } 

        path = file.getLocalPath();          
        if(StringUtils.isEmpty(path)) {            
          sendStatus(requestId, 8); // SSH_FX_OP_UNSUPPORTED
          return;
        }  
        fs = new File(path);
        size = fs.length();          
      }        
      else {          
        // Path variants map through toLocalPath, so under restrictToHome an outside path becomes
        // the user root rather than an error.
        path = toLocalPath(handle);
        fs = new File(path);
        if(fs.isDirectory()) {            
          sendStatus(requestId, 24); // SSH_FX_FILE_IS_A_DIRECTORY
          return;
        }
        if(!fs.exists()) {            
          sendStatus(requestId, 10); // SSH_FX_NO_SUCH_PATH
          return;
        }
        size = fs.length();          
      }
      // end Check existence.

      // Get list of algorithms.
      if(!md5) {          
        // Takes the first name in the client's list that appears in the supported set, so the
        // client's order decides; "sha512,sha1" picks sha512.
        String[] algos = StringUtils.split(packet.readString(), ",");          
        for(int i = 0; i < algos.length; i++) {            
          if("sha256,sha224,sha384,sha512,sha1,md5".indexOf(algos[i]) >= 0) {              
            bestSupported = algos[i];              
            break;  
          }
        }
      }      
      else        
        bestSupported = "md5";          

      // An empty choice means the client offered no supported algorithm, and the reply names the
      // supported ones.
      if(bestSupported.length() == 0) {              
        errorDescription = "Unsupported hash algorithms proposed. Supported hash algorithms: sha256,sha224,sha384,sha512,sha1,md5";
        sendStatus(requestId, 4); // SSH_FX_FAILURE
        return;
      }
      // End Get list of algorithms.

      long offset = packet.readLong();      
      long length = packet.readLong();      
      // A length of 0 means up to the end of the file: size 1000 with offset 200 gives length 800.
      if(length == 0)   // Get to the end of file.  
        length = size - offset;                  
      // A range past the end fails rather than hashing a shorter span.
      if(offset + length > size) {            
        errorDescription = "Hash data more than file size.";           
        sendStatus(requestId, 4); // SSH_FX_FAILURE
        return;
      }      

      HashDigest hash = new HashDigest();

      // Send hash.
      if(md5) {
        // Reply on md5-hash packet.          
        String quickHash = packet.readString();
        // An empty file has no content for the quick hash, so the request is refused.
        if(size == 0) {            
          sendStatus(requestId, 8); // SSH_FX_OP_UNSUPPORTED
          return;
        }
        // Get hash of content segment for quick hash.
        int bufferSize = (size < 2048) ? (int)size : 2048;
        try {
          // A failed read leaves the hash empty, and the comparison below then fails.
          hash.append(PathUtils.computeHash(path, 0, bufferSize, bestSupported));
        }
        catch (Exception ex) {}

        // Compare quick hash. Get hash of necessary content if it matches.
        if(quickHash.equals(hash.toHex())) {
          try {
            hash.set(PathUtils.computeHash(path, offset, length, bestSupported));            
          }
          catch (Exception ex){}
        }
        else
          hash.clear();  // Empty hash shows that quick hash does not match.
        
        SftpBuffer reply = newPacket((byte)-55); // SSH_FXP_EXTENDED_REPLY
        reply.writeInt(requestId);
        reply.writeString("md5-hash");      
        reply.writeString(hash.toHex());
        sendPacket(reply);
      }
      else {        
        int blockSize = packet.readInt(); // A block size of zero means the whole file is 
                                      // hashed as a single block. 
        try{          
          // Rounds up, so length 10000 with blockSize 4096 gives (10000 + 4095) / 4096 = 3 blocks
          // of 4096, 4096 and 1808 bytes; blockSize 0 gives one block of the full length.
          int blockCount = (blockSize == 0)? 1: (int)((length + blockSize - 1) / blockSize);

          for(int i = 0; i < blockCount; i++) {
            // The last block takes what remains of the length, which may be shorter than
            // blockSize.
            if(i == blockCount - 1)              
              hash.append(PathUtils.computeHash(path, offset + (long)i * blockSize,  length - (long)i * blockSize, bestSupported));
            else
              hash.append(PathUtils.computeHash(path, offset + (long)i * blockSize,  blockSize, bestSupported));
          }
        } catch (Exception ex)  {
          errorDescription = "Cannot hash the file: " + FtpException.getDetails(ex);
          sendStatus(requestId, 4); // SSH_FX_FAILURE
          return;
        }

        SftpBuffer reply = newPacket((byte)-55); // SSH_FXP_EXTENDED_REPLY
        reply.writeInt(requestId);
        reply.writeString(bestSupported);        
        // Each block's digest is appended, so the reply holds the digests in file order.
        reply.writeString(hash.toBytes());

        sendPacket(reply);
      }      
     
    }
    else    
      sendStatus(requestId, 8); // SSH_FX_OP_UNSUPPORTED

  }  

  //**********************************************************************
  //*********************************** Channel handling: ****************
  //**********************************************************************

  /**
   * Creates the channel; an SFTP channel when a target channel is set.
   */
  @Override
  protected Channel createChannel(
    SshTransport req,
    String listenerName,
    String name) {
    // Without a target name the base class creates an ordinary channel.
    if(StringUtils.isEmpty(targetName))
      return super.createChannel(req, listenerName, name);
    SftpChannel ch = new SftpChannel(req, listenerName, name);
    // The new SFTP channel gets a 4096-byte buffer, the version cap and the context's unescaped
    // newline.
    ch.setBufferSize(4096);
    ch.setVersion(maxVersion);
    ch.setNewLine(StringUtils.unescape(serverContext.getNewLine()));
    return ch;
  }

  /**
   * Clears the target channel's name if it is the closed channel.
   */
  @Override
  protected void closeChannel(Channel ch) {
    // Compared without regard to case, while onChannelData compares names exactly.
    if(targetName.equalsIgnoreCase(ch.getName()))
      targetName = "";
    // The base class still closes the channel after the target name is cleared.
    super.closeChannel(ch);
  }

  /**
   * Dispatches data received from the target channel into the packet buffers.
   */
  @Override
  protected void onChannelData(Channel ch, SftpBuffer data) {
    // Only the target channel's data is parsed as SFTP; other channels go to the base class.
    if(targetName.equals(ch.getName()))
      processData(data.readBytes());      
    else
      super.onChannelData(ch, data);
  }

  private int copyBytes(byte[] src, int index, byte[] dest, int destIndex, int len) {
    // Copies at most what is left in src from index, so a short tail copies fewer than len bytes.
    int copiedBytes = Math.min(src.length - index, len);
    System.arraycopy(src, index, dest, destIndex, copiedBytes);    
    return copiedBytes;
  }

  protected void processData(byte[] data) {
    feedBytes(data);
  }

  protected void parseBufferedPacket() {
    // Needs more than 21 buffered bytes before it looks at the type byte.
    if(packetBytesRead > 21) {
      SftpBuffer packet = new SftpBuffer(packetBuffer, 0, packetBytesRead);
      // Only process a partly received SSH_FXP_WRITE, and skip the rest.
      if(packet.readByte() == 6) {
        // Walks past the request id, handle and offset to reach the data length field.
        packet.readInt(); // Request ID.
        packet.readString(); // Handle.
        packet.readLong(); // Offset.
        // For example, with 1000 bytes buffered and a 5-byte handle the cursor stands at 1 + 4 + 9
        // + 8 = 22, so the length becomes 1000 - 22 - 4 = 974.
        packet.setUInt32(packet.getPosition(), packetBytesRead - packet.getPosition() - 4); // Data length: what was actually received.
        // Resets to just past the type byte, the position dispatchPacket handlers expect.
        packet.setPosition(1);
        dispatchPacket(packet);
      }
    }
  }

  protected void feedBytes(byte[] data) 
  {
    int dataRemaining = data.length;    
	  int read = 0;
    int dataIndex = 0;    

    // One chunk may hold part of a packet, one packet or several; the loop runs until every byte
    // of the chunk is consumed.
    while(dataRemaining > 0) {
      switch(parseState) {
      case 0:  // Packet header        
        // Takes only the bytes still missing from the 4-byte prefix.
        read = Math.min(dataRemaining, 4 - headerBytesRead);
        dataIndex += copyBytes(data, dataIndex, headerBytes, headerBytesRead, read);
        headerBytesRead += read;        
        dataRemaining -= read;
        // An incomplete prefix keeps the state at 0 for the next chunk.
        if(headerBytesRead < 4)
          continue;        
        packetLength = StringUtils.readInt32(headerBytes, 0);
        // A bad length stops parsing and ends the session; the rest of the chunk is discarded.
        if(packetLength < 1 || packetLength > MAX_PACKET_LENGTH) { // As OpenSSH's server, a bad length ends the session.
          disconnect(0, "Bad SFTP packet length: " + packetLength + ".");
          return;
        }
        // The buffer grows to fit and is never shrunk.
        if(packetLength > packetBuffer.length)
          packetBuffer = new byte[packetLength];
        packetBytesRead = 0;
        parseState = 1;
        continue;
      default: // Packet data        
        // Takes no more than the current packet still needs; the bytes after that start the next
        // header.
        read = Math.min(dataRemaining, packetLength - packetBytesRead);
        dataIndex += copyBytes(data, dataIndex, packetBuffer, packetBytesRead, read);
        packetBytesRead += read;        
        dataRemaining -= read;
        if(packetBytesRead == packetLength) {
          // The SftpBuffer wraps the shared packetBuffer, so it must be fully handled before more
          // data is parsed.
          SftpBuffer pack = new SftpBuffer(packetBuffer, 0, packetLength);
          pack.readByte(); // Skip the packet type.
          // State is reset before dispatch so the next packet parses from a clean header.
          headerBytesRead = 0;
          packetBytesRead = 0; // Dispatched: nothing is left for parseBufferedPacket.
          parseState = 0;
          dispatchPacket(pack);
        }        
      }
    }    
  }  

  //**********************************************************************
  //************** Tools and helper functions: *************************** 
  //**********************************************************************

  /** Adds an open handle (file or folder) record.
   */
  private void registerHandle(FileHandle file) {
    synchronized(lock) {
      // A serial id is assigned before the handle enters the table, under the same lock as the id
      // counter.
      file.setId(nextHandleId());      
      NetUtils.put(openHandles, file.getId(), file);
    }
  }

  /** Adds an open handle  (file or folder) record with name.
   */
  private void registerNamedHandle(FileHandle file, String handle) {
    synchronized(lock) {
      // Uses the id chosen by the server context; an entry with the same id is replaced.
      file.setId(handle);      
      NetUtils.put(openHandles, file.getId(), file);
    }
  }

  protected FileHandle findHandle(String handle) {
    // Returns null for an unknown id; callers turn that into SSH_FX_INVALID_HANDLE.
    return (FileHandle)NetUtils.get(openHandles, handle);
  }

  /**
   * Scans every open handle and closes the first whose local path equals the argument; returns
   * false on no match or a failing close.
   */
  public boolean closeHandleByPath(String path) {    
    KeyEnumerator keys = NetUtils.keys(openHandles);
    while(keys.hasNext()) {
      Object key = keys.next();
      FileHandle file  = (FileHandle)NetUtils.get(openHandles, key);      
      if(file.getLocalPath().equals(path))
        try {
          file.close();
          return true;
        } catch (Exception ex) {
          return false;
        }
    }
    return false;
  }

  /** Removes a handle (file or folder) record
   */
  private void unregisterHandle(FileHandle file) {    
    // Takes no lock itself; closeHandle calls it while holding lock.
    openHandles.remove(file.getId());
  }

  /** Closes all open handles (file or folder) records.
   */
  private void closeAllHandles() {    
    synchronized(lock) {    
      KeyEnumerator keys = NetUtils.keys(openHandles);
      // The outer catch lets the table be cleared even if iterating it fails.
      try { // One could be invalid in the process.
        while(keys.hasNext()) {
          String key = (String)keys.next();        
          FileHandle file = (FileHandle)NetUtils.get(openHandles, key);
          try { file.close(); } catch (Exception ex) {} // One that fails leaves the others to close.
        }
      } catch (Exception ex) {}
      // Clearing after the loop leaves no stale ids for later requests.
      openHandles.clear();
    }  
  }

  /**
   * A relative path is joined onto the user root, so root "/alice" and "docs/a.txt" give
   * "/alice/docs/a.txt"; null means the path is outside the root while restrictToHome is set.
   */
  protected String resolveRequestedPath(String path) {   
    if(!PathUtils.isAbsolute(path)) // Relative path.
      path = PathUtils.combine(getUserRoot(), path, true);
    if(restrictToHome && PathUtils.isOutside(path, getUserRoot()))
      return null;
    return PathUtils.normalize(path);
  }  

  /**
   * Resolves like resolveRequestedPath, but an outside path is replaced by the user root; the
   * result is then mapped under the home directory on disk.
   */
  protected String toLocalPath(String path) {    
    if(!PathUtils.isAbsolute(path)) // Relative path
      path = PathUtils.combine(getUserRoot(), path, true);
    if(restrictToHome && PathUtils.isOutside(path, getUserRoot()))
      path = getUserRoot();

    return PathUtils.mapToLocal(getHomeDirectory(), path);    
  }


  @Override
  public void onException(FtpException ex)
  {
    // Errors reach the context along with the connection id; without a context they are dropped.
    if(serverContext != null)
      serverContext.fireError(getConnectionId(), ex.getCode(), ex.getMessage());
  }

  /** Handles the channel closed event.   
   */  
  @Override
  protected void onChannelClosed(Channel ch) {
    // Writes out any partly received write before the base class closes the channel.
    parseBufferedPacket();    
    super.onChannelClosed(ch);
  }    

  @Override
  public void disconnect(int status, String message) {
    // Handles are closed first, so open files are released before the connection is gone.
    closeAllHandles();
    super.disconnect(status, message);
  }
  //**********************************************************************
  //******************************** SFTP Ops ****************************
  //**********************************************************************  

  @Override
  protected void onUserAuthRequest(String user,
    String method,
    String path,
    String handle,
    boolean[] accept,
    boolean[] partial,
    String[] newLine,
    String asciiMode)  
  {  
    // The authentication event fills root[0]; user root and user name are stored only when it
    // accepts.
    String[] root = new String[] {""};
    if(serverContext != null)
      serverContext.fireUserAuthRequest(getConnectionId(), user, method, path, handle, accept,
        partial, newLine, root, asciiMode);
    if(accept[0]) {
      setUserRoot(root[0]);
      setUserName(user);
    }
  }

  public void resolvePath(
    String path,
    int controlByte,
    String[] compoundIDs,
    String[] realPath,
    int[] status)
  {      
    // Compound names are merged into the path before it is resolved.
    path = PathUtils.composePath(path, compoundIDs);    
    String pathTemp = path;
    path = resolveRequestedPath(path);
    if(path == null) {
      reportRestrictedPath(pathTemp, status);
      return;       	
    } 
    
    // The resolved path is filled in before the event, so a handler sees it and may replace it.
    realPath[0] = path;
    notifyResolvePath(
       getConnectionId(),
       getUserName(), 
       path, 
       controlByte, 
       realPath, 
       status);            	     
  }    

  @Override
  public void statPath(
    String path,
    boolean isHandle,
    int flags,    
    FileAttributes attrs,    
    int[] status)
  {         
    String pathTemp = null;
    // For a handle, its stored virtual path is used, so no restriction check runs.
    if(isHandle) {
      FileHandle fileHandle = findHandle(path);
      if(fileHandle == null) {
        status[0] = 9; // SSH_FX_INVALID_HANDLE
        return;
      } 
      pathTemp = fileHandle.getPath();
    }          
    else {
      pathTemp = resolveRequestedPath(path);
      if(pathTemp == null) {
        reportRestrictedPath(path, status);        
        return;        
      }
    }
    // Local attributes are read only with a home directory; without one, attrs start empty and
    // only the event can fill them.
    if(hasHomeDirectory()) 
    try {  
      if(!PathUtils.readAttributes(toLocalPath(pathTemp), attrs, negotiatedVersion, preserveAttributes))
        status[0] = 2; // SSH_FX_NO_SUCH_FILE
    } 
    catch(FtpException ex) {           
      status[0] = 2; // SSH_FX_NO_SUCH_FILE
      onException(ex);
    }      
    // Cleared before the event so any longname comes from this call's handler.
    longName = "";
    notifyGetAttributes(
       getConnectionId(), 
       getUserName(), 
       pathTemp, 
       flags, 
       attrs, 
       status);      

    // Type bits are applied after the event, so attributes a handler sets are also adjusted.
    applyFileTypeBits(attrs);    
  }

  @Override
  public void setStat(
    String path,
    boolean isHandle,
    FileAttributes attrs,    
    int[] status)    
  {       
    String pathTemp = null;
    if(isHandle) {
      FileHandle fileHandle = findHandle(path);
      if(fileHandle == null) {
        status[0] = 9; // SSH_FX_INVALID_HANDLE
        return;
      } 

      // A handle that cannot take attributes now keeps them pending; closeHandle applies them and
      // the status stays 0.
      if(!fileHandle.canApplyAttributes()) {
        fileHandle.setPendingAttributes(attrs); // Applied when the handle is closed.
        return;
      }
      pathTemp = fileHandle.getPath();
    }          
    else { // Regular file.
      pathTemp = resolveRequestedPath(path);
      if(pathTemp == null) {
        reportRestrictedPath(path, status);        
        return;        
      }
    }
    
    // Preview event: a non-zero status vetoes the change before any file is touched.
    notifyAttributeChange(getConnectionId(), getUserName(), pathTemp, attrs, true, status);
    if(status[0] != 0)
      return;

    setFileAttributes(attrs, status, pathTemp);      
    // The second event reports the outcome, with the status from setFileAttributes.
    notifyAttributeChange(getConnectionId(), getUserName(), pathTemp, attrs, false, status); 
  }

  /**
   * A FtpException becomes SSH_FX_NO_SUCH_FILE; any other error becomes SSH_FX_FAILURE, reported
   * with code 2003.
   */
  private void setFileAttributes(FileAttributes attrs, int[] status, String path)
  {
    if(hasHomeDirectory()) {
      try {
        PathUtils.writeAttributes(toLocalPath(path), attrs);
      }
      catch(FtpException ex) {
        status[0] = 2; // SSH_FX_NO_SUCH_FILE
        onException(ex);
      }
      catch(Exception ex) {
        status[0] = 4; // SSH_FX_FAILURE
        String msg = ex.getMessage();
        onException(new FtpException(2003, msg));
      }
    }
  }

  @Override
  public void mkdir(
    String path,     
    FileAttributes attrs,
    int[] status)    
  { 
    String pathTemp = path;
    path = resolveRequestedPath(path);
    if(path == null) {
      reportRestrictedPath(pathTemp, status);      
      return;   	
    }    
    // Preview event; a non-zero status stops the request before anything is created.
    notifyMkdir(getConnectionId(), getUserName(), path, attrs, true, status);
    if(status[0] != 0)
      return;
    
    if(hasHomeDirectory()) 
    try {
      String local_path = toLocalPath(path);
      File file = new File(local_path);
      // mkdirs also creates missing parent directories; a false result marks failure, but
      // attributes are still applied.
      if(!file.mkdirs()) {
        status[0] = 4; // SSH_FX_FAILURE
        setErrorMessage("Cannot create directory \"" + path + "\".");
      }
      // Applying attrs through setStat raises the attribute events for the new directory as well.
      setStat(path, false, attrs, status);
    } catch (Exception ex) {                
      String msg = "Could not create directory \"" + path + "\": "
       + FtpException.getDetails(ex);
      // Any exception here is reported as SSH_FX_NO_SUCH_FILE with error code 2002.
      status[0] = 2; // SSH_FX_NO_SUCH_FILE
      reportError(2002, msg);
    }
    notifyMkdir(getConnectionId(), getUserName(), path, attrs, false, status);
  }  

  @Override
  public void removeDirectory(
    String path,
    int[] status)
  {    
    String pathTemp = path;
    path = resolveRequestedPath(path);    
    if(path == null) {
      reportRestrictedPath(pathTemp, status);
      return;   	
    } 
      
    // Preview event; a non-zero status stops the request before deletion.
    notifyRmdir(getConnectionId(), getUserName(), path, true, status);
    if(status[0] != 0)
      return;    

    if(hasHomeDirectory()) 
    try {
      String local_path = toLocalPath(path);
      File file = new File(local_path);
      // File.delete removes only an empty directory, so a non-empty one gives
      // SSH_FX_CANNOT_DELETE.
      if(!file.delete())
        status[0] = 22; // SSH_FX_CANNOT_DELETE
    } 
    catch(FtpException ex) {
    	status[0] = 2; // SSH_FX_NO_SUCH_FILE
    	onException(ex);
    }
    notifyRmdir(getConnectionId(), getUserName(), path, false, status);
  }   

  @Override
  public void openDirectory(String path, String[] handle, int[] status)
  { 

    try {        
      String pathTemp = path;
      path = resolveRequestedPath(path);
      if(path == null) {
        reportRestrictedPath(pathTemp, status);
        return;
      }
      
      // The name list is cleared before the preview event so names from an earlier listing are not
      // reused.
      setSupportedExtensions(emptyArray);
      notifyDirectoryListing(getConnectionId(), getUserName(),
        path, true, status);        
      if(status[0] != 0)
        return;                            
      
      // The handle keeps the virtual path; with a home directory it also gets the local path and
      // opens on disk, otherwise it is initialized as a virtual listing.
      FileHandle folder = new FileHandle(path, true);        
      if(hasHomeDirectory()) {
        folder.setLocalPath(toLocalPath(path));        
        status[0] = folder.open(0, useDefaultMode ? 0 : 1, null, negotiatedVersion);        
      }
      else
        folder.initialize();     
        
      // Reset right before the second event, so only names set during that event count.
      extensionsChanged = false;
      notifyDirectoryListing(getConnectionId(), getUserName(), path, false, status);
      if(status[0] == 0) {
        if(extensionsChanged) {
          // Names from the event replace the listing, and initialize is called again to start over
          // at the first name.
          folder.setEntries(getSupportedExtensions());
          folder.initialize();                
        }            
        registerHandle(folder);        
        // Cleared after registration so the next listing starts empty.
        setSupportedExtensions(emptyArray);
        handle[0] = folder.getId();
      }              
    } catch (FtpException ex) {                
      // A FtpException keeps its own code in the error report, while other exceptions are reported
      // with -1; both reply SSH_FX_FAILURE.
      status[0] = 4; // SSH_FX_FAILURE
      setErrorMessage(ex.getMessage());
      reportError(ex.getCode(), ex.getMessage());
    } 
    catch (Exception ex)  {
      String msg = "Could not get directory listing: " + FtpException.getDetails(ex);
      status[0] = 4; // SSH_FX_FAILURE
      setErrorMessage(msg);
      reportError(-1, msg);        
    }        
  }

  public void readDirEntry(
    String handle,        
    String[] toHandle,
    FileAttributes attrs,
    int[] status)
  {    
    // Holding lock keeps the folder's read position consistent if several READDIR requests arrive.
    synchronized(lock) 
    {
      FileHandle folder = findHandle(handle);    
      if(folder == null || !folder.isDirectory()) {
        status[0] = 9; // SSH_FX_INVALID_HANDLE
        return;
      }
      
      if(folder.readNextEntry(toHandle, attrs, preserveAttributes)) {
        // The entry name is joined onto the folder's virtual path, and statPath on that path fills
        // the attributes, raising the get-attributes event per entry.
        String path = PathUtils.combine(folder.getPath(), toHandle[0], true); 
        statPath(path, false, 0, attrs, status);
        applyFileTypeBits(attrs);  
      }                      
      else
        status[0] = 1; // SSH_FX_EOF
    }
  }    

  @Override
  public void openFile(
    String path,
    int desiredAccess,
    int flags,
    FileAttributes attrs,
    String[] handle,
    int[] status) 
  {
    FileHandle file = null;
    // Records whether the file existed before this request so the finally block deletes only a
    // file this request created.
    boolean existed = true;
    try {        
      String pathTemp = path;
      path = resolveRequestedPath(path);
      if(path == null) {
        reportRestrictedPath(pathTemp, status);
        return;
      }
      
      // Preview event: a handler may veto through status or preset handle[0] to choose the id.
      notifyOpen(getConnectionId(), getUserName(),
        path, desiredAccess, flags, attrs, handle, true, status);
      if(status[0] != 0)
        return;

      file = new FileHandle(path, false);
      if(hasHomeDirectory()) {
        String local_path = toLocalPath(path);        
        file.setLocalPath(local_path);
        // Existence is checked before open, because open may create the file.
        existed = (new File(local_path)).exists();
        status[0] = file.open(desiredAccess, flags, attrs, negotiatedVersion);        
        if(status[0] == 0) {
          // Without an id from the event, the next serial id is used.
          if(StringUtils.isEmpty(handle[0]))
            handle[0] = nextHandleId();
          file.setId(handle[0]);
        }
      }
      else
        file.initialize();                

      notifyOpen(getConnectionId(), getUserName(),
        path, desiredAccess, flags, attrs, handle, false, status);      
      // After a successful post event, the handle is registered under the chosen id, or under a
      // new serial id when none was chosen.
      if(status[0] == 0) {
        if(!StringUtils.isEmpty(handle[0]))
          registerNamedHandle(file, handle[0]);
        else {
          registerHandle(file);        
          handle[0] = file.getId();                
        }
      }                        
    } 
    catch (FtpException ex) {                
      status[0] = 4; // SSH_FX_FAILURE
      setErrorMessage(ex.getMessage());
      reportError(ex.getCode(), ex.getMessage());
    } 
    catch (Exception ex)
    {      	  
      String msg = "Could not open file: " + FtpException.getDetails(ex);
      setErrorMessage(msg);
      status[0] = 4; // SSH_FX_FAILURE
      reportError(-1, msg);        
    } 
    finally {
      // On failure close the handle and remove a file created by this request.
      if(status[0] != 0 && file != null) {
        try {
          file.close();
          File delfile = new File(file.getLocalPath());
          if(!existed && delfile.exists()) // Delete only if there was no file before.            
            delfile.delete();
        } catch (Exception ex) {}
      }
    } 
  }

  @Override
  public void closeHandle(
    String handle,
    int[] status) 
  {   
    synchronized(lock) 
    {
      FileHandle file = findHandle(handle);
      if(file == null) {
        status[0] = 9; // SSH_FX_INVALID_HANDLE
        return;
      }
      // The file is closed before pending attributes are written, so they are applied to the
      // finished file.
      file.close();
      FileAttributes attrs = file.getPendingAttributes();
      if(attrs != null)
        setFileAttributes(attrs, status, file.getPath());
      // The handle is removed before the close event, but the event still gets its path and id.
      unregisterHandle(file);
      notifyCloseFile(getConnectionId(), getUserName(), file.getPath(), file.getId(), status);
    }
  }

  @Override
  public int readFile(
    String handle,
    long offset,    
    int len,
    byte[] responseBuffer,
    int[] status)        // Returns actual bytes read into the buffer.  
  {      
    synchronized(lock) 
    {
      // Cleared first, so a change made by the read event can be detected by reference.
      responseData = emptyBytes;      
      FileHandle file = findHandle(handle);      
      if(file == null || file.isDirectory()) {
        status[0] = 9; // SSH_FX_INVALID_HANDLE
        return 0;
      }      
      int read = 0;
      // Virtual handles skip the disk read; their data comes only from the read event.
      if(!file.isVirtual()) {              
        if(!file.canRead()) {
          status[0] = 9; // SSH_FX_INVALID_HANDLE
          return 0;	
        }
        try {
          read = file.read(responseBuffer, offset);                    
          // Zero bytes read means end of file, reported as SSH_FX_EOF.
          if(read == 0) // No bytes are read.
            status[0] = 1; // SSH_FX_EOF
          else
            // No array creation overhead is needed for a full buffer.
            responseData = (read == responseBuffer.length) ? responseBuffer : StringUtils.copyRange(responseBuffer, 0, read);
        } 
        catch (IOException ex) {          
          reportError(305, "Can't read from file \"" + file.getPath() + "\": " + FtpException.getDetails(ex));                       
          status[0] = 4; // SSH_FX_FAILURE
        }          
      }
      byte[] respString = responseData;
      notifyRead(getConnectionId(), getUserName(), handle, offset, len, status);      
      // The event may replace the response data.
      if(respString != responseData) {
        read = responseData.length;
        System.arraycopy(responseData, 0, responseBuffer, 0, read);
      }
      return read;
    }   
  }
  
  @Override
  public void writeFile(
    String handle,
    byte[] writeString,
    long offset,
    int[] status) 
  {     
    synchronized(lock) 
    {
      // The incoming data is exposed through responseData so the write events can see it.
      responseData = writeString;
      FileHandle file = findHandle(handle);
      if(file == null || file.isDirectory()) {
        status[0] = 9; // SSH_FX_INVALID_HANDLE
        return;
      }

      // Virtual handles skip the access check, the preview event and the disk write; only the
      // final event runs.
      if(!file.isVirtual()) {              
        if(!file.canWrite()) {
          status[0] = 9; // SSH_FX_INVALID_HANDLE
          return;	
        }

        // Preview event; a non-zero status stops the write before the file changes.
        notifyWrite(getConnectionId(), getUserName(), handle,
          offset, true, status);
        if(status[0] != 0)
          return;

        try {        
          file.write(writeString, offset);
        } 
        catch (IOException ex) {
          String msg = "Can't write to file \"" + file.getPath() + "\": " + FtpException.getDetails(ex);
          reportError(304, msg);
          status[0] = 4; // SSH_FX_FAILURE
          setErrorMessage(msg);
        }          
      }
      // The final event gets the status, including a failure from the write.
      notifyWrite(getConnectionId(), getUserName(), handle,
        offset, false, status);
    }     
  }  

  @Override
  public void rename(
    String oldPath,
    String newPath, 
    int flags,
    int[] status)  
  {        
    String pathTemp1 = oldPath;
    String pathTemp2 = newPath;
    // Both paths are resolved before either is checked, so each restriction error names the path
    // the client sent.
    oldPath = resolveRequestedPath(oldPath);    
    newPath = resolveRequestedPath(newPath);    

    if(oldPath == null) {
      reportRestrictedPath(pathTemp1, status);
      return;
    }
    if(newPath == null) {
      reportRestrictedPath(pathTemp2, status);
      return;
    }    

    // Preview event; a non-zero status vetoes the rename.
    notifyRename(getConnectionId(), getUserName(), oldPath, newPath, flags, true, status);
    if(status[0] != 0)
      return;

    if(hasHomeDirectory()) 
    try {
      String localOldPath = toLocalPath(oldPath);    
      String localNewPath = toLocalPath(newPath);

      File file = new File(localOldPath);
      
      // renameTo reports failure only by returning false, which becomes SSH_FX_FAILURE with a
      // message.
      if(!file.renameTo(new File(localNewPath))) {
        status[0] = 4; // SSH_FX_FAILURE
        setErrorMessage("Cannot rename file \"" + oldPath +
          "\" to \"" + newPath + "\".");        	
      }      
    }
    catch(FtpException ex) {
      status[0] = 2; // SSH_FX_NO_SUCH_FILE
      onException(ex);
    }      
    notifyRename(getConnectionId(), getUserName(), oldPath, newPath, flags, false, status);
  }    

  @Override
  public void remove(
    String path,    
    int[] status) 
  {      
    String pathTemp = path;
    path = resolveRequestedPath(path);
    if(path == null) {
      reportRestrictedPath(pathTemp, status);
      return;
    }

    // Preview event; a non-zero status stops the removal.
    notifyRemove(getConnectionId(), getUserName(), path, true, status);
    if(status[0] != 0)
      return;        
               	
    if(hasHomeDirectory()) 
    try {
      String local_path = toLocalPath(path);      
      File file = new File(local_path);
      // A failed delete counts as success only when forceDelete is set, an open handle on the path
      // was closed and the second delete works.
      if(!file.delete()) {
        // If delete fails, closing an open handle of the file and deleting again counts as success.
        if(!(forceDelete && closeHandleByPath(local_path) && file.delete())) {
          status[0] = 4; // SSH_FX_FAILURE
		}
      }
    }
    catch (FtpException ex) {
      status[0] = 4; // SSH_FX_FAILURE
      setErrorMessage(ex.getMessage());
      onException(ex);
    }
    notifyRemove(getConnectionId(), getUserName(), path, false, status);
  }  

  /**
   * Sets SSH_FX_PERMISSION_DENIED and reports error -1 with the requested path in the message.
   */
  private void reportRestrictedPath(String path, int[] status)
  {
    String msg = "Could not execute the requested operation: RestrictUserToHomeDir is set to True and \"" + path + 
      "\" is not in the home directory.";
    status[0] = 3; // SSH_FX_PERMISSION_DENIED
    reportError(-1, msg);
  }

  ///////////////////////////////////////////////////////////////////////
  /////////////////////////// Server context events /////////////////////
  ///////////////////////////////////////////////////////////////////////

  protected void notifyResolvePath(String connectionId, 
    String user, 
    String currentFile, 
    int controlByte,
    String[] realPath, 
    int[] status)
  {
    // Without a server context the realPath and status already set stay as they are.
    if(serverContext != null)
      serverContext.fireResolvePath(connectionId,
        user,
        currentFile,
        controlByte, 
        realPath, 
        status);          
  }  

  protected void notifyGetAttributes(String connectionId,
    String user,
    String currentFile,  
    int flags, 
    FileAttributes attrs,
    int[] status)  
  {
    // A handler may fill or change attrs and set status; without a context both stay as they are.
    if(serverContext != null)
      serverContext.fireGetAttributes(connectionId,
        user,
        currentFile,
        flags, 
        attrs,
        status);          
  }    

  protected void notifyAttributeChange(String connectionId,
    String user,
    String currentFile,
    FileAttributes attrs,
    boolean preview,
    int[] status)
  {
    // Called with preview true before the change, where a non-zero status vetoes it, and with
    // false afterwards.
    if(serverContext != null)
      serverContext.fireSetAttributes(connectionId,
        user,
        currentFile,      
        attrs,
        preview,
        status);

  }

  protected void notifyMkdir(String connectionId,
    String user,
    String currentFile,
    FileAttributes attrs,
    boolean preview,    
    int[] status)
  {
    // Called with preview true before the directory is created and with false after, sharing one
    // status array.
    if(serverContext != null)
      serverContext.fireCreateDirectory(connectionId,
        user,
        currentFile,      
        attrs,
        preview,
        status);

  }

  protected void notifyRmdir(String connectionId,
    String user,
    String currentFile,        
    boolean preview,
    int[] status)
  {
    // The preview call can veto through status; the second call reports the outcome.
    if(serverContext != null)
      serverContext.fireRemoveDirectory(connectionId,
        user,
        currentFile,      
        preview,
        status);

  }

  protected void notifyDirectoryListing(String connectionId,
    String user,
    String currentFile,
    boolean preview,
    int[] status)
  {
    // The second call, with preview false, may supply listing names through
    // setSupportedExtensions.
    if(serverContext != null)
      serverContext.fireOpenDirectory(connectionId,
        user,
        currentFile,      
        preview,
        status);    
  }  

  protected void notifyOpen(String connectionId,
    String user,
    String currentFile,     
    int desiredAccess,
    int flags,
    FileAttributes attrs,
    String[] handle,
    boolean preview,
    int[] status)
  {
    // The handle array lets the handler choose the handle id in either call.
    if(serverContext != null)
      serverContext.fireOpenFile(connectionId,
        user,
        currentFile,
        desiredAccess,
        flags,
        attrs,
        handle,
        preview,   
        status);          
  }

  protected void notifyCloseFile(String connectionId, 
    String user, 
    String currentFile,
    String handle,        
    int[] status)
  {
    // Runs after the handle has left the table.
    if(serverContext != null)
      serverContext.fireCloseFile(connectionId,
        user, 
        currentFile,
        handle,        
        status);      
  }

  protected void notifyRead(String connectionId, 
    String user, 
    String currentFile,
    long offset,
    int dataLength,
    int[] status)
  {
    // A handler may supply data through setResponseData and adjust the status.
    if(serverContext != null)
      serverContext.fireReadFile(connectionId,
        user, 
        currentFile,
        offset,
        dataLength,        
        status);      
  }  

  protected void notifyWrite(String connectionId, 
    String user, 
    String currentFile,
    long offset,          
    boolean preview,
    int[] status)
  {
    // Called with preview true before the disk write, where a non-zero status vetoes it, and with
    // false after.
    if(serverContext != null)
      serverContext.fireWriteFile(connectionId, 
        user, 
        currentFile,
        offset,          
        preview,
        status);   
  }  

  protected void notifyRename(String connectionId, 
    String user, 
    String oldPath,
    String newPath,
    int flags, 
    boolean preview,   
    int[] status)
  {
    // Both calls get the resolved virtual paths and the client's rename flags.
    if(serverContext != null)
      serverContext.fireRenameFile(connectionId, 
        user,
        oldPath,
        newPath,
        flags,         
        preview,   
        status);   
  }

  protected void notifyRemove(String connectionId, 
    String user, 
    String currentFile,    
    boolean preview,   
    int[] status)
  {
    // Called with preview true before deletion and with false afterwards, with the final status.
    if(serverContext != null)
      serverContext.fireRemoveFile(connectionId, 
        user,
        currentFile,    
        preview,   
        status);   
  }    
}
