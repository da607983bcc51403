/*
 * Finds the smallest of an attribute's array values and returns it as a decimal string, and
 * describes itself through an info markup string.
 */
package DrariLio;

import java.math.BigDecimal;

public class ArrayMinFormatter implements AttributeFormatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | arraymin()]' desc='Returns the minimum value of the attribute array elements.'><ns prefix=String         name=http://www.formatters.example/formatters/string /><output desc='A double value.'/></rsb:info>";
    }

    @Override
    public String format(String[] params, String[] formatArgs) throws JsonException {
        BigDecimal min = BigDecimal.ZERO;
        for (int i = 0; i < params.length; i++) {
            BigDecimal nextValue = DecimalUtils.parse(params[i], BigDecimal.ZERO);
            // The first element replaces the zero start value, so input 5, 3, 7 gives 3 rather
            // than 0; with no elements the zero start value is what gets formatted.
            if (i == 0) {
                min = nextValue;
            }
            else {
                min = min.min(nextValue);
            }
        }
        return DecimalUtils.format(min);
    }
}
