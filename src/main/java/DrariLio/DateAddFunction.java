/*
 * Adds a signed count of a named date part to a datetime and returns the result as text. A static
 * table maps each accepted part name and abbreviation to an internal code. evaluate checks for
 * three or four arguments, parses the count as an int and the date with ParsedTime, and looks up
 * the lower-cased part name. It then applies the matching ParsedTime add method and formats the
 * result with the optional fourth argument or ParsedTime's default form.
 */
package DrariLio;

import java.util.Hashtable;

public class DateAddFunction extends FormatterBase implements AttributeFormatter {

	
	private static final int YEAR=0;
	private static final int QUARTER=1;
	private static final int MONTH=2;
	private static final int DAY_OF_YEAR=3;
	private static final int DAY=4;
	private static final int WEEK=5;
	private static final int WEEKDAY=6;
	private static final int HOUR=7;
	private static final int MINUTE=8;
	private static final int SECOND=9;
	private static final int MILLISECOND=10;
	private static final int MICROSECOND=11;
	private static final int NANOSECOND=12;
	
	/**
	 * Keys are lower-case, so evaluate lower-cases the part name before lookup. Some single
	 * letters name different parts: "m" is month, "n" is minute and "y" is day of year.
	 */
	private static Hashtable datePartCodes=new Hashtable();
	
	static
	{
		datePartCodes.put("year", YEAR);
		datePartCodes.put("yy", YEAR);
		datePartCodes.put("yyyy", YEAR);
		
		datePartCodes.put("quarter", QUARTER);
		datePartCodes.put("qq", QUARTER);
		datePartCodes.put("q", QUARTER);
		
		datePartCodes.put("month", MONTH);
		datePartCodes.put("mm", MONTH);
		datePartCodes.put("m", MONTH);
		
		datePartCodes.put("dayofyear", DAY_OF_YEAR);
		datePartCodes.put("dy", DAY_OF_YEAR);
		datePartCodes.put("y", DAY_OF_YEAR);
		
		datePartCodes.put("day", DAY);
		datePartCodes.put("dd", DAY);
		datePartCodes.put("d", DAY);
		
		datePartCodes.put("week", WEEK);
		datePartCodes.put("wk", WEEK);
		datePartCodes.put("ww", WEEK);
		
		datePartCodes.put("weekday", WEEKDAY);
		datePartCodes.put("dw", WEEKDAY);
		
		datePartCodes.put("hour", HOUR);
		datePartCodes.put("hh", HOUR);
		
		datePartCodes.put("minute", MINUTE);
		datePartCodes.put("mi", MINUTE);
		datePartCodes.put("n", MINUTE);
		
		datePartCodes.put("second", SECOND);
		datePartCodes.put("ss", SECOND);
		datePartCodes.put("s", SECOND);
		
		datePartCodes.put("millisecond", MILLISECOND);
		datePartCodes.put("ms", MILLISECOND);
		
		datePartCodes.put("microsecond", MICROSECOND);
		datePartCodes.put("mcs", MICROSECOND);
		
		datePartCodes.put("nanosecond", NANOSECOND);
		datePartCodes.put("ns", NANOSECOND);
	}
	
	public DateAddFunction() {
	}

	
	@Override
	public String getInfo() {
		return "<rsb:info title='DATEADD (datepart , integer_number , date [, dateformat])' desc='Returns the datetime value that results from adding the specified number (a signed integer) to the specified date part of the date.'>" +
				"<ns prefix=SqlDate         name=http://www.vendor.example/formatters/string />"+
				"<input name='datepart' desc='The part of the date to add the specified number to. The valid values and abbreviations are year (yy, yyyy), quarter (qq, q), month (mm, m), dayofyear (dy, y), day (dd, d), week (wk, ww), weekday (dw), hour (hh), minute (mi, n), second (ss, s), and millisecond (ms).' req=true/>" +
				"<input name='number' desc='The number to be added.' req=true/>" +
				"<input name='date' desc='The expression of the datetime data type.' />" +
				"<input name='dateformat' desc='The optional output date format.' />" +
				"<output desc='The new date.' xs:type='date'/>"+
				"</rsb:info>";
	}

	
	@Override
	public String evaluate(String[] objects) throws JsonException {
		// Valid calls have three or four arguments: date part, count, date and an optional output
		// format.
		if(objects.length<3)
			throw ErrorFactory.create(StringUtils.getClassName(this), "You must set one parameter.");

		if(objects.length>4)
			throw ErrorFactory.create(StringUtils.getClassName(this), "You must set one parameter.");
		
		int number;
		
		try
		{
			// Integer.parseInt accepts only a whole number with an optional sign, so "1.5" or " 2"
			// end in the error below.
			number=Integer.parseInt(objects[1]);
		}catch(Exception ex)
		{
			throw ErrorFactory.create(StringUtils.getClassName(this), "You must provide an integer. Provided [{0}].", new Object[]{objects[1]});
		}

		ParsedTime pt=null;
		
		try
		{
			pt=ParsedTime.parse(objects[2]);
		}catch(Exception ex)
		{
			throw ErrorFactory.create(StringUtils.getClassName(this), "The value is not a valid datetime. Provided [{0}].", new Object[]{objects[2]});
		}
		
		String outputFormat=null;
		
		if(objects.length>3)
		{
			outputFormat=objects[3];
		}
		
		// A null part name becomes empty, which is not in the table, so datePart stays -1 and the
		// default branch reports it.
		String datePartName=objects[0] == null ? "" : objects[0].toLowerCase();
		int datePart=-1;
		
		if(datePartCodes.containsKey(datePartName))
			datePart=(Integer)datePartCodes.get(datePartName);
		
		
		switch(datePart)
		{
			case YEAR:
				
				pt.addYears(number);
			break;
			
			// Quarters are applied as months: adding 2 quarters adds 6 months.
			case QUARTER:
				
				pt.addMonths(3*number);
			break;
			
			case MONTH:
				
				pt.addMonths(number);
			break;
			
			// Day of year falls through to DAY, so both add plain days.
			case DAY_OF_YEAR:
				
			case DAY:
				
				pt.addDays(number);
			break;
			
			// Weeks become days: 3 weeks add 21 days.
			case WEEK:
				
				pt.addDays(7*number);
			break;
				
			// Weekday also adds calendar days one for one, skipping nothing.
			case WEEKDAY:
					
				pt.addDays(number);
				break;
				
			case HOUR:
				
				pt.addHours(number);
			break;
			
			case MINUTE:
				
				pt.addMinutes(number);
			break;
			
			case SECOND:
				
				pt.addSeconds(number);
			break;
			
			case MILLISECOND:
				
				pt.addMilliseconds(number);
			break;

			// Microsecond and nanosecond names are recognised by the table but end in an error
			// here.
			case MICROSECOND:
				
				throw ErrorFactory.create("dateadd", "Microsecond is not yet supported.");
				
			case NANOSECOND:
				
				throw ErrorFactory.create("dateadd", "Nanosecond is not yet supported.");
				
			default:
				
				throw ErrorFactory.create("dateadd", "Invalid date part string [{0}].", new Object[]{datePartName});
				
		}
		// Without a fourth argument the text comes from ParsedTime.toString.
		if(outputFormat==null)
			return pt.toString();
		
		return pt.format(outputFormat);
	}
}
