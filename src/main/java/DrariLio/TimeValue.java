/*
 * Turns time-of-day text into TimeValue objects and holds arithmetic and fraction-formatting
 * helpers for the subclasses that store hours, minutes, seconds and nanoseconds. Text can take
 * several routes: parseAnyPattern and parseWithPatternList try caller patterns with
 * SimpleDateFormat, parseAuto tries remembered patterns, the locale's time formats and
 * DEFAULT_PATTERNS, parseWithPattern uses a cached java.time DateTimeFormatter, and
 * parse/parseWithOptions runs a hand-written state machine over a ParseState cursor. Successful
 * pattern parses record their pattern in a per-thread map keyed by input length, and parseAuto
 * tries those first on later calls from the same thread. Normalized patterns live in one map
 * shared by all threads, while SimpleDateFormat instances are kept per thread.
 */
package DrariLio;

import java.sql.Time;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.time.temporal.TemporalQueries;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base class for time values. Provides parsing from strings through cached patterns, locale time formats,
 * a list of default patterns and a hand-written parser, along with helpers for the subclasses.
 */
public abstract class TimeValue {

  /**
   * Read only by parseWithOptions. MODE_AUTO always yields a SignedTime. MODE_STRICT yields a
   * SignedTime when a days part or a leading '-' was read, and otherwise falls through to the
   * zoned/plain choice that MODE_EXTENDED always uses. skipPrefix is honoured only in MODE_STRICT
   * and MODE_EXTENDED.
   */
  static public class ParseOptions {
    public static final int MODE_STRICT = 0;
    public static final int MODE_AUTO = 1;
    public static final int MODE_EXTENDED = 2;
    public int mode = MODE_STRICT;
    /**
     * When true, a parsed zone offset is discarded and a PlainTime is built instead of a
     * ZonedTime.
     */
    public boolean forceOffset = false;
    public boolean skipPrefix = true;
  }

  /**
   * format(String) fills only pattern; the other fields keep these defaults and are left to
   * formatWith implementations.
   */
  static public class FormatOptions {
	  public static final int TYPE_DEFAULT = 1;
	  public static final int TYPE_SHORT = 1;
	  public static final int TYPE_LONG = 2;
	  public String pattern;
	  public Locale locale;
	  public int precision = 0;
	  public int scale = 1;
	  public char padChar = ' ';
	}

  /**
   * Shared by parse() and toString(); nothing in this class changes their fields after creation.
   */
  private static ParseOptions defaultParseOptions = new ParseOptions();
  private static FormatOptions defaultFormatOptions = new FormatOptions();

  /**
   * Maps a raw pattern to its normalizePattern result so repeated patterns skip the quote scan; it
   * is shared by all threads, and nothing here removes entries.
   */
  private static ConcurrentHashMap patternCache = new ConcurrentHashMap();
  /**
   * Bit flags OR-ed into the local state of parseWithOptions to record which fields were read; the
   * same values are reused in ParseState.state to name the field to read next.
   */
  private static final int NONE = 0;
  private static final int FLAG_DOT = 1;
  private static final int FLAG_COLON = 1 << 1;
  private static final int FLAG_MINUTE = 1 << 2;
  private static final int FLAG_SECOND = 1 << 3;
  private static final int FLAG_FRACTION = 1 << 4;
  private static final int FLAG_ZONE = 1 << 5;
  private static final int FLAG_MERIDIAN = 1 << 6;
  /**
   * Lies outside every flag bit, so setting ParseState.state to it ends the parse loop without
   * clashing with a field flag.
   */
  private static final int STATE_END = 65536;
  private static final int MILLIS_PER_SECOND = 1000;
  /**
   * Besides its name, this value is 1,000,000, the nanoseconds in one millisecond, and is used
   * that way in appendFraction and splitNanos.
   */
  private static final int MICROS_PER_SECOND = 1000000;
  private static final int NANOS_PER_SECOND  = 1000000000;
  private static final int SECONDS_PER_MINUTE = 60;
  private static final int SECONDS_PER_HOUR = 3600;
  private static final int SECONDS_PER_DAY = 86400;
  /**
   * Per thread, maps an input length to a Vector of patterns that once parsed a string of that
   * length; no locking is needed because each thread sees only its own map.
   */
  private static ThreadLocal<HashMap> threadPatterns = new ThreadLocal<HashMap>();
  /**
   * SimpleDateFormat is not thread-safe, so each thread keeps its own instance together with the
   * locale it was built for in threadLocale.
   */
  private static ThreadLocal<SimpleDateFormat> threadFormat = new ThreadLocal<SimpleDateFormat>();
  private static ThreadLocal<Locale> threadLocale = new ThreadLocal<Locale>();
  /**
   * parseAuto tries these in order and returns the first one that consumes the whole input, so
   * earlier entries win when several would match. HH reads 0-23 and hh reads 1-12; the 'a' marker
   * supplies AM/PM.
   */
  protected static final String[] DEFAULT_PATTERNS = new String[] {
    "HH:mm:sszzz",
    "HH:mm:ss ZZZZ",
    "HH:mm:ss ZZZ",
    "HH:mm:ss ZZ",
    "HH:mm:ss Z",
    "HH:mm:ssZZZZ",
    "HH:mm:ssZZZ",
    "HH:mm:ssZZ",
    "HH:mm:ssZ",
    "HH:mm:ss.SSSZZZZ",
    "HH:mm:ss.SSSZZZ",
    "HH:mm:ss.SSSZZ",
    "HH:mm:ss.SSSZ",
    "HH:mm:ss.SSS",
    "HH:mm:ss",
    "HH:mmZZZZ",
    "HH:mmZZZ",
    "HH:mmZZ",
    "HH:mmZ",
    "HH:mm",
    "hh:mm:ss.SSS a",
    "hh:mm:ss.SSS a ZZZZ",
    "hh:mm:ss.SSS a ZZZ",
    "hh:mm:ss.SSS a ZZ",
    "hh:mm:ss.SSS a Z",
    "hh:mm:ss a",
    "hh:mm:ss aZZZZ",
    "hh:mm:ss aZZZ",
    "hh:mm:ss aZZ",
    "hh:mm:ss aZ",
    "hh:mm:ss.SSS a",
    "hh:mm:ss.SSS aZZZZ",
    "hh:mm:ss.SSS aZZZ",
    "hh:mm:ss.SSS aZZ",
    "hh:mm:ss.SSS aZ",
    "HH:mm:ss.SSS a",
    "HH:mm:ss.SSS aZZZZ",
    "HH:mm:ss.SSS aZZZ",
    "HH:mm:ss.SSS aZZ",
    "HH:mm:ss.SSS aZ",
    "HH:mm:ss a",
    "HH:mm:ss aZZZZ",
    "HH:mm:ss aZZZ",
    "HH:mm:ss aZZ",
    "HH:mm:ss aZ",
    "hh:mm:ss a",
    "hh:mm:ss aZZZZ",
    "hh:mm:ss aZZZ",
    "hh:mm:ss aZZ",
    "hh:mm:ss aZ",
    "hh:mm:ss.SSS a",
    "hh:mm:ss.SSS aZZZZ",
    "hh:mm:ss.SSS aZZZ",
    "hh:mm:ss.SSS aZZ",
    "hh:mm:ss.SSS aZ",
    "hh:mm:ss a",
    "hh:mm:ss a ZZZZ",
    "hh:mm:ss a ZZZ",
    "hh:mm:ss a ZZ",
    "hh:mm:ss a Z",
    "HH:mm:ss.SSS a",
    "HH:mm:ss.SSS aZZZZ",
    "HH:mm:ss.SSS aZZZ",
    "HH:mm:ss.SSS aZZ",
    "HH:mm:ss.SSS aZ",
    "HH:mm:ss aZZZZ",
    "HH:mm:ss aZZZ",
    "HH:mm:ss aZZ",
    "HH:mm:ss aZ",
    "hh:mma",
    "hh:mmaZZZZ",
    "hh:mmaZZZ",
    "hh:mmaZZ",
    "hh:mmaZ",
    "hh:mm a",
    "hh:mm aZZZZ",
    "hh:mm aZZZ",
    "hh:mm aZZ",
    "hh:mm aZ",
    "h:mm a ZZZ",
    "HH:mm:ssZZZ",
    "hh:mmaa",
    "hh:mm:ss a",
    "HH:mm:ss.SSSSSSS ZZZZ",
    "HH:mm:ss.SSSSSS ZZZZ",
    "HH:mm:ss.SSSSS ZZZZ",
    "HH:mm:ss.SSSS ZZZZ",
    "HH:mm:ss.SSS ZZZZ",
    "HH:mm:ss.SS ZZZZ",
    "HH:mm:ss.S ZZZZ",
    "HH:mm:ss.S ZZZ",
    "HH:mm:ss.S ZZ",
    "HH:mm:ss.SSS ZZZ",
    "HH:mm:ss.SSS ZZ",
    "HH:mm ZZZZ",
    "HH:mm ZZZ",
    "HH:mm ZZ",
    "HH:mm Z"
  };
  private static HashMap getThreadPatterns()
  {
    // Created lazily the first time each thread asks.
    if ( threadPatterns.get() == null )
    {
      threadPatterns.set( new HashMap() );
    }
    return threadPatterns.get();
  }

