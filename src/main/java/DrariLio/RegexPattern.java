package DrariLio;

import java.util.regex.Pattern;

/**
 * A compiled regular expression. Flags are this class's own: 1 ignores case, 2 makes ^ and $
 * match at line ends, 4 lets . match line ends.
 */
class RegexPattern
{
    private final Pattern pattern;

    RegexPattern(String regex, int flags)
    {
        int javaFlags = 0;
        if ((flags & 1) != 0)
            javaFlags |= Pattern.CASE_INSENSITIVE;
        if ((flags & 2) != 0)
            javaFlags |= Pattern.MULTILINE;
        if ((flags & 4) != 0)
            javaFlags |= Pattern.DOTALL;
        pattern = Pattern.compile(regex, javaFlags);
    }

    RegexMatcher matcher(String input)
    {
        return new RegexMatcher(pattern.matcher(input));
    }
}
