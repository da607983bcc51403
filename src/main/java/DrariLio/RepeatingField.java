package DrariLio;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * A document field that may repeat. Each repeat holds its own value and, for
 * composite fields, its own list of components as specified by the schema.
 */
public class RepeatingField extends DocumentField
{
    private String name = "";
    private String typeName = "";
    private ElementNode schema;
    private List<String> repeatValues = new ArrayList();
    private Vector repeats = new Vector();
    private int valueIndex;
    private int repeatCount = 1;
    private int currentRepeat = 0;
    private int start;
    private int end;
    private boolean nilled;
    private boolean skipEmpty;

    public RepeatingField()
    {
        schema = null;
        valueIndex = 0;
        repeatCount = 1;
        currentRepeat = 0;
        Repetition repeat = new Repetition();
        repeats.add(repeat);
        repeatValues.add("");
        nilled = false;
    }

    /**
     * Create a new RepeatingField object with its line information set.
     * 
     * @param start
     *            The document offset where this object begins.
     * @param end
     *            The document offset where this object ends.
     */
    public RepeatingField(int start, int end)
    {
        this();
        this.start = start;
        this.end = end;
    }

    /**
     * Set the schema for this repeating field and reset its repeats.
     * 
     * @param element
     */
    public void setSchema(ElementNode element)
    {
        setSchema(element, "");
    }

    public void setSchema(ElementNode element, String defaultValue)
    {
        valueIndex = 0;
        repeatCount = 1;
        currentRepeat = 0;

        schema = element;
        if (schema != null)
        {
            name = schema.getName();
            typeName = schema.getTypeName();
        }
        else
            name = typeName = "";

        Repetition repeat = new Repetition();
        repeatValues.clear();
        repeats.clear();
        repeats.add(repeat);
        repeatValues.add(defaultValue);
    }

    /**
     * Return the name that should be used when displaying this object.
     */
    public String getDisplayName()
    {
        return nilled && typeName.length() > 0 ? typeName : name;
    }

    /**
     * Get the name that should be used as the key in structures holding this field.
     * If there is a name, that is returned, otherwise, the schema type is
     * returned.
     */
    public String getValueName()
    {
        if (nilled && getSchemaObject() != null)
            return getSchemaObject().getName();

        return !StringUtils.isEmpty(name) ? name : typeName;
    }

    /**
     * Set the value of the name property.
     * 
     * @param value
     *            The new name.
     */
    public void setName(String value)
    {
        name = value;
    }

    /**
     * Return the name of this field.
     */
    public String getName()
    {
        return name;
    }

    /**
     * Set whether trailing blank components are left out even where the
     * schema requires them.
     */
    public void setSkipEmpty(boolean value)
    {
        skipEmpty = value;
    }

    /**
     * Drop every repeat and value, keeping the name and the schema.
     */
    public void clear()
    {
        String keep = name;
        setSchema(schema);
        name = keep;
    }

    /**
     * Return the name of the type of object that this field is. This is
     * different from the name of the object itself.
     * 
     * @return The type name.
     */
    public String getTypeName()
    {
        return typeName;
    }

    /**
     * Return the Repetition object that represents the current repeat of
     * this document element.
     */
    public Repetition currentRepeatElement()
    {
        return (Repetition) repeats.get(getRepeatIndex());
    }

    /**
     * Set the flag indicating that this field is "nil" in the document.
     * 
     * @param value
     *            True if this field is nil.
     */
    public void setNilled(boolean value)
    {
        nilled = value;
        // Pass the flag on to the components of every repeat.
        for (int i = 0; i < repeats.size(); i++)
        {
            Repetition repeat = (Repetition) repeats.get(i);
            for (int j = 0; j < repeat.componentCount(); j++)
                repeat.component(j).setNilled(nilled);
        }
    }

    /**
     * Return the string value of the current repeat of the field.
     */
    public String getRepeatValue()
    {
        return repeatValues.get(getRepeatIndex());
    }

    /**
     * Set the string value of the current repeat of this field.
     * 
     * @param value
     *            The new value of this element.
     */
    public void setValue(String value)
    {
        if (value == null)
            value = "";

        repeatValues.set(getRepeatIndex(), value);
    }