  protected TimeValue()
  {
  }

  public static ParseOptions newParseOptions() {
	    return new ParseOptions();
	  }

  public static FormatOptions newFormatOptions() {
    return new FormatOptions();
  }

  /**
   * Milliseconds are scaled to nanoseconds by ms * 1,000,000 in int arithmetic, so values above
   * 2147 exceed the int range; the day part is always 0.
   */
  public static TimeValue ofHmsMillis(int h, int m, int s, int ms) {
	    return new PlainTime(0, h, m, s, ms * 1000000);
	  }

  public static TimeValue ofHmsNanos(int h, int m, int s, int ns) {
    return new PlainTime(0, h, m, s, ns);
  }

  public static TimeValue fromSqlTime(Time t) {
    // Adds the default zone's raw offset, which excludes daylight saving, to the epoch
    // milliseconds before building the PlainTime.
    return new PlainTime(t.getTime() + TimeZone.getDefault().getRawOffset());
  }

  /**
   * zoneHhmm packs the offset as signed hours*100 + minutes, e.g. -5:30 is -530, and is narrowed
   * to short.
   */
  public static TimeValue ofHmsNanosZone(int h, int m, int s, int ns, int zoneHhmm) {
	    return new ZonedTime(h, m, s, ns, (short)zoneHhmm);
	  }

  /**
   * Gets the time value in seconds, taken from the milliseconds of toSqlTime().
   * @return a long value containing the time in seconds
   */

  public long getSecondsSince2000()
  {
    // Integer division truncates toward zero, so -1500 ms gives -1 second rather than -2.
    return getMillisSince2000() / MILLIS_PER_SECOND;
  }

  /**
   * The result is the difference between toSqlTime() and local midnight of 1 January 2000 in the
   * default zone. It needs a subclass whose toSqlTime returns a non-null value, because
   * gc.setTime(null) fails and this class returns null.
   */
  public long getMillisSince2000()
  {
    GregorianCalendar gc = new GregorianCalendar(2000,0,1,0,0,0);
    long base = gc.getTimeInMillis();
    gc.setTime(toSqlTime());
    gc.setMinimalDaysInFirstWeek(7);
    return gc.getTimeInMillis() - base;
  }

  /**
   * Outside single-quoted text, rewrites f and F to S, Z to ZZZ, z to Z and t to a; quoted text,
   * quotes included, is copied unchanged. Empty or null patterns come back as they are, and every
   * result is cached under its raw pattern.
   */
  private static String normalizePattern(String pattern)
  {
    if ( StringUtils.isEmpty(pattern))
      return pattern;
    if ( patternCache.containsKey(pattern) )
      return (String)patternCache.get(pattern);

    StringBuffer newStr = new StringBuffer();
    int pos = -1;
    int oldpos = 0;
    boolean isSimplePass = true;
    do
    {
      // Each quote found flips between a rewrite pass and a copy-as-is pass; oldpos is left on the
      // quote itself, so each quote character is copied into the next segment. A quote that is
      // never closed leaves pos at -1 on a copy pass, and substring then throws
      // StringIndexOutOfBoundsException.
      pos = pattern.indexOf("'",pos + 1);
      int endpos = pos;
      if ( isSimplePass )
      {
        if ( pos == -1 )
          endpos = pattern.length();
        String simpleString = pattern.substring(oldpos,endpos);
        simpleString = simpleString.replaceAll("f","S");
        simpleString = simpleString.replaceAll("F","S");
        // Z is tripled before z is mapped to Z; the reverse order would triple the Z produced from
        // z. Example: "HH:mm:ss.fff z" becomes "HH:mm:ss.SSS Z".
        simpleString = simpleString.replaceAll("Z","ZZZ");
        simpleString = simpleString.replaceAll("z","Z");
        simpleString = simpleString.replaceAll("t","a");
        newStr.append(simpleString);
        isSimplePass = false;
      }
      else
      {
        newStr.append(pattern.substring(oldpos,endpos));
        isSimplePass = true;
      }
 	    oldpos = pos;
 	  } while (pos > -1);

  	patternCache.put(pattern,newStr.toString());
    return newStr.toString();
  }

