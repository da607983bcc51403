/*
 * Turns EDI segments into a nested JSON layout, reads JSON lines back into segments, and hands
 * format-specific work to a delegate EdiFormat chosen by number. writeElement carries state from
 * one call to the next in the flags firstSegment, firstGroup, segmentOpen and inSegment. Segments
 * must therefore arrive in document order for the group, transaction-set and segment arrays to
 * open and close in step. Each call appends the writer's output so far to the caller's
 * StringBuilder. For reading, parseLine runs a JsonReader that calls back pushElement, setText,
 * endElement and setTextValue on this object, moving through a chain of ParseBuffer objects.
 * Header, trailer and formatting calls go to the delegate when one is set; otherwise they fall
 * back to empty results or the superclass.
 */
package DrariLio;

class X12Writer extends EdiFormat implements JsonHandler {
    /**
     * Property names used in the JSON output; setTagPrefix rebuilds all of them except the first
     * three.
     */
    public String transactionSetsTag = "transactionsets";
    public String functionalGroupsTag = "functionalgroups";
    public String segmentsTag = "segments";
    public String metaTag = "meta";
    public String typeTag = "type";
    public String descTag = "desc";
    public String valueTag = "value";
    public String nameTag = "name";
    public String delimitersTag = "delimiters";
    /**
     * Set only by setDelegateType and cleared by initialize; while it is null, most overrides
     * return empty strings or null.
     */
    private EdiFormat delegate;
    private boolean inline;
    private boolean repeatable;
    private boolean hasResult;
    private boolean omitEmpty;
    /**
     * Built by resetState, which the constructor reaches through initialize; parseLine relies on
     * it.
     */
    private JsonReader reader = null;
    /**
     * Cleared to null by parseLine before each parse and filled by setTextValue, so it holds the
     * last value of that parse only.
     */
    private String lastValue = "";

    /**
     * Stays true until the first group in an interchange opens the functional-groups array; an
     * interchange end sets it again.
     */
    private boolean firstSegment = true;

    /**
     * Stays true until the first transaction set in a group opens the transaction-sets array; each
     * group start and each interchange end set it again.
     */
    private boolean firstGroup = true;

    /**
     * True when the next ordinary segment must first open the segments array. openSegments clears
     * it, while transaction starts and ends, group ends and interchange ends set it.
     */
    private boolean segmentOpen = true;

    private boolean includeComments = true;

    /**
     * Set when a trailer segment closes the segments array itself, so that the end segments after
     * it skip their own endArray; only an interchange start clears it.
     */
    private boolean inSegment = false;

    /**
     * Start of the ParseBuffer chain; currentBuffer moves down on pushElement and back up on
     * endElement.
     */
    private ParseBuffer rootBuffer = null;
    private ParseBuffer currentBuffer = null;

    /**
     * Keeps only the first character: "ab" gives "ameta", "atype" and so on, an empty prefix gives
     * the plain names, and null throws NullPointerException.
     */
    public void setTagPrefix(String tagPrefix) {
        if (tagPrefix.length() > 1) {
            tagPrefix = tagPrefix.substring(0, 1);
        }
        metaTag = tagPrefix + "meta";
        typeTag = tagPrefix + "type";
        descTag = tagPrefix + "desc";
        valueTag = tagPrefix + "value";
        nameTag = tagPrefix + "name";
        delimitersTag = tagPrefix + "delimiters";
    }

    /**
     * setSegmentNames fills envelopeTags before initialize runs. inline ends up true: resetState
     * sets it true, initialize(false) then sets it false, and the line below sets it true again.
     */
    public X12Writer() {
        setSegmentNames();
        initialize(false);
        hasResult = false;
        inline = true;
        omitEmpty = false;
        rootBuffer = new ParseBuffer();
        rootBuffer.attach(rootBuffer, this);
        currentBuffer = rootBuffer;
    }

