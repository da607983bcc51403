package DrariLio;

import java.util.regex.Matcher;

/**
 * The match of a RegexPattern against one input.
 */
class RegexMatcher
{
    private final Matcher matcher;

    RegexMatcher(Matcher matcher)
    {
        this.matcher = matcher;
    }

    /**
     * True when the whole input matches.
     */
    boolean matches()
    {
        return matcher.matches();
    }

    /**
     * The text of a group, or null when the group took no part in the match.
     */
    String group(int index)
    {
        return matcher.group(index);
    }

    boolean isGroupEmpty(int index)
    {
        String text = matcher.group(index);
        return text == null || text.length() == 0;
    }
}