  /**
   * Tries each pattern in order with a fresh SimpleDateFormat, which is lenient by default, and
   * accepts only a parse that consumes the whole string. Any exception counts as a miss; if
   * nothing matches, or patterns is null, parseAuto gets the input. A null theTimeStr fails at
   * length() before any pattern is tried.
   */
  public static TimeValue parseAnyPattern(String theTimeStr, String[] patterns, boolean isNormalize, boolean isStrict, Locale locale) throws JsonException
  {
    int nOrigLength = theTimeStr.length();
    TimeValue retObj = null;
    if ( patterns != null )
    {
      for ( int i = 0; i < patterns.length; i++ )
      {
        try
        {
        	String pattern = patterns[i];
        	if ( isNormalize )
        		pattern = normalizePattern(pattern);
          SimpleDateFormat sdf = new SimpleDateFormat(pattern,locale);
          ParsePosition pos = new ParsePosition(0);
          ParsedTime p = new ParsedTime(sdf.parse(theTimeStr,pos));
          // Don't permit partial parsing
          if ( theTimeStr.length() == pos.getIndex() )
          {
            retObj = ofHmsMillis(p.getHour(), p.getMinute(), p.getSecond(), p.getMillis());
            // The winning pattern, after normalization when that was asked for, is remembered
            // under the input length for parseAuto.
            recordPattern(nOrigLength,pattern);
            break;
          }
        }
        catch ( Exception ex )
        {
          retObj = null;
        }
      }
    }
    if ( retObj == null )
    {
      retObj = parseAuto(theTimeStr, locale);
    }
    return retObj;
  }

  /**
   * Tries, in order, patterns that parsed input of the same length earlier in this thread, the
   * locale's SHORT format, DEFAULT_PATTERNS, and finally DateFormat styles 3 down to 0 (SHORT,
   * MEDIUM, LONG, FULL). Each attempt must consume the whole string. Throws TimeFormatException
   * when every step fails or the input is null or empty.
   */
  public static TimeValue parseAuto(String theTimeStr, Locale locale) throws JsonException
  {
    if ( StringUtils.isEmpty(theTimeStr)){
      throw new TimeFormatException("The time value is null or empty");
    }
    String theOrigTimeStr = theTimeStr;

    int nOrigLength = theOrigTimeStr.length();
    TimeValue retObj = null;
    HashMap orderPatterns = getThreadPatterns();
    if ( orderPatterns.containsKey(nOrigLength) )
    {
      Vector vTmpPatterns = (Vector)orderPatterns.get(nOrigLength);
      if ( vTmpPatterns != null )
      {
        // Remembered patterns run through the thread's cached SimpleDateFormat; a failure just
        // moves on to the next one.
        for ( int i = 0; i < vTmpPatterns.size(); i++)
        {
           String thePattern = (String)vTmpPatterns.get(i);
           try
           {
             retObj = parseWithSimpleFormat(theOrigTimeStr, thePattern,false,locale);
             return retObj;
           }
           catch(Exception ex)
           {
           }
        }
      }
    }
    // A success here sets retObj and records the locale pattern, but control still continues into
    // the DEFAULT_PATTERNS loop, and the value returned comes from that loop or the style loop
    // below.
    ParsePosition pos = new ParsePosition(0);
    try {
      DateFormat d = getDefaultTimeFormat(locale);
      ParsedTime p = new ParsedTime(d.parse(theOrigTimeStr, pos));
      if (theOrigTimeStr.length() == pos.getIndex()){
        retObj = ofHmsMillis(p.getHour(), p.getMinute(), p.getSecond(), p.getMillis());
        recordPattern(nOrigLength, ((SimpleDateFormat) d).toPattern());
      }
    }
    catch(Exception ex)
    {
    }
    // Parse using the default patterns
    for ( int i = 0; i < DEFAULT_PATTERNS.length; i++ )
    {
      try
      {
        retObj = parseWithSimpleFormat(theOrigTimeStr, DEFAULT_PATTERNS[i],false,locale);
        return retObj;
      }
      catch(Exception ex)
      {
      }
    }
    // Try intrinsic date formats
    for ( int i = 3; i >= 0; i-- ) {
    	// Unlike the earlier steps, this loop has no catch, so an exception from parsing or from
    	// the cast propagates to the caller.
    	DateFormat d = DateFormat.getTimeInstance(i,locale);
      d.setLenient(false);
      pos.setIndex(0);
      ParsedTime p = new ParsedTime(d.parse(theOrigTimeStr, pos));
      if ( theOrigTimeStr.length() == pos.getIndex() )
      {
        retObj = ofHmsMillis(p.getHour(), p.getMinute(), p.getSecond(), p.getMillis());
        recordPattern(nOrigLength,((SimpleDateFormat) d).toPattern());
        return retObj;
      }
      else
        retObj = null;
    }

    if ( retObj == null )
    {
      throw new TimeFormatException("Error parsing Time value [" + theOrigTimeStr
          + "].");
    }
    return retObj;
  }


  /**
   * Goes through the java.time path; with bThrowException false, a failure gives null instead of
   * TimeFormatException.
   */
  public static TimeValue parseWithPattern(String time, String theStrPattern, Locale locale, boolean bThrowException) throws JsonException {
    return parseWithFormatter(time, theStrPattern, locale, bThrowException);
  }

  /**
   * Uses the thread's cached strict SimpleDateFormat in the default time zone and requires the
   * whole string to be consumed, throwing TimeFormatException otherwise. With isStrict the pattern
   * is normalized first; parseAuto passes false, so its patterns are applied verbatim.
   */
  private static TimeValue parseWithSimpleFormat(String itime, String theStrPattern, boolean isStrict, Locale locale) throws JsonException
  {
    int nOrigLength = itime.length();
    TimeValue retObj = null;
    String pattern = theStrPattern;
    if ( isStrict )
      pattern = normalizePattern(theStrPattern);
    SimpleDateFormat sdf = getCachedFormat(pattern,locale);
    ParsePosition pos = new ParsePosition(0);
    ParsedTime p = new ParsedTime(sdf.parse(itime,pos));
    // Don't permit partial parsing
    if ( itime.length() == pos.getIndex() )
    {
      retObj = ofHmsMillis(p.getHour(), p.getMinute(), p.getSecond(), p.getMillis());
      recordPattern(nOrigLength,pattern);
    }
    else
    {
    	throw new TimeFormatException("Error parsing Time value ["+itime+"].");
    }
    return retObj;
  }