    /**
     * After this call no delegate exists until setDelegateType is called. inline and repeatable
     * only take effect when setDelegateType later builds the type 0 delegate, so set them first.
     */
    public void initialize(boolean inline) {
        super.clear();
        resetState();
        delegate = null;
        this.inline = inline;
        repeatable = true;
        omitEmpty = false;
    }

    public void setInline(boolean value) {
        inline = value;
    }

    public void setRepeatable(boolean val) {
        repeatable = val;
    }

    /**
     * Acts only on a real change, and then passes the new value on to the delegate as well.
     */
    @Override
    public void setEnabled(boolean value) {
        if (value != isEnabled()) {
            super.setEnabled(value);
            if (delegate != null) {
                delegate.setEnabled(value);
            }
        }
    }

    public void setOmitEmpty(boolean value) {
        omitEmpty = value;
    }

    public void setIncludeComments(boolean value) {
        includeComments = value;
    }

    public boolean hasResult() {
        return hasResult;
    }

    /**
     * Only a delegate whose getType is 1, which is cast to EdifactFormat, stores a version; in
     * every other case setVersion does nothing and getVersion answers "1".
     */
    public void setVersion(String val) {
        if (delegate != null && delegate.getType() == 1) {
            ((EdifactFormat) delegate).setVersion(val);
        }
    }

    public String getVersion() {
        if (delegate != null && delegate.getType() == 1) {
            return ((EdifactFormat) delegate).getVersion();
        } else {
            return "1";
        }
    }

    @Override
    public int getType() {
        return 6;
    }

    /**
     * Sets all five delimiters to the NUL character; writeDelimiterValue treats a NUL repetition
     * separator or segment terminator as absent.
     */
    @Override
    public void initDelimiters(Delimiters delims) {
        delims.setComponentSeparator('\0');
        delims.setElementSeparator('\0');
        delims.setReleaseChar('\0');
        delims.setRepetitionSeparator('\0');
        delims.setSegmentTerminator('\0');
    }

    /**
     * This override and the next three forward to the delegate when one is set and otherwise
     * return an empty string.
     */
    @Override
    public String formatHeader(Segment segment) {
        if (delegate != null) {
            return delegate.formatHeader(segment);
        }
        return "";
    }

    @Override
    public String formatTrailer(Segment segment) {
        if (delegate != null) {
            return delegate.formatTrailer(segment);
        }
        return "";
    }

    @Override
    public String formatLoop(Segment segment) {
        if (delegate != null) {
            return delegate.formatLoop(segment);
        }
        return "";
    }

    @Override
    public String formatComposite(Segment segment) {
        if (delegate != null) {
            return delegate.formatComposite(segment);
        }
        return "";
    }

    @Override
    public String getTypeName() {
        if (delegate != null) {
            return delegate.getTypeName();
        }
        return super.getTypeName();
    }

    /**
     * Both the delegate and the superclass record the name.
     */
    @Override
    protected void setSource(String name) {
        if (delegate != null) {
            delegate.setSource(name);
        }
        super.setSource(name);
    }

    @Override
    public SegmentNode findElement(String name) {
        if (delegate != null) {
            return delegate.findElement(name);
        }
        return null;
    }

    @Override
    public String formatEnvelope(Segment segment) {
        if (delegate != null) {
            return delegate.formatEnvelope(segment);
        }
        return super.formatEnvelope(segment);
    }

    @Override
    public boolean isValid() {
        return delegate != null ? delegate.isValid() : super.isValid();
    }

    @Override
    public EdiFormat getDelegate() {
        return delegate;
    }

    /**
     * Without a delegate the segment is not written anywhere.
     */
    @Override
    public void writeSegment(Segment segment) {
        if (delegate != null) {
            delegate.writeSegment(segment);
        }
    }

    /**
     * The table is ignored; the text goes to parseLine as JSON without asking for the name.
     */
    @Override
    public Segment readSegment(ParseContext table, String value) throws FtpException {
        return parseLine(value, null);
    }

    @Override
    public String getEmptyName() {
        return "";
    }

