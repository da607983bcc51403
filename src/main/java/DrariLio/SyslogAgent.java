/*
 * Sends and receives syslog messages, over the base UDP socket by default or over a TcpTransport
 * once TCP is enabled. Outgoing header fields and structured-data elements are set through
 * getOrSetProperty. sendMessage then formats an RFC 3164 line (version 0) or an RFC 5424 line
 * (version 1), sends it under lock and clears those fields. receive detects each message's format,
 * fills the received* fields, notifies the listener and clears them again. While TCP is enabled,
 * activity, blocking, keep-alive and unknown properties are forwarded to the transport. SSL
 * settings need a transport and an inactive control.
 */
package DrariLio;

import java.util.ArrayList;

public class SyslogAgent extends SyslogBase
{

    /**
     * Groups: 1 priority, 2 whole timestamp, 3 day, 4 optional year, 5 optional fractional
     * seconds, 6 hostname, 7 message text.
     */
    private static final RegexPattern RFC3164_PATTERN = new RegexPattern("<(\\d{1,3})>((?:Jan|Feb|Mar|Apr|May|Jun|Jul|Aug|Sep|Oct|Nov|Dec) ([ \\d]?\\d)( \\d{4})? \\d{2}:\\d{2}:\\d{2}(:\\d{2,3})?)? ([^ ]+)? (.*)", 5);

    /**
     * Indexed by facility code, so only codes 0 to 23 get a name.
     */
    private static final String FACILITY_NAMES[] = { "Kernel", "User-level", "Mail System", "System Daemons", "Security/authorization", "Internal", "Line Printer Subsystem", "Network News Subsystem", "UUCP Subsystem", "Clock Daemon", "Security/Authorization", "FTP", "NTP Subsystem", "Log Audit", "Log Alert", "Clock Daemon", "Local Use 0", "Local Use 1", "Local Use 2", "Local Use 3", "Local Use 4", "Local Use 5", "Local Use 6", "Local Use 7" };

    /**
     * Indexed by severity code 0 to 7.
     */
    private static final String SEVERITY_NAMES[] = { "Emergency: System Is Unusable", "Alert: Action Must Be Taken Immediately", "Critical Condition", "Error Condition", "Warning Condition", "Notice: Normal But Significant Condition", "Informational Message", "Debug-level Messages" };

    private boolean useHostname;

    private boolean useLocalTime;

    private int tcpDelimiter;

    /**
     * Set only when the constructor's context implements SyslogListener; when null, received
     * messages are parsed but reported to no one.
     */
    private SyslogListener listener;

    /**
     * 1 makes sendMessage emit RFC 5424; any other value gives RFC 3164.
     */
    private int version;

    /**
     * Selects which outgoing element the SDElementId and SDParam* properties address.
     */
    private int sdElementIndex;

    private String appName;

    private String procId;

    private String msgId;

    /**
     * When non-empty this text is sent verbatim as the structured-data field; otherwise the field
     * is built from sdElements.
     */
    private String structData;

    private ArrayList<StructuredDataElement> sdElements;

    /**
     * Selects the received element addressed by the ReceivedSD* properties.
     */
    private int receivedSdElementIndex;

    private String receivedAppName;

    private String receivedProcId;

    private String receivedMsgId;

    private String receivedStructData;

    private ArrayList<StructuredDataElement> receivedSdElements;

    /**
     * While true, activity, blocking, keep-alive, timeout and unknown properties go to
     * tcpTransport, which is non-null only after setTcpEnabled(true).
     */
    private boolean tcpEnabled;

    private TcpTransport tcpTransport;

    private int localPort;

    public SyslogAgent(Object context, Object socket)
    {
        super(context, socket);
        useHostname = true;
        useLocalTime = false;
        tcpDelimiter = 0;
        listener = null;
        version = 0;
        sdElements = new ArrayList<StructuredDataElement>();
        receivedSdElements = new ArrayList<StructuredDataElement>();
        tcpEnabled = false;
        tcpTransport = null;
        localPort = 0;
        if (context instanceof SyslogListener) {
            listener = (SyslogListener) context;
        }
        // Must run after both element lists are created, since it clears them; it also sets the
        // UDP defaults.
        initDefaults();
    }

    @Override public void setBlocking(boolean blocking)
    {
        if (tcpEnabled) {
            tcpTransport.setBlocking(blocking);
        }
        super.setBlocking(blocking);
    }

