package DrariLio;

import java.util.Vector;

/**
 * <p>Represents a segment of an EDI object.</p> 
 */
public class Segment extends SegmentBase {

	private SegmentNode	schema;

	private String		segmentName;
	
	private int			position;
	
	private Vector		fields	 = new Vector();
	
	private String rawValue;
	
	private FtpException pendingError;
	
	private boolean active = false;
	
	private int baseStart;
	
	private int baseEnd;
	
	public Segment() {
		super();
		schema = null;
		position = 0;
		baseStart = 	0;
		baseEnd = 0;
		pendingError = null;
	}
	
	public Segment(int startPos, int endPos) {
		this();
		baseStart = startPos;
		baseEnd = endPos;
	}
		
	public void setSchema(SegmentNode schema) {
		// retain the schema
		this.schema = schema;
		position = 0;
		
		// retain the name, because schema can be reassigned later
		if (this.schema != null) this.segmentName = this.schema.getName();
		else this.segmentName = null;
		
		fields.clear();
		rawValue = null;
		pendingError = null;
	}
	
	public Vector getFields() {
		return this.fields;
	}

	public int getPosition() { return this.position; }

	public void setPosition(int position) { this.position = position; }
	
	public SegmentNode getSchema() {
		return schema;
	}
	
	public void bindSchema(SegmentNode schema) {
		this.schema = schema;
		if (this.schema == null) return;
		if (getFieldCount() > 0) {
			for (int cnt = 0; cnt < getFieldCount() && cnt < this.schema.getElementCount(); cnt++) {
				getField(cnt).setSchemaObject(this.schema.getElement(cnt));
			}
		}
	}
	
	public String getValue() {
		if (schema == null) {
			return "";
		}
		
		SchemaNode elem = schema.getValueNode();
		if (elem != null && elem.getKind() == 2) {
			return elem.getValue(); 
		}
		return "";
	}

	public String getLabel() {
		// return schema name or, if there is no schema, the retained name
		return schema != null ? schema.getLabel() : this.getSegmentName();
	}
	
	public String getSegmentName() {
		return this.segmentName;
	}
	
	public void setSegmentName(String segmentName) {
		this.segmentName = segmentName;
	}

	public String getRawValue() {
		return this.rawValue;
	}
	
	public void setRawValue(String v) {
		rawValue = v;
	}
	
	public FtpException getPendingError() {
		return this.pendingError;
	}
	
	public void setPendingError(FtpException ex) {
		pendingError = ex;
	}

	public boolean isActive() {
		return this.active;
	}
	
	public void setActive(boolean v) {
		this.active = v;
	}
	
	/**
	 * Searches for a Field with specified name, returns null if not found.
	 * @param fieldName	field name or field schema name to find.
	 * @return				the Field found or null.
	 */
	public RepeatingField findField(String fieldName) {
		RepeatingField f = null;
		for (int cnt = 0; cnt < fields.size(); cnt++) {
			f = (RepeatingField)fields.get(cnt);
			// search by field name or by schema name
			if (SchemaUtils.namesMatch(fieldName, f.getName()) ||
				SchemaUtils.namesMatch(fieldName, f.getSchemaName()))
				return f;
		}
		return null;
	}
	
	/**
	 * Returns field on specified position. 
	 * @param fieldNr	zero-based number of the field to retrieve.
	 * @return			the Field found.
	 */
	public RepeatingField getField(int fieldNr) {
		return (RepeatingField) fields.get(fieldNr);
	}
		
	public int getFieldCount() {
		return fields.size();
	}
	
	/**
	 * <p>Returns number of leading fields, dropping trailing fields that are empty
	 * and have no filled repetitions.</p>
	 * 
	 * @return 	number of leading fields up to the last non-empty one,
	 * 			or 0 if there are no fields, or no non-empty fields.
	 */
	public int countNonEmptyFields() {
		int cnt = getFieldCount();
		for (; cnt > 0; cnt--) {
			RepeatingField fld = getField(cnt - 1);
			if (fld == null) continue;
			if (!fld.isBlankValue()) {
				break;
			}
			if (fld.findLastRepeat() > 0) {
				break;
			}
		}
		return cnt;
	}

		
	public RepeatingField getLastField() {
		return (fields.size() > 0) ? (RepeatingField) fields.get(fields.size() - 1) : null;
	}
	
