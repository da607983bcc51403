/*
 * Declares a package-private callback that receives a boolean flag and text.
 */
package DrariLio;

interface ValueListener
{
    void onEvent(boolean state, String text);
}
