package DrariLio;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Tree model containing settings sections and it's respective settings.
 */
public class SettingsTreeModel implements TreeModel {

  /**
   * Root of the SettingsTree.
   */
  class Root {
    public List<Section> sections;

    public Root() {
      this.sections = new ArrayList<SettingsTreeModel.Section>();
    }
  }

  public class Section {

    public final String name;
    public List<Setting> settings;
    public boolean collapsed;

    /**
     * Initializes a new instance of the Section class.
     * 
     * @param name The display name of the section.
     */
    public Section(final String name) {
      super();
      this.name = name;
      this.settings = new ArrayList<SettingsTreeModel.Setting>();
      this.collapsed = false;
    }

    @Override
    public String toString() {
      return this.name;
    }
  }

  public static class Setting {
    public static final String[] BOOLEAN_LABELS =
        new String[] {"True", "False"};

    public final String name;
    public final String label;
    public final Object defaultValue;
    public final String type;
    public final boolean readOnly;
    public final boolean masked;
    public final boolean hidden;

    public Object value;

    /**
     * Initializes a new instance of the Setting class.
     * 
     * @param name The name of the setting.
     * @param label The display label for the setting.
     * @param type The type of the setting.
     * @param value The object value, representing the current, of the setting.
     * @param defaultValue The object value, representing the default, of the
     *          setting.
     * @param readOnly Whether the setting is read-only or editable.
     * @param masked Whether the setting should use an obfuscated representation.
     * @param hidden Whether the setting is hidden.
     */
    public Setting(final String name, final String label, final String type,
        final Object value, final Object defaultValue, final boolean readOnly,
        final boolean masked, final boolean hidden) {
      this.name = name;
      this.label = label;
      this.type = type;
      this.value = value;
      this.defaultValue = defaultValue;
      this.readOnly = readOnly;
      this.masked = masked;
      this.hidden = hidden;
    }

    /**
     * Gets whether the type of this setting is boolean.
     * 
     * @return true if the member field "type" is "Boolean" or "bool"; otherwise, false.
     */
    public boolean isBooleanType() {
      return StringUtils.equalsIgnoreCase("Boolean", this.type)
          || StringUtils.equalsIgnoreCase("bool", this.type);
    }

    /**
     * Returns a string that represents the current object.
     * 
     * @return A string that represents the current object.
     */
    @Override
    public String toString() {
      return this.name;
    }
  }

  private Root root;
  private EventListenerList listeners = new EventListenerList();

  /**
   * Initializes a new instance of the SettingsTreeModel class.
   */
  public SettingsTreeModel() {
    this.root = new Root();
  }

  /**
   * Adds a setting to the named section, creating the section if needed.
   * 
   * @param sname The name of the section.
   * @param name The name of the setting.
   * @param label The display label of the setting.
   * @param type The type of the setting.
   * @param valueObject The current value of the setting.
   * @param defaultObject The default value of the setting.
   * @param isReadOnly Whether the setting is read-only.
   * @param isSecret Whether the value of the setting is masked.
   * @param isHidden Whether the setting is hidden.
   */
  public void addSetting(String sname, String name, String label, String type,
      Object valueObject, Object defaultObject, boolean isReadOnly,
      boolean isSecret, boolean isHidden) {

    // Find or generate a section:
    Section section = null;
    for (Section s : this.root.sections) {
      if (sname.equalsIgnoreCase(s.name)) {
        section = s;
      }
    }
    if (section == null) {
      section = new Section(sname);
      this.root.sections.add(section);
    }

    // Add the setting:
    section.settings.add(new Setting(name, label, type, valueObject,
        defaultObject, isReadOnly, isSecret, isHidden));
  }

  public Object getRoot() {
    return this.root;
  }

  public Object getChild(Object parent, int index) {
    if (parent instanceof Root) {
      return ((Root) parent).sections.get(index);
    } else if (parent instanceof Section) {
      return ((Section) parent).settings.get(index);
    }
    return null;
  }

  public int getChildCount(Object parent) {
    if (parent instanceof Root) {
      return ((Root) parent).sections.size();
    } else if (parent instanceof Section) {
      return ((Section) parent).settings.size();
    }
    return 0;
  }