	/**
	 * <p>Checks if the field on the given position has a non-empty value.</p>
	 * @param fieldNr	zero-based field number
	 * @return			false if the position is out of range or the value is empty
	 */
	public boolean hasFieldValue(int fieldNr) {
		if (fieldNr < 0 || fieldNr >= getFieldCount()) {
			return false;
		}
		return !StringUtils.isEmpty((getField(fieldNr)).getValue());
	}
	
	public String getFieldValue(int fieldNr) throws FtpException {
		if (fieldNr < 0 || fieldNr >= getFieldCount()) {
			throw SchemaUtils.fieldNotFound(getLabel(), fieldNr);
		}
		return (getField(fieldNr)).getValue();
	}
	
	public void setFieldNumber(int fieldNr, int fieldValue) throws FtpException {
		setFieldValue(fieldNr, "" + fieldValue);
	}

	/**
	 * <p>Sets field value by specifing String value. </p>
	 * 
	 * <p>A composite field only accepts an empty value while it is empty.</p>
	 * @param fieldNr       zero-based field number
	 * @param fieldValue    new field value
	 */
	public void setFieldValue(int fieldNr, String fieldValue) throws FtpException {
		// Whenever we assign value to a field, this field will be created
		// and hence all previous fields that are left empty.
		// (field numbers are zero-indexed).
		// Thus all leading fields are automatically created
		RepeatingField field = ensureField(fieldNr);
		if (field == null) {
			throw SchemaUtils.fieldNotFound(getLabel(), fieldNr);
		}
		if (!field.isComplex()) {
			field.setValue(fieldValue);
			return;
		}
		if (!StringUtils.isEmpty(fieldValue) || !field.isBlankValue()) {
			throw SchemaUtils.invalidFieldValue(getLabel(), fieldNr);
		}
		field.setValue(fieldValue);
	}
	
	public void setComponentValue(int fieldNr, int componentNr, String componentValue) throws FtpException {
		RepeatingField field = ensureField(fieldNr);
		if (field != null) {
			if (field.getSchemaObject() != null && !field.isComplex()) {
				throw SchemaUtils.notComposite(getLabel(), fieldNr);
			}
			field.setValueAt(componentNr, componentValue);
		}
		else
			throw SchemaUtils.fieldNotFound(getLabel(), fieldNr);
	}

	public void setSubComponentValue(int fieldNr, int componentNr, int subComponentNr, String componentValue) throws FtpException {
		RepeatingField field = ensureField(fieldNr);
		if (field != null) {
			if (field.getSchemaObject() != null && !field.isComplex()) {
				throw SchemaUtils.notComposite(getLabel(), fieldNr);
			}
			field.setValueAt(componentNr, subComponentNr, componentValue);
		}
		else
			throw SchemaUtils.fieldNotFound(getLabel(), fieldNr);
	}


	public int getStartPosition(int fieldNumber) {
		if (fieldNumber == 0 || fields.size() == 0) return this.baseStart;  // segments start
		
		int po = fieldNumber - 1;
		if ( fields.size() <= po ) {
			// field is undefined, use the last field's start
			return ((RepeatingField)fields.get(fields.size() - 1)).getStartPosition();
		}
		return ((RepeatingField)fields.get(po)).getStartPosition();
	}
		
	public int getEndPosition(int fieldNumber) {
		if (fieldNumber == 0 || fields.size() == 0) return this.baseEnd;  //segments end
		
		int po = fieldNumber - 1;
		if ( fields.size() <= po ) {
			// field is undefined, place the cursor after the last field's value
			return ((RepeatingField)fields.get(fields.size() - 1)).getEndPosition() + getLastField().getValue().length();
		}
		
		return ((RepeatingField)fields.get(po)).getEndPosition();
	}
	