    /**
     * Return the first char of the field.
     */
    public char getFirstChar()
    {
        String value = getRepeatValue();
        if (value != null && value.length() > 0)
            return value.charAt(0);
        else
            return 0;
    }

    /**
     * Return the hash code of the value of this field.
     */
    public int getHashCode()
    {
        return SchemaUtils.hashOf(getRepeatValue());
    }

    /**
     * Return the string value of the field.
     */
    public String getValue()
    {
        return getRepeatValue();
    }

    /**
     * Return the value of a child of this field.
     * 
     * @param index
     *            The index of the field to get the value for.
     * @return The value of the child.
     */
    public String getValueAt(int index) throws FtpException
    {
        if (index < 0 || index >= countElements())
            throw SchemaUtils.invalidIndex(getDisplayName(), index);

        return getElement(index).getValue();
    }

    /**
     * Set the value of the child element at the specified index.
     * 
     * @param index
     *            The index of the element to set.
     * @param newValue
     *            The new value.
     * @throws FtpException
     *             Thrown when the index is invalid.
     */
    public void setValueAt(int index, String newValue) throws FtpException
    {
        if (index < 0 || index >= getMaxElements())
            throw SchemaUtils.invalidIndex(getDisplayName(), index);

        elementAt(index).setValue(newValue);
    }

    /**
     * Set the value for a subcomponent of this field at the specified index.
     * If the component does not exist, it and all previous but non existing
     * components are created.
     * 
     * @param index
     *            The index of the component to set.
     * @param subIndex
     *            The index of the subcomponent to set.
     * @param newValue
     *            The new value of the subcomponent.
     * @throws FtpException
     *             If the index values are invalid.
     */
    public void setValueAt(int index, int subIndex, String newValue)
            throws FtpException
    {
        if (index < 0 || index >= getMaxElements())
            throw SchemaUtils.invalidIndex(getDisplayName(), index);

        elementAt(index).setValueAt(subIndex, newValue);
    }

    /**
     * Return the object's schema, if we have one.
     */
    public ElementNode getSchemaObject()
    {
        return schema;
    }

    /**
     * Set this object's schema. If it's a composite element, the existing
     * components are bound to the component schemas.
     * 
     * @param element
     *            The new element schema for this object.
     */
    public void setSchemaObject(ElementNode element)
    {
        schema = element;

        if (schema != null)
        {
            name = schema.getName();
            typeName = schema.getTypeName();
            if (schema.isComposite())
            {
                // Initialize any existing values
                fillRepeats();
                CompositeElement parentElement = 
                        (CompositeElement) schema;
                int repeatCount = repeatValues.size();
                for (int i = 0; i < repeatCount; i++)
                {
                    // Grab the current repeat element set
                    Repetition repeat = (Repetition) repeats.get(i);
                    for (int j = 0; j < repeat.componentCount(); j++)
                        repeat.component(j).setSchema(parentElement.getComponent(j));
                }
            }
        }
    }

    /**
     * Return the # of times this element is repeated. This value is 0 if no
     * repeats.
     * 
     * @return The repetition count of this element.
     */
    public int getRepeatCount()
    {
        return repeatCount > 1 ? repeatCount : 0;
    }

    /**
     * Find the last repeat that has data in it.
     * 
     * @return The number of repeats up to and including the last one that
     *         has data; 0 if no repeat has data.
     */
    public int findLastRepeat()
    {
        int elementRepeat = repeatCount;
        int repeat = getRepeatIndex();
        while (elementRepeat > 0)
        {
            setRepeatIndex(elementRepeat - 1);
            if (isComplex() && countTrailingElements() > 0
                    || !isComplex() && !isBlankValue())
                break;
            elementRepeat--;
        }
        setRepeatIndex(repeat);

        return elementRepeat;
    }

    /**
     * Return the current repeat index of this field.
     */
    public int getRepeatIndex()
    {
        return currentRepeat;
    }

