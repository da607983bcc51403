/*
 * Builds a tree of buffers that push and pop walk in strict nesting order. Every buffer shares the
 * root and owner passed through attach, so the envelope headers and the counters all live on the
 * root. The pending segment moves down to the child on push and back up on pop, so it always sits
 * on the buffer now open. finish decides by the element's name and its parents' names which
 * header, segment or trailer to build.
 */
package DrariLio;

import java.util.ArrayList;
import java.util.List;

/**
 * One open element while X12Writer reads JSON: the buffers form the path from the document to
 * the element being read. When an element ends, pop() turns the finished envelope meta objects
 * and segment objects into segments, and the ends of transactions, groups and the interchange
 * into their trailers with rebuilt counts. The finished segment travels with the current buffer.
 */
class ParseBuffer {
    /**
     * The segment last built, passed along by push and pop.
     */
    public Segment segment;
    /**
     * The scalar value of this element; prop reads it only from buffers without children.
     */
    public String text;
    /** Set on the document object when its meta object ends: the prefix of the meta tag. */
    public String tagPrefix;

    /**
     * Never null: push stores "" for a null name, so the equals calls in finish and prop are safe.
     */
    private String name = "";
    private ParseBuffer parent;
    private ParseBuffer root;
    private X12Writer owner;
    /**
     * Children in the order they were pushed; finish removes finished segment, transaction, group
     * and interchange buffers from their parent's list.
     */
    private final List<ParseBuffer> children = new ArrayList<>();

    // Envelope state, kept on the root buffer
    private Segment interchangeHeader;
    /**
     * The headers are passed back to the delegate when the matching trailer is written.
     */
    private Segment groupHeader;
    private Segment transactionHeader;
    /**
     * Groups in the current interchange; 0 means the interchange trailer counts transactions
     * instead.
     */
    private int groupCount;
    /**
     * Reset by each group header, so a group trailer counts only its own transactions.
     */
    private int transactionCount;
    /**
     * Reset by each transaction header, and counts only segment bodies, not the header built from
     * meta.
     */
    private int segmentCount;

    public void attach(ParseBuffer root, X12Writer owner) {
        this.root = root;
        this.owner = owner;
    }

    public ParseBuffer push(String childName) {
        ParseBuffer child = new ParseBuffer();
        child.name = childName == null ? "" : childName;
        child.parent = this;
        // Children copy the root and owner, so attach must run on the first buffer before any
        // push.
        child.attach(root, owner);
        child.segment = segment;
        segment = null;
        children.add(child);
        return child;
    }

    public ParseBuffer pop() {
        // Popping the root runs no finish and returns the root itself, so extra pops stay there.
        if (parent == null) {
            return this;
        }
        finish();
        // A null segment leaves the parent's segment null, as push left it.
        if (segment != null) {
            parent.segment = segment;
        }
        return parent;
    }

    private void finish() {
        EdiFormat delegate = owner.getDelegate();
        // The root's direct child ends the interchange; the trailer count is the group count, or
        // with 0 groups the transaction count: 0 groups and 3 transactions give 3.
        if (parent == root) {
            if (delegate != null) {
                segment = trailer(delegate.getInterchangeTrailerName());
                delegate.writeInterchangeTrailer(root.interchangeHeader, segment,
                        root.groupCount == 0 ? root.transactionCount : root.groupCount);
            }
            parent.children.remove(this);
        } else if (name.endsWith("meta") && parent.parent == root) {
            // Strips the four letters "meta": "abcmeta" gives prefix "abc", so the tags read are
            // "abctype", "abcvalue" and "abcdelimiters".
            String prefix = name.substring(0, name.length() - 4);
            startInterchange(prefix);
            root.interchangeHeader = segment = build(prop(prefix + "type"), prefix);
            // A new interchange starts both counters at 0.
            root.groupCount = 0;
            root.transactionCount = 0;
            parent.tagPrefix = prefix;
        } else if (name.equals(owner.metaTag) && parent.name.equals(owner.functionalGroupsTag)) {
            root.groupHeader = segment = build(prop(owner.typeTag), null);
            root.groupCount++;
            root.transactionCount = 0;
        } else if (name.equals(owner.metaTag) && parent.name.equals(owner.transactionSetsTag)) {
            root.transactionHeader = segment = build(prop(owner.typeTag), null);
            root.transactionCount++;
            root.segmentCount = 0;
        } else if (name.equals(owner.segmentsTag)) {
            segment = build(prop(owner.nameTag), null);
            root.segmentCount++;
            parent.children.remove(this);
        } else if (name.equals(owner.transactionSetsTag) && delegate != null) {
            segment = trailer(delegate.getTransactionTrailerName());
            // Adds 2 for the transaction header and trailer themselves: 5 body segments give 7.
            delegate.writeTransactionTrailer(null, root.transactionHeader, segment, root.segmentCount + 2);
            parent.children.remove(this);
        } else if (name.equals(owner.functionalGroupsTag) && delegate != null) {
            segment = trailer(delegate.getGroupTrailerName());
            delegate.writeGroupTrailer(root.groupHeader, segment, root.transactionCount);
            parent.children.remove(this);
        }
    }

