package DrariLio;

/** Callback interface to implement for value mappers */
public interface ValueMapper {

    /**
     * Maps a value to another one.
     */
    public abstract Object apply(Object value, DataType type)
        throws Exception;

}
