/*
 * Package-private subclass of Helper that adds no members of its own.
 */
package DrariLio;

class BaseHelper extends Helper
{
}