    /**
     * Restores formatting defaults and clears both field sets, but leaves tcpEnabled, the
     * transport, tcpDelimiter and the listener as they are.
     */
    @Override public void reset()
    {
        initDefaults();
    }

    private void initDefaults()
    {
        useHostname = true;
        useLocalTime = false;
        version = 0;
        clearStructuredData();
        clearReceivedData();
        // Uses port 514 at both ends and the broadcast address; any FtpException from these
        // setters is swallowed, so construction cannot fail here.
        try {
            setMode(0);
            setPort(514);
            setRemotePort(514);
            setRemoteHost("255.255.255.255");
        } catch (FtpException ftpexception) {
        }
    }

    @Override public boolean isActive()
    {
        // With TCP on, activity is reported by the transport alone.
        return tcpEnabled ? tcpTransport.isActive() : super.isActive();
    }

    @Override public void setActive(boolean active) throws FtpException
    {
        if (tcpEnabled)
            tcpTransport.setActive(active);
        else
            super.setActive(active);
    }

    @Override public void setKeepAlive(boolean keepAlive)
    {
        if (tcpEnabled)
            tcpTransport.setKeepAlive(keepAlive);
        else
            super.setKeepAlive(keepAlive);
    }

    /**
     * With TCP on the timeout is applied to both the base and the transport.
     */
    @Override void setTimeout(int timeout) throws FtpException
    {
        if (tcpEnabled) {
            super.setTimeout(timeout);
            tcpTransport.setTimeout(timeout);
        } else {
            super.setTimeout(timeout);
        }
    }