    /**
     * Whether or not a delegate exists, the segment's active flag then comes from the inherited
     * interchange setting; the other header and trailer writers below follow the same pattern with
     * their own setting.
     */
    @Override
    public void writeInterchangeHeader(Segment segment) {
        if (delegate != null) {
            delegate.writeInterchangeHeader(segment);
        }
        segment.setActive(isInterchangeActive());
    }

    @Override
    public void writeGroupHeader(Segment segment) {
        if (delegate != null) {
            delegate.writeGroupHeader(segment);
        }
        segment.setActive(isFunctionalGroupActive());
    }

    @Override
    public void writeTransactionHeader(SchemaTable schema, String segmentName, Segment segment) {
        if (delegate != null) {
            delegate.writeTransactionHeader(schema, segmentName, segment);
        }
        segment.setActive(isTransactionHeaderActive());
    }

    /**
     * Body segments produce no output here.
     */
    @Override
    public void writeBodySegment(Segment seg) {
    }

    @Override
    public void writeInterchangeTrailer(Segment header, Segment segment, int count) {
        if (delegate != null) {
            delegate.writeInterchangeTrailer(header, segment, count);
        }
        segment.setActive(isInterchangeTrailerActive());
    }

    @Override
    public void writeGroupTrailer(Segment header, Segment segment, int count) {
        if (delegate != null) {
            delegate.writeGroupTrailer(header, segment, count);
        }
        segment.setActive(isGroupTrailerActive());
    }

    @Override
    public void writeTransactionTrailer(SchemaTable table, Segment header, Segment trailer, int count) {
        if (delegate != null) {
            delegate.writeTransactionTrailer(table, header, trailer, count);
        }
        trailer.setActive(isTransactionTrailerActive());
    }

    /**
     * Also brings includeComments back to true and builds a new JsonReader that reports values and
     * parses leniently, so setIncludeComments must be called again after any reset.
     */
    @Override
    public void resetState() {
        super.resetState();
        hasResult = false;
        inline = true;
        repeatable = true;
        omitEmpty = false;
        firstSegment = true;
        firstGroup = true;
        segmentOpen = true;
        includeComments = true;
        reader = new JsonReader(this, new Object());
        reader.setEmitValues(true);
        reader.setStrict(false);
    }

    /**
     * Type 0 builds an X12Format with validation off, the current inline and repeatable values,
     * and this writer's enabled state; type 1 builds EdifactFormat with the enabled state. Types
     * 3, 4, 5 and 7 build formats without copying it, and any other number clears the delegate.
     */
    public void setDelegateType(int type) {
        if (type == 0) {
            delegate = new X12Format(inline);
            delegate.setEnabled(isEnabled());
            X12Format edidoc = (X12Format) delegate;
            edidoc.setValidate(false);
            edidoc.setRepeatable(repeatable);
        } else if (type == 7) {
            delegate = new DxsFormat();
        } else if (type == 1) {
            delegate = new EdifactFormat();
            delegate.setEnabled(isEnabled());
        } else if (type == 3) {
            delegate = new StxFormat();
        } else if (type == 4) {
            delegate = new AlternateFormat();
        } else if (type == 5) {
            delegate = new FhsFormat();
        } else {
            delegate = null;
        }
    }

    /**
     * Returns the segment left in the current buffer by the parse, or null, and clears it so that
     * each segment is returned only once. When name has room, name[0] receives the last text
     * value, or null if there was none.
     */
    public Segment parseLine(String json, String[] name) {
        Segment outputSeg = null;
        lastValue = null;
        reader.parse(json);
        if (name != null && name.length > 0) {
            name[0] = lastValue;
        }
        if (currentBuffer.segment != null) {
            outputSeg = currentBuffer.segment;
            currentBuffer.segment = null;
        }
        return outputSeg;
    }

    /**
     * Opens the segments array only on the first ordinary segment after segmentOpen was set; later
     * calls in the same container write nothing.
     */
    public void openSegments(JsonWriter writer) {
        if (segmentOpen) {
            writer.writeName(segmentsTag);
            writer.startArray();
        }
        segmentOpen = false;
    }

