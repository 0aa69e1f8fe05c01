/*
 * Shows saved license PNGs in a ViewPager with an overlay menu to examine, share, delete or go
 * back. onCreate loads driverlicense1.png upward into a 20-slot array until a number is missing,
 * using a placeholder drawable when the first is missing, and hands the array to
 * LicensePagerAdapter. Deleting removes a file, renames later files down by one so the numbers
 * stay contiguous, and shifts the array to match. The menu views are static so the adapter's long
 * press can toggle them.
 */
package com.melberia.fake.driver.license.generator;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;

public class ViewPagerClass extends Activity implements View.OnClickListener {

	Button examineButton;
	Button shareButton;
	Button removeButton;
	Button backButton;
	static Button hideButton;
	ViewPager pagerView;
	ViewPager fivePanelPager;

	/**
	 * Static so toggleMenuFromContext, which works on a new instance, still reaches the views of
	 * the shown activity; each onCreate overwrites them.
	 */
	static RelativeLayout menuLayout;

	/**
	 * The adapter keeps a reference to this same array, so the shifts made on delete show once the
	 * adapter is set again.
	 */
	private Bitmap[] savedBitmaps = new Bitmap[20];
	static Bitmap selectedBitmap;
	
	LicensePagerAdapter adapter;
	public static boolean placeholderShown = false;
	int currentIndex;

	boolean loading = true;
	int position;
	/**
	 * True when slot 0 holds the placeholder; it blocks the delete action.
	 */
	boolean hasNoSavedLicenses = false;
	String previousActivity;

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		setContentView(R.layout.viewpager_layout);
		
		// Find title in view hierarchy and set color to black
		View title = getWindow().findViewById(android.R.id.title);
		View titleBar = (View) title.getParent();
		titleBar.setBackgroundColor(Color.BLACK);
				
		fivePanelPager = (ViewPager) findViewById(R.id.myfivepanelpager);

		menuLayout = (RelativeLayout) findViewById(R.id.rMenu);
		menuLayout.setVisibility(View.GONE);

		examineButton = (Button) findViewById(R.id.bDelete);
		shareButton = (Button) findViewById(R.id.bShare);
		removeButton = (Button) findViewById(R.id.bRemove);
		backButton = (Button) findViewById(R.id.bBack);
		hideButton = (Button) findViewById(R.id.bHide);

		examineButton.setOnClickListener(this);

		shareButton.setOnClickListener(this);

		removeButton.setOnClickListener(this);

		backButton.setOnClickListener(this);

		hideButton.setOnClickListener(this);
		hideButton.setVisibility(View.GONE);

		Bundle b = getIntent().getExtras();

		// Required: the back action calls equals on this value.
		previousActivity = b.getString("previousActivity");

		int counter = 1;

		String path = Environment.getExternalStorageDirectory().toString()
				+ "/DriverLicenses/savedlicenses/";

		// Files are read from number 1 upward and the first missing number stops the loop; with
		// files 1 to 3, slots 0 to 2 are filled. The counter check stops after file 19, so slot 19
		// is never filled.
		while (loading == true) {

			File myFile = new File(path, "driverlicense" + counter + ".png");

			if (myFile.exists()) {
				savedBitmaps[counter - 1] = BitmapFactory.decodeFile(path
						+ "driverlicense" + counter + ".png");
				Log.d("FILE EXISTcounter: " + counter,
						"PATH: " + path + "driverlicense" + counter + ".png");

				counter++;

			}

			if (!myFile.exists()) {
				loading = false;

				Log.d("FILE DOES NOT EXISTcounter: " + counter, "PATH: " + path
						+ "driverlicense" + counter + ".png");
				if (counter == 1) {
					hasNoSavedLicenses = true;
					savedBitmaps[0] = BitmapFactory.decodeResource(
							getResources(), R.drawable.nosaved);
					placeholderShown = true;
					loading = false;
				}
			}
			if (counter >= 20) {

				loading = false;
			}
		}

		Toast.makeText(ViewPagerClass.this,
				"Tip: Long press to show options.", Toast.LENGTH_LONG).show();
		adapter = new LicensePagerAdapter(ViewPagerClass.this, savedBitmaps);

		pagerView = (ViewPager) findViewById(R.id.myfivepanelpager);
		pagerView.setAdapter(adapter);

