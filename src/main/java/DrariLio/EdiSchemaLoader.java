/*
 * Turns a parsed X12-style schema document into one SchemaTable per message, each a tree of loop,
 * segment, composite and data element nodes. The load overloads parse a file or stream and pass
 * the document to loadSchemas, which calls buildSchema for each message. buildSchema hands work to
 * buildLoop and buildSegment, and buildSegment hands work to buildComposite and buildElement.
 * applyDefinition and applyComposite then override requirement and lengths from per-position flag
 * lists. Instance fields carry state across these calls: idCounts keeps node ids unique, and the
 * current message, segment and composite tell applyCodes where the element being built sits.
 */
package DrariLio;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Loads schemas from an X12 schema document.
 *
 */
public class EdiSchemaLoader extends BaseMessage {
    /**
     * Counts of ids already issued, consulted by SchemaUtils.uniqueId so that repeated segment or
     * loop names get distinct ids; it is cleared before each message, so counting restarts for
     * every schema.
     */
    private Hashtable idCounts = new Hashtable();
    /**
     * Shared empty list that findCodeList returns when there is no flag list; applyDefinition then
     * returns at once, because every index is past its size.
     */
    private static Vector emptyFields = new Vector();
    /**
     * Message, segment and composite being built, read by applyCodes to locate an element;
     * buildComposite sets currentComposite on entry and resets it to null before returning
     * normally.
     */
    private SchemaMessage currentMessage = null;
    private SchemaSegment currentSegment = null;
    private SchemaElementRef currentComposite = null;

    /**
     * Constructs a new EdiSchemaLoader
     */
    public EdiSchemaLoader() {
    }

    /**
     * Loads schemas from a X12 schema file.
     *
     * @param filename The filename of the file to load.
     * @return An array of loaded schemas.
     * @throws FtpException Thrown if any occur.
     */
    public SchemaTable[] load(String filename) throws FtpException {
        SchemaDocument schemaDoc = null;
        try {
            SchemaParser schemaLoader = new SchemaParser();
            schemaDoc = schemaLoader.parse(filename);
        } catch (IOException ex) {
            // Parse errors arrive as IOException and are rethrown wrapped in FtpException, so
            // callers handle a single exception type.
            throw new FtpException(ex);
        }
        return loadSchemas(schemaDoc);
    }

    /**
     * Loads schemas from a X12 schema file.
     *
     * @param is An inputstream from which to read.
     * @return An array of loaded schemas.
     * @throws FtpException Thrown if any occur.
     */
    public SchemaTable[] load(InputStream is) throws FtpException {
        SchemaDocument schemaDoc = null;
        try {
            SchemaParser schemaLoader = new SchemaParser();
            schemaDoc = schemaLoader.parse(is);
        } catch (IOException ex) {
            throw new FtpException(ex);
        }
        return loadSchemas(schemaDoc);
    }

    /**
     * Loads schemas from a X12 schema document.
     *
     * @param schemaDoc The document to load.
     * @return An array of loaded schemas.
     * @throws FtpException Thrown if any occur.
     */
    public SchemaTable[] loadSchemas(SchemaDocument schemaDoc) throws FtpException {
        Hashtable messages = schemaDoc.getMessages();

        // The array is sized to the message count, so each message fills exactly one slot as the
        // keys are walked.
        SchemaTable[] tables = new SchemaTable[NetUtils.size(messages)];
        idCounts.clear();

        int count = 0;
        for (KeyEnumerator it = NetUtils.keys(messages); it.hasNext();) {
            String key = (String)it.next();
            SchemaMessage message = (SchemaMessage)NetUtils.get(messages, key);
            tables[count++] = buildSchema(message, schemaDoc);
        }
        // A document with no messages would give an empty array; this is reported as error 1044
        // instead of being returned.
        if (tables.length == 0) {
            throw new FtpException(1044, "Error while reading schema file.");
        }
        return tables;
    }