    // Chooses the format from the interchange header's tag and takes its delimiters.
    private void startInterchange(String prefix) {
        String type = prop(prefix + "type");
        // Kinds are matched by the header tag's leading letters; a type starting with none of the
        // five gives -1.
        int kind = type.startsWith("ISA") ? 0 : type.startsWith("UNB") ? 1 : type.startsWith("STX") ? 3
                : type.startsWith("FHS") ? 5 : type.startsWith("DXS") ? 7 : -1;
        owner.setDelegateType(kind);
        String delims = prop(prefix + "delimiters");
        // Delimiters are read only with a delegate and at least 5 characters. They are parsed as a
        // UNA string over a copy of the delegate's current set, so characters it does not give
        // keep their values.
        if (owner.getDelegate() != null && delims.length() >= 5) {
            Delimiters d = new Delimiters();
            d.copyFrom(owner.getDelegate().getDelimiterSet());
            EdifactFormat.parseUna("UNA" + delims, d, true);
            // Kinds 0 and 7 get '\0' as the decimal mark.
            if (kind == 0 || kind == 7) {
                d.setDecimalMark('\0');
            }
            owner.applyDelimiters(d);
        }
    }

    private static Segment trailer(String segmentName) {
        Segment s = new Segment();
        s.setSegmentName(segmentName);
        return s;
    }

    // The text of the scalar child of that name, "" when there is none.
    private String prop(String propName) {
        for (ParseBuffer c : children) {
            // The first childless child with that name wins, and its null text reads as "".
            if (c.name.equals(propName) && c.children.isEmpty()) {
                return c.text == null ? "" : c.text;
            }
        }
        return "";
    }

    // Builds a segment from the object children of this element: fields, their repeats and components.
    private Segment build(String segmentName, String prefix) {
        String typeTag = prefix == null ? owner.typeTag : prefix + "type";
        String valueTag = prefix == null ? owner.valueTag : prefix + "value";
        Segment seg = new Segment();
        seg.setSegmentName(segmentName);
        RepeatingField field = null;
        boolean lastComposite = false;
        for (ParseBuffer c : children) {
            // Scalar children such as type and value tags are skipped; only object children become
            // fields.
            if (c.children.isEmpty()) {
                continue;
            }
            boolean composite = c.prop(typeTag).equalsIgnoreCase("Composite");
            // A new field starts when the name changes, the composite flag changes, or repeat is
            // "false". Otherwise a consecutive child of the same name adds a repeat: children a,
            // a, b give field a with two repeats, then field b.
            if (field == null || !c.name.equals(field.getName()) || composite != lastComposite
                    || c.prop("repeat").equals("false")) {
                field = new RepeatingField();
                field.setName(c.name);
                seg.addField(field);
                lastComposite = composite;
            } else {
                field.addRepeat();
            }
            if (!composite) {
                field.setValue(c.prop(valueTag));
                continue;
            }
            // Object grandchildren become components; a composite component takes its object
            // children as subcomponents, one level deep.
            for (ParseBuffer cc : c.children) {
                if (cc.children.isEmpty()) {
                    continue;
                }
                Component component = new Component();
                component.setName(cc.name);
                if (cc.prop(typeTag).equalsIgnoreCase("Composite")) {
                    for (ParseBuffer sub : cc.children) {
                        if (!sub.children.isEmpty()) {
                            Component subComponent = new Component();
                            subComponent.setName(sub.name);
                            subComponent.setValue(sub.prop(valueTag));
                            component.addComponent(subComponent);
                        }
                    }
                } else {
                    component.setValue(cc.prop(valueTag));
                }
                field.addComponent(component);
            }
        }
        // Each field's repeat index is set to 0 once all its repeats are added.
        for (int i = 0; i < seg.getFieldCount(); i++) {
            seg.getField(i).setRepeatIndex(0);
        }
        return seg;
    }
}
