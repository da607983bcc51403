package DrariLio;

public class SmallDateTimeFromPartsFunction extends FormatterBase implements AttributeFormatter {
    public SmallDateTimeFromPartsFunction() {
    }

    @Override
    public String getInfo() {
        return "<rsb:info title='SMALLDATETIMEFROMPARTS(integer_year, integer_month, integer_day, integer_hour, integer_minute)' desc='Returns the datetime value for the specified date and time.'><ns prefix=SqlDate         name=http://www.formatters.example/formatters/string /><input name='year' desc='The integer expression specifying the year.' req='true'/><input name='month' desc='The integer expression specifying the month.' req='true'/><input name='day' desc='The integer expression specifying the day.' req='true'/><input name='hour' desc='The integer expression specifying the hour.' req='true'/><input name='minute' desc='The integer expression specifying the minute.' req='true'/><output desc='The datetime value for the specified date and time.' xs:type='datetime'/></rsb:info>";
    }

    @Override
    public String evaluate(String[] args) throws JsonException {
        if (args.length != 5) {
            throw ErrorFactory.create(StringUtils.getClassName(this), "You must set five parameters.", new Object[0]);
        } else {
            int paramYear;

            try {
                String paramYearStr = args[0];
                paramYear = Integer.parseInt(paramYearStr);
            } catch (Exception e) {
                throw ErrorFactory.create(StringUtils.getClassName(this), "Year is not a valid value.", new Object[0]);
            }

            int paramMonth;

            try {
                String paramMonthStr = args[1];
                paramMonth = Integer.parseInt(paramMonthStr);
            } catch (Exception e) {
                throw ErrorFactory.create(StringUtils.getClassName(this), "Month is not a valid value.", new Object[0]);
            }

            int paramDay;

            try {
                String paramDayStr = args[2];
                paramDay = Integer.parseInt(paramDayStr);
            } catch (Exception e) {
                throw ErrorFactory.create(StringUtils.getClassName(this), "Day is not a valid value.", new Object[0]);
            }

            int paramHour;

            try {
                String paramHourStr = args[3];
                paramHour = Integer.parseInt(paramHourStr);
            } catch (Exception e) {
                throw ErrorFactory.create(StringUtils.getClassName(this), "Hour is not a valid value.", new Object[0]);
            }

            int paramMin;

            try {
                String paramMinutesStr = args[4];
                paramMin = Integer.parseInt(paramMinutesStr);
            } catch (Exception e) {
                throw ErrorFactory.create(StringUtils.getClassName(this), "Minutes is not a valid value.", new Object[0]);
            }

            ParsedTime timeFrm = new ParsedTime(paramYear, paramMonth, paramDay, paramHour, paramMin, 0);
            String rfcDate = timeFrm.format("yyyy-MM-dd HH:mm:ss");
            return rfcDate;
        }
    }
}