    private SchemaTable buildSchema(SchemaMessage message, SchemaDocument schemaDoc) {
        // Cleared again per message, so id uniqueness is tracked only within the schema being
        // built.
        idCounts.clear();
        currentMessage = message;
        SchemaTable schema = new SchemaTable();
        schema.setStandard(syntaxName(schemaDoc.getSyntaxType()));
        schema.setName(message.getName());
        schema.setVersion(schemaDoc.getVersion());
        // The id joins standard, message name and version with underscores; for example syntax
        // type 0, name 850 and version 004010 give X12_850_004010.
        schema.setId(schema.getStandard()+"_"+schema.getName()+"_"+schema.getVersion());
        Vector nodes = message.getNodes();
        for (int i = 0; i < nodes.size(); i++) {
            // Entries that are neither loops nor segments are skipped.
            Object source = nodes.get(i);
            if (source instanceof SchemaLoop) {
                schema.addNode(buildLoop((SchemaLoop)source, schemaDoc));
            } else if (source instanceof SchemaSegment) {
                schema.addNode(buildSegment((SchemaSegment)source, schemaDoc));
            }
        }
        return schema;
    }

    private SchemaNode buildLoop(SchemaLoop source, SchemaDocument schemaDoc) {
        LoopNode node = new LoopNode();
        node.setName(source.getName());
        // This default holds for a loop with no children; otherwise the first child's value
        // replaces it below.
        node.setRequired(1);
        Vector nodes = source.getNodes();
        for (int i = 0; i < nodes.size(); i++) {
            Object child = nodes.get(i);
            if (child instanceof SchemaLoop) {
                node.addChild(buildLoop((SchemaLoop)child, schemaDoc));
            } else if (child instanceof SchemaSegment) {
                node.addChild(buildSegment((SchemaSegment)child, schemaDoc));
            }

            // Use the first child's values for the loop
            if (i == 0) {
                // The child appended in this same iteration is the last entry, so count-1 reads
                // the node built from nodes.get(0).
                SchemaNode firstChild = node.getChild(node.getChildCount()-1);
                node.setRequired(firstChild.getRequired());
                node.setOrdinal(firstChild.getOrdinal());
                node.setEdifact(firstChild.isEdifact());
            }
        }
        // The id is assigned after the children are built, so nested loops and segments draw their
        // ids from idCounts first; the name gets a Loop suffix before it is made unique.
        node.setId(SchemaUtils.uniqueId(idCounts, node.getName()+"Loop", true));
        return node;
    }

    private SchemaNode buildSegment(SchemaSegment source, SchemaDocument schemaDoc) {
        // Recorded for applyCodes, which matches code entries by this segment's name and position.
        currentSegment = source;
        SegmentNode segment = new SegmentNode();

        segment.setName(source.getName());
        segment.setId(SchemaUtils.uniqueId(idCounts, source.getName(), false));

        SegmentDefinition def = schemaDoc.getSegment(source.getName());
        if (def == null) {
            // An unknown segment name aborts the whole load with the error built by
            // SchemaUtils.error.
            throw SchemaUtils.error("Could not find segment "+source.getName());
        }

        // Requirement comes from isRequired; for example, reference type 0 with 'M' gives 1, and
        // reference type 0 with no letter gives 0.
        segment.setRequired(isSegmentRequired(source, def) ? 1 : 0);
        segment.setMaxUse(source.getMaxUse());
        segment.setEdifact(isEdifactSegment(source));
        segment.setOrdinal(source.getOrdinal());
        // Flag list chosen by the segment's 1-based code list index; applyDefinition reads the
        // entry at each element's position.
        Vector fields = findCodeList(def.getCodeLists(), source.getCodeListIndex());

        Vector elements = def.getElements();
        for (int i = 0; i < elements.size(); i++) {
            SchemaElementRef eleref = (SchemaElementRef)elements.get(i);
            ElementDefinition eledef = schemaDoc.getElement(eleref.getId());

            ElementNode child = null;
            // An element ref with no element definition is taken to be a composite; buildComposite
            // throws if there is no composite with that id either.
            if (eledef == null) {
                child = buildComposite(eleref, schemaDoc);
            } else {
                // Element names are the segment name plus a 1-based position, so the third element
                // uses index 3.
                String key = SchemaUtils.elementKey(segment.getName(), i+1);
                child = buildElement(key, eledef, eleref, schemaDoc);
            }

            // Runs after the element is built, so the flags override the requirement and lengths
            // taken from the definitions.
            applyDefinition(child, eleref, fields, i, schemaDoc);
            segment.addElement(child);
        }

        Vector segRefs = def.getSegmentRefs();
        for (int i = 0; i < segRefs.size(); i++) {
            SegmentRef segref = (SegmentRef)segRefs.get(i);
            // The segment name is passed as the prefix for identifier keys, the same prefix given
            // to the segment's element keys.
            segment.addSegmentRef(buildSegmentRef(segref, schemaDoc, segment.getName()));
        }

        return segment;
    }