  /**
   * Splits pattern on ';' and tries each part with a fresh strict SimpleDateFormat, stopping at
   * the first that parses. DateFormat.parse(String) needs only a leading match, so trailing text
   * is accepted here, unlike the other pattern paths. With no pattern, or no match, the
   * hand-written parse() with default options decides, and locale is not used there.
   */
  public static TimeValue parseWithPatternList(String theTimeStr, String pattern, boolean isStrict, Locale locale) throws JsonException
  {
    int nOrigLength = theTimeStr.length();
    TimeValue retObj = null;
    Exception retEx = null;
    if ( ! StringUtils.isEmpty(pattern))
    {
      String[] patterns = StringUtils.split(pattern,true,';');
      for ( int i = 0; i < patterns.length; i++ )
      {
        try
        {
        	if ( isStrict )
        	  pattern = normalizePattern(patterns[i]);
        	else
        		pattern = patterns[i];
          SimpleDateFormat sdf = new SimpleDateFormat(pattern,locale);
          sdf.setLenient(false);
          // Throws ParseException when nothing parses from the start; the catch turns that into a
          // miss.
          ParsedTime p = new ParsedTime(sdf.parse(theTimeStr));
          retObj = ofHmsMillis(p.getHour(), p.getMinute(), p.getSecond(), p.getMillis());
          recordPattern(nOrigLength,pattern);
          retEx = null;
          break;
        }
        catch ( Exception ex )
        {
          retEx = new TimeFormatException("Error parsing Time value ["+theTimeStr+"].");
        }
      }
    }
    if ( retObj != null && retEx == null )
    	return retObj;
    return parse(theTimeStr);
  }

  /**
   * Parses the string with the locale's time formats and the default pattern list.
   * @param theTimeStr the string
   * @param locale the locale to parse with
   * @return the parsed time value
   */

  public static TimeValue parseLocale(String theTimeStr, Locale locale) throws JsonException
  {
    return parseAuto(theTimeStr, locale);
  }

  public static TimeValue parse(final String input) throws JsonException
  {
    // Default options mean MODE_STRICT, prefix skipping on and zones kept.
    return parseWithOptions(input, defaultParseOptions);
  }

  /**
   * Parses [sign][days.]hours:minutes[:seconds][.fraction] with an optional am/pm marker and zone offset.
   */
  public static TimeValue parseWithOptions(final String input, final ParseOptions opts)
	      throws JsonException {

	    // pi is the shared cursor: pos is the next character to read, state is the field expected
	    // next, and digits is the digit count of the last number read.
	    ParseState pi = new ParseState(0, NONE);
	    int days = 0, hours = 0, minutes = 0, seconds = 0, frac = 0, fracDigits = 0;
	    int meridian = 0;
	    short zoneHhmm = 0;
	    int state = NONE;
	    boolean neg = false;

	    // Moves pi.pos to the start of the numeric part so leading words are ignored, e.g. "at
	    // 1.02:30" starts at index 3.
	    if (opts.skipPrefix)
	      if (opts.mode == ParseOptions.MODE_STRICT || opts.mode == ParseOptions.MODE_EXTENDED)
	        skipPrefix(input, pi);

	    // A digit yields 0 without being consumed, so an unsigned input reads as positive. Empty
	    // input also yields 0, and the check on the first separator below then rejects it.
	    char sign = nextSeparator(input, pi);
	    if (sign == '-')
	      neg = true;
	    else if (sign == '+' || sign == (0))
	      neg = false;
	    else
	      throw parseError(input);

	    // The first number is days when followed by '.', e.g. "1.02:30:00", or hours when followed
	    // by ':'; anything else, such as a bare "12", is an error.
	    int num1 = parseNumber(input, pi);
	    char sep = nextSeparator(input, pi);

	    if (sep == '.') {
	      days = num1;
	      state |= FLAG_DOT;
	      pi.state = FLAG_COLON;
	    } else if (sep == ':') {
	      hours = num1;
	      state |= FLAG_COLON;
	      pi.state = FLAG_MINUTE;
	    } else {
	      throw parseError(input);
	    }

	    while (pi.state != STATE_END) {

	      switch (pi.state) {
	      case FLAG_COLON:
	        {
	          // Reads hours after a days part. A 0 separator at end of input leaves STATE_END,
	          // already set by nextSeparator, to stop the loop.
	          hours = parseNumber(input, pi);
	          state |= FLAG_COLON;
	          sep = nextSeparator(input, pi);

	          if (sep == '.')
	            pi.state = FLAG_FRACTION;
	          else if (sep == ':')
	            pi.state = FLAG_MINUTE;
	          else if (sep == (0))
	            break;
	          else
	            throw parseError(input);
	          break;
	        }

	      // After minutes, '.' leads to a fraction, ':' to seconds, a sign or z/Z to a zone and
	      // a/p to AM/PM. The separator stays in sep so the zone and meridian cases can read it.
	      case FLAG_MINUTE:
	        {
	          minutes = parseNumber(input, pi);
	          state |= FLAG_MINUTE;
	          sep = nextSeparator(input, pi);

	          if (sep == '.')
	            pi.state = FLAG_FRACTION;
	          else if (sep == ':')
	            pi.state = FLAG_SECOND;
	          else if(sep == '+' || sep == '-' || sep == 'z' || sep == 'Z')
	            pi.state = FLAG_ZONE;
	          else if (sep == 'a' || sep == 'A' || sep == 'p' || sep == 'P')
	            pi.state = FLAG_MERIDIAN;
	          else if (sep != (0))
	            throw parseError(input);

	          break;
	        }
	      case FLAG_SECOND:
	        {
	          seconds = parseNumber(input, pi);
	          state |= FLAG_SECOND;
	          sep = nextSeparator(input, pi);

	          if (sep == '.')
	            pi.state = FLAG_FRACTION;
	          else if(sep == '+' || sep == '-' || sep == 'z' || sep == 'Z')
	            pi.state = FLAG_ZONE;
	          else if (sep == 'a' || sep == 'A' || sep == 'p' || sep == 'P')
	            pi.state = FLAG_MERIDIAN;
	          else if (sep != (0))
	            throw parseError(input);
	          break;
	        }
	      case FLAG_FRACTION:
	        {
	          // pi.digits keeps the digit count, so leading zeros count when scaling: ".05" gives
	          // frac 5 with 2 digits, which becomes 50,000,000 ns.
	          frac = parseNumber(input, pi);
	          fracDigits = pi.digits;
	          state |= FLAG_FRACTION;
	          sep = nextSeparator(input, pi);

	          if (sep == '.')
	            pi.state = FLAG_ZONE;
	          else if(sep == '+' || sep == '-' || sep == 'z' || sep == 'Z')
	            pi.state = FLAG_ZONE;
	          else if (sep == 'a' || sep == 'A' || sep == 'p' || sep == 'P')
	            pi.state = FLAG_MERIDIAN;
	          else if (sep != (0))
	            throw parseError(input);
	          break;
	        }
	      case FLAG_ZONE:
	        {
	          // sep still holds the character that led here: '-' or '+' starts a numeric offset,
	          // z/Z means UTC and ends parsing, and anything else is an error.
	          boolean zneg = false;

	          if (sep == '-')
	            zneg = true;
	          else if (sep != '+')
	          if (sep == 'z' || sep == 'Z') {
	            zoneHhmm = 0;
	            state |= FLAG_ZONE;
	            pi.state = STATE_END;
	            break;
	          } else
	            throw parseError(input);

	          // "+05:30" gives 5*100+30 = 530, while "-0800" is read as one number, 800, which is
	          // then negated to -800.
	          int nz = parseNumber(input, pi);
	          sep = nextSeparator(input, pi);
	          int nz2 = 0;
	          if (sep == ':') {
	            nz2 = parseNumber(input, pi);
	            zoneHhmm = (short) (nz * 100 + nz2);
	          } else
	            zoneHhmm = (short) (nz);

	          if (zneg)
	            zoneHhmm = (short) -zoneHhmm;

	          state |= FLAG_ZONE;
	          pi.state = STATE_END;
	          break;
	        }
	      case FLAG_MERIDIAN:
	        {
	          // "pm" sets +12 and "am" sets -12, in either case; with any other second letter
	          // meridian stays 0 and the hour is left as read. Only a '+' or '-' zone may follow.
	          char first = sep;
	          char second = nextSeparator(input, pi);
	          if ((second == 'm' || second == 'M') && (first == 'p' || first == 'P'))
	            meridian = 12;
	          else if (second == 'm' || second == 'M')
	            meridian = -12;
	          sep = nextSeparator(input, pi);
	          if (sep == '+' || sep == '-')
	            pi.state = FLAG_ZONE;
	          else if (sep != (0))
	            throw parseError(input);
	          else
	            pi.state = STATE_END;
	          break;
	        }
	      }
	    }

	    // Only spaces may remain after the last field, so "12:30 xyz" fails.
	    requireEnd(input, pi);

	    int mode = opts.mode;
	    // Fraction digits are scaled to nanoseconds before any result is built, e.g. ".5" becomes
	    // 500,000,000.
	    if ((mode == ParseOptions.MODE_STRICT && ((state & FLAG_DOT) != 0 || neg)) || mode == ParseOptions.MODE_AUTO) {
	      int fracNs = (int) scaleFraction(frac, fracDigits, 9);
	      return new SignedTime(neg, days, hours, minutes, seconds, fracNs);
	    }

	    // Reached in MODE_EXTENDED, or in MODE_STRICT without days or a minus sign; a zone gives a
	    // ZonedTime unless forceOffset is set.
	    if (((state & FLAG_ZONE) != 0) && !opts.forceOffset) {
	      int fracNs = (int) scaleFraction(frac, fracDigits, 9);
	      return new ZonedTime(toHour24(hours, meridian), minutes, seconds, fracNs, zoneHhmm);
	    }

	    int hh24 = toHour24(hours, meridian);
	    int fracNs = (int) scaleFraction(frac, fracDigits, 9);
	    return new PlainTime(days, hh24, minutes, seconds, fracNs);
	  }