    /**
     * Set the index of the current repeat set.
     */
    public void setRepeatIndex(int value)
    {
        if (value < 0 || value >= repeatCount)
            throw new FtpException(
                    1022,
                    "Invalid repeat index value.");
        currentRepeat = value;
        valueIndex = 0;
    }

    /**
     * Return a boolean value that indicates whether this element is simple or
     * complex. If there is a schema, the value is queried from it; otherwise
     * it depends on whether the field has components.
     * 
     * @return True if this is a complex element.
     */
    public boolean isComplex()
    {
        if (schema != null)
            return schema.isComposite();

        // Return whether this object has children or not.
        return countElements() > 0;
    }

    /**
     * Get the subelement at the specified index.
     * 
     * @param index
     *            The index of the subelement or component to get.
     * @return The subelement at the specified index, or null if the current
     *         repeat has no element at that index.
     */
    public Component getElement(int index)
    {
        Repetition currentRepeat = currentRepeatElement();
        if (currentRepeat.componentCount( ) <= index)
            return null;

        return currentRepeat.component(index);
    }

    /**
     * Return the number of elements in the current repeat of this field.
     */
    public int countElements()
    {
        return currentRepeatElement().componentCount();
    }
    
    /**
     * Return the number of elements, not counting trailing blank elements
     * that may be left out.
     */
    public int countTrailingElements()
    {
        int count = countElements();
        while (count > 0)
        {
            Component element = getElement(count - 1);
            if (!element.isBlank())
                break;
            if (!skipEmpty && !isOptionalSchema() && !element.isOptional())
                break;
            count--;
        }
        return count;
    }

    /**
     * Return whether our schema object is optional.
     */
    public boolean isOptionalSchema()
    {
        return schema == null || schema.isOptional();
    }

    /**
     * Return whether the value of the current repeat is blank.
     */
    public boolean isBlankValue()
    {
        return StringUtils.isBlank(getRepeatValue());
    }
    
    /**
     * Return the String representation of our data type.
     */
    public String getTypeDescription()
    {
        return SchemaUtils.typeName(getDataType());
    }
    
    /**
     * Return the type of the schema field we represent.
     * 
     * @return The type of data contained by this field.
     */
    public int getDataType()
    {
        if (schema == null)
        {
            return 0;
        }
        else if (isComplex())
            return 9;
        else
            return ((DataElement)schema).getDataType();
    }

    /**
     * Return the currently selected element index.
     */
    public int getValueIndex()
    {
        return valueIndex;
    }

    /**
     * Set the index of the currently selected element.
     * 
     * @param elementIndex
     *            The index to set this field to.
     */
    public void setValueIndex(int elementIndex) throws FtpException
    {
        if (elementIndex < 0 || elementIndex >= countElements())
            throw SchemaUtils.invalidIndex(name, elementIndex);

        valueIndex = elementIndex;
    }

    /**
     * Return the text of the component indicated by valueIndex, or a
     * blank value if not complex.
     */
    public String getTextValue()
    {
        if (isComplex() && getElement(valueIndex) != null)
            return getElement(valueIndex).getText();
        else
            return "";
    }

    /**
     * Return a String representing the type of the currently selected component
     * of this field.
     */
    public String getTypeLabel()
    {
        int typeId = 0;
        if (isComplex() && getElement(valueIndex) != null)
            typeId = getElement(valueIndex).getType();
        return SchemaUtils.typeName(typeId);
    }

    /**
     * Return the value of the currently selected component of this element,
     * or the value of the field itself if it is not complex.
     */
    public String getCurrentValue()
    {
        if (isComplex() && getElement(valueIndex) != null)
            return getElement(valueIndex).getValue();
        else
            return getRepeatValue();
    }

    /**
     * Return the namespace of the currently selected component's schema.
     */
    public String getNamespace()
    {
        ElementNode element = getElementSchema();
        if (element != null)
            return element.getNamespace();
        return "";
    }

    /**
     * Return the prefix of the currently selected component's schema.
     */
    public String getPrefix()
    {
        ElementNode element = getElementSchema();
        if (element != null)
            return element.getPrefix();
        return "";
    }

    /**
     * Return the prefix of this field's schema element.
     */
    public String getSchemaName()
    {
        if (schema != null)
            return schema.getPrefix();
        return "";
    }

