package DrariLio;

import java.util.Vector;

/**
 * The components of one repeat of a field.
 */
class Repetition implements ComponentList {
    private final Vector<Component> components = new Vector<>();

    @Override
    public int componentCount() {
        return components.size();
    }

    @Override
    public Component component(int index) {
        return components.get(index);
    }

    public void addComponent(Component c) {
        components.add(c);
    }

    public void setComponent(Component c, int index) {
        components.set(index, c);
    }
}
