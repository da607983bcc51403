/*
 * Template function MONTH(date): checks for exactly one argument and hands it to a shared
 * MonthFormatter, while getInfo supplies the descriptor text.
 */
package DrariLio;

public class MonthFunction extends FormatterBase implements AttributeFormatter {
	/**
	 * One static formatter serves every instance.
	 */
	private final static MonthFormatter formatter = new MonthFormatter();
	
	@Override
	public String getInfo() {
		return "<rsb:info title='MONTH(date)'" +
		  " desc='Returns the integer that represents the month of the specified date.'>" +
		  "<ns prefix=String         name=http://www.vendor.example/formatters/string /><input name='date' desc='The datetime string.' req=true/>" +
		  "<output desc='The integer that represents the month of the specified date.' xs:type='int'/></rsb:info>";
	}
	
	@Override
	public String evaluate(String[] args) throws JsonException {
		// Zero arguments and two or more arguments raise the same error.
		if (args.length != 1)
			throw ErrorFactory.create("MONTH", "You must set one parameter.");
		return formatter.evaluate(args[0]);
	}
}
