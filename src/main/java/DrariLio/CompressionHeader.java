package DrariLio;

class CompressionHeader
{
    String methodName = "LZMA";
    int literalContextBits = 1;
    int literalPosBits = 1;
    long dictSize = 196865;
    byte[] properties = Defaults.EMPTY_BYTES;

    boolean isDefault()
    {
        return (literalContextBits == 1)
                && (literalPosBits == 1);
    }

    public static CompressionHeader forDictSize( long dictSize )
    {
        CompressionHeader ch = new CompressionHeader();
        ch.dictSize = dictSize;
        ch.methodName = CompressionMethods.getMethodName( dictSize );
        return ch;
    }
}