		pagerView.setCurrentItem(0);

	}

	public void toggleMenu(Context c) { // Method for toggling the overlay menu
		if (menuLayout.getVisibility() == View.GONE) {
			Animation in = AnimationUtils.makeInAnimation(c, true);
			menuLayout.startAnimation(in);
			menuLayout.setVisibility(View.VISIBLE);
			hideButton.startAnimation(in);
			hideButton.setVisibility(View.VISIBLE);
		} else {
			Animation out = AnimationUtils.makeOutAnimation(c, true);
			menuLayout.startAnimation(out);
			menuLayout.setVisibility(View.GONE);
			hideButton.startAnimation(out);
			hideButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Runs toggleMenu on a new instance that was never created; this works because toggleMenu
	 * touches only the static menuLayout and hideButton and the given Context.
	 */
	public static void toggleMenuFromContext(Context c) { // Used by the pager adapter's long-click listener
		new ViewPagerClass().toggleMenu(c); // Call toggleMenu()
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.bDelete:

			// Page index equals array slot, and slot n holds driverlicense(n+1).png.
			currentIndex = pagerView.getCurrentItem();

			selectedBitmap = savedBitmaps[currentIndex];
			Log.d("current item:", currentIndex + "");

			Intent myIntent2 = new Intent(ViewPagerClass.this, Examine.class);

			Bundle b3 = new Bundle();
			b3.putInt("intCategory", 5);
			myIntent2.putExtras(b3);
			startActivity(myIntent2);
			break;

		case R.id.bShare: {

			currentIndex = pagerView.getCurrentItem();
			// Page 0 maps to driverlicense1.png, so the file number is index plus one.
			int imageNr = currentIndex + 1;

			String path = Environment.getExternalStorageDirectory().toString()
					+ "/DriverLicenses/savedlicenses/";

			File myFile = new File(path, "driverlicense" + imageNr + ".png");
			if (myFile.exists()) {
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("image/png");

				share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(myFile));
				startActivity(Intent.createChooser(share, "Share License Via"));
			} else {
				Toast.makeText(ViewPagerClass.this,
						"Could not find the image!", Toast.LENGTH_LONG)
						.show();
			}

			break;
		}

		case R.id.bRemove:

			if (hasNoSavedLicenses == false) {

				currentIndex = pagerView.getCurrentItem();
				int imageNr = currentIndex + 1;
				int imageNr2 = currentIndex + 2;

				String path2 = Environment.getExternalStorageDirectory()
						.toString() + "/DriverLicenses/savedlicenses/";
				File removedFile = new File(path2, "driverlicense" + imageNr
						+ ".png");

				boolean deleted = removedFile.delete();

				Log.d("boolean deleted: ", deleted + "");

				// Deleting page 1 with files 1 to 4 removes file 2, renames 3 to 2 and 4 to 3,
				// then stops at the missing file 5.
				boolean done = true;

				// Shift the following files down by one number
				while (done != false) {

					File nextFile = new File(path2, "driverlicense" + imageNr2
							+ ".png");
					File currentFile = new File(path2, "driverlicense" + imageNr
							+ ".png");

					if (nextFile.exists()) {
						nextFile.renameTo(currentFile);
						Log.d("from do exist", "Renaming");

					} else {

						Log.d("from doesnt exist", "exiting loop");

						done = false;

					}
					imageNr2++;

					imageNr++;

				}

				Log.d("POSITION CLASS: ", position + "");

				int i = currentIndex;
				int i2 = currentIndex + 1;
				boolean imageArraydone = true;

				// Copies slot i+1 into slot i up to slot 19. Slot 19 keeps its value, and it is
				// only ever empty because the loader never fills it. Removing on slot 19 itself
				// copies nothing, as no slot follows it.
				while (imageArraydone != false && i2 < savedBitmaps.length) {

					savedBitmaps[i] = savedBitmaps[i2];
					Log.d("ImageArray" + i + "=", "imageArray" + i2);

					if (i2 >= 19) {
						imageArraydone = false;
						Log.d("i=" + i2, "Exiting loop");
					}
					i++;
					i2++;
				}

				// Setting the same adapter again makes the pager rebuild its pages from the
				// shifted array; the same index then shows the license that followed the deleted
				// one.
				pagerView.setAdapter(adapter);

				pagerView.setCurrentItem(currentIndex);

				Toast.makeText(ViewPagerClass.this, "File Deleted!",
						Toast.LENGTH_LONG).show();

			} else {
				Toast.makeText(ViewPagerClass.this,
						"Why are you trying to delete this image?!",
						Toast.LENGTH_LONG).show();

			}
			break;

		case R.id.bBack:

			// Each of the three recognised values opens startClass; any other value leaves the
			// screen as it is.
			if (previousActivity.equals("startClass")) {
				Intent myIntent = new Intent(ViewPagerClass.this, startClass.class);
				startActivity(myIntent);
			}

			if (previousActivity.equals("California")) {
				Intent myIntent = new Intent(ViewPagerClass.this, startClass.class);
				startActivity(myIntent);
			}

			if (previousActivity.equals("Uklicense")) {
				Intent myIntent = new Intent(ViewPagerClass.this, startClass.class);
				startActivity(myIntent);
			}

			break;

		case R.id.bHide:

			// Acts only while the menu is visible, doing the same hide steps as toggleMenu with
			// the application context.
			if (menuLayout.getVisibility() == View.VISIBLE) {
				Animation a = AnimationUtils.makeOutAnimation(getApplicationContext(), true);
				menuLayout.startAnimation(a);
				menuLayout.setVisibility(View.GONE);
				hideButton.startAnimation(a);
				hideButton.setVisibility(View.GONE);
			}

			break;

		}
	}

	public static Bitmap getSelectedBitmap() {

		return selectedBitmap;
	}
	
	//Options menu-------------------------------------------------------------
		@Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        // Inflate the menu; this adds items to the action bar if it is present.
	        getMenuInflater().inflate(R.menu.activity_menu, menu);
	        return true;
	    }
		
		 @Override
		    public boolean onOptionsItemSelected(MenuItem item) {
		        // Handle item selection
		        switch (item.getItemId()) {
		            // Exit brings startClass forward with CLEAR_TOP and an "EXIT" extra; every
		            // item returns false.
		            case R.id.mExit:
		            	Intent intent = new Intent(getApplicationContext(), startClass.class);
		            	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		            	intent.putExtra("EXIT", true);
		                startActivity(intent); 
		                break;
		            case R.id.RemoveAds:
		            	Intent intent2 = new Intent(Intent.ACTION_VIEW);
						intent2.setData(Uri
								.parse("market://details?id=com.melberia.fake.driver.license.generator.pro"));
						startActivity(intent2);
		                break;
		            default:
		                break;
		        }
		        return false;
		    }

}
