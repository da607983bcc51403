/*
 * Formatter function that rejects any parameter and returns the current moment as text in UTC,
 * with getInfo supplying its descriptor markup.
 */
package DrariLio;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class SysUtcDateTimeFunction extends FormatterBase implements AttributeFormatter
{

  @Override
  public String getInfo()
  {
    return "<rsb:info title='SYSUTCDATETIME()' desc='Returns the current system date and time as a UTC datetime value. It is equal to GETUTCDATE.'><ns prefix=SqlDate         name=http://formatters.example/formatters/string /><output desc='The current system date formatted as specified.' xs:type='datetime'/></rsb:info>";
  }

  @Override
  public String evaluate(String[] params) throws JsonException
  {
    if (params.length != 0)
      throw ErrorFactory.create(
          StringUtils.getClassName(this),
          "No parameters are accepted.", new Object[0]);
 
  Date today = Calendar.getInstance().getTime();
  SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
  // With the zone set to UTC, the Z field always prints +0000 and the clock fields are shifted
  // from the default zone.
  format.setTimeZone(TimeZone.getTimeZone("UTC"));
  return format.format(today);
  }
}