    private void applyDefinition(ElementNode node, SchemaElementRef elementRef, Vector edifactFlags, int index, SchemaDocument schemaDoc) {
        // Elements beyond the flag list, including every element when the list is empty, keep the
        // values from their definitions.
        if (index >= edifactFlags.size()) {
            return;
        }

        SchemaFlags flag = (SchemaFlags)edifactFlags.get(index);

        // The marker is applied first and the status second, so status wins when both are set:
        // marker '@' with status 'C' ends as not required. Other letters leave the requirement
        // unchanged.
        if (flag.getMarker() == '#' || flag.getMarker() == '-') {
            node.setRequired(0);
        }
        if (flag.getMarker() == '@') {
            node.setRequired(1);
        }
        if (flag.getStatus() == 'M') {
            node.setRequired(1);
        }
        if (flag.getStatus() == 'C' || flag.getStatus() == 'X') {
            node.setRequired(0);
        }

        if (node.getKind() == 1) {
            DataElement dataElement = (DataElement)node;
            // -2 means no override; any other value, including -1, replaces the element's value.
            if (flag.getMinLength() != -2) {
                dataElement.setMinLength(flag.getMinLength());
            }
            if (flag.getMaxLength() != -2) {
                dataElement.setMaxLength(flag.getMaxLength());
            }
            if (flag.getMaxUse() != -2) {
                dataElement.setMaxUse(flag.getMaxUse());
            }
        } else {
            // Any node that is not kind 1 is treated as a composite; its components are overridden
            // only when the flag gives a positive composite flag-list index.
            CompositeElement composite = (CompositeElement)node;
            if (flag.getCompositeIndex() > 0) {
                applyComposite(composite, elementRef, flag.getCompositeIndex(), schemaDoc);
            }
        }
    }

    private void applyComposite(CompositeElement composite, SchemaElementRef elementRef, int index, SchemaDocument schemaDoc) {
        // A null ref, as passed for components by the loop below, ends the descent here.
        if (elementRef == null) {
            return;
        }

        CompositeDefinition compdef = schemaDoc.getComposite(elementRef.getId());
        Vector fields = compdef.getCodeLists();

        // The composite's own code list names are indexed by the flag's composite index; each
        // component then gets the flag at its own position.
        fields = findCodeList(fields, index);
        if (fields == null) {
            return;
        }

        for (int i=0; i<composite.getComponentCount(); i++) {
            DataElement dataElement = (DataElement)composite.getComponent(i);
            applyDefinition(dataElement, null, fields, i, schemaDoc);
        }
    }

    private void applyCodes(DataElement element, SchemaElementRef eleref, CodeList codeList, SchemaDocument schemaDoc) {
        // With no entries, the element keeps the list set by buildElement.
        Vector codes = codeList.getEntries();
        if (codes.size() == 0) {
            return;
        }

        String msg = (currentMessage == null) ? "" : currentMessage.getName();
        String seg = (currentSegment == null) ? "" : currentSegment.getName();

        // pos is the segment's position; col and pos2 give where the element sits inside that
        // segment.
        int pos = (currentSegment == null) ? 0 : currentSegment.getPosition();
        int col = 0;
        int pos2 = 0;
        for (int i=0; i<codes.size(); i++) {
            CodeEntry codeEntry = (CodeEntry)codes.get(i);
            col = eleref.getPosition();
            pos2 = 0;

            // Inside a composite, the column is the composite's position and pos2 is the element's
            // position within it. For example, component 2 of a composite at position 4 matches
            // with col 4 and pos2 2, while a plain element at position 4 uses col 4 and pos2 0.
            if (currentComposite != null) {
                col = currentComposite.getPosition();
                pos2 = eleref.getPosition();
            }

            // The first matching entry wins, and later entries are not checked.
            if (codeEntry.matches(msg, seg, pos, col, pos2)) {
                element.setCodeList(schemaDoc.getCodeList(codeEntry.getCodeListId()));
                break;
            }

        }
    }

