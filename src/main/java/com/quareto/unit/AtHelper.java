/*
 * Inserts a string resource, plus a trailing space, at the cursor of an EditText, replacing any
 * selection, and then selects part of what was inserted.
 */
package com.quareto.unit;

import android.app.Activity;
import android.widget.EditText;

import com.syromex.xweitv.R;
import com.syromex.xweitv.activity.weibo.QuaretoCreate;

public class AtHelper {
	private Activity activity;
	private EditText editText;
	private String strDefaultAt = "";

	public AtHelper(Activity paramEditorActivity, EditText editText) {
		this.activity = paramEditorActivity;
		this.editText = editText;
		this.strDefaultAt = activity.getString(R.string.input_text_at);
	}
	
	public AtHelper(QuaretoCreate paramEditorActivity){
		this.activity = paramEditorActivity;
		this.editText = paramEditorActivity.edit;
		this.strDefaultAt = activity.getString(R.string.input_text_at);
	}

	public void insertAtTips() {
		EditText edit = editText;
		int start = edit.getSelectionStart();
		int end = edit.getSelectionEnd();
		edit.getText().replace(start, end, this.strDefaultAt + " ");
		// Selects from the second inserted character to the end of the resource text, leaving out
		// its first character and the space; a 3-character text at 5 fills 5 to 7 and the
		// selection becomes 6 to 8.
		edit.setSelection(start + 1, start + this.strDefaultAt.length());
	}
}
