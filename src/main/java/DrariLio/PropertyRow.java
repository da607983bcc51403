package DrariLio;

/**
 * A row of PropertyTableModel: one setting of a SettingsTreeModel, addressed by its row index.
 */
class PropertyRow {
	private final SettingsTreeModel model;
	private final int row;

	PropertyRow(SettingsTreeModel model, int row) {
		this.model = model;
		this.row = row;
	}

	SettingsTreeModel.Setting getSetting() {
		return (SettingsTreeModel.Setting) model.getNodeAt(row);
	}

	public String getName() {
		return getSetting().label;
	}

	public Object getValue() {
		return model.getDisplayValue(row);
	}

	public void setValue(Object value) {
		model.setDisplayValue(row, value instanceof NamedValue ? ((NamedValue) value).getKey() : value);
	}
}