  /**
   * Uses parseUnresolved, so fields arrive as raw parsed values and the hour is rebuilt below from
   * whichever hour field the pattern produced. The whole input must be consumed without an error
   * index.
   */
  private static TimeValue parseWithFormatter(String input, String theStrPattern, Locale locale, boolean bThrowException) throws JsonException
  {
    ParsePosition pos = new ParsePosition(0);
    TemporalAccessor ta = FormatterCache.getFormatter(theStrPattern, locale).parseUnresolved(input, pos);

    if (ta == null || pos.getErrorIndex() != -1 || pos.getIndex() != input.length()) {
      if ( bThrowException )
        throw new TimeFormatException( "Error parsing Time value ["+input+"].");
      else
        return null;
    }

    int hh, mm, ss, nano;

    if ( ta.isSupported(ChronoField.HOUR_OF_DAY) )
    {
      try
      {
        hh = ta.get(ChronoField.HOUR_OF_DAY);
        // HH with an AM/PM marker: PM adds 12 to hours below 12 and AM turns 12 into 0, e.g. 3 PM
        // gives 15.
        if (ta.isSupported(ChronoField.AMPM_OF_DAY))
        {
          int ampm = ta.get(ChronoField.AMPM_OF_DAY);
          if (ampm == 1 && hh < 12)
            hh += 12;
          else if (ampm == 0 && hh == 12)
            hh = 0;
        }
      }
      catch (Exception ex)
      {
        if ( bThrowException )
          throw new TimeFormatException("Error parsing Time value ["+input+"]. " + ex.getMessage());
        else
          return null;
      }
    }
    else if ( ta.isSupported(ChronoField.CLOCK_HOUR_OF_AMPM) || ta.isSupported(ChronoField.HOUR_OF_AMPM) )
    {
      try
      {
        // With no AM/PM field the hour counts as AM. Clock hours 1-12 use %12, so 12 AM gives 0
        // and 12 PM gives 12; hours 0-11 only add 12 for PM.
        int ampm = ta.isSupported(ChronoField.AMPM_OF_DAY) ? ta.get(ChronoField.AMPM_OF_DAY) : 0;
        hh = ta.isSupported(ChronoField.CLOCK_HOUR_OF_AMPM) ? ta.get(ChronoField.CLOCK_HOUR_OF_AMPM) % 12 + (ampm == 1 ? 12 : 0)
        : ta.get(ChronoField.HOUR_OF_AMPM) + (ampm == 1 ? 12 : 0);
      }
      catch (Exception ex) {
        if ( bThrowException )
          throw new TimeFormatException("Error parsing Time value ["+input+"]. " + ex.getMessage());
        else
          return null;

      }
    }
    else
    {
      if ( bThrowException )
        throw new TimeFormatException("Unable to extract hour from parsed input: ["+input+"].");
      else
        return null;
    }

    try
    {
      // Missing minute, second or nano fields default to 0.
      mm = ta.isSupported(ChronoField.MINUTE_OF_HOUR) ? ta.get(ChronoField.MINUTE_OF_HOUR) : 0;
      ss = ta.isSupported(ChronoField.SECOND_OF_MINUTE) ? ta.get(ChronoField.SECOND_OF_MINUTE) : 0;
      nano = ta.isSupported(ChronoField.NANO_OF_SECOND) ? ta.get(ChronoField.NANO_OF_SECOND) : 0;
    }
    catch (Exception ex) {
      if ( bThrowException )
        throw new TimeFormatException("Error parsing Time value ["+input+"]. " + ex.getMessage());
      else
        return null;
    }

    ZoneId zid = ta.query(TemporalQueries.zone());
    TimeValue tv;
    if (zid != null)
    {
      ZoneOffset zo;
      if ( zid instanceof ZoneOffset )
        zo = (ZoneOffset)zid;
      else
      {
        // A named region first tries the abbreviation table against the end of the input; failing
        // that, the zone's offset at this moment is used, so zones with daylight saving can give
        // different offsets depending on when parsing runs.
        zo = ZoneAbbreviations.fromZoneName(input);
        if (zo == null)
        {
          Instant instant = Instant.now();
          zo = zid.getRules().getOffset(instant);
        }
      }
      short hhmm = ZoneAbbreviations.toHhmm(zo);
      tv = new ZonedTime(hh, mm, ss, nano, hhmm);
    }
    else
    {
      tv = new PlainTime(0, hh, mm, ss, nano);
    }
    // Records a DateTimeFormatter pattern in the same per-thread list that parseAuto later tries
    // with SimpleDateFormat.
    recordPattern(input.length(), theStrPattern);
    return tv;
  }

