package DrariLio;

/**
 * A formatter that returns the checksum of the attribute value depending on the checksum type specified by the parameter.
 */
public class GsChecksumFunction extends FormatterBase implements AttributeFormatter {
	
	static private final int DEFAULT_TYPE = 0;
	
    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | checksum([type])]' desc='Returns the checksum of the attribute value and the type specified by the parameter.'>" +
        		"<ns prefix=Math             name=http://www.vendor.example/formatters/math />" + 
        		"<input name='type' desc='The optional checksum type to calculate the specified attribute value. Default is GS1-128.' default='GS1-128'/>" + 
        		"<output desc='Result of checksum the specified parameter type to the attribute value.'/>" + 
        		"</rsb:info>";
    }
    
	@Override
    public String evaluate(String value, String[] parameters) throws JsonException {
		// A null or empty value maps to an empty string:
		if (StringUtils.isEmpty(value)) return "";
		
		int checksumType = DEFAULT_TYPE;
		if (parameters != null && parameters.length > 0) {
			if (StringUtils.equalsIgnoreCase("GS1-128", parameters[0])) { // Parse the formatter parameter for checksum type:
				checksumType = DEFAULT_TYPE;
				
			} else {
				throw new JsonException("checksum",
                        "Unknown checksum type: " + parameters[0] + ".");
			}
		}
	
		if (checksumType == DEFAULT_TYPE) {
			int odd = 0;
			for (int i = value.length() - 1; i >= 0; i -= 2) {
				odd += StringUtils.toInt(value.substring(i, i + 1), 0);
			}

			int even = value.length() - 2;
			int result = odd * 3;
			while(even >= 0) {
				result += StringUtils.toInt(value.substring(even, even + 1), 0);
				even -= 2;
			}

			return StringUtils.valueOf((10 - result % 10) % 10);
		}
		
		return StringUtils.valueOf(0);
	}
}