    private Vector findCodeList(Vector fields, int index) {
        // The index is 1-based: zero, a negative value or a value past the list means no flags, so
        // index 3 on a two-entry list returns emptyFields.
        if (index <= 0 || fields.size() < index) {
            return emptyFields;
        }
        String codeListName = (String)fields.get(index-1);
        // A null or empty name also gives no flags; otherwise the named list is loaded through
        // CodeListLoader.
        if (codeListName == null || !(codeListName.length() > 0)) {
            return emptyFields;
        }
        return CodeListLoader.load(codeListName);
    }

    private SegmentRefNode buildSegmentRef(SegmentRef source, SchemaDocument schemaDoc, String composite) {
        SegmentRefNode ref = new SegmentRefNode();
        // Version numbers 1 to 7 pass through unchanged, and anything else becomes 0.
        ref.setVersion(mapVersion(source.getVersion()));

        for (int i=0; i<source.getIdentifierCount(); i++) {
            String ident = source.getIdentifier(i);
            // For syntax type 1, which syntaxName reports as EFACT, only the first two characters
            // of each identifier are kept before parsing, so identifiers must then be at least two
            // characters long.
            if (schemaDoc.getSyntaxType() == 1) {
                ident = ident.substring(0, 2);
            }
            // The parsed index becomes a key of the same form as element names, prefixed with the
            // segment or composite name passed in.
            ident = SchemaUtils.elementKey(composite, SchemaUtils.parseIndex(ident));
            ref.addIdentifier(ident);
        }

        return ref;
    }

    private ElementNode buildComposite(SchemaElementRef source, SchemaDocument schemaDoc) {
        // Set so that applyCodes, called from buildElement for each component, uses the
        // composite's position as the column.
        currentComposite = source;
        CompositeDefinition def = schemaDoc.getComposite(source.getId());
        if (def == null) {
            throw SchemaUtils.error("Could not find composite "+source.getId());
        }

        CompositeElement compositeElement = new CompositeElement();
        // The composite id serves both as its name and as the prefix of its component keys.
        compositeElement.setName(source.getId());
        compositeElement.setMaxUse(source.getMaxUse());
        compositeElement.setRequired(isCompositeRequired(source, def) ? 1 : 0);

        Vector elements = def.getElements();
        for (int i = 0; i < elements.size(); i++) {
            SchemaElementRef eleref = (SchemaElementRef)elements.get(i);
            String key = SchemaUtils.elementKey(compositeElement.getName(), i+1);
            // Unlike in buildSegment, a component without an element definition is an error here,
            // because components are not looked up as composites.
            if (schemaDoc.getElement(eleref.getId()) == null) {
                throw SchemaUtils.error("Could not find element "+eleref.getId());
            }
            ElementNode child = buildElement(key, schemaDoc.getElement(eleref.getId()), eleref, schemaDoc);
            compositeElement.addElement((DataElement)child);
        }

        Vector segRefs = def.getSegmentRefs();
        for (int i = 0; i < segRefs.size(); i++) {
            SegmentRef segref = (SegmentRef)segRefs.get(i);
            compositeElement.addSegmentRef(buildSegmentRef(segref, schemaDoc, source.getId()));
        }
        // Cleared so that elements built later in the segment are matched by applyCodes as plain
        // elements.
        currentComposite = null;
        return compositeElement;
    }

