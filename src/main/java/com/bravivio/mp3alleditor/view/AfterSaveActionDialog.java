package com.bravivio.mp3alleditor.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bravivio.mp3alleditor.R;
import com.bravivio.mp3alleditor.utils.AudioMp3EditorUtility;

/**
 * Dialog offering three follow-up choices after a save. The pressed button's layout id is reported
 * through the given Message.
 */
public class AfterSaveActionDialog extends Dialog {
	private Message mResponse;

	/**
	 * Constructs a {@link AfterSaveActionDialog}.
	 *
	 * @param context  parent {@link Context} in which to display
	 * @param response {@link Message} that will be send after dismissal
	 */
	public AfterSaveActionDialog(final Context context, final Message response)
	{
		super(context, R.style.NewDialog);
		setContentView(R.layout.after_cut_action);

		// The views exist only after setContentView has inflated the layout, so they are looked up
		// after that call.
		TextView tv = findViewById(R.id.save_txt);
		AudioMp3EditorUtility.setFont(tv, "light.ttf");

		Button button = findViewById(R.id.button_make_default);
		AudioMp3EditorUtility.setFont(button, "default.ttf");
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				closeAndSendResult(R.id.button_make_default);
			}
		});

		button = findViewById(R.id.button_choose_contact);
		AudioMp3EditorUtility.setFont(button, "default.ttf");
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				closeAndSendResult(R.id.button_choose_contact);
			}
		});

		button = findViewById(R.id.button_do_nothing);
		AudioMp3EditorUtility.setFont(button, "default.ttf");
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				closeAndSendResult(R.id.button_do_nothing);
			}
		});

		mResponse = response;
	}

	/**
	 * arg1 carries the R.id value of the pressed button, so the receiver compares arg1 against
	 * those ids. The dialog closes after the result is sent.
	 */
	private void closeAndSendResult(final int id)
	{
		mResponse.arg1 = id; // set the chosen button id to the response
		mResponse.sendToTarget(); // send the response
		dismiss();
	}
}
