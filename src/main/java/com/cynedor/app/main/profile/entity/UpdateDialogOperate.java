/*
 * Callback pair through which a dialog reports a committed or cancelled string value.
 */
package com.cynedor.app.main.profile.entity;

public interface UpdateDialogOperate {
	public void executeCommit(String value);
	public void executeCancel(String value);
}