    /**
     * Return the namespace of this field's schema element.
     */
    public String getSchemaType()
    {
        if (schema != null)
            return schema.getNamespace();
        return "";
    }

    /**
     * Return whether the first child with the given name is not blank.
     * Returns false if no child has that name.
     */
    @Override
    public boolean hasValue(String textName)
    {
        for (int i = 0; i < countElements(); i++)
        {
            Component element = getElement(i);
            
            if (SchemaUtils.namesMatch(textName, element.getName()))
                return !element.isBlank();
        }

        return false;
    }

    /**
     * Get the document offset where this object begins.
     */
    public int getStartPosition()
    {
        return start;
    }

    /**
     * Get the document offset where this object ends.
     */
    public int getEndPosition()
    {
        return end;
    }

    /**
     * Increases the repeat count by 1, and creates another repeat element. This
     * makes current repeat go to the last one.
     */
    public void addRepeat()
    {
        Repetition repeat = new Repetition();
        repeats.add(repeat);
        repeatValues.add("");
        repeatCount++;
        currentRepeat = repeatCount - 1;
    }

    /**
     * Removes the last repeat element.
     */
    public void removeRepeat()
    {
        if (repeatCount > 1)
        {
            repeats.removeElementAt(repeats.size() - 1);
            repeatValues.remove(repeatValues.size() - 1);
            repeatCount--;
            if (currentRepeat >= repeatCount)
                currentRepeat--;
        }
    }

    /**
     * Add a subcomponent object to this field. This method is ment to be used
     * to build up the list of composites during parsing.
     * 
     * @param element
     *            The element to add.
     */
    public void addComponent(Component element)
    {        
        Repetition repeatElement = currentRepeatElement();
        int eleCount = repeatElement.componentCount();
        
        // See if we need to set up our composite schema.
        if (element.getSchema( ) == null && schema != null)
        {
            if ( !schema.isComposite() )
            {
                String msg = "Schema says element " + this.getDisplayName() + 
                        " is simple, but document contains composites.";
                throw new FtpException(1099, msg);
            }
            element.setSchema(((CompositeElement)schema).getComponent(eleCount));
        }
        repeatElement.addComponent(element);
    }

    /**
     * Append the contents of the field to the document. We use the document
     * to get separators, and add those, and then add the
     * different elements themselves, to maintain the document structure.
     * 
     * @param document
     *            The document we are appending to.
     * @param trim
     *            Whether to write all elements, including trailing empty ones.
     * @param sb
     *            The StringBuilder to write the value to.
     */
    public void appendTo(Delimiters document, boolean trim, StringBuilder sb)
    {
        if (!isComplex())
        {
            // Skip blank values of optional fields.
            if (!isOptionalSchema() || !isBlankValue())
                Component.appendValue((DataElement) schema, getRepeatValue(), document, sb);
        }
        else
        {
            int elements = trim ? countElements() : countTrailingElements();

            for (int i = 0; i < elements; i++)
            {
                Component element = getElement(i);
                element.appendTo(document, trim, sb);
                if (i < elements - 1)
                    sb.append(document.getComponentSeparator());
            }
        }
    }

    /**
     * Walk through all the objects of the field and validate their contents.
     * 
     * @param segment
     *            The segment where this composite element exists.
     * @param fieldPosition
     *            The position of this field in the segment.
     * @param error
     */
    public void validateField(Segment segment, int fieldPosition, ErrorLog error)
    {
        if (schema == null || error == null)
            return;

        if (repeatCount > schema.getMaxRepeat())
        {
            String msg = "Field " + getDisplayName() + " has "
                    + repeatCount
                    + " repetitions, but schema only allows "
                    + schema.getMaxRepeat() + ".";
            error.addError(
                    32,
                    msg, segment.getPosition(), segment.getSegmentName(),
                    "000", "8", "12", fieldPosition,
                    segment.getStartPosition(fieldPosition),
                    segment.getEndPosition(fieldPosition));
        }

        for (int i = 0; i < repeatCount; i++)
        {
            setRepeatIndex(i);
            if (isComplex())
                validateElements(segment, fieldPosition, error);
            else
                Segment.validateSubComponent(
                        segment, error, (DataElement) schema,
                        getRepeatValue(), fieldPosition, 0);
        }
        setRepeatIndex(0);
    }

