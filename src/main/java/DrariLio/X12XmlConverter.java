package DrariLio;

/**
 * Converts between XML documents and EDI segments by means of a
 * delegate format processor.
 */
class X12XmlConverter extends EdiFormat implements
 XmlEventHandler {

 private EdiFormat delegate;

 private int segmentCount;
 private int transactionCount;
 private int groupCount;

 // Current values read from the input
 private Segment interchangeHeader;
 private Segment groupHeader;
 private Segment transactionHeader;
 private Segment pendingSegment;

 private String openTag = ""; // Optional

 private boolean hasUna;

 // Optional XML text for the envelope header segments
 private String interchangeTag = "";
 private String groupTag = "";
 private String transactionTag = "";

 // X12 options for the XML format
 private boolean validate;
 private boolean allowDefault;
 private int writeMode;
 private boolean skipEmpty;
 private boolean strict;

 private Segment currentOutput;
 private String errorMessage;

 private boolean includeDelimiters;

 // State of the parser (the XmlReader returns one event at a time)
 private XmlReader reader = null;
 private int state = 0;
 private static final int SEARCHING = 0;
 private static final int IN_TRANSACTION = 1;
 private static final int IN_SEGMENT = 2;
 private int depth = 0;

 /**
  * Construct an X12XmlConverter object
  */
 public X12XmlConverter()
 {
  initTags();
  reset(false);

  this.segmentCount = 0;
  this.transactionCount = 0;
  this.groupCount = 0;
  this.hasUna = false;

  this.validate = true;
  this.allowDefault = true;
  this.writeMode = 0;
  this.skipEmpty = false;
  this.strict = false;
  this.includeDelimiters = true;
 }

 /**
  * Construct an X12XmlConverter object
  *
  * @param validate
  *            Boolean value indicating whether the transaction is to be
  *            validated
  */
 public X12XmlConverter(boolean validate)
 {
  initTags();
  reset(validate);

  this.segmentCount = 0;
  this.transactionCount = 0;
  this.groupCount = 0;
  this.hasUna = false;

  this.validate = validate;
  this.allowDefault = true;
  this.writeMode = 0;
  this.skipEmpty = false;
  this.strict = false;
  this.includeDelimiters = true;
 }

 public void reset(boolean validate)
 {
  super.clear();
  resetState();
  this.delegate = null;

  this.interchangeHeader = null;
  this.groupHeader = null;
  this.transactionHeader = null;
  this.pendingSegment = null;

  this.validate = validate;
  this.allowDefault = true;
  this.writeMode = 0;
  this.skipEmpty = false;
  this.strict = false;

  this.currentOutput = null;
  this.errorMessage = null;

  this.reader = null;
  this.state = 0;
  this.depth = 0;
 }

 /**
  * Set the validate option.
  *
  * @param validate
  *            Boolean value indicating whether the transaction is to be
  *            validated
  */
 public void setValidate(boolean validate)
 {
  this.validate = validate;
 }

 /**
  * Set the allowDefault flag (passed on to an X12 delegate)
  *
  * @param allow
  *            true to allow defaults.
  */
 public void setAllowDefault(boolean allow)
 {
  this.allowDefault = allow;
 }

 /**
  * Set the enabled state of this object and of its delegate.
  *
  * @param how
  *            Boolean indicating whether this object is enabled.
  */
 @Override
 public void setEnabled(boolean how)
 {
  if (how != this.isEnabled())
  {
   super.setEnabled(how);
   if (this.delegate != null)
   {
    this.delegate.setEnabled(how);
   }
  }
 }

 /**
  * Set the writeMode for descriptions (0 as attributes, 1 as comments)
  *
  * @param mode
  */
 public void setWriteMode(int mode)
 {
  this.writeMode = mode;
 }

 /**
  * Set the skipEmpty flag
  *
  * @param skip
  */
 public void setSkipEmpty(boolean skip)
 {
  this.skipEmpty = skip;
 }

 /**
  * Get the strict flag
  */
 public boolean isStrict()
 {
  return this.strict;
 }

 /**
  * Set the strict flag (strict parsing)
  *
  * @param strict
  */
 public void setStrict(boolean strict)
 {
  this.strict = strict;
 }

 /**
  * Set the XML text that is parsed as the interchange header when an
  * Interchange element starts.
  *
  * @param interchange
  *            Optional interchange header XML
  */
 public void setInterchangeTag(String interchange)
 {
  this.interchangeTag = interchange;
 }

 /**
  * Set the XML text that is parsed as the group header when a
  * FunctionalGroup element starts.
  *
  * @param group
  *            Optional group header XML
  */
 public void setGroupTag(String group)
 {
  this.groupTag = group;
 }

 /**
  * Set the XML text that is parsed as the transaction header when a
  * TransactionSet element starts.
  *
  * @param transaction
  *            Optional transaction header XML
  */
 public void setTransactionTag(String transaction)
 {
  this.transactionTag = transaction;
 }

 /**
  * Test if delimiters were read from the Interchange element
  *
  * @return The value true if the Interchange element had delimiters
  */
 public boolean isUna()
 {
  return this.hasUna;
 }

 /**
  * Set the delimiters of the EDIFACT delegate, if there is one.
  *
  * @param delims
  *            String containing the delimiters
  */
 public void setDelimiters(String delims)
 {
  if (this.delegate != null && this.delegate.getType() == 1)
  {
   ((EdifactFormat)this.delegate).setDelimiters(delims);
  }
 }

 /**
  * Get the delimiters of the EDIFACT delegate
  *
  * @return The delimiters of the EDIFACT delegate, or "1" if there is no
  *         such delegate
  */
 public String getDelimiters()
 {
  if (this.delegate != null && this.delegate.getType() == 1)
  {
   return (((EdifactFormat)this.delegate).getDelimiters());
  }
  return "1";
 }

 /**
  * Set the segment separator of the EDIFACT delegate, if there is one.
  *
  * @param separator
  *            The segment separator
  */
 public void setSegmentSeparator(String separator)
 {
  if (this.delegate != null && this.delegate.getType() == 1)
  {
   ((EdifactFormat)this.delegate).setSegmentSeparator(separator);
  }
 }

 /**
  * Sets whether the Delimiters attribute is written on the interchange
  * element.
  *
  * @param how
  *            true to write the delimiters
  */
 public void setVerbose(boolean how)
 {
  this.includeDelimiters = how;
 }

 // Methods required by the base class ======================

 /**
  * Get the type of the format
  *
  * @return A constant indicating the type of format this object
  *         represents
  */
 @Override
 public int getType()
 {
  return (2);
 }

 /**
  * Initialize a delimiter object according to the format
  *
  * @param dlm
  *            The delimiter object to initialize
  */
 @Override
 public void initDelimiters(Delimiters dlm)
 {
  dlm.setComponentSeparator('\0');
  dlm.setElementSeparator('\0');
  dlm.setReleaseChar('\0');
  dlm.setSegmentTerminator('\0');
  dlm.setDecimalMark('\0');
 }

 /**
  * Create formatted text for a segment through the delegate
  *
  * @param head
  *            The segment to format
  * @return Formatted text for the segment
  */
 @Override
 public String formatHeader(Segment head)
 {
  if (this.delegate != null)
  {
   return (this.delegate.formatHeader(head));
  }
  return ("");
 }

 /**
  * Create formatted text for a segment through the delegate
  *
  * @param tail
  *            The segment to format
  * @return Formatted text for the segment
  */
 @Override
 public String formatTrailer(Segment tail)
 {
  if (this.delegate != null)
  {
   return (this.delegate.formatTrailer(tail));
  }
  return ("");
 }

 /**
  * Create formatted text for a segment through the delegate
  *
  * @param loop
  *            The segment to format
  * @return Formatted text for the segment
  */
 @Override
 public String formatLoop(Segment loop)
 {
  if (this.delegate != null)
  {
   return (this.delegate.formatLoop(loop));
  }
  return ("");
 }

 /**
  * Create formatted text for a segment through the delegate
  *
  * @param comp
  *            The segment to format
  * @return Formatted text for the segment
  */
 @Override
 public String formatComposite(Segment comp)
 {
  if (this.delegate != null)
  {
   return (this.delegate.formatComposite(comp));
  }
  return ("");
 }

 // Methods over-ridden for proper delegation =================

 /**
  * Get the name of the type
  *
  * @return The name of the type, if one can be derived
  */
 @Override
 public String getTypeName()
 {
  if (this.delegate != null)
  {
   return (this.delegate.getTypeName());
  }

  return (super.getTypeName());
 }

 /**
  * Set the string which identifies the original source associated with this
  * object.
  *
  * @param src
  *            Token that identifies the source producing this format
  */
 @Override
 protected void setSource(String src)
 {
  if (this.delegate != null)
  {
   this.delegate.setSource(src);
  }

  super.setSource(src);
 }

 @Override
 public SegmentNode findElement(String path)
 {
  if (this.delegate != null)
  {
   return (this.delegate.findElement(path));
  }

  return (null);
 }

 @Override
 public String formatEnvelope(Segment env)
 {
  if (this.delegate != null)
  {
   return (this.delegate.formatEnvelope(env));
  }

  return (super.formatEnvelope(env));
 }

 @Override
 public boolean isValid()
 {
  return ((this.delegate != null) ? this.delegate.isValid() : super.isValid());
 }

 /**
  * Get the embedded native format processor so that support classes can access
  * format information specific to native format
  *
  * @return Underlying EdiFormat object containing the native format info.
  */
 @Override
 public EdiFormat getDelegate()
 {
  return (this.delegate);
 }

 /**
  * Write a segment through the delegate
  *
  * @param seg
  *            Segment to write
  */
 @Override
 public void writeSegment(Segment seg)
 {
  if (this.delegate != null)
  {
   this.delegate.writeSegment(seg);
  }
 }

 /**
  * Parse the given XML text into a segment.
  *
  * @param ctx
  *            Parse context (unused)
  * @param xml
  *            XML text of the segment
  * @return The parsed segment, or null on error
  * @throws FtpException
  */
 @Override
 public Segment readSegment(ParseContext ctx, String xml)
  throws FtpException
 {
  return (parseSingle(xml, null));
 }

 @Override
 public String getEmptyName()
 {
  return ("");
 }

 // Inner callback methods invoked by the EdiFormat base class =====

 // Delegate message processing to our subclass implementations
 @Override
 public void writeInterchangeHeader(Segment head)
 {
  if (this.delegate != null)
  {
   this.delegate.writeInterchangeHeader(head);
  }

  head.setSegmentName(getInterchangeHeaderName());
 }

 @Override
 public void writeGroupHeader(Segment header)
 {
  if (this.delegate != null)
  {
   this.delegate.writeGroupHeader(header);
  }

  header.setSegmentName(getGroupHeaderName());
 }

 @Override
 public void writeTransactionHeader(SchemaTable table,
  String name, Segment header)
 {
  if (this.delegate != null)
  {
   this.delegate.writeTransactionHeader(table, name, header);
  }

  header.setSegmentName(getTransactionHeaderName());
 }

 @Override
 public void writeBodySegment(Segment segment)
 {
  // Does nothing
 }

 @Override
 public void writeInterchangeTrailer(Segment header,
  Segment trailer, int count)
 {
  if (this.delegate != null)
  {
   this.delegate.writeInterchangeTrailer(header, trailer, count);
  }

  trailer.setSegmentName(getInterchangeTrailerName());
 }

 @Override
 public void writeGroupTrailer(Segment header,
  Segment trailer, int count)
 {
  if (this.delegate != null)
  {
   this.delegate.writeGroupTrailer(header, trailer, count);
  }

  trailer.setSegmentName(getGroupTrailerName());
 }

 @Override
 public void writeTransactionTrailer(SchemaTable table,
  Segment header, Segment trailer, int count)
 {
  if (this.delegate != null)
  {
   this.delegate.writeTransactionTrailer(table, header, trailer, count);
  }

  trailer.setSegmentName(getTransactionTrailerName());
 }

 // Methods required by the EdiFormat base class =====================

 /**
  * Reset this instance of the converter by clearing any references to classes
  * or constructs specific of a document currently being converted.
  */
 @Override
 public void resetState()
 {
  super.resetState();

  this.openTag = "";
  this.interchangeTag = "";
  this.transactionTag = "";
  this.groupTag = "";

  this.segmentCount = 0;
  this.transactionCount = 0;
  this.groupCount = 0;
  this.hasUna = false;

  this.validate = true;
  this.allowDefault = true;
  this.writeMode = 0;
  this.skipEmpty = false;
  this.strict = false;

  this.currentOutput = null;
  this.errorMessage = null;

  this.reader = null;
  this.state = 0;
  this.depth = 0;
 }

 public void createDelegate(int type)
 {
  // Based on the interchangeType, allocate a subtype
  if (type == 0)
  {
   // ANSI X12
   this.delegate = new X12Format(this.validate);

   this.delegate.setEnabled(this.isEnabled());

   X12Format x12 = (X12Format)this.delegate;
   x12.setCheckEnvelope(false);
   x12.setAllowDefault(this.allowDefault);
  }
  else if (type == 7)
  {
   // DXS envelope
   this.delegate = new DxsFormat();
  }
  else if (type == 1)
  {
   // EDIFACT
   this.delegate = new EdifactFormat();

   this.delegate.setEnabled(this.isEnabled());
  }
  else if (type == 3)
  {
   // STX envelope
   this.delegate = new StxFormat();
  }
  else if (type == 4)
  {
   this.delegate = new AlternateFormat();
  }
  else if (type == 5)
  {
   // FHS envelope
   this.delegate = new FhsFormat();
  }
  else
  {
   this.delegate = null;
  }
 }

 // X12 Support

 // Public methods to support parse operations ================

 /*
  * Parse the indicated XML text and return the resulting segment
  *
  * @param xml XML formatted text to parse @param errMsgs If not empty, the
  * first entry receives the error message, if any @return Segment or null if
  * unable to convert the input text
  */
 public Segment parseSingle(String xml, String[] errMsgs)
 {
  currentOutput = null;
  errorMessage = null;

  // We should receive just a single segment
  parseInput(xml);

  if (errorMessage != null)
  {
   if (errMsgs != null && errMsgs.length > 0)
   {
    errMsgs[0] = errorMessage;
   }

   return null;
  }

  return currentOutput;
 }

 /**
  * This method writes out an element and it's sub-elements.
  *
  * @param seg
  *            The segment to output
  * @param newline
  *            String for the new line separator
  * @param verbose
  *            Write all fields, including empty ones
  * @param exchangeFormatOut
  *            Output coded values as Code/Value elements if true
  * @param output
  *            StringBuilder to output the segment to
  */
 public void writeElement(Segment seg,
  String newline, boolean verbose, boolean exchangeFormatOut,
  StringBuilder output)
 {
  boolean isMeta = false;

  String segName = seg.getSegmentName();
  String upperName = segName;

  if (isInterchangeEnd(segName) || isGroupEnd(segName))
  {
   // Output the segment as a custom tag
   output.append('<');
   output.append(segName);
   output.append('>');

   return;
  }
  else if (isTransactionEnd(segName))
  {
   // Close the transaction's schema element, if one is open
   if (this.openTag.length() > 0)
   {
    output.append("</");
    output.append(this.openTag);
    output.append('>');
    output.append(newline);
   }
   this.openTag = "";

   output.append('<');
   output.append(segName);
   output.append('>');

   return;
  }
  else if (isInterchangeStart(segName))
  {
   output.append('<');
   output.append(segName);
   this.writeDelimiters(output);

   String format = getNamespace();
   if (!StringUtils.isEmpty(format))
   {
    output.append(" xmlns=\"");
    output.append(format);
    output.append("\"");
   }

   output.append(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">");

   if (this.delegate != null && !this.delegate.hasEnvelope())
   {
    // No envelope is present - do not generate one
    return;
   }

   output.append(newline);
   output.append('<');
   output.append("Meta");
   output.append('>');
   output.append(newline);
   isMeta = true;
  }
  else if (isGroupStart(segName))
  {
   // Start a functional group
   output.append('<');
   output.append(segName);
   output.append('>');
   output.append(newline);
   output.append('<');
   output.append("Meta");
   output.append('>');
   output.append(newline);
   isMeta = true;
  }
  else if (isTransactionStart(segName))
  {
   // Start a transaction
   output.append('<');
   output.append(segName);
   output.append('>');
   output.append(newline);

   this.openTag = schemaName(seg.getSchema());

   if (this.openTag.length() > 0)
   {
    output.append('<');
    output.append(this.openTag);
    output.append(" ");
    output.append("type");
    output.append("=\"");
    output.append("TransactionSet");
    output.append("\">");
    output.append(newline);
   }

   output.append('<');
   output.append("Meta");
   output.append('>');
   output.append(newline);
   isMeta = true;
  }
  else
  {
   // Get the description from the schema
   SegmentNode sn = seg.getSchema();

   if (sn != null && this.writeMode == 1)
   {
    writeComment(sn.getDescription(), newline, output);
   }

   upperName = StringUtils.fixTagName(segName, 'S');

   if (StringUtils.isEmpty(seg.getRawValue()) && !upperName.equals(segName))
   {
    seg.setRawValue(segName);
   }

   output.append('<');
   output.append(upperName);
   output.append(" ");
   output.append("type");
   output.append("=\"");
   output.append("Segment");
   output.append("\"");

   if (!StringUtils.isEmpty(seg.getRawValue()))
   {
    output.append(" ");
    output.append("SegmentName");
    output.append("=\"");
    escapeXml(seg.getRawValue(), output);
    output.append("\"");
   }

   if (sn != null && this.writeMode == 0)
   {
    writeDesc(sn.getDescription(), output);
   }

   output.append('>');
   output.append(newline);
  }

  String[] repeat = new String[1];

  // Write out the fields in the segment

  int fieldCount = verbose ? seg.getFieldCount() : seg.countNonEmptyFields();

  for (int f = 0; f < fieldCount; f++)
  {
   RepeatingField field = seg.getField(f);

   // Get the number of occurrences of the given field.
   int occurs = verbose ? field.getRepeatCount() : field.findLastRepeat();

   if (field.isComplex())
   {
    // Composite
    if (occurs > 0)
    {
     for (int o = 0; o < occurs; o++)
     {
      writeComposite(output, field, o, newline, repeat, verbose, exchangeFormatOut);
     }
    }
    else
    {
     writeComposite(output, field, -1, newline, repeat, verbose, exchangeFormatOut);
    }
   }
   else
   {
    // Simple element. It is not a composite.
    // Iterate on the element occurs
    if (occurs > 0)
    {
     for (int o = 0; o < occurs; o++)
     {
      writeSimple(output, field, o, newline, repeat, exchangeFormatOut);
     }
    }
    else
    {
     writeSimple(output, field, -1, newline, repeat, exchangeFormatOut);
    }
   }
  }

  // Write out final segment terminator
  if (isMeta)
  {
   output.append("</");
   output.append("Meta");
   output.append('>');
  }
  else
  {
   output.append("</");
   output.append(upperName);
   output.append('>');
  }
 }

 /**
  * Take the pending segment if it has the given name, otherwise create a new
  * segment with that name. The pending segment is cleared either way.
  *
  * @param typeName
  *            Name of the segment
  * @return The segment
  */
 private Segment takeHeader(String typeName)
 {
  Segment ret = this.pendingSegment;

  this.pendingSegment = null;

  if (ret == null || !StringUtils.safeEquals(ret.getSegmentName(), typeName))
  {
   ret = new Segment();
   ret.setSegmentName(typeName);
  }

  return ret;
 }

 /**
  * Set the default envelope tags.
  */
 private void initTags()
 {
  String[] names = {
   "Interchange", "FunctionalGroup", "TransactionSet",
   "/TransactionSet", "/FunctionalGroup", "/Interchange"
  };

  envelopeTags = names;
 }

 private void writeComment(String desc,
  String newline, StringBuilder output)
 {
  if (desc != null && desc.length() > 0)
  {
   output.append("<!--");
   escapeXml(desc, output);
   output.append("-->");
   output.append(newline);
  }
 }

 private void writeCodeValue(String code,
  String val, boolean exchangeFormat, StringBuilder output)
 {
  if (this.writeMode == 1)
  {
   writeComment(val, "", output);
  }

  if (exchangeFormat)
  {
   // For exchange format, Code/Value will turn into sub-elements
   if (code == null || code.length() == 0)
   {
    output.append("<");
    output.append("Code");
    output.append("/>");
   }
   else
   {
    output.append("<");
    output.append("Code");
    output.append(">");
    output.append(code);
    output.append("</");
    output.append("Code");
    output.append(">");
   }

   if (val == null || val.length() == 0)
   {
    output.append("<");
    output.append("Value");
    output.append("/>");
   }
   else
   {
    output.append("<");
    output.append("Value");
    output.append(">");
    escapeXml(val, output);
    output.append("</");
    output.append("Value");
    output.append(">");
   }
  }
  else
  {
   // For normal mode, just output the code
   output.append(code);
  }
 }

 private void writeDesc(String desc,
  StringBuilder output)
 {
  if (desc != null && desc.length() > 0)
  {
   output.append(" ");
   output.append("desc");
   output.append("=\"");
   escapeXml(desc, output);
   output.append("\"");
  }
 }

 /**
  * Convenience method to construct a Segment from an XML element.
  *
  * @param element The element node of the segment.
  * @return Segment containing the fields of the element.
  */
 private Segment buildSegment(XmlNode element)
 {
  // Now move the data we read into a Segment for the caller ...
  Segment segment = new Segment();

  // Set the segment name
  segment.setSegmentName(stripPrefix(element.getName()));

  String raw = element.getAttribute("SegmentName");

  if (!StringUtils.isEmpty(raw))
  {
   segment.setSegmentName(unescapeXml(raw));
  }

  // Examine each field
  RepeatingField field = null;
  String lastName = "";
  boolean last = false;
  boolean repeatable = true;

  for (XmlNode x = element.getFirstChild(); x != null;
   x = x.getNextSibling())
  {
   boolean add = true;
   boolean composite = false;
   String fieldName = stripPrefix(x.getName());

   raw = x.getAttribute("type");
   if (StringUtils.equalsIgnoreCase(raw, "Composite") ||
    (x.getChildCount() > 0 &&
    (x.getChildCount() != 2 || !"Code".equals(x.getChild(0).getName()) ||
    !"Value".equals(x.getChild(1).getName()))))
   {
    composite = true;
   }

   raw = x.getAttribute("repeat");
   if (StringUtils.equalsIgnoreCase(raw, "false"))
   {
    repeatable = false;
   }

   // Create or reuse the field
   if (!repeatable || field == null ||
    !lastName.equals(fieldName) ||
    last != composite)
   {
    lastName = fieldName;
    repeatable = true;
    last = composite;

    field = new RepeatingField();
    field.setName(fieldName);
   }
   else if (repeatable)
   {
    add = false;
    field.addRepeat();
   }

   if (composite)
   {
    // Process sub-elements
    for (int i = 0; i < x.getChildCount(); i++)
    {
     XmlNode subx = x.getChild(i);

     Component sub = new Component();
     sub.setName(stripPrefix(subx.getName()));

     composite = false;

     // Determine if we have raw data or sub-elements
     if (StringUtils.equalsIgnoreCase(subx.getAttribute("type"), "Composite") ||
      (subx.getChildCount() > 0 &&
      (subx.getChildCount() != 2 || !"Code".equals(subx.getChild(0).getName()) ||
      !"Value".equals(subx.getChild(1).getName()))))
     {
      composite = true;
     }

     if (composite)
     {
      // Each child is a nested component
      for (int c = 0; c < subx.getChildCount(); c++)
      {
       XmlNode cx = subx.getChild(c);

       Component subsub = new Component();
       subsub.setName(stripPrefix(cx.getName()));
       subsub.setValue(cx.getText());

       sub.addComponent(subsub);
      }
     }
     else
     {
      // Load the value from the first element if there is one
      if (subx.getChildCount() <= 0)
      {
       sub.setValue(subx.getText());
      }
      else
      {
       sub.setValue(subx.getChild(0).getText());
      }
     }

     field.addComponent(sub);
    }
   }
   else if (x.getChildCount() <= 0)
   {
    // Store the value
    field.setValue(x.getText());
   }
   else
   {
    // Store the first value
    field.setValue(x.getChild(0).getText());
   }

   if (add)
   {
    segment.addField(field);
   }
  }

  return (segment);
 }

 /**
  * Convenience method to write information about a composite element.
  *
  * @param output
  *            StringBuilder to output the segment to
  * @param field
  *            The composite field to write
  * @param index
  *            The index of the nested occurrence to write, or -1 for no
  *            index
  * @param newline
  *            String for the new line separator
  * @param lastName
  *            Name of the previous field that was output (for detection of
  *            repeating elements or singular elements)
  * @param verbose
  *            Write all components, including empty ones
  * @param exchangeFormatOut
  *            Output coded values as Code/Value elements if true
  */
 private void writeComposite(StringBuilder output,
  RepeatingField field, int index, String newline, String[] lastName,
  boolean verbose, boolean exchangeFormatOut)
 {
  // Get the field's schema
  ElementNode cn = field.getSchemaObject();

  field.setSkipEmpty(this.skipEmpty);
  String fieldName = StringUtils.toElementName(field.getName());

  if (cn != null && this.writeMode == 1)
  {
   // Write any helpful information about the element ...
   writeComment(cn.getDescription(), newline, output);
  }

  output.append("<");
  output.append(fieldName);
  output.append(" ");
  output.append("type");
  output.append("=\"");
  output.append("Composite");
  output.append("\"");

  if (!StringUtils.safeEquals(lastName[0], fieldName))
  {
   lastName[0] = fieldName;
  }
  else if (index == -1 || index == 0)
  {
   output.append(" ");
   output.append("repeat");
   output.append("=\"");
   output.append("false");
   output.append("\"");
  }

  if (cn != null && this.writeMode == 0)
  {
   writeDesc(cn.getDescription(), output);
  }

  output.append(">");
  output.append(newline);

  if (index != -1)
  {
   // Select the composite field's current occurrence (index)
   field.setRepeatIndex(index);
  }

  int subCount = verbose ? field.countElements() : field.countTrailingElements();

  for (int s = 0; s < subCount; s++)
  {
   Component subfield = field.getElement(s);

   subfield.setSkipEmpty(this.skipEmpty);

   String subName = StringUtils.toElementName(subfield.getName());

   if (subName.length() <= 0)
   {
    subName = fieldName + "." + (s + 1);
   }

   ElementNode sn = subfield.getSchema();
   boolean isComp = false;

   // Determine if we have a composite or element

   if (sn != null && sn.isComposite())
   {
    isComp = true;
   }

   if (sn != null && this.writeMode == 1)
   {
    // Write any helpful information about the element ...
    writeComment(sn.getDescription(), newline, output);
   }

   output.append("<");
   output.append(subName);

   if (sn != null && this.writeMode == 0)
   {
    writeDesc(sn.getDescription(), output);
   }

   if (isComp)
   {
    output.append(" ");
    output.append("type");
    output.append("=\"");
    output.append("Composite");
    output.append("\"");
   }

   output.append(">");

   StringBuilder tempRaw = new StringBuilder();

   if (!isComp)
   {
    // Simple Element
    escapeXml(subfield.getValue(), tempRaw);

    if (sn != null && (this.writeMode == 1 || exchangeFormatOut))
    {
     String val = ((DataElement)sn).lookupValue(subfield.getValue());
     if (((DataElement)sn).isCodeList())
     {
      // Write exchange format
      writeCodeValue(tempRaw.toString(), val, exchangeFormatOut, output);
      // If exchange format, then the raw field value is not
      // output later
      tempRaw = null;
     }
    }
   }
   else
   {
    // Composite
    int subSize = verbose ? subfield.componentCount() : subfield.countNonEmptyComponents();

    if (subSize > 0)
    {
     output.append(newline);
    }

    for (int c = 0; c < subSize; c++)
    {
     Component csf = subfield.component(c);

     csf.setSkipEmpty(this.skipEmpty);

     String nestedName = StringUtils.toElementName(csf.getName());

     if (nestedName.length() <= 0)
     {
      nestedName = subName + "." + (c + 1);
     }

     DataElement nestedNode = (DataElement)csf.getSchema();

     if (nestedNode != null && this.writeMode == 1)
     {
      // Write any helpful information about the element ...
      writeComment(nestedNode.getDescription(), newline, output);
     }

     output.append("<");
     output.append(nestedName);

     if (nestedNode != null && this.writeMode == 0)
     {
      writeDesc(nestedNode.getDescription(), output);
     }

     output.append(">");

     StringBuilder cValBuf = new StringBuilder();
     escapeXml(csf.getValue(), cValBuf);

     if (nestedNode != null && (this.writeMode == 1 || exchangeFormatOut))
     {
      String cVal = nestedNode.lookupValue(csf.getValue());
      if (nestedNode.isCodeList())
      {
       // Write exchange format
       writeCodeValue(cValBuf.toString(),
        cVal, exchangeFormatOut, output);

       // If exchange format, then the raw field
       // value is not output later
       cValBuf = null;
      }
     }

     if (cValBuf != null)
     {
      // Write the sub-leaf's raw value
      output.append(cValBuf.toString());
     }

     output.append("</");
     output.append(nestedName);
     output.append(">");
     output.append(newline);
    }
   }

   // Did we have a raw value (not saved as exchange format)?
   if (tempRaw != null)
   {
    output.append(tempRaw.toString());
   }

   output.append("</");
   output.append(subName);
   output.append(">");
   output.append(newline);
  }

  output.append("</");
  output.append(fieldName);
  output.append(">");
  output.append(newline);
 }

 /**
  * Convenience method to write information about an simple element.
  *
  * @param output
  *            StringBuilder to output the segment to
  * @param field
  *            The field to write
  * @param index
  *            The index of the nested occurrence to write, -1 is no index
  * @param newline
  *            String for the new line separator
  * @param lastName
  *            Name of the previous field that was output (for detection of
  *            repeating elements or singular elements)
  * @param exchangeFormatOut
  *            Output coded values as Code/Value elements if true
  */
 private void writeSimple(StringBuilder output,
  RepeatingField field, int index, String newline, String[] lastName,
  boolean exchangeFormatOut)
 {
  if (index != -1)
  {
   // Select the field's occurrence (index)
   field.setRepeatIndex(index);
  }

  // Get the field's schema
  DataElement cn = (DataElement)field.getSchemaObject();

  if (cn != null && this.writeMode == 1)
  {
   // Write any helpful information about the element ...
   writeComment(cn.getDescription(), newline, output);
  }

  field.setSkipEmpty(this.skipEmpty);

  String fieldName = StringUtils.toElementName(field.getName());

  output.append("<");
  output.append(fieldName);

  if (!fieldName.equals(lastName[0]))
  {
   lastName[0] = fieldName;
  }
  else if (index == -1 || index == 0)
  {
   output.append(" ");
   output.append("repeat");
   output.append("=\"");
   output.append("false");
   output.append("\"");
  }

  if (cn != null && this.writeMode == 0)
  {
   writeDesc(cn.getDescription(), output);
  }

  StringBuilder tempRaw = new StringBuilder();
  escapeXml(field.getValue(), tempRaw);

  if (tempRaw.length() <= 0)
  {
   // Empty element
   if (exchangeFormatOut && cn != null && cn.isCodeList())
   {
    output.append(">");
    writeCodeValue("", "", exchangeFormatOut, output);
    output.append("</");
    output.append(fieldName);
    output.append(">");
   }
   else
   {
    output.append(cn != null && !cn.isOptional() && cn.getMinLength() > 0 ?
     " xsi:nil=\"true\"/>" : "/>");
   }
  }
  else
  {
   output.append(">");

   String val;

   if (cn != null && (this.writeMode == 1 || exchangeFormatOut) && !cn.isComposite())
   {
    val = cn.lookupValue(field.getValue());
    if (cn.isCodeList())
    {
     // Write exchange format
     writeCodeValue(tempRaw.toString(), val, exchangeFormatOut, output);
     // If exchange format, then the raw field value is
     // not output later
     tempRaw = null;
    }
   }

   if (tempRaw != null)
   {
    // Write the raw field value
    output.append(tempRaw.toString());
   }

   output.append("</");
   output.append(fieldName);
   output.append(">");
  }

  output.append(newline);
 }

 private void writeDelimiters(StringBuilder output)
 {
  if (!this.includeDelimiters)
  {
   // Delimiters are not to be written
   return;
  }

  Delimiters dlm = getDelimiterSet();

  if (dlm == null || dlm.isStandard())
  {
   // No non-standard delimiters ...
   return;
  }

  // Get the non-standard values from the format processor, if appropriate
  char uSep = this.delegate == null || this.delegate.getType() == 0 ||
   this.delegate.getType() == 7 ? ' ' : dlm.getReleaseChar();

  char rep = dlm.getRepetitionSeparator();
  if (rep == '\0')
  {
   rep = ' ';
  }

  String delims = "" + dlm.getComponentSeparator() + dlm.getElementSeparator() +
   '.' + uSep + rep;

  char segTerm = dlm.getSegmentTerminator();
  if (segTerm != '\0')
  {
   delims = delims + segTerm;
  }

  output.append(" ");
  output.append("Delimiters");
  output.append("=\"");
  escapeXml(delims, output);
  output.append("\"");
 }

 private String schemaName(SchemaNode s)
 {
  // Search for a node with section type ...
  for (; s != null; s = s.getParent())
  {
   if (s.getKind() == 0)
   {
    return (formatVersion((SchemaTable)s));
   }
  }

  return ("TX-NoSchema");
 }

 private String stripPrefix(String name)
 {
  int pos = name.indexOf(':');

  return (pos > 0 ? name.substring(pos + 1) :
   name);
 }

 /**
  * Escape string for XML
  *
  * @param inp
  *            The string
  * @param outBuf
  *            The output buffer will contain the result
  */
 public static void escapeXml(String inp,
  StringBuilder outBuf)
 {
  // If we don't ever find things to escape, then readString
  // stays 0
  int readString = 0;
  int i;

  // Make sure we only try to get the characters once
  int len = inp.length();

  for (i = 0; i < len; i++)
  {
   char c = inp.charAt(i);

   switch (c)
   {
    case '<':
     if (i - 1 >= readString)
     {
      outBuf.append(inp.substring(readString, i));
     }

     outBuf.append("&lt;");
     readString = i + 1;
     break;

    case '>':
     if (i - 1 >= readString)
     {
      outBuf.append(inp.substring(readString, i));
     }

     outBuf.append("&gt;");
     readString = i + 1;
     break;

    case '&':
     if (i - 1 >= readString)
     {
      outBuf.append(inp.substring(readString, i));
     }

     outBuf.append("&amp;");
     readString = i + 1;
     break;

    case '\'':
     if (i - 1 >= readString)
     {
      outBuf.append(inp.substring(readString, i));
     }

     outBuf.append("&apos;");
     readString = i + 1;
     break;

    case '\"':
     if (i - 1 >= readString)
     {
      outBuf.append(inp.substring(readString, i));
     }

     outBuf.append("&quot;");
     readString = i + 1;
     break;

    default:
     // Control characters become character references; those XML 1.0 forbids go as U+E000 plus their code
     if ((c >= 0) && (c <= 0x1f))
     {
      if (i - 1 >= readString)
      {
       outBuf.append(inp.substring(readString, i));
      }

      outBuf.append("&#x" + StringUtils.toHex(c == 9 || c == 10 || c == 13 ? c : (char) (0xE000 + c)).toUpperCase() + ";");
      readString = i + 1;
     }
     break;
   }
  }

  if (readString == 0)
  {
   // No escaped chars
   outBuf.append(inp);
  }
  else if (i - 1 >= readString)
  {
   // Append what remains
   outBuf.append(inp.substring(readString, i));
  }
 }

 /**
  * Unescape XML character entities and return the string
  *
  * @param s
  *            The string
  * @return The unescaped string
  */
 private static String unescapeXml(String s)
 {
  StringBuilder ret = new StringBuilder();
  int copyStart = 0;
  int i;

  for (i = 0; i < s.length(); i++)
  {
   char c = s.charAt(i);
   int semicolonPos;

   switch (c)
   {
    case '&':
     semicolonPos = s.indexOf(";", i);
     if (semicolonPos <= i)
     {
      break;
     }

     String token = s.substring(i, semicolonPos + 1);

     if (token.equals("&lt;"))
     {
      if (i - 1 >= copyStart)
      {
       ret.append(s.substring(copyStart, i));
      }

      ret.append("<");
      i = semicolonPos;
      copyStart = semicolonPos + 1;
     }
     else if (token.equals("&gt;"))
     {
      if (i - 1 >= copyStart)
      {
       ret.append(s.substring(copyStart, i));
      }

      ret.append(">");
      i = semicolonPos;
      copyStart = semicolonPos + 1;
     }
     else if (token.equals("&amp;"))
     {
      if (i - 1 >= copyStart)
      {
       ret.append(s.substring(copyStart, i));
      }

      ret.append("&");
      i = semicolonPos;
      copyStart = semicolonPos + 1;
     }
     else if (token.equals("&apos;"))
     {
      if (i - 1 >= copyStart)
      {
       ret.append(s.substring(copyStart, i));
      }

      ret.append("\'");
      i = semicolonPos;
      copyStart = semicolonPos + 1;
     }
     else if (token.equals("&quot;"))
     {
      if (i - 1 >= copyStart)
      {
       ret.append(s.substring(copyStart, i));
      }

      ret.append("\"");
      i = semicolonPos;
      copyStart = semicolonPos + 1;
     }
     else if (token.startsWith("&#x"))
     {
      if (i - 1 >= copyStart)
      {
       ret.append(s.substring(copyStart, i));
      }

      // escapeXml writes a control character XML 1.0 forbids as U+E000 plus its code
      int code = Integer.parseInt(token.substring(3, token.length() - 1), 16);
      ret.append((char) (code >= 0xE000 && code <= 0xE01F ? code - 0xE000 : code));
      i = semicolonPos;
      copyStart = semicolonPos + 1;
     }

     break;
    default:
     break;
   }
  }

  if (copyStart == 0)
  {
   // No unescaped chars
   ret.append(s);
  }
  else if (i - 1 >= copyStart)
  {
   // Append what remains
   ret.append(s.substring(copyStart, i));
  }

  return (ret.toString());
 }

 /**
  * Create a textual version identifier from the table
  *
  * @param t
  *            Schema table
  * @return "TX-" followed by the name of the table
  */
 public static String formatVersion(SchemaTable t)
 {
  return ("TX-" + t.getName());
 }

 /**
  * Parse the indicated input with this object as the event handler.
  *
  * @param xml XML formatted text to parse
  */
 private void parseInput(String xml)
 {
  if (this.reader == null)
  {
   this.reader = new XmlReader(this, new Object());

   this.reader.setBuildTree(true);
   this.reader.setValidating(false);
   this.reader.setStrict(this.strict);
   this.reader.setReportText(false);
  }

  this.reader.parse(xml);
 }

 /**
  * Handle the start of an element
  *
  * @param uri Namespace URI (unused)
  * @param local Name of the element
  * @param raw Tag name (unused)
  * @param isCDATA Unused
  */
 @Override
 public void onStartElement(String uri, String local,
  String raw, boolean isCDATA)
 {
  if (this.state == IN_SEGMENT)
  {
   this.depth++;

   // Do nothing for now if inside a segment element
   return;
  }

  switch (this.state)
  {
   case SEARCHING:
   {
    String localName = stripPrefix(local);

    if (localName.equals("Interchange"))
    {
     this.hasUna = false;

     String una = this.reader.getAttribute("Delimiters");
     if (una.length() >= 8 - "UNA".length())
     {
      Delimiters dlm = getDelimiterSet();
      EdifactFormat.parseUna("UNA" + unescapeXml(una), dlm, true);

      // Set these delimiters as non-standards
      applyDelimiters(dlm);
      this.hasUna = true;
     }

     boolean formatOverride = this.delegate != null &&
      !this.delegate.hasEnvelope();

     // Activate processor for current interchange
     if (formatOverride || this.interchangeTag.length() > 0)
     {
      // Parse the interchange header XML
      XmlNode x = null;

      if (!formatOverride)
      {
       x = parseSegmentTree(this.interchangeTag, strict);
      }

      startInterchange(x, formatOverride);

      if (x != null)
      {
       x.dispose();
      }
     }
    }
    else if (this.groupTag.length() > 0 &&
     localName.equals("FunctionalGroup"))
    {
     // Parse the group header XML
     XmlNode x = parseSegmentTree(this.groupTag, strict);

     startGroup(x);

     x.dispose();
    }
    else if (this.transactionTag.length() > 0 &&
     StringUtils.equalsIgnoreCase(this.reader.getAttribute("type"), "TransactionSet"))
    {
     // Parse the transaction header XML
     XmlNode x = parseSegmentTree(this.transactionTag, strict);

     startTransaction(x, this.reader.getCurrentElement());
     x.dispose();

     this.state = IN_TRANSACTION;
    }

    break;
   }

   case IN_TRANSACTION:
   {
    // Switch to segment reading mode if we have a segment
    String type = this.reader.getAttribute("type");

    if (type.length() == 0 && local.contains("Loop"))
    {
     type = "Loop";
    }

    if (StringUtils.equalsIgnoreCase(type, "Loop"))
    {
     break; // Nothing to do
    }

    if (type.length() > 0 && !StringUtils.equalsIgnoreCase(type, "Segment"))
    {
     this.errorMessage = "Invalid type value (" + type +
      "), " + "it must be " + "TransactionSet" + ", " +
      "Loop" + ", or " + "Segment" + ".";

     break;
    }

    this.state = IN_SEGMENT;
    this.depth = 0;

    break;
   }

   default:
    break;
  } // end switch
 }

 /**
  * Handle the end of an element
  *
  * @param uri Namespace URI (unused)
  * @param local Name of the element
  * @param raw Tag name (unused)
  * @param isCDATA Unused
  */
 @Override
 public void onEndElement(String uri, String local,
  String raw, boolean isCDATA)
 {
  if (this.state == IN_SEGMENT && this.depth-- > 0)
  {
   return;
  }

  switch (this.state)
  {
   case SEARCHING:
   {
    String localName = stripPrefix(local);

    if (StringUtils.equalsIgnoreCase(localName, "Meta"))
    {
     XmlNode x = this.reader.getCurrentElement().getParent();

     // The parent of the Meta element decides which header it holds
     if (x != null)
     {
      String pName = stripPrefix(x.getName());

      if (pName.equals("Interchange"))
      {
       startInterchange(this.reader.getCurrentElement(), this.delegate != null && !this.delegate.hasEnvelope());
      }
      else if (pName.equals("FunctionalGroup"))
      {
       startGroup(this.reader.getCurrentElement());
      }
      else if (StringUtils.equalsIgnoreCase(x.getAttribute("type"), "TransactionSet"))
      {
       startTransaction(this.reader.getCurrentElement(), x);
       this.state = IN_TRANSACTION;
      }
      else
      {
       // This is the output segment
       this.currentOutput = buildSegment(this.reader.getCurrentElement());
      }
     }
     else
     {
      // This is the output segment
      this.currentOutput = buildSegment(this.reader.getCurrentElement());
     }

     // Done with this element
     this.reader.releaseElement(true);

     break;
    }

    String type = this.reader.getCurrentElement().getAttribute("type");

    if (StringUtils.equalsIgnoreCase(type, "Segment"))
    {
     // This is the output segment
     Segment output = buildSegment(this.reader.getCurrentElement());

     if (localName.equals(getGroupTrailerName()) ||
      localName.equals(getInterchangeTrailerName()))
     {
      // Defer trailer segments so they can be linked up later
      this.pendingSegment = output;
     }
     else if (this.delegate != null &&
      this.delegate.getType() == 0 &&
      localName.equals("TA1"))
     {
      // We'll set TA1 segment as normal segment.
      this.currentOutput = output;
     }
     else
     {
      throw new FtpException(1014,
       "Invalid input: Document contains incomplete segments.");
     }
    }
    else if (localName.equals("TransactionSet"))
    {
     this.reader.releaseElement(true);
    }
    else if (localName.equals("FunctionalGroup"))
    {
     // Fetch the pending segment and invoke the delegate so the
     // trailer gets processed
     this.currentOutput = takeHeader(getGroupTrailerName());
     this.delegate.writeGroupTrailer(this.groupHeader, this.currentOutput, this.transactionCount);

     // Concluded this element
     this.reader.releaseElement(true);

     this.groupHeader = null;
    }
    else if (localName.equals("Interchange"))
    {
     // Fetch the pending segment and invoke the delegate so the
     // trailer gets processed
     this.currentOutput = takeHeader(getInterchangeTrailerName());

     this.delegate.writeInterchangeTrailer(this.interchangeHeader, this.currentOutput,
      (this.groupCount == 0 ? this.transactionCount : this.groupCount));

     // Continue with the next element
     this.reader.releaseElement(true);

     this.interchangeHeader = null;
    }

    break;
   }

   case IN_TRANSACTION:
   {
    // If we get out of the transaction then tell the delegate
    // and reset the state.
    String type = this.reader.getCurrentElement().getAttribute("type");

    if (StringUtils.equalsIgnoreCase(type, "TransactionSet"))
    {
     // Fetch the pending segment and invoke the delegate so the
     // trailer gets processed
     this.currentOutput = takeHeader(getTransactionTrailerName());
     this.delegate.writeTransactionTrailer(null, this.transactionHeader, this.currentOutput, this.segmentCount + 2);
     this.state = SEARCHING;
     this.transactionHeader = null;
    }

    // Concluded this element
    this.reader.releaseElement(true);

    break;
   }

   case IN_SEGMENT:
   {
    // Now move the data we read into a Segment for the caller ...
    Segment segment = buildSegment(this.reader.getCurrentElement());

    if (!segment.getSegmentName().equals(getTransactionTrailerName()) &&
     !segment.getSegmentName().equals(getGroupTrailerName()) &&
     !segment.getSegmentName().equals(getInterchangeTrailerName()))
    {
     this.currentOutput = segment;
     this.segmentCount++;
    }
    else
    {
     // Defer trailer segments so they can be linked up later
     this.pendingSegment = segment;
    }

    // Back to searching for segments/loops
    this.state = IN_TRANSACTION;

    // Consume and continue with the next element
    this.reader.releaseElement(true);

    break;
   }

   default:
    break;
  } // end switch
 }

 /**
  * Stub to ignore these messages
  *
  * @param data Character data in the document
  */
 @Override
 public void onCharacters(String data)
 {
  // Ignore for now
 }

 /**
  * Stub to ignore these messages
  *
  * @param data Processing instruction string
  */
 @Override
 public void onProcessingInstruction(String data)
 {
  // Ignore for now
 }

 @Override
 public void onStartDocument(String s)
 {
  // Ignore for now
 }

 @Override
 public void onError(int number, String input)
 {
  this.errorMessage = "Invalid XML: " + input;
 }

 @Override
 public void onDeclaration(String key, String[] values)
 {
  // Ignore for now
 }

 @Override
 public void onComment(String data)
 {
  // Ignore for now
 }

 @Override
 public void onCData(String data)
 {
  // Ignore for now
 }

 /**
  * Ignore these messages
  *
  * @param uri
  */
 @Override
 public void onNamespace(String uri)
 {
  // Ignore for now
 }

 @Override
 public void onEntity(String name, String content)
 {
  // Ignore for now
 }

 /**
  * Ignore these messages
  *
  * @param name
  * @param content
  */
 @Override
 public void onUnparsedEntity(String name, String content)
 {
  // Ignore for now
 }

// =========== End of event handler methods ================

 /**
  * Start an interchange: choose the delegate from the first child of the
  * header element and build the interchange header segment.
  *
  * @param interchange header element, or null
  * @param delegateExists true if the delegate is already set and has no
  *            envelope
  */
 private void startInterchange(XmlNode interchange, boolean delegateExists)
 {
  if (!delegateExists && interchange != null)
  {
   String name = "";

   XmlNode childMeta = interchange.getChild(0);

   // Do we have a valid child element ?
   if (childMeta == null)
   {
    if (this.delegate == null || this.delegate.getType() != 5)
    {
     throw new FtpException(1014,
      "Invalid input: Document contains incomplete segments.");
    }

    name = "FHS";
   }
   else
   {
    name = stripPrefix(childMeta.getName());
   }

   if (name.startsWith("ISA"))
   {
    // ANSI X12
    createDelegate(0);
    envelopeTags = this.delegate.getEnvelopeTags();

    // If there were delimiters on the element, reset the decimal mark
    if (this.hasUna)
    {
     Delimiters dlm = new Delimiters();
     dlm.copyFrom(getDelimiterSet());

     dlm.setDecimalMark('\0');

     applyDelimiters(dlm);
    }
   }
   else if (name.startsWith("DXS"))
   {
    createDelegate(7);
    envelopeTags = this.delegate.getEnvelopeTags();

    // If there were delimiters on the element, reset the decimal mark
    if (this.hasUna)
    {
     Delimiters dlm = new Delimiters();
     dlm.copyFrom(getDelimiterSet());

     dlm.setDecimalMark('\0');
     applyDelimiters(dlm);
    }
   }
   else if (name.startsWith("UNB"))
   {
    // EDIFACT
    createDelegate(1);
    envelopeTags = this.delegate.getEnvelopeTags();
   }
   else if (name.startsWith("STX"))
   {
    createDelegate(3);
    envelopeTags = this.delegate.getEnvelopeTags();
   }
   else if (name.startsWith("FHS"))
   {
    createDelegate(5);
    envelopeTags = this.delegate.getEnvelopeTags();
   }
   else
   {
    // No matching format
    createDelegate(-1);
   }

   // Stop unless the header belongs to the delegate's interchange
   if (this.delegate == null || !name.startsWith(this.delegate.getInterchangeHeaderName()))
   {
    return;
   }
  }
  else if (!delegateExists)
  {
   return;
  }
  else
  {
   // If the delegate has already been set, read the tags now.
   envelopeTags = this.delegate.getEnvelopeTags();
  }

  this.interchangeHeader = (interchange == null ?
   new Segment() : buildSegment(interchange));

  this.interchangeHeader.setSegmentName(this.delegate.getInterchangeHeaderName());

  this.pendingSegment = null;

  // Take EDIFACT delimiters from the first field of the header
  if (this.delegate instanceof EdifactFormat)
  {
   RepeatingField field = this.interchangeHeader.getField(0);
   if (field != null)
   {
    if (field.isComplex())
    {
     // Composite
     String val = field.getElement(1).getValue();

     if (!StringUtils.isBlank(val))
     {
      EdifactFormat edifact = (EdifactFormat)this.delegate;
      edifact.setDelimiters(val);
     }
    }
   }
  }

  this.segmentCount = 0;
  this.transactionCount = 0;
  this.groupCount = 0;

  this.currentOutput = this.interchangeHeader;
 }

 private void startGroup(XmlNode group)
 {
  if (this.interchangeHeader == null)
  {
   throw new FtpException(1014,
    "Invalid input: Document contains incomplete segments.");
  }

  if (group != null)
  {
   XmlNode g = group.getChild(0);

   if (g == null)
   {
    throw new FtpException(1014,
     "Invalid input: Document contains incomplete segments.");
   }

   String name = stripPrefix(g.getName());

   if (this.delegate != null &&
    name.startsWith(this.delegate.getGroupHeaderName()))
   {
    this.groupHeader = buildSegment(group);
    this.groupHeader.setSegmentName(this.delegate.getGroupHeaderName());

    this.pendingSegment = null;

    this.groupCount++;
    this.segmentCount = 0;
    this.transactionCount = 0;

    this.currentOutput = this.groupHeader;
   }
  }
 }

 private void startTransaction(XmlNode header, XmlNode element)
 {
  if (this.interchangeHeader == null)
  {
   throw new FtpException(1014,
    "Invalid input: Document contains incomplete segments.");
  }

  if (this.groupHeader == null && element != null)
  {
   do
   {
    // Without an open group, the transaction must not be inside a
    // FunctionalGroup element
    String localname = stripPrefix(element.getName());

    if ("FunctionalGroup".equals(localname))
    {
     throw new FtpException(1014,
      "Invalid input: Document contains incomplete segments.");
    }

    element = element.getParent();
   } while (element != null);
  }

  if (this.delegate != null && header != null)
  {
   this.transactionHeader = buildSegment(header);
   this.transactionHeader.setSegmentName(this.delegate.getTransactionHeaderName());

   this.pendingSegment = null;

   this.transactionCount++;
   this.segmentCount = 0;

   this.currentOutput = this.transactionHeader;
  }
 }

 /**
  * Parse the XML text and return its first element
  *
  * @param xml segment text to parse
  * @return the first element of the parsed text
  */
 private static XmlNode parseSegmentTree(String xml,
  boolean strict)
 {
  // Parse the XML text
  XmlReader reader = new XmlReader(null, new Object());

  reader.setBuildTree(true);
  reader.setValidating(false);
  reader.setStrict(strict);

  reader.parse(xml);

  return (reader.selectNode("/[1]"));
 }
}
