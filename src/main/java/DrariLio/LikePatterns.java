/*
 * Analyses SQL LIKE patterns: classifyWithEscapes reports whether a pattern is a plain literal,
 * matches anything, or reduces to a prefix, suffix or substring test, and unescape extracts the
 * literal text. Both first skip leading '%' with countLeadingPercent and trailing '%' with
 * trimTrailing, then walk the remaining core, treating each escape character as quoting the one
 * after it.
 */
package DrariLio;

public class LikePatterns
{
  public static enum MatchType
  {
    Literal,  Anything,  StartsWith,  EndsWith,  Contains,  Pattern;
  }

  private static int countLeadingPercent(String pattern)
  {
    int i = 0;
    while ((i < pattern.length()) && (pattern.charAt(i) == '%')) {
      i++;
    }
    return i;
  }

  // Returns the end of the pattern without trailing '%', keeping an escaped '%'
  private static int trimTrailing(String pattern, int start, char[] escapeCharacters)
  {
    // Example with escape '\': for "ab\%%" the last '%' is dropped but the escaped one is kept,
    // giving end 4.
    int end = pattern.length();
    while (end > start) {
      if (pattern.charAt(end - 1) == '%')
      {
        end--;
        if ((end <= start) || (!isEscapeChar(escapeCharacters, pattern.charAt(end - 1)))) {
          continue;
        }
        end++;
      }
      break;
    }
    return end;
  }

  public static MatchType classify(String pattern)
  {
    return classifyWithEscapes(pattern, new char[0]);
  }

  public static MatchType classifyWithEscapes(String pattern, char[] escapeCharacters)
  {
    if (StringUtils.isEmpty(pattern)) {
      return MatchType.Literal;
    }
    int start = countLeadingPercent(pattern);
    boolean leading = start > 0;
    int end = trimTrailing(pattern, start, escapeCharacters);
    boolean trailing = end < pattern.length();
    // A pattern of only '%' characters, e.g. "%%", leaves an empty core and matches anything.
    if (start == end) {
      return MatchType.Anything;
    }
    int i = start;
    while (i < end)
    {
      char ch = pattern.charAt(i);
      // An unescaped '_', '%' or '[' in the core needs full matching; an escape skips the next
      // char, so with escape '\' the core "a\_b" is not a Pattern.
      if ((ch == '_') || (ch == '%') || (ch == '[')) {
        return MatchType.Pattern;
      }
      if (isEscapeChar(escapeCharacters, ch))
      {
        i += 2;
      }
      else
      {
        i++;
      }
    }
    // Examples: "%ab%" is Contains, "%ab" EndsWith, "ab%" StartsWith, "ab" Literal.
    if ((leading) && (trailing)) {
      return MatchType.Contains;
    }
    if (leading) {
      return MatchType.EndsWith;
    }
    if (trailing) {
      return MatchType.StartsWith;
    }
    return MatchType.Literal;
  }

  private static boolean isEscapeChar(char[] escapeCharacters, char ch)
  {
    if (escapeCharacters == null) {
      return false;
    }
    for (char escape : escapeCharacters) {
      if (escape == ch) {
        return true;
      }
    }
    return false;
  }

  /**
   * With no escapes only leading and trailing '%' go and inner wildcards stay, so "%a_b%" gives
   * "a_b".
   */
  public static String stripWildcards(String pattern)
  {
    return unescape(pattern, new char[0]);
  }

  public static String unescape(String pattern, char[] escapeCharacters)
  {
    if (StringUtils.isEmpty(pattern)) {
      return "";
    }
    int start = countLeadingPercent(pattern);
    int end = trimTrailing(pattern, start, escapeCharacters);
    if (start == end) {
      return "";
    }
    StringBuilder buffer = new StringBuilder();

    int i = start;
    while (i < end)
    {
      // Each escape char is dropped and the char after it kept, so with '\' "%a\_b%" gives "a_b";
      // an escape at the core's end is dropped alone.
      if (isEscapeChar(escapeCharacters, pattern.charAt(i)))
      {
        i++;
        if (i < end)
        {
          buffer.append(pattern.charAt(i));
          i++;
        }
      }
      else
      {
        buffer.append(pattern.charAt(i));
        i++;
      }
    }
    return buffer.toString();
  }
}
