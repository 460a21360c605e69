/*
 * Replaces the EditText selection with a topic string resource, then selects the inserted text
 * without its first and last characters.
 */
package com.quareto.unit;

import android.app.Activity;
import android.widget.EditText;

import com.syromex.xweitv.R;

public class TopicHelper {
	private Activity activity;
	/**
	 * Set only by the two-argument constructor.
	 */
	private EditText editText;
	private String strDefaultTopic = "";

	public TopicHelper(Activity paramEditorActivity) {
		this.activity = paramEditorActivity;
		this.strDefaultTopic = activity.getString(R.string.input_text_topic);
	}

	public TopicHelper(Activity paramEditorActivity, EditText editText) {
		this.activity = paramEditorActivity;
		this.editText = editText;
		this.strDefaultTopic = activity.getString(R.string.input_text_topic);
	}

	public void insertTopicTips() {
		EditText edit = editText;
		int start = edit.getSelectionStart();
		int end = edit.getSelectionEnd();
		edit.getText().replace(start, end, this.strDefaultTopic);
		// A 4-character text inserted at 10 fills 10 to 13, so the selection is 11 to 13, the
		// middle two characters.
		edit.setSelection(start + 1, start + this.strDefaultTopic.length() - 1);
	}
}