    /**
     * Each named property is read when the parameter is flag-only, returning its value as text,
     * and written otherwise, returning "". Names not matched here go to the transport when TCP is
     * on, else to the base.
     */
    @Override protected String getOrSetProperty(KeyValueParam param)
    {
        if (param.matchesName("UseHostname")) {
            if (param.isFlagOnly())
                return "" + useHostname;
            useHostname = param.getBooleanValue();
        } else if (param.matchesName("UseLocalTime")) {
            if (param.isFlagOnly())
                return "" + useLocalTime;
            useLocalTime = param.getBooleanValue();
        } else if (param.matchesName("Version")) {
            if (param.isFlagOnly())
                return "" + version;
            version = param.getIntegerValue();
        } else if (param.matchesName("AppName")) {
            if (param.isFlagOnly())
                return appName;
            appName = param.getRawValue();
        } else if (param.matchesName("ProcId")) {
            if (param.isFlagOnly())
                return procId;
            procId = param.getRawValue();
        } else if (param.matchesName("MsgId")) {
            if (param.isFlagOnly())
                return msgId;
            msgId = param.getRawValue();
        } else if (param.matchesName("StructData")) {
            if (param.isFlagOnly())
                return structData;
            structData = param.getRawValue();
        } else if (param.matchesName("SDElementCount")) {
            if (param.isFlagOnly())
                return "" + sdElements.size();
            // Grows the list with empty elements or trims it from the end.
            resizeElements(sdElements, param.getIntegerValue());
        } else if (param.matchesName("SDElementIndex")) {
            if (param.isFlagOnly())
                return "" + sdElementIndex;
            // The new index is checked after assignment; when out of range it is reset to 0 before
            // throwing, so a later SDElementId call does not see the bad value.
            sdElementIndex = param.getIntegerValue();
            if (sdElementIndex >= sdElements.size()) {
                sdElementIndex = 0;
                throw new FtpException(202, "Invalid Index (SDElementIndex).");
            }
        } else if (param.matchesName("SDElementId")) {
            // Checked again because SDElementCount may shrink the list after the index was set:
            // with 3 elements, index 2, then a count of 1, 2 >= 1 throws.
            if (sdElementIndex >= sdElements.size()) {
                throw new FtpException(202, "Invalid Index (SDElementIndex).");
            }
            if (param.isFlagOnly()) {
                return sdElements.get(sdElementIndex).getId();
            }
            sdElements.get(sdElementIndex).setId(param.getRawValue());
        } else if (param.matchesName("SDParamCount")) {
            if (sdElementIndex >= sdElements.size()) {
                throw new FtpException(202, "Invalid Index (SDElementIndex).");
            }
            if (param.isFlagOnly()) {
                return "" + sdElements.get(sdElementIndex).getParamCount();
            }
            sdElements.get(sdElementIndex).setParamCount(param.getIntegerValue());
        } else if (param.matchesName("SDParamName")) {
            if (sdElementIndex >= sdElements.size()) {
                throw new FtpException(202, "Invalid Index (SDElementIndex).");
            }
            StructuredDataElement sdeCurr = sdElements.get(sdElementIndex);
            // The parameter index comes from getBracketNumber and must be below the element's param
            // count.
            int sdParamIndex = param.getBracketNumber();
            if (sdParamIndex >= sdeCurr.getParamCount())
                throw new FtpException(202, "Invalid Index (SDParamIndex).");
            if (param.isFlagOnly())
                return sdeCurr.getParamName(sdParamIndex);
            sdElements.get(sdElementIndex).setParamName(param.getRawValue(), sdParamIndex);
        } else if (param.matchesName("SDParamValue")) {
            if (sdElementIndex >= sdElements.size())
                throw new FtpException(202, "Invalid Index (SDElementIndex).");
            StructuredDataElement sdeCurr = sdElements.get(sdElementIndex);
            int sdParamIndex = param.getBracketNumber();
            if (sdParamIndex >= sdeCurr.getParamCount()) {
                throw new FtpException(202, "Invalid Index (SDParamIndex).");
            }
            if (param.isFlagOnly())
                return sdeCurr.getParamValue(sdParamIndex);
            sdElements.get(sdElementIndex).setParamValue(param.getRawValue(), sdParamIndex);
        } else if (param.matchesName("ReceivedAppName")) {
            if (param.isFlagOnly())
                return receivedAppName;
            receivedAppName = param.getRawValue();
        } else if (param.matchesName("ReceivedProcId")) {
            if (param.isFlagOnly())
                return receivedProcId;
            receivedProcId = param.getRawValue();
        } else if (param.matchesName("ReceivedMsgId")) {
            if (param.isFlagOnly())
                return receivedMsgId;
            receivedMsgId = param.getRawValue();
        } else if (param.matchesName("ReceivedStructData")) {
            if (param.isFlagOnly())
                return receivedStructData;
            receivedStructData = param.getRawValue();
        } else if (param.matchesName("ReceivedSDElementCount")) {
            if (param.isFlagOnly()) {
                return "" + receivedSdElements.size();
            }
            resizeElements(receivedSdElements, param.getIntegerValue());
        } else if (param.matchesName("ReceivedSDElementIndex")) {
            if (param.isFlagOnly())
                return "" + receivedSdElementIndex;
            receivedSdElementIndex = param.getIntegerValue();
            if (receivedSdElementIndex >= receivedSdElements.size()) {
                receivedSdElementIndex = 0;
                throw new FtpException(202, "Invalid Index (SDElementIndex).");
            }
        } else if (param.matchesName("ReceivedSDElementId")) {
            if (receivedSdElementIndex >= receivedSdElements.size()) {
                throw new FtpException(202, "Invalid Index (SDElementIndex).");
            }
            if (param.isFlagOnly())
                return receivedSdElements.get(receivedSdElementIndex).getId();
            receivedSdElements.get(receivedSdElementIndex).setId(param.getRawValue());
        } else if (param.matchesName("ReceivedSDParamCount")) {
            if (receivedSdElementIndex >= receivedSdElements.size()) {
                throw new FtpException(202, "Invalid Index (SDElementIndex).");
            }
            if (param.isFlagOnly())
                return "" + receivedSdElements.get(receivedSdElementIndex).getParamCount();
            receivedSdElements.get(receivedSdElementIndex).setParamCount(param.getIntegerValue());
        } else if (param.matchesName("ReceivedSDParamName")) {
            if (receivedSdElementIndex >= receivedSdElements.size()) {
                throw new FtpException(202, "Invalid Index (SDElementIndex).");
            }
            StructuredDataElement sdeRecvCurr = receivedSdElements.get(receivedSdElementIndex);
            int sdParamRecvIndex = param.getBracketNumber();
            if (sdParamRecvIndex >= sdeRecvCurr.getParamCount()) {
                throw new FtpException(202, "Invalid Index (SDParamIndex).");
            }
            if (param.isFlagOnly())
                return sdeRecvCurr.getParamName(sdParamRecvIndex);
            receivedSdElements.get(receivedSdElementIndex).setParamName(param.getRawValue(), sdParamRecvIndex);
        } else if (param.matchesName("ReceivedSDParamValue")) {
            if (receivedSdElementIndex >= receivedSdElements.size()) {
                throw new FtpException(202, "Invalid Index (SDElementIndex).");
            }
            StructuredDataElement sdeRecvCurr = receivedSdElements.get(receivedSdElementIndex);
            int sdParamRecvIndex = param.getBracketNumber();
            if (sdParamRecvIndex >= sdeRecvCurr.getParamCount()) {
                throw new FtpException(202, "Invalid Index (SDParamIndex).");
            }
            if (param.isFlagOnly())
                return sdeRecvCurr.getParamValue(sdParamRecvIndex);
            receivedSdElements.get(receivedSdElementIndex).setParamValue(param.getRawValue(), sdParamRecvIndex);
        } else if (param.matchesName("TCPMessageDelimiter")) {
            if (param.isFlagOnly())
                return "" + tcpDelimiter;
            tcpDelimiter = param.getIntegerValue();
        } else if (param.matchesName("UseIPv6")) {
            if (param.isFlagOnly()) {
                return super.getOrSetProperty(param);
            }
            // A write applies to the transport when TCP is on and always to the base, whose return
            // value is the result.
            if (tcpEnabled) {
                tcpTransport.getOrSetProperty(param);
            }
            return super.getOrSetProperty(param);
        } else if (param.matchesName("TCPLocalPort")) {
            if (param.isFlagOnly())
                return getLocalPort() + "";
            setLocalPort(param.getIntegerValue());
        } else {
            return tcpEnabled ? tcpTransport.getOrSetProperty(param) : super.getOrSetProperty(param);
        }
        return "";
    }

