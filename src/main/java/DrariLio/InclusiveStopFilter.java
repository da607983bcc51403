/*
 * Describes a scan filter that stops at and includes a given stop row, built from a one-parameter
 * filter expression and written as a small JSON object of type and value.
 */
package DrariLio;

import java.util.ArrayList;

/**
 * Filter that stops a scan at a given stop row; serialized as JSON.
 */
class InclusiveStopFilter extends HBaseFilterBase
{
    public InclusiveStopFilter(String stopRow)
    {
        this.value = stopRow;
    }

    static public InclusiveStopFilter parse(ArrayList<String> params) throws JsonException
    {
        // A null parameter list or any count other than one is rejected.
        if (params == null || params.size() != 1)
        {
            throw ErrorFactory.create(new ErrorInfo(
                    "InclusiveStopFilter excepted one parameter, such as InclusiveStopFilter(stopRow)"));
        }

        return new InclusiveStopFilter(params.get(0));
    }

    @Override
    public String toJson() throws JsonException
    {
        StringBuilder sb = new StringBuilder();
        sb.append("{\"type\":\"");
        sb.append("InclusiveStopFilter");
        sb.append("\",\"value\":\"");
        // The stored stop row is unquoted and then Base64-encoded, so the JSON value holds only
        // Base64 text.
        sb.append(StringUtils.encodeBase64(StringUtils.unquote(this.value)));
        sb.append("\"}");
        return sb.toString();
    }
}