	/**
	 * <p>Returns schema element at position fa. 
	 * Element can be DataElement or composite element.</p>
	 * @param fa	zero-based element position.
	 * @return		the schema element, or null if no schema is assigned
	 */
	public ElementNode getElementAt(int fa) {
		if (schema == null)  return null;  // no schema assigned - just return blank
		return schema.getElement(fa);
	}
		
	public void addField(RepeatingField f) {
		if (StringUtils.isEmpty(f.getName())) {
			f.setName(SchemaUtils.elementKey(getSegmentName(), getFieldCount() + 1));
		}
		fields.add(f);
	}

	public void appendComponent(Component v, boolean blankAddAllowed) {
		if (fields.size() > 0) {
			RepeatingField fld = (RepeatingField)fields.get(fields.size() - 1);
			if (fld.isBlankValue() && fld.countElements() == 0 && blankAddAllowed) {
				// check can be added: only if value not put
				if (StringUtils.isEmpty(v.getValue())) {
					return;
				}
			}
			fld.addComponent(v);
		}
	}

	public void appendSubComponent(Component sc) {
		if (fields.size() > 0) {
			RepeatingField fld = (RepeatingField)fields.get(fields.size() - 1);
			ComponentList compElems = fld.currentRepeatElement();
			if (compElems != null && compElems.componentCount() > 0) {
				Component comp = compElems.component(compElems.componentCount() - 1);
				comp.addComponent(sc);
			}
		}
	}

	public void clearLastField() {
		if (fields.size() > 0) {
			RepeatingField fld = (RepeatingField)fields.get(fields.size() - 1);
			fld.clear();
		}
	}
	
	public void rebuildLastField(Delimiters delims) {
		if (fields.size() > 0) {
			RepeatingField fld = (RepeatingField)fields.get(fields.size() - 1);
			StringBuilder sb = new StringBuilder();
			// repeat output using delimiter schema
			fld.appendTo(delims,true, sb);
			fld.setValue(sb.toString());
		}
	}
	
	/**
	 * Rebuilds the value of the last component of the last field from its parts.
	 */
	public void rebuildLastComponent(Delimiters delims) {
		if (fields.size() > 0) {
			RepeatingField fld = (RepeatingField)fields.get(fields.size() - 1);
			ComponentList compElems = fld.currentRepeatElement();
			if (compElems != null && compElems.componentCount() > 0) {
				Component comp = compElems.component(compElems.componentCount() - 1);
				StringBuilder sb = new StringBuilder();
				comp.appendTo(delims, true, sb);
				comp.setValue(sb.toString());
			}
		}
	}
	
	public void resetRepetitions() {
		for (int cnt = 0; cnt < getFieldCount(); cnt++) {
			getField(cnt).setRepeatIndex(0);
		}
	}
	
	/**
	 * Ensures that the field with given index exists - if it cannot be created throws a field-not-found error.
	 * @param pos	zero-based field index
	 */
	public void checkFieldExists(int pos) {
		if (ensureField(pos) == null) { 
			throw SchemaUtils.fieldNotFound(getLabel(), pos);
		}
	}

	@Override
	public boolean isOptional(String fieldName) {
		RepeatingField f;
		for (int cnt = 0; cnt < fields.size(); cnt++) {
			f = (RepeatingField) fields.get(cnt);
			if (SchemaUtils.namesMatch(fieldName, f.getValueName())) {
				return f.isOptionalSchema();
			}
		}
		return false;
	}
	
	@Override
	public String toString() {
		return getLabel();
	}
	
	public void appendTo(Delimiters delims, int beginAt, boolean withDefaults, 
			StringBuilder result) {
		
		int from = beginAt;
		int to = withDefaults ? getFieldCount() : countNonEmptyFields();
		char fs = 0;
		
		// append segment ID 
		result.append(getSegmentName());
				
		for (int cnt = from; cnt < to; cnt++) {
			// check rendering field start
			if (cnt == from && delims.getFirstElementSeparator() != 0) {
				fs = delims.getFirstElementSeparator();
			} else if (delims.getElementSeparator() != 0) {
				fs = delims.getElementSeparator();
			} else {
				fs = 0;
			}
			if (fs != 0) result.append(fs);
			
			RepeatingField f = getField(cnt);
			if (f != null) {
				// append field repetitions
				int reps = withDefaults ? f.getRepeatCount() : f.findLastRepeat();
				if (reps > 0) {
					for (int repNr = 0; repNr < reps; repNr++) {
						f.setRepeatIndex(repNr);
						f.appendTo(delims, withDefaults, result);
						if (repNr < reps - 1) result.append(delims.getRepetitionSeparator());
					}
				} else {
					f.appendTo(delims, withDefaults, result);
				}
			}
		}
		
		// close the segment
		if (delims.getSegmentTerminator() != 0) 
			result.append(delims.getSegmentTerminator());
		
	}