    /**
     * Validate the field against the given schema.
     */
    public void validateSchemaField(
            ElementNode element, int fieldPosition,
            Segment segment, ErrorLog errors)
    {
        if (element == null || errors == null)
            return;
        if (repeatCount > element.getMaxRepeat())
        {
            String msg =
                    "Field " + getDisplayName() + " has "
                            + repeatCount
                            + " repetitions, but schema only allows "
                            + element.getMaxRepeat() + ".";
            errors.addError(
                    32,
                    msg, segment.getPosition(), segment.getSegmentName(),
                    "000", "8", "12", fieldPosition,
                    segment.getStartPosition(fieldPosition),
                    segment.getEndPosition(fieldPosition));
        }
        for (int i = 0; i < repeatCount; i++)
        {
            setRepeatIndex(i);
            if (element.isComposite())
            {
                Segment.validateComponents(
                        segment, errors, (CompositeElement) element,
                        fieldPosition, getElementsSafe());
            }
            else
                Segment.validateSubComponent(
                        segment, errors, (DataElement) element,
                        getRepeatValue(), fieldPosition, 0);
        }
        setRepeatIndex(0);
    }

    /**
     * Validate every repeat of a composite field against its composite
     * schema.
     * 
     * @param segmentPosition
     *            The position of the segment.
     * @param fieldPosition
     *            The position of this field in the segment.
     * @param segmentName
     *            The name of the segment.
     * @param errors
     *            The log to add any detected errors to.
     */
    public void validateComposite(
            int segmentPosition, String segmentName, int fieldPosition,
            ErrorLog errors)
    {
        // We must be a composite field, and we must have this information to
        // verify.
        if (schema == null || errors == null || !isComplex())
            return;

        CompositeElement parent = (CompositeElement) schema;
        for (int i = 0; i < repeatCount; i++)
        {
            setRepeatIndex(i);
            parent.validate(this, segmentPosition, segmentName, fieldPosition, start,
                    end, errors);
        }
        setRepeatIndex(0);
    }
    
    // Returns the element at the index in the currently selected repeat set,
    // creating it and any missing elements before it.
    private Component elementAt(int index)
    {
        Repetition repeat = currentRepeatElement();
        
        CompositeElement parent = (CompositeElement) schema;
        int eleCount = repeat.componentCount();
        Component element = null;
        // Allocate a new element object if we don't have one already.
        if (index < eleCount)
        {
            element = repeat.component(index);
        }
        if (element == null)
        {
            element = new Component();
            bindElementSchema(element, parent, index);
            // Handle any holes before this element, if any.
            if (index < eleCount)
                repeat.setComponent(element, index);
            else if (index >= eleCount)
            {
                for (int i = eleCount; i < index; i++)
                {
                    Component missingElement = new Component();
                    bindElementSchema(missingElement, parent, i);
                    repeat.addComponent(missingElement);
                }
                repeat.addComponent(element);
            }
            element = repeat.component(index);
        }
        return element;
    } //elementAt

    // Return the schema of the currently selected component.
    private ElementNode getElementSchema()
    {
        if (isComplex() && getElement(valueIndex) != null)
            return getElement(valueIndex).getSchema();
        return null;
    } // getElementSchema

    // Return the maximum number of elements this field can have.
    private int getMaxElements()
    {
        if (schema == null)
            return 999999999;
        return ((CompositeElement) schema).getComponentCount();
    } // getMaxElements

    // Bind an element to the nth element of its parent if the passed in parent
    // is not null.
    private void bindElementSchema(
            Component element, CompositeElement parent,
            int index)
    {
        if (parent != null)
            element.bindSchema(parent.getComponent(index));
    } // bindElementSchema
    
