/*
 * Formats a numeric string as a US-locale decimal with a fixed number of fraction digits, two by
 * default. The first parameter sets the count.
 */
package DrariLio;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

public class DecimalFormatter extends FormatterBase implements AttributeFormatter {
	
    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | decimal([integer_count])]' desc='Returns the numeric value formatted as a decimal number.'>" + 
        		"<ns prefix=String         name=http://www.vendor.example/formatters/string />" + 
        		"<input name='count' desc='The optional number that indicates how many places to the right of the decimal are displayed. Default is 2.' default='2'/>" + 
        		"<output desc='The original value formated as decimal.'/>" + 
        		"</rsb:info>";
    }
    
    @Override
    public String evaluate(String value, String[] parameters) throws JsonException {
    	int places = 2;
    	if (parameters != null && parameters.length > 0) {
    		places = StringUtils.toInt(parameters[0], places);
    	}
         	
        // Zero is supplied as the default for the parse.
        BigDecimal bd = DecimalUtils.parse(value, BigDecimal.ZERO);
        
        NumberFormat formatter = NumberFormat.getInstance(Locale.US);
        // A negative count skips this block, leaving the value unscaled and the formatter's own
        // fraction limits in place.
        if (places >= 0) {
        	formatter.setMaximumFractionDigits(places);
        	formatter.setMinimumFractionDigits(places);
        	// Rounding here with HALF_UP comes before formatting, so the formatter's default
        	// half-even rounding never decides; for example, 2.345 with 2 places gives "2.35", and
        	// 1234.5 gives "1,234.50".
        	bd = bd.setScale(places, RoundingMode.HALF_UP);
        }
            
        return formatter.format(bd);
    }
}
