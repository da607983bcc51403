package DrariLio;

// TlvBuilder which handles options
class OptionList extends TlvBuilder
{
    public OptionList()
    {
        b(i(116L));
        e(193);
    }

    public void setAttribute(String name, String value)
    {
        int n = v();

        TlvBuilder r = e(value);
        if(StringUtils.equalsIgnoreCase(value, "(null)"))
            r = aj();
        int offset = 0;
        while(offset < n)
        {
            if(c(offset).ab().equals(name))
                break;
            offset += 2;
        }
        if(offset < n) // we found it
            a(r, offset + 1);
        else // it a new one
        {
            a(e(name), n);
            a(r, n + 1);
        }
    }

    @Override
    public byte[] a()
    {
        byte[] b = ak();
        if(b.length <= 0xFF)
            e(193);
        else
            e(209);
        return super.a();
    }
}
