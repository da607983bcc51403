/*
 * ATAN formatter. getInfo returns its descriptive markup, and evaluate requires exactly one
 * argument, parses it as a number and returns its arc tangent in radians as a string.
 */
package DrariLio;

public class ArcTanFunction extends FormatterBase implements AttributeFormatter {

	public ArcTanFunction() {
	}

	
	@Override
	public String getInfo() {
		return "<rsb:info title='ATAN ( float_expression )' desc='Returns the arc tangent, the angle in radians whose tangent is the specified float expression.'>" +
				"<ns prefix=SqlMath        name=http://www.vendor.example/formatters/string />"+
				"<input name='float_expression' desc='The float expression that specifies the tangent of the angle to be returned.' required='true' />"+
				"<output desc='The angle in radians.' xs:type='double'/>"+
				"</rsb:info>";
	}

	
	@Override
	public String evaluate(String[] objects) throws JsonException {
		if(objects.length!=1)
			throw ErrorFactory.create("ATAN", "You must set one parameter.");
			
		// tryParse reports success and stores the parsed value in this one-element array; for
		// example "1" gives 0.7853981633974483.
		double[] tmp=new double[1];
		if (!NumberParser.tryParse(objects[0], tmp))
			throw NumberParser.invalidNumber("ATAN", objects[0]);
		
		return ""+Math.atan(tmp[0]);
	}

}
