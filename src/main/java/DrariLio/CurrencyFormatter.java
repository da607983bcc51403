package DrariLio;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Formats a numeric string as US currency with a chosen number of decimal places.
 */
public class CurrencyFormatter extends FormatterBase implements AttributeFormatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | currency([integer_count])]' desc='Returns the numeric value formatted as currency.'><ns prefix=String         name=http://www.formatters.example/formatters/string /><input name='count' desc='The optional number specifying how many places to the right of the decimal are displayed. The default is 2.' default='2'/><output desc='The original value, formatted as currency.'/></rsb:info>";
    }

    @Override
    public String evaluate(String value, String[] formatArgs)
            throws JsonException {
        int places = 2;
        if (formatArgs != null && formatArgs.length > 0) {
            // The count is converted with 2 as its fallback.
            places = StringUtils.toInt(formatArgs[0], 2);
        }
        BigDecimal num = DecimalUtils.parse(value, BigDecimal.ZERO);
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
        // A negative count keeps the formatter's own fraction digits; any other count sets both
        // limits, so 1234.567 with count 2 gives $1,234.57.
        if (places >= 0) {
            format.setMaximumFractionDigits(places);
            format.setMinimumFractionDigits(places);
        }
        return format.format(num);
    }
}
