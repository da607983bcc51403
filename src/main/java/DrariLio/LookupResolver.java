/*
 * Contract that turns two string arrays into a resolved string and gives a description of the
 * resolver.
 */
package DrariLio;

public interface LookupResolver
{
    String resolve(String[] xp, String[] topKeys) throws JsonException;
    String describe();
}