  /**
   * Built fresh on each call, in strict mode, rather than taken from the thread cache.
   */
  private static SimpleDateFormat getDefaultTimeFormat(Locale locale) {


    SimpleDateFormat sdf = (SimpleDateFormat)DateFormat.getTimeInstance(
        DateFormat.SHORT, locale);
    sdf.setLenient(false);

    return sdf;
  }

  /**
   * Rebuilds the thread's formatter only when there is none yet or the locale changed. The default
   * zone is reapplied on every call, and applyPattern runs only when the pattern differs. The
   * returned object is reused by the next call on the same thread.
   */
  private static SimpleDateFormat getCachedFormat(String thePattern, Locale locale)
  {
    SimpleDateFormat sdf = threadFormat.get();
    Locale curLocale = threadLocale.get();
    if ( sdf == null || ! curLocale.equals(locale) )
    {
      sdf = (SimpleDateFormat)DateFormat.getTimeInstance(
          DateFormat.SHORT, locale);
      sdf.setLenient(false);
      threadFormat.set(sdf);
      threadLocale.set(locale);
    }
    sdf.setTimeZone(TimeZone.getDefault());
    if ( ! sdf.toPattern().equals(thePattern) )
    {
        sdf.applyPattern(thePattern);
    }
    return sdf;
  }

  /**
   * Cuts the string at its first '(' and drops one trailing space.
   * @param theDateStr the original string
   * @return the stripped string
   */

  private static String stripComment(String theDateStr)
  {
    String theNewDateStr = theDateStr;
    if ( theDateStr.indexOf('(') > -1 )
    {
      // Example: "10:30 (local)" becomes "10:30"; only one space before the '(' is removed.
      theNewDateStr = theDateStr.substring(0, theDateStr.indexOf("("));
      if ( theNewDateStr.endsWith(" ") )
        theNewDateStr = theNewDateStr.substring(0, theNewDateStr.length() -1);
    }
    return theNewDateStr;
  }

  /**
   * Keeps the first-success order and skips duplicates, so parseAuto tries earlier winners first;
   * the int key autoboxes to an Integer equal to the one stored here.
   */
  private static void recordPattern(int nOrigLength, String pattern)
  {
	    HashMap orderPatterns = getThreadPatterns();
	    if ( ! orderPatterns.containsKey(nOrigLength) )
	    {
	      Vector vTmpPatterns = new Vector();
	      vTmpPatterns.add(pattern);
	      orderPatterns.put(new Integer(nOrigLength),vTmpPatterns);
	    }
	    else
	    {
	      Vector vTmpPatterns = (Vector)orderPatterns.get(nOrigLength);
	      if ( ! vTmpPatterns.contains(pattern) )
	      {
	        vTmpPatterns.add(pattern);
	      }
	    }
	}

  /**
   * Tells whether this time value is null; always false here.
   * @return a boolean indicating if the Time value is null
   */

  public boolean isNull()
  {
    return false;
  }

  public int getHour() {
	    return 0;
	  }

  public int getMinute() {
	    return 0;
	  }

  /**
   * Gets the second field of the Time value.
   * @return the second field as an int
   */

  public int getSecond() {
	    return 0;
	  }

  public int getNano() {
	    return 0;
	  }

  public int getDay() {
	    return 0;
	  }

  /**
   * Base value is 0, like the other getters here.
   */
  public long getTotalSeconds() {
	    return 0;
	  }

  /**
   * Converts this value to a java.sql.Time; null here.
   * @return the java.sql.Time value
   */

  public Time toSqlTime()
  {
    return (null);
  }

  public abstract void setHour(int h);

  public abstract void setMinute(int m);

  public abstract void setSecond(int s);

  public abstract void setNano(int ns);

  public abstract TimeValue copy();

  /**
   * Formats the Time value with the default format options.
   * @return a string containing the formatted Time value
   */

  @Override
  public String toString() {
    return (formatWith(defaultFormatOptions));
  }

  /**
   * Gets the hash code for this object.
   * @return int
   */

  @Override
  public int hashCode()
  {
    // Object's identity hash, matching the Object equals that this class does not override.
    return( super.hashCode());
  }

  /**
   * Compares the java.sql.Time of this value to that of another value.
   * @param anotherDate the Time value to compare the current object's Time to
   * @return the result as an integer
   */

  public int compareTo(TimeValue anotherDate)
  {
    // Both values must supply a non-null toSqlTime, which this class alone does not.
    return( toSqlTime().compareTo(anotherDate.toSqlTime()) );
  }

  public int compareToParsed(ParsedTime p) {
	    return 0;
	  }

  /**
   * A null or empty pattern falls back to toString(); otherwise fresh options carry only the
   * pattern.
   */
  public String format(String pattern) {
	    if (StringUtils.isEmpty(pattern))
	      return toString();
	    FormatOptions opts = newFormatOptions();
	    opts.pattern = pattern;
	    return formatWith(opts);
	  }

