package DrariLio;

/**
 * A schema element made of components: a composite.
 */
interface GroupNode {
    boolean isComposite();

    boolean isOptional();

    ElementNode getComponent(int index);

    int getComponentCount();
}
