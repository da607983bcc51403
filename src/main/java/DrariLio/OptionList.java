/*
 * A tagged record of options that keeps names and values as alternating fields, with a name at
 * each even index and its value at the next index.
 */
package DrariLio;

// TlvBuilder which handles options
class OptionList extends TaggedRecord
{
    public OptionList()
    {
        setType(encodeUnsigned(116L));
        setFlags(193);
    }

    public void setAttribute(String name, String value)
    {
        int n = getFieldCount();

        Object r = encodeString(value);
        // The text "(null)", in any case, is stored as an encoded null instead of a string.
        if(StringUtils.equalsIgnoreCase(value, "(null)"))
            r = encodeNull();
        int offset = 0;
        // Only even slots are compared with the name; a match replaces the value after it, and
        // otherwise the pair is appended at n and n + 1.
        while(offset < n)
        {
            if(decodeString(getField(offset), null).equals(name))
                break;
            offset += 2;
        }
        if(offset < n) // we found it
            setField(r, offset + 1);
        else // it a new one
        {
            setField(encodeString(name), n);
            setField(r, n + 1);
        }
    }

    @Override
    public byte[] serialize()
    {
        // The flags depend on the size of the serialized fields: up to 255 bytes uses 193, and
        // larger uses 209.
        byte[] b = serializeFields();
        if(b.length <= 0xFF)
            setFlags(193);
        else
            setFlags(209);
        return super.serialize();
    }
}
