/*
 * Routes the launcher's four buttons to the California form, the UK form, the saved-licence pager
 * and the suggestions screen, with onClick choosing the target by the clicked view's id. onCreate
 * checks the EXIT flag before it sets a layout or wires any button.
 */
package com.melberia.fake.driver.license.generator;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * The launcher's main menu. Started again with the EXIT extra (the options menu's Exit, with
 * CLEAR_TOP), it finishes and so closes the app.
 */
public class startClass extends Activity implements OnClickListener
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (getIntent().getBooleanExtra("EXIT", false))
		{
			finish();
			// Without this return, onCreate would go on to set the layout and listeners on an
			// activity that is already finishing.
			return;
		}
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		setContentView(R.layout.startlayout);
		((View) getWindow().findViewById(android.R.id.title).getParent())
				.setBackgroundColor(Color.BLACK);

		findViewById(R.id.bCalifornia).setOnClickListener(this);
		findViewById(R.id.bUk).setOnClickListener(this);
		findViewById(R.id.bSaved).setOnClickListener(this);
		findViewById(R.id.bSuggestions).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.bCalifornia:
			startActivity(new Intent(startClass.this, MainActivity.class));
			break;
		case R.id.bUk:
			startActivity(new Intent(startClass.this, MainActivityUk.class));
			break;
		case R.id.bSaved:
			Intent savedIntent = new Intent(startClass.this, ViewPagerClass.class);
			// The pager receives "startClass" here, and its Back button later leads back to this
			// screen.
			savedIntent.putExtra("previousActivity", "startClass");
			startActivity(savedIntent);
			break;
		case R.id.bSuggestions:
			startActivity(new Intent(startClass.this, Suggestions.class));
			break;
		}
	}
}
