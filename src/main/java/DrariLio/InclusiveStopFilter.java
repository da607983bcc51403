package DrariLio;

import java.util.ArrayList;

/**
 * Filter that stops a scan at a given stop row; serialized as JSON.
 */
class InclusiveStopFilter extends HBaseFilterBase
{
    public InclusiveStopFilter(String rk)
    {
        this.value = rk;
    }

    static public InclusiveStopFilter parse(ArrayList<String> params) throws JsonException
    {
        if (params == null || params.size() != 1)
        {
            JsonException exp = ErrorFactory.create(new ErrorInfo(
                    "InclusiveStopFilter excepted one parameter, such as InclusiveStopFilter(stopRow)"));
            throw exp;
        }

        InclusiveStopFilter f = new InclusiveStopFilter(params.get(0));
        return f;
    }

    @Override
    public String toJson() throws JsonException
    {
        StringBuilder sb = new StringBuilder();
        sb.append("{\"type\":\"");
        sb.append("InclusiveStopFilter");
        sb.append("\",\"value\":\"");
        sb.append(StringUtils.encodeBase64(StringUtils.unquote(this.value)));
        sb.append("\"}");
        return sb.toString();
    }
}
