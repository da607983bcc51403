/*
 * Tests `SettingsWindow` on the sample model: a tree of settings beside a table that edits their
 * values. One test shows the window and works through text, password-like and combo-box cells,
 * checking each change in the model. The other adds a setting with no value and gives it one
 * through the table. Swing work runs on the event thread through `invokeAndWait`, which rethrows a
 * failed assertion wrapped in an `InvocationTargetException`, so the test fails.
 */
package DrariLio;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.GraphicsEnvironment;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class SettingsWindowTest {

	@Test
	void treeAndTableEditedInAWindow() throws Exception {
		// Showing a window needs a display, so a headless run fails here at once instead of inside
		// the event thread.
		assertFalse(GraphicsEnvironment.isHeadless(), "needs a display: .ci/run starts Xvfb and sets DISPLAY");
		SettingsTreeModel model = SettingsWindow.sample();
		SwingUtilities.invokeAndWait(() -> {
			SettingsWindow window = new SettingsWindow(model);
			window.setVisible(true);
			try {
				assertTrue(window.isShowing());
				assertEquals(9, window.tree.getRowCount());
				assertEquals("Password", window.tree.getPathForRow(4).getLastPathComponent().toString());
				JTable table = window.table;
				assertEquals("11", table.getColumnName(0));
				assertEquals("111", table.getColumnName(1));
				// Table rows and model indexes differ: table row 0 is model index 1, row 4 is
				// index 2, and row 5 writes node 7.
				assertEquals("orders*", table.getValueAt(4, 1));
				assertTrue(table.getValueAt(3, 1).toString().matches("\\*+"));

				// Editing commits only when `stopCellEditing` is called. `getDisplayValue`
				// reflects the text only after that.
				assertTrue(table.editCellAt(0, 1));
				((IndexedTextField) table.getEditorComponent()).setText("example.org");
				table.getCellEditor().stopCellEditing();
				assertEquals("example.org", model.getDisplayValue(1));

				table.setValueAt("customers*", 4, 1);
				assertEquals("customers*", table.getValueAt(4, 1));

				assertTrue(table.editCellAt(5, 1));
				((JComboBox<?>) table.getEditorComponent()).setSelectedIndex(0);
				// Choosing an item in the combo box ends the edit by itself, with no
				// `stopCellEditing` call. Index 0 stores `"true"`.
				assertFalse(table.isEditing());
				assertEquals("true", ((SettingsTreeModel.Setting) model.getNodeAt(7)).value);

				model.setSectionCollapsed(0, true);
				assertEquals(1, model.indexOfName("Options"));
				// Collapsing section 0 changes which rows are shown, not the stored values.
				assertEquals("customers*", model.getDisplayValue(2));
			} finally {
				window.dispose();
			}
		});
	}

	@Test
	void settingWithoutAValueGetsOne() throws Exception {
		SettingsTreeModel model = SettingsWindow.sample();
		// The new setting is added before the window is built, so it appears in the table as row
		// 7, model index 9.
		model.addSetting("Options", "Proxy", "Proxy", "String", null, null, false, false, false);
		SwingUtilities.invokeAndWait(() -> {
			SettingsWindow window = new SettingsWindow(model);
			try {
				assertTrue(window.table.editCellAt(7, 1));
				((IndexedTextField) window.table.getEditorComponent()).setText("proxy.example");
				window.table.getCellEditor().stopCellEditing();
				// A setting that started with a `null` value takes the edited text like any other.
				assertEquals("proxy.example", model.getDisplayValue(9));
			} finally {
				window.dispose();
			}
		});
	}
}
