/*
 * Opens a window that shows the settings model as a tree on the left and a table of its setting
 * nodes on the right. The table picks an editor for each row from the setting's type, and main
 * shows the window with a sample model.
 */
package DrariLio;

import java.util.ArrayList;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

/**
 * A settings window: the sections and settings of a SettingsTreeModel in a tree, and their values
 * in an editable table (boolean settings chosen from a combo box).
 */
@SuppressWarnings("serial")
class SettingsWindow extends JFrame {
	final JTree tree;
	final JTable table;

	SettingsWindow(SettingsTreeModel settings) {
		super("Settings");
		ArrayList<PropertyRow> rows = new ArrayList<PropertyRow>();
		// Walks node indexes from 0 until getNodeAt returns null, so the model's nodes must be
		// numbered without gaps. Only Setting nodes become rows, and each row keeps its index.
		for (int n = 0; settings.getNodeAt(n) != null; n++) {
			if (settings.getNodeAt(n) instanceof SettingsTreeModel.Setting) {
				rows.add(new PropertyRow(settings, n));
			}
		}
		tree = new JTree(settings);
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		// getRowCount is read again on each pass because expanding a row adds its children as new
		// rows, which the loop then expands too.
		for (int i = 0; i < tree.getRowCount(); i++) {
			tree.expandRow(i);
		}
		DefaultCellEditor text = new DefaultCellEditor(new IndexedTextField(1));
		DefaultCellEditor bool = new DefaultCellEditor(new JComboBox<NamedValue>(
				new NamedValue[] { new NamedValue("true", "True"), new NamedValue("false", "False") }));
		// Each row gets one of two shared editors: the True/False combo box when its setting is
		// boolean, and the text field otherwise.
		table = new JTable(new PropertyTableModel(rows)) {
			@Override
			public TableCellEditor getCellEditor(int row, int column) {
				return rows.get(row).getSetting().isBooleanType() ? bool : text;
			}
		};
		add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), new JScrollPane(table)));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setSize(640, 320);
	}

	static SettingsTreeModel sample() {
		SettingsTreeModel m = new SettingsTreeModel();
		m.addSetting("Connection", "Server", "Server", "String", "localhost", "", false, false, false);
		m.addSetting("Connection", "Port", "Port", "Int", "18080", "8080", false, false, false);
		m.addSetting("Connection", "User", "User", "String", "hbase", "", false, false, false);
		m.addSetting("Connection", "Password", "Password", "String", ValueCodec.encode("changeit"), "", false, true, false);
		m.addSetting("Options", "TableFilter", "Table Filter", "String", ValueCodec.encode("orders*"), "", false, false, false);
		m.addSetting("Options", "UseSSL", "Use SSL", "Boolean", "false", "false", false, false, false);
		m.addSetting("Options", "Timeout", "Timeout", "Int", "60", "60", false, false, false);
		return m;
	}

	public static void main(String[] args) {
		// Swing components are created on the event dispatch thread.
		SwingUtilities.invokeLater(() -> new SettingsWindow(sample()).setVisible(true));
	}
}
