package com.jalnetec.app.atlasbook.preference;

/**
 * The options of a setting's choice dialog (see PrivacySettingDialogBuilder).
 */
public class OptionListDialogBuilder {

	/**
	 * One choice: the name shown, the value saved, whether it is chosen, and the chosen state
	 * as stored before the dialog opened (the backup).
	 */
	public static class Option {
		private String entryName;
		private String entryValue;
		private boolean selected;
		private boolean backup;

		public Option(String entryName, String entryValue, boolean selected) {
			this.entryName = entryName;
			this.entryValue = entryValue;
			this.selected = selected;
		}

		public String getEntryName() {
			return entryName;
		}

		public String getEntryValue() {
			return entryValue;
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}

		public void setBackup(boolean backup) {
			this.backup = backup;
		}
	}
}
