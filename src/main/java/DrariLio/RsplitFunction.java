package DrariLio;

/**
 * Splits a string into tokens and returns the token at the index specified by
 * the second parameter; counts from the right.
 * 
 */
public class RsplitFunction extends FormatterBase implements AttributeFormatter
{

  @Override
  public String getInfo()
  {
    return "<rsb:info title='[rss:attr | rsplit(delimiter, integer_index)]' desc='Splits the string represented by the attribute value into tokens delimited with the first parameter and returns the token at the index specified by the second parameter; counts from the right.'><ns prefix=String         name=http://formatters.example/formatters/string /><input name='delimiter' desc='The string used as a separator for splitting the string into tokens.' required='true' /><input name='index' desc='The index of the token requested where the first token is at index 1.' required='true' /><output desc='The requested token.'/></rsb:info>";  
  }

  @Override
  public String evaluate(String str, String[] params) throws JsonException
  {
    int index = 1;
    int tokenCount = 0;
    
    if (params.length < 2)
      throw new JsonException(StringUtils.getClassName(this),
          "You must set two paramters.");
    
    index = StringUtils.toInt(params[1], 1);

    if (index == 0 || StringUtils.isEmpty(str))
      return "";

    String delimiter = params[0];
    String[] tokens = StringUtils.split(str, false,
        StringUtils.isEmpty(delimiter) ? " " : delimiter); 
    tokenCount = tokens.length;
    
    // Positive indexes count from the right; negative ones count from the left.
    index = (index < 1 || index > tokenCount)
        ? ((index < 0) ? ((tokenCount + index >= 0) ? -1 - index : -1) : -1) : tokenCount
            - index;
    if (index < 0)
      return "";

    return tokens[index];
  }
}