    private ElementNode buildElement(String key, ElementDefinition def, SchemaElementRef eleref, SchemaDocument schemaDoc) {
        DataElement dataElement = new DataElement();
        dataElement.setName(key);
        dataElement.setDataType(SchemaUtils.toDataType(def.getType()));

        // A length on the reference overrides the definition when it is zero or more; a negative
        // value falls back to the definition's length.
        if (eleref.getMinLength() >= 0) {
            dataElement.setMinLength(eleref.getMinLength());
        } else {
            dataElement.setMinLength(def.getMinLength());
        }

        if (eleref.getMaxLength() >= 0) {
            dataElement.setMaxLength(eleref.getMaxLength());
        } else {
            dataElement.setMaxLength(def.getMaxLength());
        }
        dataElement.setMaxUse(eleref.getMaxUse());

        dataElement.setRequired(isElementRequired(eleref, def) ? 1 : 0);

        // The code list registered under the element id is the default; applyCodes may replace it
        // with a list whose entry matches this message, segment and position.
        CodeList codeList = schemaDoc.getCodeList(eleref.getId());
        if (codeList != null) {
            dataElement.setCodeList(codeList);

            applyCodes(dataElement, eleref, codeList, schemaDoc);
        }

        return dataElement;
    }

    private String syntaxName(int version) {
        // Maps the document's syntax type to the standard name that prefixes schema ids.
        switch (version) {
        case 0:
            return "X12";
        case 3:
            return "TRADACOMS";
        case 1:
            return "EFACT";
        default:
            return "Unknown";
        }
    }

    private static boolean isEdifactSegment(SchemaSegment segment) {
        // Only reference type 46 counts as EDIFACT; the result sets the segment's flag and,
        // through buildLoop, the flag of any loop that begins with this segment.
        if (segment.getRefType() == 46) {
            return true;
        }
        return false;
    }

    /**
     * Returns true if the segment is marked as required, otherwise
     * it is returned as false. This takes into account the
     * segment reference type.
     *
     * @param segment The segment to check.
     * @param def The segment definition.
     * @return True if the segment is marked as required, otherwise false.
     */
    public static boolean isSegmentRequired(SchemaSegment segment, SegmentDefinition def) {
        return isRequired(segment.getRefType(), segment.getRequirement());
    }

    /**
     * Returns true if the element is marked as required, otherwise
     * it is returned as false. This takes into account the
     * element reference type.
     *
     * @param elementRef The element reference to check.
     * @param def The element definition.
     * @return True if the element is marked as required, otherwise false.
     */
    public static boolean isElementRequired(SchemaElementRef elementRef, ElementDefinition def) {
        return isRequired(elementRef.getRefType(), elementRef.getRequirement());
    }

    /**
     * Returns true if the composite is marked as required, otherwise
     * it is returned as false. This takes into account the
     * element reference type.
     *
     * @param elementRef The element reference to check.
     * @param def The composite definition.
     * @return True if the composite is marked as required, otherwise false.
     */
    public static boolean isCompositeRequired(SchemaElementRef elementRef, CompositeDefinition def) {
        return isRequired(elementRef.getRefType(), elementRef.getRequirement());
    }

    /**
     * Returns true if the element is marked as required, otherwise
     * it is returned as false.
     *
     * @param reftype The reftype to check.
     * @param requirement The requirement flag to check.
     * @return True if the element is marked as required, otherwise false.
     */
    public static boolean isRequired(int reftype, char requirement) {
        // Any non-zero reference type decides on its own: 33 is required, and every other non-zero
        // type is not, whatever the requirement letter.
        if (reftype != 0) {
            if (reftype == 33) {
                return true;
            }
            return false;
        }
        // A missing letter is read as 'O', so only an explicit 'M' makes a zero reference type
        // required.
        if (requirement == '\0') {
            requirement = 'O';
        }
        if (requirement == 'M') {
            return true;
        }
        return false;
    }

    private int mapVersion(int segref_version) {
        // Unlisted values, including 0 and anything above 7, keep this default.
        int version = 0;
        switch (segref_version) {
        case 1:
            version = 1;
            break;
        case 2:
            version = 2;
            break;
        case 3:
            version = 3;
            break;
        case 4:
            version = 4;
            break;
        case 5:
            version = 5;
            break;
        case 6:
            version = 6;
            break;
        case 7:
            version = 7;
            break;
        }
        return version;
    }
}
