/*
 * Lets the user pick a subject and type a message, then hands both to an email app through
 * ACTION_SEND. The spinner keeps selectedSubject current, and the send button checks the message
 * length before building the intent. The options menu offers the same exit and store entries as
 * the form screens.
 */
package com.melberia.fake.driver.license.generator;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

public class Suggestions extends Activity implements OnClickListener,
		OnItemSelectedListener
{

	Button sendButton;
	EditText messageInput;
	Spinner subjectSpinner;
	/**
	 * Position 0 is a prompt entry, yet choosing it is still stored and sent like any other
	 * subject.
	 */
	private static final String[] subjects = new String[] {
			"Select Subject!", "Bugs or Crash",
			"Suggestion/Request", "General Feedback" };
	/**
	 * Starts empty, so if no selection is reported the subject line ends right after the dash.
	 */
	String selectedSubject = "";

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		setContentView(R.layout.suglayout);

		sendButton = (Button) findViewById(R.id.bSug);
		subjectSpinner = (Spinner) findViewById(R.id.spinner1);
		messageInput = (EditText) findViewById(R.id.editText1);
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, subjects);
		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		subjectSpinner.setAdapter(spinnerAdapter);
		subjectSpinner.setOnItemSelectedListener(this);
		sendButton.setOnClickListener(this);
		((View) getWindow().findViewById(android.R.id.title).getParent())
				.setBackgroundColor(Color.BLACK);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id)
	{
		// pos indexes subjects because the adapter is built from that array.
		selectedSubject = subjects[pos];
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0)
	{
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{

		case R.id.bSug:

			String input = messageInput.getText().toString();
			// Messages shorter than six characters are refused. For example, "hello" has five
			// characters and gets the toast.
			if (input.length() >= 6)
			{
				String[] emailTo = { "developer@mail.example" };
				Intent i = new Intent(Intent.ACTION_SEND);
				i.putExtra(Intent.EXTRA_EMAIL, emailTo);
				// The subject is uppercased after the prefix, so "Bugs or Crash" becomes "DRIVER
				// LICENSE - BUGS OR CRASH".
				i.putExtra(Intent.EXTRA_SUBJECT, "DRIVER LICENSE - "
						+ selectedSubject.toUpperCase());
				i.setType("plain/text");
				i.putExtra(Intent.EXTRA_TEXT, input);
				startActivity(i);
			}
			else
			{
				Toast.makeText(getApplicationContext(),
						"Your suggestion is too short!", Toast.LENGTH_SHORT)
						.show();

			}

			break;

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.activity_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.mExit:
		{
			Intent intent = new Intent(getApplicationContext(),
					startClass.class);
			// CLEAR_TOP removes the activities above startClass, and the EXIT extra goes with the
			// intent.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("EXIT", true);
			startActivity(intent);
			break;
		}
		case R.id.RemoveAds:
		{
			final Intent intent = new Intent(
					android.content.Intent.ACTION_VIEW);
			// Opens the store listing through ACTION_VIEW on a market URI.
			intent.setData(Uri
					.parse("market://details?id=com.example.fake.driver.license.generator.pro"));
			startActivity(intent);
			break;
		}
		}
		// Returns false for every item, handled or not.
		return false;
	}

}