  public String formatWith(FormatOptions opts)
  {
    // Base result is null, so toString() also gives null unless a subclass overrides this.
    return null;
  };

  /**
   * Appends nothing for ns <= 0. The loop counts the decimal digits of ns and pads with leading
   * zeros to 9 places; then whole milliseconds print 3 digits, whole microseconds 6 and anything
   * else 9. Example: 5,000,000 ns gives ".005", 123,456,000 gives ".123456", and 1 gives
   * ".000000001".
   */
  protected static void appendFraction(final StringBuilder sb, final int ns) {
	    if (ns <= 0)
	      return;

	    sb.append(".");
	    int trailingZeros = 0;
	    int place = 1;
	    while (ns >= place && trailingZeros <= 9) {
	      ++trailingZeros;
	      place *= 10;
	    }

	    for (int i = trailingZeros; i < 9; ++i)
	      sb.append('0');

	    int v = ns;
	    if ((v % MICROS_PER_SECOND) == 0)
	      sb.append(v / MICROS_PER_SECOND);
	    else if ((v % 1000) == 0)
	      sb.append(v / 1000);
	    else
	      sb.append(v);
	  }

  /**
   * s is seconds of the day; the result is wrapped into 0..86399. Example: 3600 and -2 hours gives
   * -3600, plus 86400, which is 82800 (23:00).
   */
  protected static int addHoursWrapped(final int s, final int hours) {
	    int sum = (s + hours * SECONDS_PER_HOUR) % SECONDS_PER_DAY;
	    return sum + (sum < 0 ? SECONDS_PER_DAY : 0);
	  }

  protected static int addMinutesWrapped(final int s, final int minutes) {
	    int sum = (s + minutes * SECONDS_PER_MINUTE) % SECONDS_PER_DAY;
	    return sum + (sum < 0 ? SECONDS_PER_DAY : 0);
	  }

  protected static int addSecondsWrapped(final int s, final int seconds) {
	    int sum = (s + seconds) % SECONDS_PER_DAY;
	    return sum + (sum < 0 ? SECONDS_PER_DAY : 0);
	  }

  /**
   * Folds ms (as ms * 1,000,000 ns) into ns, carries whole seconds into s with day wrap-around,
   * and returns {seconds, nanos} with nanos in 0..999,999,999.
   */
  protected static int[] splitNanos(final int s, final int ns, final int ms) {
	    long totalNs = ns + (long) ms * MICROS_PER_SECOND;
	    if (totalNs >= 0) {
	      int nsOut = (int) (totalNs % NANOS_PER_SECOND);
	      int carry = (int) (totalNs / NANOS_PER_SECOND);
	      int sOut = addSecondsWrapped(s, carry);
	      return new int[] { sOut, nsOut };
	    } else {
	      // Java % and / truncate toward zero, so a negative remainder borrows one second.
	      // Example: s=10, ms=-1 gives nsOut -1,000,000, then carry -1, seconds 9 and nanos
	      // 999,000,000.
	      int nsOut = (int) (totalNs % NANOS_PER_SECOND);
	      int carry = (int) (totalNs / NANOS_PER_SECOND);
	      if (nsOut < 0)
	        carry -= 1;
	      int sOut = addSecondsWrapped(s, carry);
	      if (nsOut < 0)
	        nsOut += NANOS_PER_SECOND;
	      return new int[] { sOut, nsOut };
	    }
	  }

  /**
   * Checks the characters after pi.pos without moving the cursor; trailing spaces are allowed and
   * anything else throws.
   */
  private static void requireEnd(String input, ParseState pi) throws JsonException {

    int endPos = input.length();
    int pos = pi.pos;
    while (pos < endPos) {
      char c = input.charAt(pos);
      if (c == ' ')
        pos++;
      else {
        throw parseError(input);
      }
    }
  }

  private static void skipSpaces(String input, ParseState pi) {
    int endPos = input.length();
    int pos = pi.pos;
    while (pos < endPos && input.charAt(pos) == ' ')
      ++pos;
    pi.pos = pos;
  }

  /**
   * Finds the first ':' at or after pi.pos, steps back over spaces and the hour digits, then over
   * a "d." days part and one sign. With no ':' the cursor stays put, and a ':' at index 0 puts the
   * cursor at 0.
   */
  private static void skipPrefix(String input, ParseState pi) {
    int limit = pi.pos;
    int idx = input.indexOf(':', limit);
    while (idx > 0 && input.charAt(idx - 1) == ' ')
      --idx;
    while (idx > 0) {
      char c = input.charAt(idx - 1);
      if (c >= '0' && c <= '9')
        --idx;
      else
        break;
    }
    // keep a days part ("d.") and a sign before the hours
    if (idx > 1 && input.charAt(idx - 1) == '.' && Character.isDigit(input.charAt(idx - 2)))
      for (--idx; idx > 0 && Character.isDigit(input.charAt(idx - 1)); )
        --idx;
    if (idx > 0 && (input.charAt(idx - 1) == '-' || input.charAt(idx - 1) == '+'))
      --idx;

    if (idx > -1)
      pi.pos = idx;
  }

  /**
   * Skips spaces, then reads consecutive digits. At end of input it returns -1 and sets STATE_END;
   * a non-digit as the first character throws. The value is built negated and returned as -off,
   * e.g. "42" gives off = -4, then -42, and returns 42.
   */
  private static int parseNumber(String input, ParseState pi) throws JsonException {

    pi.digits = 0;
    skipSpaces(input, pi);
    int off = 0;
    int end = input.length();
    if (pi.pos >= end) {
      pi.state = STATE_END;
      return -1;
    }
    int digits = 0;
    int start = pi.pos;
    while (pi.pos < end) {
      char c = input.charAt(pi.pos);
      if (c >= '0' && c <= '9') {
        ++digits;
        off = off * 10 - Character.digit(c, 10);
        pi.pos++;
      } else if (start == pi.pos) {
        throw parseError(input);
      } else {
        break;
      }
    }

    pi.digits = digits;
    return -off;
  }

  /**
   * Skips spaces; a non-digit is consumed and returned, a digit is left in place and 0 is
   * returned, and end of input returns 0 after setting STATE_END.
   */
  private static char nextSeparator(String input, ParseState pi) {
    pi.digits = 0;
    skipSpaces(input, pi);
    int pos = pi.pos;

    if (pos < input.length()) {
      char c = input.charAt(pos);
      if (c < '0' || c > '9') {
        pi.pos = ++pos;
        pi.digits = 1;
        return c;
      }
    } else {
      pi.state = STATE_END;
    }

    return 0;
  }