	/**
	 * Validates the fields of this segment against the assigned schema.
	 * @param err		error log
	 * @param isStrict	if false, a trailing delimiter is reported as well
	 */
    public void validateFields (ErrorLog err, boolean isStrict) {
        
        if ((this.schema != null) && (err != null)) {

            RepeatingField fld;
            int cnt, fc = getFieldCount();
            for (cnt = 0; cnt < fc; cnt++) { //
                fld = getField(cnt);

                // field call
                fld.validateField(this, cnt + 1, err);

                if (!isStrict && cnt + 1 == fc && !fld.isOptionalSchema() && fld.isBlankValue()) {
                    // this makes sence only if there is at least one element
                    err.addError(14, 
                        "Segment has trailing delimiter.",
                        this.getPosition(),
                        this.getSegmentName(), 
                        "000", "8", "6", (cnt + 1), getStartPosition(cnt + 1), getEndPosition(cnt + 1));
                }
            }

            if (schema.getElementCount() > getFieldCount()) {
            	// required schema elements missing
                ElementNode schElem = schema.getElement(getFieldCount());
                if (!schElem.isOptional()) {
                    err.addError(10, 
                            "Data Element " +  schElem.getName() + " is required, but it's missing.",
                            this.getPosition(),
                            this.getSegmentName(), 
                            "000", "8", "1", (getFieldCount() + 1), getStartPosition(getFieldCount() + 1), getEndPosition(getFieldCount() + 1));
                }
            } else if (schema.getElementCount() < getFieldCount()) {
            	// extra elements present that the schema does not define
            	for (cnt = schema.getElementCount(); cnt < getFieldCount(); cnt++) {
            		fld = getField(cnt);
                    err.addError(14, 
                          "Element " + fld.getName() + " is not defined in the schema, but is present.",
                          this.getPosition(),
                          this.getSegmentName(), 
                          "000", "8", "13", cnt + 1, getStartPosition(cnt + 1), getEndPosition(cnt + 1));
            	}
            }
            
        }
        
    }
	

    public void validateAgainstSchema(SegmentNode cs, ErrorLog err) {
        
        if ((cs != null) && (err != null)) {

            RepeatingField fld;
            int c;
            
            for (c = 0; c < getFieldCount(); c++) {
                fld = getField(c);
                
                // field call
                fld.validateSchemaField(cs.getElement(c), c + 1, this, err);
            }
            
            if (cs.getElementCount() > getFieldCount()) {
            	// required schema elements missing
                ElementNode el = cs.getElement(getFieldCount());
                if (!el.isOptional()) {
                    err.addError(10, 
                            "Data Element " +  el.getName() + " is required, but it's missing.",
                            this.getPosition(),
                            this.getSegmentName(), 
                            "000", "8", "1", (getFieldCount() + 1), getStartPosition(getFieldCount() + 1), getEndPosition(getFieldCount() + 1));
                }
            } else if (cs.getElementCount() < getFieldCount()) {
            	// extra elements present that the schema does not define
            	for (c = cs.getElementCount(); c < getFieldCount(); c++) {
            		fld = getField(c);
                    err.addError(14, 
                          "Element " + fld.getName() + " is not defined in the schema, but is present.",
                          this.getPosition(),
                          this.getSegmentName(), 
                          "000", "8", "13", c + 1, getStartPosition(c + 1), getEndPosition(c + 1));
            	}
            }
            
        }
        
    }
    