    public void sendMessage(int facility, int severity, String msg) throws FtpException
    {
        // Shift binds tighter than &, and & tighter than |, so the facility keeps 5 bits and the
        // severity 3. Facility 4, severity 2 gives 32 | 2 = 34, while facility 32 shifts to 256
        // and masks to 0.
        int priority = facility << 3 & 0xf8 | severity & 7;

        DateFormatter currentTime = new DateFormatter();

        String dateFmt = "";
        // RFC 5424 uses an ISO timestamp with milliseconds and a literal Z.
        if (version == 1) {
            dateFmt = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
        } else {
            // RFC 3164 pads single-digit days with a space instead of a zero
            if ((useLocalTime ? currentTime : currentTime.toUtc()).getDayOfMonth() < 10) {
                // Two spaces plus an unpadded day yield e.g. "Jan  5", and the day is checked in
                // the same zone the format below uses.
                dateFmt = "MMM  d HH:mm:ss";
            } else {
                dateFmt = "MMM dd HH:mm:ss";
            }
        }

        String timestamp = "";
        if (useLocalTime) {
            timestamp = currentTime.formatLocal(dateFmt);
        } else {
            timestamp = currentTime.formatUtc(dateFmt);
        }

        String hostname = "";
        try {
            if (useHostname) {
                hostname = NetUtils.getLocalHostName();
            } else {
                hostname = getLocalHost();

                if (hostname.length() == 0 || hostname.equals("0.0.0.0")) {
                    hostname = NetUtils.getLocalHostAddress();
                }
            }
        } catch (Exception ex) {
            hostname = "";
        }

        String finalmsg = "";
        if (version == 1) {
            // Empty fields become the RFC 5424 nil value "-". These assignments overwrite the
            // fields themselves, which is harmless since they are cleared after sending.
            if (hostname.length() == 0) {
                hostname = "-";
            }
            if (appName.length() == 0) {
                appName = "-";
            }
            if (procId.length() == 0) {
                procId = "-";
            }
            if (msgId.length() == 0) {
                msgId = "-";
            }
            if (structData.length() == 0) {
                structData = buildStructuredData();
            }
            // With no app, proc or msg id, no elements and message "hi", this gives "<34>1
            // <timestamp> <host> - - - - hi".
            finalmsg = "<" + priority + ">1 " + timestamp + " " + hostname + " " + appName + " " + procId + " " + msgId + " " + structData;
            if (msg.length() > 0) {
                finalmsg = finalmsg + " " + msg;
            }
        } else {
            // RFC 3164 puts the timestamp straight after the priority, with no version digit.
            finalmsg = "<" + priority + ">" + timestamp + " " + hostname + " " + msg;
        }

        // Sending is serialized on lock; the transport is activated first when it is not
        // active.
        synchronized (lock) {
            if (!isActive())
                setActive(true);
            if (tcpEnabled)
                tcpTransport.send(StringUtils.encode(finalmsg, codec.getSendCharset()), tcpDelimiter);
            else
                sendBytes(StringUtils.encode(finalmsg, codec.getSendCharset()));
        }

        // Runs only when sending did not throw; afterwards every outgoing header field and element
        // is empty, so each message must set them again.
        clearStructuredData();
    }