    public void writeElement(Segment segment, boolean valuesOnly, boolean turnOffPrefix, StringBuilder output, JsonWriter writer) {
        String name = segment.getSegmentName();
        SegmentNode def = segment.getSchema();

        // End segments only close structures. A group end closes the array still open in the group
        // and then the group object; an interchange end closes the array and the root object and
        // restores the first-group and first-segment flags for the next interchange. Both steps
        // skip endArray once inSegment is set.
        if (isInterchangeEnd(name) || isGroupEnd(name)) {
            if (isGroupEnd(name)) {
                if (!inSegment) {
                    writer.endArray();
                }
                writer.endObject();
                segmentOpen = true;
            }
            if (isInterchangeEnd(name)) {
                if (!inSegment) {
                    writer.endArray();
                }
                writer.endObject();
                firstSegment = true;
                firstGroup = true;
                segmentOpen = true;
            }
            // Each path appends what the writer has produced so far to output, so the caller's
            // buffer grows segment by segment.
            output.append(writer.getOutput(true));
            return;
        }

        if (isTransactionEnd(name)) {
            segmentOpen = true;
            if (!inSegment) {
                writer.endArray();
            }
            writer.endObject();
            output.append(writer.getOutput(true));
            return;
        }

        // Opens the root object and its meta object; the loop below writes this segment's fields
        // into meta, and the final endObject closes meta while leaving the root open.
        if (isInterchangeStart(name)) {
            inSegment = false;
            writer.startDocument();
            writer.startObject();
            writer.writeName(metaTag);
            writer.startObject();
            writer.writeProperty(typeTag, name, 2);
            writeDelimiterValue(writer);
        } else if (isGroupStart(name)) {
            if (!segmentOpen) {
                writer.endArray();
            }
            firstGroup = true;
            if (firstSegment) {
                writer.writeName(functionalGroupsTag);
                writer.startArray();
            }
            firstSegment = false;
            writer.startObject();
            writer.writeName(metaTag);
            writer.startObject();
            writer.writeProperty(typeTag, name, 2);
        } else if (isTransactionStart(name)) {
            segmentOpen = true;
            if (firstGroup) {
                writer.writeName(transactionSetsTag);
                writer.startArray();
            }
            firstGroup = false;
            writer.startObject();
            writer.writeName(metaTag);
            writer.startObject();
            writer.writeProperty(typeTag, name, 2);
        } else {
            // Ordinary segments become objects in the segments array. A trailer that the delegate
            // recognises closes that array and is written as a property named after the segment.
            if (!isTrailer(name)) {
                openSegments(writer);
                writer.startObject();
                writer.writeProperty(typeTag, "Segment", 2);
                writer.writeProperty(nameTag, name, 2);
            } else {
                inSegment = true;
                writer.endArray();
                writer.writeName(name);
                writer.startObject();
                writer.writeProperty(typeTag, "Segment", 2);
            }
            if (def != null) {
                if (includeComments) {
                    writeDescription(def.getDescription(), output, writer);
                }
            }
        }

        // With valuesOnly every field and repeat is written; otherwise the counts come from
        // countNonEmptyFields and findLastRepeat.
        int countFields = valuesOnly ? segment.getFieldCount() : segment.countNonEmptyFields();
        // One-slot array shared by all fields of this segment, through which the element writers
        // see and update the previous element's name.
        String[] currentElement = new String[1];

        RepeatingField composite;
        for (int i = 0; i < countFields; ++i) {
            int max;
            composite = segment.getField(i);
            max = valuesOnly ? composite.getRepeatCount() : composite.findLastRepeat();

            // More than one repeat becomes an array named after the field, holding one object per
            // repeat index (max 3 gives keys 0, 1, 2); a single repeat is a named object written
            // with key -1.
            if (composite.isComplex()) {
                if (max > 1) {
                    composite.setSkipEmpty(omitEmpty);
                    String value = composite.getName();
                    value = StringUtils.toElementName(value);
                    writer.writeName(value);
                    writer.startArray();
                    for (int key = 0; key < max; ++key) {
                        writeComposite(output, composite, key, currentElement, valuesOnly, turnOffPrefix, true, writer);
                    }
                    writer.endArray();
                } else {
                    writeComposite(output, composite, -1, currentElement, valuesOnly, turnOffPrefix, false, writer);
                }
            } else {
                if (max > 1) {
                    composite.setSkipEmpty(omitEmpty);
                    String value = composite.getName();
                    value = StringUtils.toElementName(value);
                    writer.writeName(value);
                    writer.startArray();
                    for (int key = 0; key < max; ++key) {
                        writeSimpleElement(output, composite, key, currentElement, turnOffPrefix, true, writer);
                    }
                    writer.endArray();
                } else {
                    writeSimpleElement(output, composite, -1, currentElement, turnOffPrefix, false, writer);
                }
            }
        }

        // Closes this segment's object, or the meta object for an envelope start, and then flushes
        // the writer into output.
        writer.endObject();
        output.append(writer.getOutput(true));
    }

