/*
 * Describes a schema composite as an ordered list of data elements plus segment-reference rules,
 * and validates one repeat of a field against it. addElement appends components in order and makes
 * the composite their parent. They are looked up by index, with null outside the range. validate
 * walks the components present in the field and logs extra components, length errors and
 * enumeration errors. It then lets each rule check the components with a presence test, and
 * finally reports the first absent component if it is required.
 */
package DrariLio;

import java.util.ArrayList;
import java.util.List;

/**
 * A composite element of a schema: an ordered list of data elements.
 */
class CompositeElement extends ElementNode implements GroupNode {
    private final List<ElementNode> components = new ArrayList<>();
    private final List<SegmentRefNode> segmentRefs = new ArrayList<>();

    @Override
    public int getKind() {
        return 5;
    }

    @Override
    public boolean isComposite() {
        return true;
    }

    @Override
    public String getTypeName() {
        return SchemaUtils.typeName(9);
    }

    public void addElement(DataElement element) {
        element.setParent(this);
        components.add(element);
    }

    public void addSegmentRef(SegmentRefNode ref) {
        segmentRefs.add(ref);
    }

    @Override
    public ElementNode getComponent(int index) {
        // A null for an out-of-range index is how validate detects components beyond the
        // definition.
        return index >= 0 && index < components.size() ? components.get(index) : null;
    }

    @Override
    public int getComponentCount() {
        return components.size();
    }

    /**
     * Checks the components of the field's current repeat against this composite and logs what
     * is wrong at the given segment position, segment name, field position, start and end.
     */
    public void validate(RepeatingField field, int segmentPosition, String segmentName, int fieldPosition,
            int start, int end, ErrorLog errors) {
        int count = field.countElements();
        for (int i = 0; i < count; i++) {
            Component c = field.getElement(i);
            ElementNode element = getComponent(i);
            if (element == null) {
                errors.addError(0, "Component at " + (i + 1) + " is not required, but is present.",
                        segmentPosition, segmentName, "000", "8", "13", fieldPosition, start, end);
                // An extra component is logged and skipped, and the rest are still checked.
                continue;
            }
            if (element.isComposite()) {
                // Nested composite components get no length or enumeration check here.
                continue;
            }
            DataElement data = (DataElement) element;
            String value = c.getValue();
            // Length is checked only for a non-empty value or a required element, and a max length
            // of 0 means no upper bound; with range [2,5], "abcdef" is logged with length 6, and
            // the code passed differs for too short and too long.
            if (value.length() > 0 || !data.isOptional()) {
                if (value.length() < data.getMinLength() || (data.getMaxLength() > 0 && value.length() > data.getMaxLength())) {
                    errors.addError(11, "Value for component " + data.getName() + " has length (" + value.length()
                            + ") outside of range [" + data.getMinLength() + "," + data.getMaxLength() + "].",
                            segmentPosition, segmentName, "000", "8",
                            value.length() < data.getMinLength() ? "4" : "5", fieldPosition, start, end);
                }
            }
            // The enumeration check runs on every value, empty ones included.
            if (!data.isAllowedValue(value)) {
                errors.addError(12, "Value for component " + data.getName() + " has value (" + value
                        + ") not included in enumeration.", segmentPosition, segmentName, "000", "8", "7",
                        fieldPosition, start, end);
            }
        }
        for (SegmentRefNode rule : segmentRefs) {
            // A component counts as present when its index is below the field's count and it is
            // not blank.
            rule.check(components, i -> i < count && !field.getElement(i).isBlank(), errors, segmentPosition, segmentName,
                    fieldPosition, start, end);
        }
        // Only the first component past the field's count is tested; with three defined and one
        // present, only index 1 is reported if required.
        if (count < components.size() && !components.get(count).isOptional()) {
            errors.addError(13, "Component " + components.get(count).getName() + " is required, but it's missing.",
                    segmentPosition, segmentName, "000", "8", "1", fieldPosition, start, end);
        }
    }
}
