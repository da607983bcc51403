/*
 * Holds one compression method's id, name, two bit settings and property bytes; forMethodId sets
 * id and name from CompressionMethods, and isDefault checks only the two bit settings.
 */
package DrariLio;

class CompressionHeader
{
    String methodName = "LZMA";
    int literalContextBits = 1;
    int literalPosBits = 1;
    long methodId = 196865;
    byte[] properties = Defaults.EMPTY_BYTES;

    boolean isDefault()
    {
        return (literalContextBits == 1)
                && (literalPosBits == 1);
    }

    public static CompressionHeader forMethodId( long methodId )
    {
        CompressionHeader ch = new CompressionHeader();
        ch.methodId = methodId;
        ch.methodName = CompressionMethods.getMethodName( methodId );
        return ch;
    }
}
