/*
 * Shows a small dialog screen whose title, body and two button labels come from the "title",
 * "content", "btn_title_ok" and "btn_title_cancel" intent extras. It reports the button pressed
 * through setResult with DIALOG_RESULTCODE_OK or DIALOG_RESULTCODE_CANCEL and then finishes, so a
 * caller starts it for result and reads the code in onActivityResult.
 */
package com.elvivo.xxyneg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ActivityDialog extends Activity {

	public static int DIALOG_REQUESTCODE = 200000;
	public static int DIALOG_REQOPENSETTING = 200001;
	public static int DIALOG_RESULTCODE_OK = 100000;
	public static int DIALOG_RESULTCODE_CANCEL = 100001;
	
	private TextView m_txt_title = null;
	private TextView m_txt_content = null;
	
	private Button m_btn_cancel = null;
	private Button m_btn_ok = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A tap outside the window does not close it, so the result comes from a button; Back
		// still closes it and returns the platform's RESULT_CANCELED, which matches neither code
		// above.
		setFinishOnTouchOutside(false);
		setContentView(R.layout.activity_dialog);
		
		// The views must be looked up before the setters below run, because every setter
		// dereferences these fields.
		m_txt_title = (TextView) findViewById(R.id.txt_title);
		m_txt_content = (TextView) findViewById(R.id.txt_content);
		m_btn_cancel= (Button) findViewById(R.id.btn_cancel);
		m_btn_ok = (Button) findViewById(R.id.btn_ok);

		Intent intent = getIntent();

		setTitleText(intent.getStringExtra("title"));
		setContentText(intent.getStringExtra("content"));
		setBtnOkText(intent.getStringExtra("btn_title_ok"));
		setBtnCancelText(intent.getStringExtra("btn_title_cancel"));
		
		View.OnClickListener click_listener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (view.getId() == R.id.btn_cancel) {
					onClickCancel(view);
				} else if (view.getId() == R.id.btn_ok) {
					onClickOK(view);
				}
			}
		};

		m_btn_ok.setOnClickListener(click_listener);
		m_btn_cancel.setOnClickListener(click_listener);
	}
	/**
	 * A null title hides the view, a null content only blanks it, and a null button label keeps
	 * the layout's own text.
	 */
	public void setTitleText(String txt) {
		if (txt != null) {
			m_txt_title.setText(txt);
		} else {
			m_txt_title.setVisibility(View.GONE);
		}
	}
	public void setContentText(String txt) {
		if (txt != null) {
			m_txt_content.setText(txt);
		} else {
			m_txt_content.setText("");
		}
	}
	public void setBtnOkText(String txt) {
		if (txt != null)
			m_btn_ok.setText(txt);
	}
	public void setBtnCancelText(String txt) {
		if (txt != null)
			m_btn_cancel.setText(txt);
	}
	public void onClickCancel(View  view) {
		// The result code is set before finish so that it reaches the caller's onActivityResult.
		setResult(DIALOG_RESULTCODE_CANCEL);
		this.finish();
	}
	public void onClickOK(View  view) {
		setResult(DIALOG_RESULTCODE_OK);
		this.finish();
	}
}