    public void validate(ErrorLog err) {
        
        if ((this.schema != null) && (err != null)) {

            // segment call
            schema.validate(this, this.getPosition(), this.getSegmentName(), 0, this.baseStart, this.baseEnd, err);
            
            RepeatingField fld;
            int cnt;
            for (cnt = 0; cnt < getFieldCount(); cnt++) {
                fld = getField(cnt);
                
                // field call
                fld.validateComposite(this.getPosition(), this.getSegmentName(), (cnt + 1), err);
            }
            
        }
        
    }

	/**
	 * Checks the composite element and its components.
	 * @param seg		target segment
	 * @param err		error log
	 * @param coe		the composite element specification
	 * @param f			field position used in reports
	 * @param c			components to check
	 */
    public static void validateComponents (Segment seg, ErrorLog err, GroupNode coe, int f, ComponentList c) {
        if ((coe == null) || (err == null) || (c == null)) return;
        if (!coe.isComposite()) return; //not composite element
        boolean optional = coe.isOptional();
        
        if (optional) {
            if (c.componentCount() <= 0) return; // check number of components
            // nothing to check if the first component is empty
            if (c.component(0).isBlank()) return;
        }

        Component comp;
        ElementNode elem;
        for (int cnt = 0; cnt < c.componentCount(); cnt++) {
            comp = c.component(cnt);
            elem = coe.getComponent(cnt);
            if (elem != null) {
                // check if composite
                if (elem.isComposite()) {
                    // component might be nested composite element
                    Segment.validateComponents(seg, err, (GroupNode)elem, cnt + 1, comp);
                } 
                else { // simple element
                    Segment.validateSubComponent(seg, err, (DataElement)elem, comp.getValue(), f, cnt + 1);
                }
            } 
            else {
                err.addError(0,
                    "Component at " + cnt + " is not required, but is present.",
                    seg.getPosition(),
                    seg.getSegmentName(), "000", "8", "13", 
                    f, seg.getStartPosition(f), seg.getEndPosition(f));
            }
        }

        if (coe.getComponentCount() > c.componentCount()) {
        	// not all of components provided
            elem = coe.getComponent(c.componentCount());
            if (!elem.isOptional()) {
                err.addError(13,
                    "Component " + elem.getName() + " is required, but it's missing.",
                    seg.getPosition(),
                    seg.getSegmentName(),
                    "000", "8", "1", 
                    f, seg.getStartPosition(f), seg.getEndPosition(f));
            }
        }
    }
    
