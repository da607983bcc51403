/*
 * Holds one name string, set once by the package-private constructor.
 */
package DrariLio;

public class CatalogInfo {
    public final String name;

    CatalogInfo(String name) {
        this.name = name;
    }
}
