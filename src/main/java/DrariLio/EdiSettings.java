/*
 * Holds one set of formatting settings: a numeric kind, a flag, an offset, a length, and ten text
 * values such as the separators, escape character, terminator, prefix and suffix. Each text value
 * sits in its own StringHolder, created once by the constructor and never replaced in this class.
 * Setters and reset change what a holder contains. clone and copyFrom move values across through
 * the public accessors, so two instances never share a holder.
 */
package DrariLio;

public class EdiSettings implements Cloneable
{
    private int kind;
    private StringHolder tagName;
    private boolean flag;
    private StringHolder groupName;
    private StringHolder elementSeparator;
    private StringHolder segmentSeparator;
    private StringHolder repetitionSeparator;
    private StringHolder componentSeparator;
    private StringHolder escapeChar;
    private StringHolder terminator;
    private StringHolder suffix;
    private StringHolder prefix;
    private long offset;
    private int length;
    
    /**
     * Every holder must exist before reset runs. All ten text values are created here, then reset
     * brings every field to its starting state.
     */
    public EdiSettings() {
        this.tagName = new StringHolder();
        this.groupName = new StringHolder();
        this.elementSeparator = new StringHolder();
        this.segmentSeparator = new StringHolder();
        this.repetitionSeparator = new StringHolder();
        this.componentSeparator = new StringHolder();
        this.escapeChar = new StringHolder();
        this.terminator = new StringHolder();
        this.suffix = new StringHolder();
        this.prefix = new StringHolder();
        // reset calls clear on each holder, so it can only run after the assignments above;
        // calling it earlier would throw NullPointerException on the first holder.
        this.reset();
    }
    
    /**
     * Puts the numbers back to zero and the flag to false, and clears each holder in place. Code
     * that kept a reference to this object sees the cleared values afterwards.
     */
    public void reset() {
        this.kind = 0;
        this.flag = false;
        this.offset = 0L;
        this.length = 0;
        this.tagName.clear();
        this.groupName.clear();
        this.elementSeparator.clear();
        this.segmentSeparator.clear();
        this.repetitionSeparator.clear();
        this.componentSeparator.clear();
        this.escapeChar.clear();
        this.terminator.clear();
        this.suffix.clear();
        this.prefix.clear();
    }
    
    public int getKind() {
        return this.kind;
    }
    
    public void setKind(final int kind) {
        this.kind = kind;
    }
    
    /**
     * Text getters return whatever the holder currently stores; after reset that is the holder's
     * cleared value.
     */
    public String getTagName() {
        return this.tagName.get();
    }
    
    public void setTagName(final String tagName) {
        this.tagName.set(tagName);
    }
    
    public boolean isFlag() {
        return this.flag;
    }
    
    public void setFlag(final boolean flag) {
        this.flag = flag;
    }
    
    public String getGroupName() {
        return this.groupName.get();
    }
    
    public void setGroupName(final String groupName) {
        this.groupName.set(groupName);
    }
    
    public String getElementSeparator() {
        return this.elementSeparator.get();
    }
    
    public void setElementSeparator(final String elementSeparator) {
        this.elementSeparator.set(elementSeparator);
    }
    
    public String getSegmentSeparator() {
        return this.segmentSeparator.get();
    }
    
    public void setSegmentSeparator(final String segmentSeparator) {
        this.segmentSeparator.set(segmentSeparator);
    }
    
    public String getRepetitionSeparator() {
        return this.repetitionSeparator.get();
    }
    
    public void setRepetitionSeparator(final String repetitionSeparator) {
        this.repetitionSeparator.set(repetitionSeparator);
    }
    
    public String getComponentSeparator() {
        return this.componentSeparator.get();
    }
    
    public void setComponentSeparator(final String componentSeparator) {
        this.componentSeparator.set(componentSeparator);
    }
    
    public String getEscapeChar() {
        return this.escapeChar.get();
    }
    
    public void setEscapeChar(final String escapeChar) {
        this.escapeChar.set(escapeChar);
    }
    
    public String getTerminator() {
        return this.terminator.get();
    }
    
    public void setTerminator(final String terminator) {
        this.terminator.set(terminator);
    }
    
    public String getSuffix() {
        return this.suffix.get();
    }
    
    public void setSuffix(final String suffix) {
        this.suffix.set(suffix);
    }
    
    public String getPrefix() {
        return this.prefix.get();
    }
    
    public void setPrefix(final String prefix) {
        this.prefix.set(prefix);
    }
    
    public long getOffset() {
        return this.offset;
    }
    
    public void setOffset(final long val) {
        this.offset = val;
    }
    
    public int getLength() {
        return this.length;
    }
    
    public void setLength(final int length) {
        this.length = length;
    }
    
    /**
     * Does not call Object.clone, so Cloneable plays no part here and the declared
     * CloneNotSupportedException is never raised by this body.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // a new object, so that the copy does not share the separators with this one
        EdiSettings copy = new EdiSettings();
        copy.copyFrom(this);
        return copy;
    }
    
    /**
     * Overwrites every field of this object with the values read from export, while keeping this
     * object's own holders; only the values move across. A null export throws NullPointerException
     * at the first getter, before any field has changed.
     */
    public void copyFrom(final EdiSettings export) {
        this.setKind(export.getKind());
        this.setTagName(export.getTagName());
        this.setFlag(export.isFlag());
        this.setGroupName(export.getGroupName());
        this.setElementSeparator(export.getElementSeparator());
        this.setSegmentSeparator(export.getSegmentSeparator());
        this.setRepetitionSeparator(export.getRepetitionSeparator());
        this.setComponentSeparator(export.getComponentSeparator());
        this.setEscapeChar(export.getEscapeChar());
        this.setTerminator(export.getTerminator());
        this.setSuffix(export.getSuffix());
        this.setPrefix(export.getPrefix());
        this.setOffset(export.getOffset());
        this.setLength(export.getLength());
    }
}
