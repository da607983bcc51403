/*
 * Tagged record set to tag number 23 and class 192; getType wraps component 0 as a
 * NameValueRecord.
 */
package DrariLio;

class DecimalColumnType extends TaggedRecord
{
    public NameValueRecord getType()
    {
        return NameValueRecord.wrap(getComponent(0));
    }

    public DecimalColumnType()
    {
        setTag(tagNumber(23L));
        setTagClass(192);
    }
}