    /**
     * Six envelope names, each with a start and an end form, are stored in the inherited
     * envelopeTags.
     */
    private void setSegmentNames() {
        envelopeTags = new String[] {"Interchange", "FunctionalGroup", "TransactionSet", "/TransactionSet", "/FunctionalGroup", "/Interchange"};
    }

    /**
     * Without a delegate no segment counts as a trailer, so every non-envelope segment goes into
     * the segments array.
     */
    private boolean isTrailer(String name) {
        if (delegate != null) {
            return delegate.isInterchangeEnd(name) || delegate.isGroupEnd(name) || delegate.isTransactionEnd(name);
        }
        return false;
    }

    private void writeDescription(String desc, StringBuilder output, JsonWriter writer) {
        if (desc != null && desc.length() > 0) {
            writer.writeProperty(descTag, desc, 2);
        } else {
            return;
        }
    }

    /**
     * With parentRepeats the caller has already written the name as the array's name, so each
     * repeat is an unnamed object.
     */
    private void writeComposite(StringBuilder output, RepeatingField composite, int key, String[] currentElement, boolean valuesOnly, boolean turnOffPrefix, boolean parentRepeats, JsonWriter writer) {
        ElementNode element;
        boolean elementIsComposite;
        ElementNode child;

        elementIsComposite = false;
        String value = null;
        element = composite.getSchemaObject();
        composite.setSkipEmpty(omitEmpty);
        value = composite.getName();
        value = StringUtils.toElementName(value);
        if (!parentRepeats) {
            writer.writeName(value);
        }

        writer.startObject();
        writer.writeProperty(typeTag, "Composite", 2);

        // an element named like the previous one is marked at its first position
        if (!StringUtils.safeEquals(currentElement[0], value)) {
            currentElement[0] = value;
        } else if (key == -1 || key == 0) {
            writer.writeProperty("repeat", "false", 2);
        }

        if (element != null) {
            if (includeComments) {
                writeDescription(element.getDescription(), output, writer);
            }
        }

        // Selects the repeat whose components are read below; key -1 leaves the repeat index as it
        // is.
        if (key != -1) {
            composite.setRepeatIndex(key);
        }

        int countComponents = valuesOnly ? composite.countElements() : composite.countTrailingElements();
        for (int j = 0; j < countComponents; ++j) {
            Component component = composite.getElement(j);
            component.setSkipEmpty(omitEmpty);
            String childValue = component.getName();
            childValue = StringUtils.toElementName(childValue);
            // Unnamed components are named after the composite and their 1-based position, so the
            // third unnamed component of X becomes X.3.
            if (childValue.length() <= 0) {
                childValue = value + "." + (j + 1);
            }
            elementIsComposite = false;
            child = component.getSchema();
            if (child != null) {
                if (child.isComposite()) {
                    elementIsComposite = true;
                }
            }
            writer.writeName(childValue);
            writer.startObject();

            if (child != null) {
                if (includeComments) {
                    writeDescription(child.getDescription(), output, writer);
                }
            }

            if (elementIsComposite) {
                writer.writeProperty(typeTag, "Composite", 2);
            }

            StringBuilder subValue = null;
            StringBuilder compositeValue = null;
            // A simple component's value goes into compositeValue. If a schema lookup finds a
            // description, value and desc are written together and compositeValue is nulled, so
            // the value is not written twice.
            if (!elementIsComposite) {
                compositeValue = new StringBuilder();
                compositeValue.append(component.getValue());
                if (child != null) {
                    // The lookup runs when comments are included or turnOffPrefix is set.
                    boolean min = includeComments;
                    if (!min) {
                        min |= turnOffPrefix;
                    }
                    if (min) {
                        String simpleValue = component.getValue();
                        simpleValue = ((DataElement) child).lookupValue(simpleValue);
                        if (!StringUtils.isEmpty(simpleValue)) {
                            writer.writeProperty(valueTag, compositeValue.toString(), 2);
                            writer.writeProperty(descTag, simpleValue, 2);
                            compositeValue = null;
                        }
                    }
                }
            } else {
                // A nested composite writes each subcomponent as its own named object, using the
                // same naming and lookup rules one level down.
                int subcountComponents = valuesOnly ? component.componentCount() : component.countNonEmptyComponents();
                for (int subj = 0; subj < subcountComponents; ++subj) {
                    Component subcomponent = component.component(subj);
                    subcomponent.setSkipEmpty(omitEmpty);
                    String subChildValue = subcomponent.getName();
                    subChildValue = StringUtils.toElementName(subChildValue);
                    if (subChildValue.length() <= 0) {
                        subChildValue = childValue + "." + (subj + 1);
                    }

                    DataElement subChild = (DataElement) subcomponent.getSchema();
                    writer.writeName(subChildValue);
                    writer.startObject();
                    if (subChild != null) {
                        if (includeComments) {
                            writeDescription(subChild.getDescription(), output, writer);
                        }
                    }

                    subValue = new StringBuilder();
                    subValue.append(subcomponent.getValue());
                    if (subChild != null) {
                        boolean min2 = includeComments;
                        if (!min2) {
                            min2 |= turnOffPrefix;
                        }
                        if (min2) {
                            String simpleValue = subChild.lookupValue(subcomponent.getValue());
                            if (!StringUtils.isEmpty(simpleValue)) {
                                writer.writeProperty(valueTag, subValue.toString(), 2);
                                writer.writeProperty(descTag, simpleValue, 2);
                                subValue = null;
                            }
                        }
                    }
                    if (subValue != null) {
                        writer.writeProperty(valueTag, subValue.toString(), 2);
                    }
                    writer.endObject();
                }
            }
            // Reached with a value only when no lookup description consumed it.
            if (compositeValue != null) {
                writer.writeProperty(valueTag, compositeValue.toString(), 2);
            }
            writer.endObject();
        }

        writer.endObject();
    }

