package DrariLio;

/**
 * The components of a composite value: of one repeat of a field, or of a component.
 */
interface ComponentList {
    int componentCount();

    Component component(int index);
}