  /**
   * Hours outside 0..12, or no marker, pass through. Otherwise: 12 am gives 0, 12 pm gives 12, 3
   * pm gives 15, and 13 pm stays 13.
   */
  private static int toHour24(int hh, int meridian) {
    if (meridian == 0 || hh < 0 || hh > 12)
      return hh;
    else
      return hh % 12 + Math.max(meridian, 0);
  }

  /**
   * Scales by powers of ten to targetDigits digits, truncating extra digits: 1234567891 with 10
   * digits becomes 123456789.
   */
  private static long scaleFraction(final long val, final int digits, final int targetDigits) {
	    if (val == 0 || targetDigits == digits)
	      return val;

	    long x = val;
	    if (targetDigits > digits) {
	      int mul = targetDigits - digits;
	      for (int i = 0; i < mul; ++i)
	        x *= 10;
	    }

	    if (targetDigits < digits) {
	      int div = digits - targetDigits;
	      for (int i = 0; i < div; ++i)
	        x /= 10;
	    }

	    return x;
	  }

  /**
   * Returned rather than thrown so callers write "throw parseError(input)" and the compiler sees
   * the branch end.
   */
  private static JsonException parseError(String input) {
	    return new TimeFormatException("Error parsing Time value [" + input + "].");
	  }

  @Override
  public Object clone() throws CloneNotSupportedException
  {
      // Cloning delegates to the subclass copy().
      return copy();
  }


/**
 * Caches DateTimeFormatter instances, which are immutable and can be shared across threads, keyed
 * by pattern and locale; computeIfAbsent builds each key's formatter once.
 */
static final class FormatterCache {
  private static final ConcurrentHashMap<CacheKey, DateTimeFormatter> CACHE = new ConcurrentHashMap<>();

  private FormatterCache() {}

  public static DateTimeFormatter getFormatter(String pattern) {
    // Uses the default locale at the time of the call, so a later locale change gives a different
    // cache entry.
    return getFormatter(pattern, Locale.getDefault());
  }

  public static DateTimeFormatter getFormatter(String pattern, Locale locale) {
    return CACHE.computeIfAbsent(new CacheKey(pattern, locale),
        k -> DateTimeFormatter.ofPattern(k.pattern, k.locale));
  }

  /** Optionally warm a few known patterns. */
  public static void preload(String... patterns) {
    // Entries are loaded for the default locale only, so they help later lookups with that same
    // locale.
    for (String p : patterns) getFormatter(p);
  }

  /** Current size of the cache. */
  public static int cacheSize() {
    return CACHE.size();
  }

  /** Clears the cache. */
  public static void clearCache() {
    CACHE.clear();
  }

  // ---- Key ----
  static final class CacheKey {
    final String pattern;
    final Locale locale;

    /**
     * A null pattern or locale throws NullPointerException here, before the cache is touched.
     */
    CacheKey(String pattern, Locale locale) {
      this.pattern = Objects.requireNonNull(pattern, "pattern");
      this.locale  = Objects.requireNonNull(locale,  "locale");
    }

    @Override public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof CacheKey)) return false;
      CacheKey other = (CacheKey) o;
      return pattern.equals(other.pattern) && locale.equals(other.locale);
    }

    @Override public int hashCode() {
      return Objects.hash(pattern, locale);
    }
  }
}

  /**
   * Mutable cursor passed through the parse helpers; each helper both reads and updates it, so
   * calls must follow the order used by parseWithOptions.
   */
  static class ParseState {
    public int pos;
    public int state;
    /**
     * Set by parseNumber to its digit count, and by nextSeparator to 1 or 0.
     */
    public int digits;
    public ParseState(int pos, int state) {
    	this.pos = pos; this.state = state; this.digits = 0;
    }
  }

static final class ZoneAbbreviations {
  private static final ZoneOffset OFFSET_ATLANTIC = ZoneOffset.of("-04:00");
  private static final ZoneOffset OFFSET_EASTERN = ZoneOffset.of("-05:00");
  private static final ZoneOffset OFFSET_CENTRAL = ZoneOffset.of("-06:00");
  private static final ZoneOffset OFFSET_MOUNTAIN = ZoneOffset.of("-07:00");
  private static final ZoneOffset OFFSET_PACIFIC = ZoneOffset.of("-08:00");

  /**
   * Parallel to ZONE_OFFSETS: the name at index i maps to the offset at index i, and every name
   * maps to a standard-time offset.
   */
  private static final String[] ZONE_NAMES = {
      "AST", "ATLANTIC STANDARD TIME",
      "EST", "EASTERN STANDARD TIME",
      "CST", "CENTRAL STANDARD TIME",
      "MST", "MOUNTAIN STANDARD TIME",
      "PST", "PACIFIC STANDARD TIME"
  };

  private static final ZoneOffset[] ZONE_OFFSETS = new ZoneOffset[] {
      OFFSET_ATLANTIC, OFFSET_ATLANTIC,
      OFFSET_EASTERN, OFFSET_EASTERN,
      OFFSET_CENTRAL, OFFSET_CENTRAL,
      OFFSET_MOUNTAIN, OFFSET_MOUNTAIN,
      OFFSET_PACIFIC, OFFSET_PACIFIC
  };

  private ZoneAbbreviations() {}

  /**
   * Matches a name only at the very end of the input, ignoring case, and only if no letter comes
   * right before it, so "10:00 est" gives -05:00 but "XEST" matches nothing. Returns null when the
   * input is empty or does not end with a letter.
   */
  public static ZoneOffset fromZoneName(String input) {
    int end = input.length();
    if (end == 0 || !isAsciiLetter(input.charAt(end-1)))
      return null;

    for (int i = 0; i < ZONE_NAMES.length; ++i) {
      String name = ZONE_NAMES[i];
      int len = name.length();
      if (end < len)
        continue;
      int start = end - len;
      if (start > 0 && isAsciiLetter(input.charAt(start - 1)))
        continue;
      if (input.regionMatches(true, start, name, 0, len))
        return ZONE_OFFSETS[i];
    }

    return null;
  }

  /**
   * Packs the offset as hours*100 + minutes with both parts carrying the sign: -05:30 is -19800 s,
   * giving -5 and -30, so -530.
   */
  public static short toHhmm(ZoneOffset zo) {
    int seconds = zo.getTotalSeconds();
    int hh = seconds / SECONDS_PER_HOUR;
    int mm = (seconds % SECONDS_PER_HOUR) / SECONDS_PER_MINUTE;
    return (short) (hh * 100 + mm);
  }

  private static boolean isAsciiLetter(char c) {
    return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
  }
}

}
