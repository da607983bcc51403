/*
 * Parses one setting text into a name, an optional value and an optional bracket index, and then
 * reads that value as a string, boolean, int or long. The constructor splits the text at its first
 * "=". It strips surrounding quotes and can turn backslash escapes into characters. It then cuts
 * any "[...]" out of the name. The typed getters parse the stored value on each call and throw
 * FtpException 202 naming the setting when the text doesn't fit.
 */
package DrariLio;

/* A KeyValueParam is parsed from a string of one of these forms:
 * name=value	 -  a named value; quotes around the value are stripped
 * name			 -  a flag without a value
 * An optional "[index]" inside the name is split off into the bracket index.
 */
public class KeyValueParam
{

    private String name;
    private String value;
    private boolean flagOnly;
    /**
     * Holds the parsed bracket number; -1 means not yet parsed or not parseable.
     */
    private int cachedInt;
    private String bracketIndex;

    public KeyValueParam(String text)
    {
        this(text, false);
    }

    public KeyValueParam(String text, boolean deEscape)
    {
        // Defaults first, so null or empty text leaves an empty name and value that is not a flag.
        cachedInt = -1;
        name = "";
        value = "";
        flagOnly = false;
        bracketIndex = "";

        if (text == null || text.length() == 0)
        {
            return;
        }

        // Only the first "=" splits, so "a=b=c" yields name "a" and value "b=c".
        int eqIdx = text.indexOf("=");
        if (eqIdx == -1)
        {
            flagOnly = true;
            name = text.trim();
        }
        else
        {
            name = text.substring(0, eqIdx).trim();

            // A trailing "=" leaves the value empty rather than taking an out-of-range substring.
            if (eqIdx < text.length() - 1)
            {
                value = text.substring(eqIdx + 1).trim();
            }

            // strip off quotes if present
            if (value.startsWith("\""))
            {
                // The leading quote is always dropped, and a trailing quote only if the value is
                // longer than one character: "\"abc\"" becomes abc, "\"abc" becomes abc, and "\""
                // alone becomes empty.
                int vLen = value.length();
                if (vLen > 1 && value.charAt(vLen - 1) == '"')
                {
                    vLen--;
                }
                value = value.substring(1, vLen);
                if (deEscape)
                {
                    StringBuffer stringbuffer = new StringBuffer();
                    for (int i = 0; i < value.length(); i++)
                    {
                        // A backslash followed by r, n or t becomes that control character, and
                        // any other escaped character is kept without its backslash, so \" becomes
                        // ". A lone final backslash is copied as is.
                        if (value.charAt(i) == '\\' && i + 1 < value.length())
                        {
                            i++;
                            if (value.charAt(i) == 'r')
                            {
                                stringbuffer.append('\r');
                            }
                            else
                            {
                                if (value.charAt(i) == 'n')
                                {
                                    stringbuffer.append('\n');
                                }
                                else
                                {
                                    if (value.charAt(i) == 't')
                                    {
                                        stringbuffer.append('\t');
                                    }
                                    else
                                    {
                                        stringbuffer.append(value.charAt(i));
                                    }
                                }
                            }
                        }
                        else
                        {
                            stringbuffer.append(value.charAt(i));
                        }
                    }

                    value = stringbuffer.toString();
                }
            }
        }

        // break name into name and bracketIndex
        int brIdx = name.indexOf("[");
        // For example "col[3]x" gives name "colx" and index "3". With no closing bracket, "col[3"
        // gives name "col" and index "3".
        if (brIdx != -1)
        {
            int rBrIdx = name.indexOf("]", brIdx);
            if (rBrIdx < 0)
            {
                rBrIdx = name.length();
            }

            if (rBrIdx != brIdx)
            {
                bracketIndex = name.substring(brIdx + 1, rBrIdx).trim();
            }

            name = name.substring(0, brIdx) + (rBrIdx == name.length() ? "" : name.substring(rBrIdx + 1));
        }
    }

    public int getBracketNumber()
    {
        // Parsing happens lazily and the result is cached, but an index that isn't an integer
        // leaves -1 and is re-parsed on every call.
        if (cachedInt < 0)
        {
            try
            {
                cachedInt = Integer.parseInt(bracketIndex);
            }
            catch (Exception e)
            {
                // just ignore
            }
        }
        return cachedInt;
    }

    public String getBracketIndex()
    {
        return bracketIndex;
    }

    public boolean isFlagOnly()
    {
        return flagOnly;
    }

    public boolean matchesName(String nameToMatch)
    {
        return StringUtils.equalsIgnoreCase(name, nameToMatch);
    }

    /**
     * Returns the name of the Param
     */
    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }

    /** Returns the value of the Param.
     */
    public String getRawValue()
    {
        return value;
    }

    public boolean getBooleanValue() throws FtpException
    {
        // After trimming, case is ignored: 1, yes and true mean true; 0, no and false mean false;
        // anything else throws.
        String low = value.toLowerCase().trim();
        if (low.equals("1") || low.equals("yes") || low.equals("true"))
        {
            return true;
        }
        else if (low.equals("0") || low.equals("no") || low.equals("false"))
        {
            return false;
        }
        else
        {
            throw new FtpException(202,
                    "Error parsing boolean value \"" + name + "\": [" + value + "]");
        }
    }

    public int getIntegerValue() throws FtpException
    {
        String low = value.toLowerCase().trim();

        // Accepts the same boolean words (yes, true as 1; no, false as 0), then decimal or "0x"
        // hex; hex is parsed as a long and cast to int, so "0x1f" gives 31.
        if (low.equals("1") || low.equals("yes") || low.equals("true"))
        {
            return 1;
        }
        else if (low.equals("0") || low.equals("no") || low.equals("false"))
        {
            return 0;
        }
        else
        {
            try
            {
                if (low.startsWith("0x"))
                {
                    return (int)StringUtils.parseHex(low.substring(2));
                }
                else
                {
                    return Integer.parseInt(low);
                }
            }
            catch (Exception e)
            {
                throw new FtpException(202, "Error parsing integer value \""
                        + name + "\": [" + value + "]");
            }
        }
    }

    public long getLongValue() throws FtpException
    {
        // Unlike the int reader, boolean words are not accepted here, only decimal or "0x" hex.
        String low = value.toLowerCase().trim();
        try
        {
            if (low.startsWith("0x"))
            {
                return StringUtils.parseHex(low.substring(2));
            }
            else
            {
                return Long.parseLong(low);
            }
        }
        catch (Exception e)
        {
            throw new FtpException(202, "Error parsing long value \"" + name
                    + "\": [" + value + "]");
        }
    }

    public boolean isKey(String nameToMatch)
    {
        return matchesName(nameToMatch);
    }

    /** A bare name asks for the setting's value. */
    public boolean isQuery()
    {
        // A bare name, with no "=", asks for a setting rather than setting it.
        return isFlagOnly();
    }

    public boolean getBoolean()
    {
        return getBooleanValue();
    }

    public int getInt()
    {
        return getIntegerValue();
    }

    public String getValueOrNull()
    {
        // An empty value, including the value of a flag, is reported as null.
        return value.length() == 0 ? null : value;
    }
}