    private void writeSimpleElement(StringBuilder output, RepeatingField composite, int key, String[] currentElement, boolean turnOffPrefix, boolean parentRepeats, JsonWriter writer) {
        // The repeat index is set first so that getValue below reads the chosen repeat.
        if (key != -1) {
            composite.setRepeatIndex(key);
        }
        DataElement def = (DataElement) composite.getSchemaObject();
        composite.setSkipEmpty(omitEmpty);
        String value = composite.getName();
        value = StringUtils.toElementName(value);
        if (!parentRepeats) {
            writer.writeName(value);
        }

        writer.startObject();

        // an element named like the previous one is marked at its first position
        if (!value.equals(currentElement[0])) {
            currentElement[0] = value;
        } else if (key == -1 || key == 0) {
            writer.writeProperty("repeat", "false", 2);
        }

        if (def != null) {
            if (includeComments) {
                writeDescription(def.getDescription(), output, writer);
            }
        }

        StringBuilder sb = new StringBuilder();
        sb.append(composite.getValue());
        // An empty value is still written: a numeric element with a minimum length above zero gets
        // a null value passed with 5, and every other element gets an empty string.
        if (sb.length() <= 0) {
            if (def != null) {
                if (def.isNumeric()) {
                    if (def.getMinLength() > 0) {
                        writer.writeProperty(valueTag, null, 5);
                    } else {
                        writer.writeProperty(valueTag, "", 2);
                    }
                } else {
                    writer.writeProperty(valueTag, "", 2);
                }
            } else {
                writer.writeProperty(valueTag, "", 2);
            }
            writer.endObject();
            return;
        } else {
            if (def != null) {
                boolean min = includeComments;
                if (!min) {
                    min |= turnOffPrefix;
                }
                // Composite definitions skip the lookup. A description that is found writes value
                // and desc and nulls sb, so the value is not repeated.
                if (min && !def.isComposite()) {
                    String desc = def.lookupValue(composite.getValue());
                    if (!StringUtils.isEmpty(desc)) {
                        writer.writeProperty(valueTag, sb.toString(), 2);
                        writer.writeProperty(descTag, desc, 2);
                        sb = null;
                    }
                }
            }
        }

        if (sb != null) {
            writer.writeProperty(valueTag, sb.toString(), 2);
        }
        writer.endObject();
    }

