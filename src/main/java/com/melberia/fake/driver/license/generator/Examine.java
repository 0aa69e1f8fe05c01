package com.melberia.fake.driver.license.generator;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows full screen the bitmap that the intCategory extra names: California's card (1), the UK
 * card (2) or the current page of the saved licences (5).
 */
public class Examine extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		setContentView(R.layout.examine);
		((View) getWindow().findViewById(android.R.id.title).getParent())
				.setBackgroundColor(Color.BLACK);

		Bitmap bitmap = null;
		switch (getIntent().getIntExtra("intCategory", 0))
		{
		case 1:
			bitmap = California.getLicenseBitmap();
			break;
		case 2:
			bitmap = Uklicense.getLicenseBitmap();
			break;
		case 5:
			bitmap = ViewPagerClass.getSelectedBitmap();
			break;
		}
		((ImageView) findViewById(R.id.ivExamine)).setImageBitmap(bitmap);
	}
}
