package DrariLio;

class DecimalColumnType extends TaggedRecord
{
    public QueryOptions getType()
    {
        return QueryOptions.wrap(getComponent(0));
    }

    public DecimalColumnType()
    {
        setTag(tagNumber(23L));
        setTagClass(192);
    }
}
