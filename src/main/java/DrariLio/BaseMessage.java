package DrariLio;

/**
 * Cloneable base of the small message and value classes.
 */
class BaseMessage implements Cloneable {

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