    /**
     * Writes nothing for a missing or standard delimiter set. Otherwise the string is the
     * component separator, the element separator, '.', the release character, the repetition
     * separator (a space when NUL), and the segment terminator if it is not NUL. For example ':',
     * '*', no release, '^' and '~' give ":*. ^~".
     */
    private void writeDelimiterValue(JsonWriter writer) {
        Delimiters delims = getDelimiterSet();
        if (delims != null) {
            if (!delims.isStandard()) {
                char release = ' ';
                // The release character stays a space without a delegate or with delegate type 0
                // or 7.
                if (delegate != null && delegate.getType() != 0 && delegate.getType() != 7) {
                    release = delims.getReleaseChar();
                }
                char repetition = delims.getRepetitionSeparator();
                if (repetition == 0) {
                    repetition = ' ';
                }
                String delimVal = "" + delims.getComponentSeparator() + delims.getElementSeparator() + '.' + release + repetition;
                char segmentDelimiter = delims.getSegmentTerminator();
                if (segmentDelimiter != 0) {
                    delimVal += segmentDelimiter;
                }
                writer.writeProperty(delimitersTag, delimVal, 2);
            } else {
                return;
            }
        } else {
            return;
        }
    }

    /**
     * Reader callback that descends into a new buffer for name; endElement returns to its parent.
     */
    @Override
    public void pushElement(String name) {
        currentBuffer = currentBuffer.push(name);
    }

    @Override
    public void setText(String name) {
        // The literal text "null" is stored as an empty string.
        if (name.equals("null")) {
            currentBuffer.text = "";
        } else {
            currentBuffer.text = name;
        }
    }

    @Override
    public void endElement(String name) {
        currentBuffer = currentBuffer.pop();

        // If the parent buffer carries a tagPrefix, it is applied once through setTagPrefix, marks
        // hasResult, and is then cleared so it is not applied again.
        if (currentBuffer.tagPrefix != null) {
            setTagPrefix(currentBuffer.tagPrefix);
            hasResult = true;
            currentBuffer.tagPrefix = null;
        }
    }

    @Override
    public void setTextValue(int type, String name) {
        // Only the latest value is kept and the type is ignored; parseLine reads it after the
        // parse ends.
        lastValue = name;
    }

    @Override
    public void onIgnoredText(String name) {
    }

    @Override
    public void onDocumentStart() {
    }

    @Override
    public void resetForNext() {
        // A full resetState, which also rebuilds the reader and restores the default flags.
        resetState();
    }
}