    /**
     * Validates a component value against its data element. Writes errors to the log.
     * @param seg		segment holding the value
     * @param err		log for errors
     * @param element	inspected element
     * @param data		component value
     * @param field		field position used in reports
     * @param comp		component position
     */
 public static void validateSubComponent(Segment seg, ErrorLog err, 
		    								DataElement element, 
		    								String data, 
		    								int field,
		    								int comp) 
 {
        if ((err == null) || (element == null)) return;

        // 1. check value size
        if (!isLengthValid(data, element.getMinLength(), element.getMaxLength(), element.isOptional())) {
            err.addError(11, 
                "Value for field " + element.getName() + " has length (" + 
                	data.length() + ") outside of range [" + element.getMinLength() + "," + 
                	element.getMaxLength() + "].",
                seg.getPosition(),
                seg.getSegmentName(), 
                "000", "8", data.length() < element.getMinLength() ? "4" : "5",
                field, seg.getStartPosition(field), seg.getEndPosition(field));
        }
        
        // 2. if enumerative type, check if value is in enumeration
        if (!element.isAllowedValue(data)) {
            err.addError(12, 
                    "Value for field " + element.getName() + 
                    " has value (" + data + ") not included in enumeration.",
                seg.getPosition(),
                seg.getSegmentName(), 
                "000", "8", "7",
                field, seg.getStartPosition(field), seg.getEndPosition(field));
        }

        // 3. if not string, check the syntax
        if (seg.isActive() && data != null && data.length() > 0) {
            switch (element.getDataType()) {

                case 4:
                case 7: {
                    int offs = data.charAt(0) == '-' ? 1 : 0;
                    int pos = data.indexOf('.');
                    // If no decimal separator, check the whole number is made of digits.
                    // If there is one, then check there is only one, and that all characters are
                    // digits except, possibly, one leading '-'.
                    if (
                        (pos < 0 && !SchemaUtils.isDigits(data.substring(offs))) 
                        ||	
                        (pos >= 0 && (
                            element.getDataType() == 4 
                            || !SchemaUtils.isDigits(data.substring(offs, pos))
                            || !SchemaUtils.isDigits(data.substring(pos + 1))
                        )
                        )
                    ) {
                        err.addError(12, 
                            "Value for field " + element.getName() +
                            " is an invalid  decimal numeric.",
                            seg.getPosition(),
                            seg.getSegmentName(),
                            "000", "8", "10",
                            field, seg.getStartPosition(field), seg.getEndPosition(field));
                    }
                    break;
                }

                case 5:
                	// might be 6 or 8 chars - check
                    if ((data.length() != 6 && data.length() != 8) || 
                    !SchemaUtils.isDate(data, data.length() == 6 ? "yyMMdd" : "yyyyMMdd")) {
                        err.addError(12,
                            "Value for field " + element.getName() + " is an invalid date.",
                            seg.getPosition(),
                            seg.getSegmentName(), 
                            "000", "8", "8",
                            field, seg.getStartPosition(field), seg.getEndPosition(field));
                    }
                    break;

                case 6: {
                	// might be 4, 6, 7 or 8 chars
                	boolean valid = true;
                    if (!(
                        (data.length() == 4 || data.length() == 6 
                        || data.length() == 7 || data.length() == 8
                        ) && SchemaUtils.isDigits(data)) // now a bit extra digit check
                        || SchemaUtils.toInt(data.substring(0, 2)) > 23 // HH
                        || SchemaUtils.toInt(data.substring(2, 4)) > 59) valid = false; // mm
                    
                    if (!valid) {
                        err.addError(12,
                            "Value for field " + element.getName() + " is an invalid time.",
                            seg.getPosition(),
                            seg.getSegmentName(), 
                            "000", "8", "9",
                            field, seg.getStartPosition(field), seg.getEndPosition(field));
                    }
                    break;
                }
            } // switch
        }
    
	}
    
 
 	/**
 	 * <p>Checks if value length is valid.</p>
 	 * 
	 * @param v				value to check
	 * @param min			minimum length
	 * @param max			maximum length, not checked when not positive
	 * @param isOptional	whether a null or empty value is allowed
	 */
    private static boolean isLengthValid(String v, int min, int max, boolean isOptional) {
        if (v == null) {
        	// missing value allowed only if OPTIONAL
            return isOptional;
        }
        // empty value allowed only if OPTIONAL
        if (v.length() <= 0 && isOptional) return true;
        if (v.length() < min) return false;
        // too long
        if (max > 0 && v.length() > max) return false;
        
        return true;
    }

    /**
     * Returns the field at the given index, creating it and any missing preceding fillers 
     * and binding them to their element schemas.
     * @param index zero-based field index
     * @return the existing or created field
     */
    private RepeatingField ensureField(int index) {
		int cnt = fields.size();
		RepeatingField f = index < cnt ? (RepeatingField) fields.get(index) : null;
		
		if (f == null) {
			f = new RepeatingField();
        	bindField(index, f);
			if (index < cnt) {
				// replace the empty slot
	        	fields.setElementAt(f, index);
			} 
			else
        	if (index >= cnt) {
				// populate all preceding fillers
				for (int cntF = cnt; cntF < index; cntF++) {
					RepeatingField f2 = new RepeatingField();
		        	bindField(cntF, f2);
		        	fields.add(f2);
				}
	        	// add trailing
	        	fields.add(f);
        	}
			f = (RepeatingField) fields.get(index);
        }
		return f;
	}

    /**
     * Associates given field with its schema element
     * @param cnt	zero-based field index
     * @param fld	field to bind
     */
	private void bindField(int cnt, RepeatingField fld) {
		if (schema != null) fld.setSchema(schema.getElement(cnt));
	}

}