  public boolean isLeaf(Object node) {
    if (node instanceof Setting) return true;
    return false;
  }

  public void valueForPathChanged(TreePath path, Object newValue) {
    // No implementation.
  }

  public int getIndexOfChild(Object parent, Object child) {
    return 0;
  }

  public void addTreeModelListener(TreeModelListener listener) {
    this.listeners.add(TreeModelListener.class, listener);
  }

  public void removeTreeModelListener(TreeModelListener listener) {
    this.listeners.remove(TreeModelListener.class, listener);
  }

  public int indexOfName(String name) {
    int i = -1;
    int at = -1;
    for (Section section : this.root.sections) {
      i++;
      if (StringUtils.equalsIgnoreCase(section.name, name)) {
        at = i;
      }
      if (!section.collapsed) {
        for (Setting setting : section.settings) {
          i++;
          if (StringUtils.equalsIgnoreCase(setting.label, name)) {
            at = i;
          }
        }
      }
    }
    return at;
  }

  public Object getDisplayValue(int n) {
    Object object = this.getNodeAt(n);
    if (object instanceof Setting) {
      Setting setting = (Setting) object;

      Object obj = setting.value;

      // Apply predefined display settings.

      // Show encoded values decoded.
      if ((obj instanceof String) && ValueCodec.isEncoded((String) obj)) {
        obj = ValueCodec.decode((String) obj);
      }

      // Display value as replacing characters with astriks if secret
      // display option is marked.
      if (setting.masked && setting.value != null) {
        int length = setting.value.toString().length();
        StringBuilder replacement = new StringBuilder(length);
        while (length-- > 0)
          replacement.append("*");
        obj = replacement.toString();
      }
      return obj;
    }
    return null;
  }

  public void setDisplayValue(int n, Object value) {
    Object object = this.getNodeAt(n);
    if (value instanceof String && ValueCodec.isEncoded((String) value)) {
      value = ValueCodec.encode((String) value);
    }
    if (object instanceof Setting
        && !(StringUtils.equalsIgnoreCase(Objects.toString(((Setting) object).value, null), Objects.toString(value, null)))) {
      ((Setting) object).value = value;
    }
  }

  public Object getNodeAt(int n) {
    int current = -1;

    for (Section section : this.root.sections) {
      current++;
      if (current == n) {
        return section;
      }

      if (!section.collapsed) {
        for (Setting setting : section.settings) {
          current++;
          if (current == n) {
            return setting;
          }
        }
      }
    }
    return null;
  }

  public void setChildAt(Object node, int n, Object child) {
    if (node instanceof Root) {
      ((Root) node).sections.set(n, (Section) child);
    } else if (node instanceof Section) {
      ((Section) node).settings.set(n, (Setting) child);
    }
  }

  /**
   * Sets the display status of a section.
   * 
   * @param n The position of the option in the settings property grid.
   * @param isCollapsed A Boolean value that indicates whether the section that
   *          the specified row represents is collapsed.
   */
  public void setSectionCollapsed(int n, boolean isCollapsed) {
    Object object = this.getNodeAt(n);
    if (object instanceof Section) {
      ((Section) object).collapsed = isCollapsed;
    }
  }

  /**
   * Factory method for creating setting objects.
   * 
   * @param name The name of the setting.
   * @param label The label of the setting.
   * @param type The data type of the setting.
   * @param value The object value of the setting.
   * @param defaultObject The default value of the setting.
   * @param isReadOnly The Boolean value representing whether the value of the
   *          setting is read-only or not.
   * @param isSecret The Boolean value representing whether the value of the
   *          setting is masked or not.
   * @param isHidden The Boolean value representing whether the setting is
   *          hidden or not.
   * @return The newly created setting object.
   */
  protected Setting createSetting(final String name, final String label,
      final String type, final Object value, final Object defaultObject,
      final boolean isReadOnly, final boolean isSecret, final boolean isHidden) {
    return new Setting(name, label, type, value, defaultObject, isReadOnly,
        isSecret, isHidden);
  }
}
