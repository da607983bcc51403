/*
 * Rounds a numeric string down to a whole number, with zero supplied as the parse default.
 */
package DrariLio;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class FloorFunction extends FormatterBase implements AttributeFormatter 
{
    
    @Override
    public String getInfo() 
	{
        // The title embeds this class's name, taken from StringUtils.getClassName.
        return "<rsb:info title='[rss:attr | " + StringUtils.getClassName(this) + "()]' desc='Returns the largest integer less than or equal to the numeric attribute value.'>" + 
				"<ns prefix=Math             name=http://www.vendor.example/formatters/math />" +
				"<output desc='The largest integer greater than or equal to the specified attribute value.'/>" + 
				"</rsb:info>";
        
    }      
    
    @Override
    public String evaluate(String value, String[] parameters) throws JsonException
    {
		// FLOOR rounds toward negative infinity, so 2.7 gives 2 and -2.5 gives -3.
		return DecimalUtils.format(DecimalUtils.parse(value, BigDecimal.ZERO).
				setScale(0, RoundingMode.FLOOR));
    }
}
