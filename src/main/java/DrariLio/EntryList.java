/*
 * Keeps a Vector of NodeWrapper items in step with the "entry" children of an XML node. Each
 * mutating call changes the tree first and then the vector. List index i maps to tree child
 * position firstEntry + i, so earlier non-entry children are skipped over. appendRaw adds only to
 * the vector and leaves the tree untouched.
 */
package DrariLio;

import java.util.Vector;

class EntryList extends Vector implements Cloneable
{
    XmlNode tree;

    EntryList(XmlNode tree)
    {
        this.tree = tree;
    }

    /**
     * Returns the position of the first child named "entry", or 0 when there is none; three
     * non-entry children give i == size == 3 and so 0.
     */
    private int firstEntryIndex()
    {
        int i, size;

        for(i = 0, size = tree.getChildCount(); i < size; i++) {
            if (tree.getChild(i).getName().equals("entry")) {
                break;
            }
        }

        return i == size ? 0 : i;
    }

    @Override public void add(int i, Object o)
    {
        int firstEntry = firstEntryIndex();

        tree.insertChild(((NodeWrapper) o).getNode(), firstEntry + i);
        super.add(i, o);
    }

    @Override public boolean add(Object o)
    {
        tree.addChild(((NodeWrapper) o).getNode());
        return super.add(o);
    }

    public void appendRaw(Object o)
    {
        super.add(o);
    }

    @Override public void clear()
    {
        while (tree.findChild("entry") != null) {
            tree.removeChild("entry");
        }

        super.clear();
    }

    @Override public boolean remove(Object o)
    {
        tree.removeNode(((NodeWrapper) o).getNode());
        return super.remove(o);
    }

    @Override public Object remove(int i)
    {
        int firstEntry = firstEntryIndex();
        tree.removeChildAt(firstEntry + i);
        return super.remove(i);
    }

    @Override public Object set(int i, Object o)
    {
        // Replaces the item by removing and re-adding it, so the old node leaves the tree and the
        // new one goes in at the same offset.
        Object existing = remove(i);
        add(i,o);
        return existing;
    }
}
