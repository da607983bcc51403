/*
 * Attribute formatter that reports whether a string's letters are all uppercase, returning
 * caller-chosen strings for the true and false outcomes; getInfo returns the usage description as
 * markup.
 */
package DrariLio;

public class IsUpperFormatter extends FormatterBase implements AttributeFormatter
{
    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | isupper([ifupper][, ifnotupper])]'desc='Returns true (or ifupper) if all letters in the attribute value are uppercase and there is at least one character that is a letter, false (or ifnotupper) otherwise.'><ns prefix=String         name=http://www.rssbus.com/formatters/string /><input name='ifupper' desc='The optional value returned if the attribute value is uppercase.' default= 'true' /><input name='ifnotupper' desc='The optional value returned if the attribute value is not uppercase.' default= 'false' /><output desc='The string true/false or ifupper/ifnotupper as described.'/></rsb:info>";
    }
    
    @Override
    public String evaluate(final String input, final String[] params) throws JsonException {
        String ifTrue = "true";
        String ifFalse = "false";
        // A first param replaces "true" and a second replaces "false"; further params are ignored,
        // and a null or shorter array keeps the defaults.
        ifTrue = ((params != null && params.length > 0) ? params[0] : ifTrue);
        ifFalse = ((params != null && params.length > 1) ? params[1] : ifFalse);
        if (StringUtils.isEmpty(input)) {
            return ifFalse;
        }
        boolean hasLetter = false;
        // Returns ifFalse at the first letter that is not uppercase and skips non-letters, but at
        // least one letter must appear: "AB1" gives ifTrue, while "Ab" and "123" give ifFalse.
        for (int i = 0; i < input.length(); ++i) {
            if (Character.isLetter(input.charAt(i)) && !Character.isUpperCase(input.charAt(i))) {
                return ifFalse;
            }
            hasLetter |= Character.isLetter(input.charAt(i));
        }
        return hasLetter ? ifTrue : ifFalse;
    }
}
