/*
 * Pairs a name with a string array, storing and returning the same array reference without
 * copying.
 */
package DrariLio;

public class NamedValues
{
    private String name;
    private String[] values;

    public NamedValues(String name, String[] values) {
        this.name = name;
        this.values = values;
    }

    public String getName() {
        return this.name;
    }

    public String[] getValues() {
        return this.values;
    }
}
