/*
 * A formatter that builds a date-time string from five integer arguments, year, month, day, hour
 * and minute, with seconds fixed at zero. It describes itself through a fixed info markup string.
 */
package DrariLio;

public class SmallDateTimeFromPartsFunction extends FormatterBase implements AttributeFormatter {
    public SmallDateTimeFromPartsFunction() {
    }

    @Override
    public String getInfo() {
        // Returns fixed markup that declares the five required inputs and a datetime output;
        // evaluate never reads it.
        return "<rsb:info title='SMALLDATETIMEFROMPARTS(integer_year, integer_month, integer_day, integer_hour, integer_minute)' desc='Returns the datetime value for the specified date and time.'><ns prefix=SqlDate         name=http://www.formatters.example/formatters/string /><input name='year' desc='The integer expression specifying the year.' req='true'/><input name='month' desc='The integer expression specifying the month.' req='true'/><input name='day' desc='The integer expression specifying the day.' req='true'/><input name='hour' desc='The integer expression specifying the hour.' req='true'/><input name='minute' desc='The integer expression specifying the minute.' req='true'/><output desc='The datetime value for the specified date and time.' xs:type='datetime'/></rsb:info>";
    }

    /**
     * Parses the arguments in order, so when several are invalid only the first bad one is
     * reported, and returns the time in yyyy-MM-dd HH:mm:ss form.
     */
    @Override
    public String evaluate(String[] args) throws JsonException {
        // Exactly five arguments are required; any other count, including zero, throws before any
        // parsing.
        if (args.length != 5) {
            throw ErrorFactory.create(StringUtils.getClassName(this), "You must set five parameters.", new Object[0]);
        } else {
            int paramYear;

            // Integer.parseInt rejects surrounding spaces, decimals and values outside the int
            // range. Any exception here is replaced by an error that names the field.
            try {
                paramYear = Integer.parseInt(args[0]);
            } catch (Exception e) {
                throw ErrorFactory.create(StringUtils.getClassName(this), "Year is not a valid value.", new Object[0]);
            }

            int paramMonth;

            try {
                paramMonth = Integer.parseInt(args[1]);
            } catch (Exception e) {
                throw ErrorFactory.create(StringUtils.getClassName(this), "Month is not a valid value.", new Object[0]);
            }

            int paramDay;

            try {
                paramDay = Integer.parseInt(args[2]);
            } catch (Exception e) {
                throw ErrorFactory.create(StringUtils.getClassName(this), "Day is not a valid value.", new Object[0]);
            }

            int paramHour;

            try {
                paramHour = Integer.parseInt(args[3]);
            } catch (Exception e) {
                throw ErrorFactory.create(StringUtils.getClassName(this), "Hour is not a valid value.", new Object[0]);
            }

            int paramMin;

            try {
                paramMin = Integer.parseInt(args[4]);
            } catch (Exception e) {
                throw ErrorFactory.create(StringUtils.getClassName(this), "Minutes is not a valid value.", new Object[0]);
            }

            // No range checks happen here, so how a month of 13 or an hour of 25 turns out is left
            // to ParsedTime. The seconds part always prints as 00.
            ParsedTime timeFrm = new ParsedTime(paramYear, paramMonth, paramDay, paramHour, paramMin, 0);
            return timeFrm.format("yyyy-MM-dd HH:mm:ss");
        }
    }
}