    // Validate the sub components of a field.
    private void validateElements(Segment segment, int fieldTag, ErrorLog error)
    {
        // Fills any existing repeats with data
        fillRepeats();
        if (error == null)
            return;

        if (isOptionalSchema())
        {
            // If no elements are available in an optional field, then don't
            // check further.
            if (countElements() <= 0)
                return;
            // If the first is blank then just return without checks
            if (getElement(0).isBlank())
                return;
        }

        for (int i = 0; i < countElements(); i++)
        {
            Component element = getElement(i);
            if (element.getSchema() != null)
            {
                element.validate(segment, i + 1, error);
            }
            else
            {
                String msg = "Component at " + i + 
                        " is not required, but is present.";
                error.addError(0, msg, segment.getPosition(),
                        segment.getSegmentName(), "000", "8", "13", fieldTag,
                        segment.getStartPosition(fieldTag),
                        segment.getEndPosition(fieldTag));
            }
        }
        if (schema != null)
        {
            CompositeElement parentField =
                    (CompositeElement) schema;
            if (parentField.getComponentCount( ) > countElements())
            {
                ElementNode missingField =
                        parentField.getComponent(countElements());
                if (!missingField.isOptional())
                {
                    reportError(
                            error, 13,
                            "Component " + missingField.getName() + 
                            " is required, but it's missing.",
                            segment, "1", fieldTag, start, end);
                }
            }
        }
    }

    // Adds a message to the error log.
    private void reportError(
            ErrorLog location, int errorId, String message,
            Segment segment, String segmentTag, int fieldTag, int lineNum,
            int colNum)
    {
        location.addError(
                errorId, message, segment.getPosition(),
                segment.getSegmentName(), "000", "8", segmentTag,
                fieldTag, lineNum, colNum);
    } // reportError

    // Return the components of the current repeat. If there are none but the
    // repeat has a non-blank value, that value is added as a component.
    private Repetition getElementsSafe()
    {
        Repetition elements = null;
        try
        {
            elements = currentRepeatElement();
        }
        catch (Exception e)
        {
            // ignore it.. we'll deal with it null
        }

        if (elements != null && elements.componentCount() <= 0)
        {
            if (StringUtils.isBlank(getRepeatValue()))
                return elements;

            Component element = new Component();
            element.setValue(getRepeatValue());
            elements.addComponent(element);
        }
        return elements;
    } // getElementsSafe

    private void fillRepeats()
    {
        if (!isComplex())
            return;

        int index = 0;
        // Fetches the schema for the first element
        ElementNode elementSchema =
                ((CompositeElement) getSchemaObject()).getComponent(index);
        int repeatCountLocal = repeatValues.size();
        for (int i = 0; i < repeatCountLocal; i++)
        {
            // If the repeat index is beyond the number of repeats available
            // create another repeat structure to fill
            while (repeats.size() <= i)
            {
                repeats.add(new Repetition());
            }
            // Grab the current repeat structure
            Repetition repeatElements = (Repetition) repeats.get(i);
            // Only repeats without components are filled
            if (repeatElements.componentCount() <= 0)
            {
                // Check for data so we don't add blank elements
                if (!StringUtils.isBlank(repeatValues.get(i)))
                {
                    Component element = new Component();
                    // We always add the repeat value to the first element
                    // of the repeat
                    element.setValue(repeatValues.get(i));
                    element.setSchema(elementSchema);
                    repeatElements.addComponent(element);
                }
            }
        }
    }
    
    @Override
    public Object clone()
    {
        RepeatingField copy = new RepeatingField();
        
        // Copy over the schema
        copy.schema = schema;
        copy.name = name;
        copy.typeName = typeName;
        copy.start = start;
        copy.end = end;
        
        // Copy over the actual elements of every repeat, simple, or complex.
        copy.setNilled(nilled);
        for (int r = 0; r < repeatCount; r++)
        {
            if (r > 0)
                copy.addRepeat();
            Repetition repeat = (Repetition) repeats.get(r);
            if (isComplex())
            {
                for (int i = 0; i < repeat.componentCount(); i++)
                {
                    copy.addComponent(repeat.component(i).copy());
                }
            }
            else
            {
                copy.setValue(repeatValues.get(r));
            }
        }
        copy.currentRepeat = currentRepeat;
        
        return copy;
    } // clone
} // RepeatingField