    private boolean isValidTimestamp(String rfcDt)
    {
        // "-" is the RFC 5424 nil timestamp; any other value is valid when parsing against the
        // listed patterns does not throw FtpException.
        if ("-".equals(rfcDt))
            return true;
        String[] fmts = { "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ss.SS'Z'", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'", "yyyy-MM-dd'T'HH:mm:ss.SSSSSSSSS'Z'", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ss.SSSSSSXXX" };
        try {
            DateFormatter.parse(rfcDt, fmts, false);
        } catch (FtpException fex) {
            return false;
        }
        return true;
    }

    private void clearStructuredData()
    {
        appName = "";
        procId = "";
        msgId = "";
        structData = "";
        sdElements.clear();
        sdElementIndex = 0;
    }

    private void clearReceivedData()
    {
        receivedAppName = "";
        receivedProcId = "";
        receivedMsgId = "";
        receivedStructData = "";
        receivedSdElements.clear();
        receivedSdElementIndex = 0;
    }

    private void parseReceivedSdElements()
    {
        // Splitting on "]" leaves each element as "[id params". Pieces of one character or fewer
        // are skipped, and substring(1) drops the "[". For example "[a x=\"1\"][b]" yields
        // parse("a x=\"1\"") and parse("b").
        String[] rd = receivedStructData.split("]");

        for (int i = 0; i < rd.length; i++) {
            if (rd[i].length() > 1) {
                StructuredDataElement sde = new StructuredDataElement();
                sde.parse(rd[i].substring(1));
                receivedSdElements.add(sde);
            }
        }
    }

    private String buildStructuredData()
    {
        // An empty list produces the nil value "-"; otherwise the elements' toString forms are
        // joined with no separator.
        if (sdElements.size() == 0) {
            return "-";
        }
        String sd = "";
        for (int i = 0; i < sdElements.size(); i++) {
            sd += sdElements.get(i).toString();
        }
        return sd;
    }

    private void resizeElements(ArrayList<StructuredDataElement> elements, int count)
    {
        int curSize = elements.size();
        // Negative counts clamp to 0, and shrinking removes elements from the end.
        count = Math.max(count, 0);

        if (count >= curSize) {
            elements.ensureCapacity(count);
            for (int i = curSize; i < count; i++)
                elements.add(new StructuredDataElement());
        } else {
            for (int i = curSize; i > count; i--)
                elements.remove(i - 1);
        }
    }

    @Override public void receive(byte[] message, String ipAddrFrom, int portFrom)
    {
        String msg = StringUtils.decode(message, codec.getReceiveCharset());
        // This message's version; the field picks the format of the messages sent.
        int version;

        // RFC 5424 messages carry the version "1" right after the closing '>' of the priority
        if ((message.length > 5 && message[2] == '>' && message[3] == '1') || (message.length > 5 && message[3] == '>' && message[4] == '1') || (message.length > 5 && message[4] == '>' && message[5] == '1')) {
            // Reached when '>' sits at byte 2, 3 or 4, after a priority of one to three digits,
            // and the next byte is '1'. For example "<34>1 ..." has '>' at 3 and '1' at 4.
            version = 1;
        } else {
            version = 0;
        }

        if (version == 1) {
            // A limit of 7 keeps structured data and message together in the last column, after
            // priority/version, timestamp, host, app, proc id and msg id.
            String[] rfc5424Cols = msg.split(" ", 7);

            if (rfc5424Cols.length < 7) {
                // Too few columns are reported as invalid, with zeroed fields and the raw bytes.
                notifyListener(0, 0, "", "", "", false, message, ipAddrFrom, portFrom);
            } else {
                int priority = 0;
                boolean isValid = false;
                int facility = 0;
                int severity = 0;
                String timestamp = "";
                String hostname = "";
                String rfc5424Msg = "";

                String sPriority = rfc5424Cols[0];
                // The priority is taken only when the first column starts with '<' and ends with
                // ">1"; otherwise it stays 0 and the message is reported invalid.
                if (sPriority.charAt(0) == '<' && sPriority.endsWith(">1")) {
                    priority = toInt(sPriority.substring(1));
                    isValid = true;
                }
                // Priority 34 gives facility 34 >> 3 = 4 and severity 34 & 7 = 2.
                facility = priority >> 3 & 0x1f;
                severity = priority & 7;

                timestamp = rfc5424Cols[1];

                // The nil value "-" becomes an empty string.
                hostname = (rfc5424Cols[2].equals("-")) ? "" : rfc5424Cols[2];
                receivedAppName = (rfc5424Cols[3].equals("-")) ? "" : rfc5424Cols[3];
                receivedProcId = (rfc5424Cols[4].equals("-")) ? "" : rfc5424Cols[4];
                receivedMsgId = (rfc5424Cols[5].equals("-")) ? "" : rfc5424Cols[5];

                // "- " means no structured data; nothing after it marks the message invalid, and a
                // bare "-" falls to the else branch and is invalid there.
                if (rfc5424Cols[6].startsWith("- ")) {
                    receivedStructData = "";
                    if (rfc5424Cols[6].length() < 3) {
                        isValid = false;
                    } else {
                        rfc5424Msg = rfc5424Cols[6].substring(2);
                    }
                } else {
                    // Structured data ends at the first "] ". In "[a x=\"1\"] hello" the boundary
                    // is 8, so the data is "[a x=\"1\"]" and the message is "hello".
                    int sdMsgBoundary = rfc5424Cols[6].indexOf("] ");
                    if (sdMsgBoundary <= 0) {
                        // Without "] " the whole column counts as structured data only when it
                        // ends with "]", and the message is then empty.
                        if (rfc5424Cols[6].endsWith("]")) {
                            receivedStructData = rfc5424Cols[6];
                            parseReceivedSdElements();
                            rfc5424Msg = "";
                        } else {
                            receivedStructData = "";
                            isValid = false;
                        }
                    } else {
                        receivedStructData = rfc5424Cols[6].substring(0, sdMsgBoundary + 1);
                        parseReceivedSdElements();
                        if (rfc5424Cols[6].length() > 2) {
                            rfc5424Msg = rfc5424Cols[6].substring(sdMsgBoundary + 2);
                        }
                    }
                }

                // The received header fields and elements are filled before notifyListener and
                // cleared right after receive ends, so they hold values only while onMessage runs.
                if ((!isValid) || (!isValidTimestamp(rfc5424Cols[1])))
                    notifyListener(0, 0, "", "", "", false, message, ipAddrFrom, portFrom);
                else {
                    notifyListener(facility, severity, timestamp, hostname, rfc5424Msg, true, message, ipAddrFrom, portFrom);
                }
            }
        } else {
            RegexMatcher rfc3164Matcher = RFC3164_PATTERN.matcher(msg);

            if (rfc3164Matcher.matches()) {
                int priority = 0;
                int facility = 0;
                int severity = 0;
                String timestamp = "";
                String hostname = "";
                String rfc3164Msg = "";
                boolean isValid = true;

                // Group 1 is one to three digits, so parseInt succeeds. Priority 255 gives
                // facility 31, outside FACILITY_NAMES, which notifyListener reports as unknown.
                priority = Integer.parseInt(rfc3164Matcher.group(1));
                facility = priority >> 3 & 0x1f;
                severity = priority & 7;
                timestamp = rfc3164Matcher.group(2);
                // Valid only with a day present and no year or fractional seconds after the time.
                isValid = (!rfc3164Matcher.isGroupEmpty(3)) && (rfc3164Matcher.isGroupEmpty(4)) && (rfc3164Matcher.isGroupEmpty(5));
                hostname = rfc3164Matcher.group(6);
                rfc3164Msg = rfc3164Matcher.group(7);

                // Optional groups that did not take part in the match come back null and are
                // turned into empty strings.
                if (timestamp == null)
                    timestamp = "";
                if (hostname == null)
                    hostname = "";
                if (rfc3164Msg == null)
                    rfc3164Msg = "";
                notifyListener(facility, severity, timestamp, hostname, rfc3164Msg, isValid, message, ipAddrFrom, portFrom);
            } else {
                notifyListener(0, 0, "", "", "", false, message, ipAddrFrom, portFrom);
            }
        }
        clearReceivedData();
    }

    public void notifyListener(int facility, int severity, String timestamp, String hostname, String msg, boolean isValid, byte[] message, String ipAddrFrom, int portFrom)
    {
        // Out-of-range codes get placeholder names instead of an array index error.
        if (listener != null) {
            String sFacility = "<unknown facility>";
            String sSeverity = "<unknown severity>";
            if (facility > -1 && facility < FACILITY_NAMES.length)
                sFacility = FACILITY_NAMES[facility];
            if (severity > -1 && severity < SEVERITY_NAMES.length)
                sSeverity = SEVERITY_NAMES[severity];
            listener.onMessage(facility, sFacility, severity, sSeverity, timestamp, hostname, msg, isValid, message, ipAddrFrom, portFrom);
        }
    }

    public boolean isTcpEnabled()
    {
        return tcpEnabled;
    }

    public void setTcpEnabled(boolean enabled) throws FtpException
    {
        // The transport cannot be switched while active.
        if (isActive()) {
            throw new FtpException(117, "You cannot change the enable TCP when control is Active.");
        }
        tcpEnabled = enabled;
        if (tcpEnabled) {
            // Each enable builds a fresh transport sharing the listener and lock, so SSL settings
            // made on an earlier transport are not carried over.
            tcpTransport = new TcpTransport(listener, lock, this);
        } else {
            tcpTransport = null;
        }
    }

    public boolean isSslEnabled() throws FtpException
    {
        // The SSL getters return false or null without a transport instead of throwing.
        return tcpTransport != null ? tcpTransport.isSslEnabled() : false;
    }

    public void setSslEnabled(boolean sslenabled) throws FtpException
    {
        // Activity is checked first (117), then the missing transport (702).
        if (isActive()) {
            throw new FtpException(117, "You cannot change the SSLEnabled when control is Active.");
        } else if (tcpTransport == null) {
            throw new FtpException(702, "Please set UseTCP to true before using the feature.");
        }
        tcpTransport.setSslEnabled(sslenabled);
    }

    public SshHostKey getSslServerCert() throws FtpException
    {
        return tcpTransport == null ? null : tcpTransport.getSslServerCert();
    }

    public void setSslServerCert(SshHostKey sslcert) throws FtpException
    {
        if (isActive()) {
            throw new FtpException(117, "You cannot change the SSLAcceptServerCert when control is Active.");
        }
        if (tcpTransport == null) {
            throw new FtpException(702, "Please set UseTCP to true before using the feature.");
        }
        tcpTransport.setSslServerCert(sslcert);
    }

    public boolean isSslClientAuth() throws FtpException
    {
        return tcpTransport != null ? tcpTransport.isSslClientAuth() : false;
    }

    public void setSslClientAuth(boolean clientauth) throws FtpException
    {
        if (isActive()) {
            throw new FtpException(117, "You cannot change the SSLAuthenticateClients when control is Active.");
        }
        if (tcpTransport == null) {
            throw new FtpException(702, "Please set UseTCP to true before using the feature.");
        } else {
            tcpTransport.setSslClientAuth(clientauth);
        }
    }

    public SshHostKey getSslCertificate() throws FtpException
    {
        return tcpTransport == null ? null : tcpTransport.getSslCertificate();
    }

    public void setSslCertificate(SshHostKey cert) throws FtpException
    {
        if (isActive())
            throw new FtpException(117, "You cannot change the SSLCert when control is Active.");
        if (tcpTransport == null)
            throw new FtpException(702, "Please set UseTCP to true before using the feature.");
        tcpTransport.setSslCertificate(cert);
    }

    public SshHostKey getSslKeyStore()
            throws FtpException
    {
        return tcpTransport == null ? null : tcpTransport.getSslKeyStore();
    }

    public int getLocalPort()
    {
        return localPort;
    }

    public void setLocalPort(int port)
    {
        localPort = port;
    }
}
