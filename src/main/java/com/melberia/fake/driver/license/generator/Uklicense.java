/*
 * Fills a UK-style license layout from intent extras (names, sex, address, birth date, class,
 * photo), renders it into a bitmap after a delay, and offers save, share, view-saved and examine
 * actions. onCreate sets the text views and composes the number field, then a delayed Runnable
 * snapshots the layout into the static licenseBitmap that getLicenseBitmap returns. Saving writes
 * a PNG under the external DriverLicenses/savedlicenses folder with the first free number and
 * records its name, which sharing needs.
 */
package com.melberia.fake.driver.license.generator;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class Uklicense extends Activity implements View.OnClickListener {
	
	TextView firstNameView;
	TextView lastNameView;
	TextView birthDateView;
	TextView addressView;
	TextView licenseNumberView;
	TextView issueDateView;
	TextView classView;
	
	Button saveButton;
	Button showButton;
	Button examineButton;
	Button shareButton;
	
	ImageView profileImageView;
	ImageView smallProfileImageView;
	ImageView licenseImageView;
	ImageView pictureView;
	
	ScrollView licenseScrollView;
	
	RelativeLayout licenseLayout;
	
	/**
	 * Static so other screens can read the last rendered snapshot through getLicenseBitmap; it
	 * stays null until the delayed render in onCreate has run.
	 */
	static Bitmap licenseBitmap;
	Bitmap picture;
	Bitmap smallPicture;
	
	String firstName;
	String lastName;
	String streetAddress;
	String town;
	String birthplace;
	String licenseClass;
	
	String nameCode;
	String firstInitial;
	String lastInitial;
	String sex;
	String yearFirstDigit;
	String yearSecondDigit;
	
	int year;
	int month;
	int day;
	
	String fileName;
	String monthText;
	String dayText;
	/**
	 * Set only inside saveBitmap; the share action treats null as nothing saved yet.
	 */
	String savedFileName;
	String directoryPath;

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		setContentView(R.layout.activity_uk);
		
		// Find title in view hierarchy and set color to black
		View title = getWindow().findViewById(android.R.id.title);
		View titleBar = (View) title.getParent();
		titleBar.setBackgroundColor(Color.BLACK);
		
		shareButton = (Button) findViewById(R.id.bShare);

		profileImageView = (ImageView) findViewById(R.id.ivProfile);
		smallProfileImageView = (ImageView) findViewById(R.id.ivProfile2);
		licenseImageView = (ImageView) findViewById(R.id.ivLicense);

		firstNameView = (TextView) findViewById(R.id.tvFirst);
		lastNameView = (TextView) findViewById(R.id.tvLast);
		birthDateView = (TextView) findViewById(R.id.tvDOB);
		classView = (TextView) findViewById(R.id.tvClass);
		licenseNumberView = (TextView) findViewById(R.id.TextView02);

		saveButton = (Button) findViewById(R.id.bSave);
		saveButton.setOnClickListener(this);
		
		showButton = (Button) findViewById(R.id.bShow);

		issueDateView = (TextView) findViewById(R.id.TextView01);

		pictureView = (ImageView) findViewById(R.id.imageView1);

		addressView = (TextView) findViewById(R.id.tvStreetAddress);

		examineButton = (Button) findViewById(R.id.bExamine);
		examineButton.setOnClickListener(this);

		shareButton.setOnClickListener(this);

		licenseScrollView = (ScrollView) findViewById(R.id.scrollview);

		licenseLayout = (RelativeLayout) findViewById(R.id.rLicense);
		
		showButton.setOnClickListener(this);
		// The caller must supply every extra read here: the address, town, names, sex and
		// birthplace are dereferenced below without null checks.
		Bundle bundle = getIntent().getExtras();

		streetAddress = bundle.getString("Streetaddress");
		firstName = bundle.getString("First");
		lastName = bundle.getString("Last");
		sex = bundle.getString("Sex");
		town = bundle.getString("Town");
		addressView.setText("8. " + streetAddress.toUpperCase() + ", "
				+ town.toUpperCase());

		year = bundle.getInt("year"); 
		month = bundle.getInt("month");
		day = bundle.getInt("day"); 
		licenseClass = bundle.getString("Class");

		birthplace = bundle.getString("Birthplace");

		if (lastName.length() > 0) {
			lastNameView.setText("1. " + lastName.toUpperCase());
		}

		if (firstName.length() > 0) {
			firstNameView.setText("2. " + firstName.toUpperCase());
		}

		String yearString = "" + year;

		// Pads to two digits, so month 7 gives "07" and month 11 stays "11".
		if (month <= 9) {
			monthText = "0" + month;
		} else {
			monthText = "" + month;
		}

		if (day <= 9) {
			dayText = "0" + day;
		} else {
			dayText = "" + day;
		}

		// The day and month strings are never empty, so only the birthplace decides; substring(2)
		// keeps the year's last two digits, so 5 July 1987 prints "3. 05-07-87 " followed by the
		// birthplace.
		if (dayText.length() > 0 && monthText.length() > 0
				&& birthplace.length() > 0) {

			birthDateView
					.setText("3. "
							+ dayText + "-" + monthText + "-"
							+ yearString.substring(2) + " "
							+ birthplace.toUpperCase());
		}

		// The issue date is today as dd-MM-yy; the 4b field reuses today's day and month with a
		// fixed "-23" year suffix.
		String currentDateTimeString = new SimpleDateFormat("dd-MM-yy")
				.format(new Date());

		String currentDateForwardTime = new SimpleDateFormat("dd-MM")
				.format(new Date());

		issueDateView
				.setText("4a. " + currentDateTimeString + " 4b. "
						+ currentDateForwardTime + "-23 4c. DVLA");

		// Last names of five letters or fewer are padded with "MAN99" and cut to five characters,
		// so "Lee" becomes "LeeMA"; longer names keep their first five letters. An empty last name
		// leaves nameCode null.
		if (lastName.length() > 0) {
			if (lastName.length() <= 5) {
				nameCode = lastName + "MAN99";
				nameCode = nameCode.substring(0, 5);

			} else {
				nameCode = lastName.substring(0, 5);
			}
		}

		String shortYear = "" + year;

		// Requires a year of at least two digits: 1987 gives "87", which is then split into "8"
		// and "7" around the month and day.
		if (shortYear.length() > 0) {
			shortYear = shortYear.substring(2);
		}

		classView.setText("9. " + licenseClass);

		if (shortYear.length() > 0) {
			yearFirstDigit = shortYear.substring(0, 1);
			yearSecondDigit = shortYear.substring(1);
		}

		if (firstName.length() > 0 && lastName.length() > 0) {
			firstInitial = firstName.substring(0, 1);
			lastInitial = lastName.substring(0, 1);
		}

		// Two random letters from a to z, plus randomNumber1 in 1..10 and randomNumber2 in 11..99,
		// because Math.random() is always below 1.
		char randomAlphabetCharacter = (char) (new Random().nextInt(26) + 'a');
		char randomAlphabetCharacter2 = (char) (new Random().nextInt(26) + 'a');

		int randomNumber1 = (int) (Math.random() * 10) + 1;
		int randomNumber2 = (int) (Math.random() * 89) + 11;

		// The number is name code, first year digit, month, day, second year digit, both initials,
		// randomNumber1, two letters, two spaces, randomNumber2; "John Smith", 05-07-1987 starts
		// "SMITH807057JS".
		if (sex.equals("M")) {
			if (lastName.length() > 0 && shortYear.length() > 0
					&& monthText.length() > 0 && firstName.length() > 0
					&& dayText.length() > 0) {

				licenseNumberView.setText(nameCode.toUpperCase()
						+ yearFirstDigit + monthText + dayText + yearSecondDigit
						+ firstInitial.toUpperCase()
						+ lastInitial.toUpperCase() + randomNumber1
						+ Character.toString(randomAlphabetCharacter)
								.toUpperCase()
						+ Character.toString(randomAlphabetCharacter2)
								.toUpperCase() + "  " + randomNumber2);

			}

		} else {

			// Reached for every sex value other than "M"; only the month field differs from the
			// branch above.
			if (lastName.length() > 0 && shortYear.length() > 0
					&& monthText.length() > 0 && firstName.length() > 0
					&& dayText.length() > 0) {

				// In this branch 50 is added to the month, so July gives "57" and October "60".
				String femaleMonthText = "" + (month + 50);

				licenseNumberView.setText(nameCode.toUpperCase()
						+ yearFirstDigit + femaleMonthText + dayText
						+ yearSecondDigit + firstInitial.toUpperCase()
						+ lastInitial.toUpperCase() + randomNumber1
						+ Character.toString(randomAlphabetCharacter)
								.toUpperCase()
						+ Character.toString(randomAlphabetCharacter2)
								.toUpperCase() + "  " + randomNumber2);

			}
		}

		// The photo arrives as a Parcelable bitmap under "thePic"; it is scaled to 266x314 for the
		// main view and that copy is scaled again to 110x140 for the small one.
		picture = bundle.getParcelable("thePic"); // Receive the pic

		picture = Bitmap.createScaledBitmap(picture, 266, 314, true);

		profileImageView.setImageBitmap(picture);

		smallPicture = Bitmap.createScaledBitmap(picture, 110, 140, true);
		smallProfileImageView.setImageBitmap(smallPicture);

		// Only the fields are cleared; the image views still hold the scaled bitmaps they display.
		picture = null;
		smallPicture = null;

		// The delay lets the layout be measured first, since its width and height are 0 before
		// layout and createBitmap rejects a zero size. The snapshot then replaces the live layout,
		// which is hidden.
		new Handler().postDelayed(new Runnable() {

			public void run() {

				licenseLayout.setDrawingCacheEnabled(true);
				licenseBitmap = Bitmap.createBitmap(
						licenseLayout.getWidth(), licenseLayout.getHeight(),
						Bitmap.Config.ARGB_8888);

				Canvas canvas = new Canvas(licenseBitmap);
				licenseLayout.draw(canvas);
				pictureView.setImageBitmap(licenseBitmap);

				licenseLayout.setVisibility(View.GONE);
			}

		}, 1500);

	}

	
	public static Bitmap getLicenseBitmap() {
		return licenseBitmap;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.bShow:
			
			Bundle b = new Bundle();
			// ViewPagerClass reads this extra in its back action.
			b.putString("previousActivity", "Uklicense");

			Intent myIntent = new Intent(Uklicense.this, ViewPagerClass.class);
			myIntent.putExtras(b);
			startActivity(myIntent);
			
			break;
			
		case R.id.bSave:

			licenseLayout.setDrawingCacheEnabled(true);
			Bitmap bitmap = Bitmap.createBitmap(licenseLayout.getWidth(),
					licenseLayout.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			licenseLayout.draw(canvas);

			directoryPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/DriverLicenses/" + "savedlicenses";

			// Saving goes ahead only while driverlicense3.png is absent; once it exists the dialog
			// is shown instead.
			fileName = "driverlicense3.png";

			File file = new File(directoryPath, fileName);

			if (file.exists()) {
				showProDialog();
			} else {

				saveBitmap(bitmap);
			}

			break;

		case R.id.bExamine:

			Intent myIntent2 = new Intent(Uklicense.this, Examine.class);

			Bundle b2 = new Bundle();
			b2.putInt("intCategory", 2);
			myIntent2.putExtras(b2);
			startActivity(myIntent2);

			break;

		case R.id.bShare:

			// savedFileName stays null until a save in this activity instance, so sharing first
			// only shows a toast.
			if (savedFileName == null) {

				Toast.makeText(Uklicense.this,
						"You have to save the license/image first!",
						Toast.LENGTH_LONG).show();
			} else {
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("image/png");

				File myFile = new File(directoryPath, savedFileName);

				share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(myFile));
				startActivity(Intent.createChooser(share, "Share License Via"));
			}
			break;

		}

	}
	
	
    private void showProDialog(){
    	
    	// The first button only dismisses the dialog; the second sends an ACTION_VIEW intent for
    	// the market: link.
    	final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle("You cannot save anymore licenses in the free version!");
		dialog.setMessage("Get the Pro version and save unlimited with licenses. Thank's for your support!");
		dialog.setButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.setButton2("Go Pro!", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri
						.parse("market://details?id=com.melberia.fake.driver.license.generator.pro"));
				startActivity(intent);

			}
		});
		dialog.show();
    }
    
	/**
	 * Creates the folder when needed, probes driverlicense1.png, driverlicense2.png and so on for
	 * the first missing name, writes the bitmap there as a PNG and adds it to the media store.
	 * Returns true on success; any exception is logged, shown as a toast and returns false.
	 * savedFileName is set before the bitmap is written.
	 */
	public boolean saveBitmap(Bitmap bitmap) {

		directoryPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/DriverLicenses/" + "savedlicenses";

		try {

			File directory = new File(directoryPath);

			if (!directory.exists()) {
				directory.mkdirs();
			}

			boolean boolDone = true;
			int counter = 1;
			File file;

			// Find the first free driverlicenseN.png name
			while (boolDone != false) {

				fileName = "driverlicense" + counter + ".png";

				file = new File(directoryPath, fileName);
				String path = file.getAbsolutePath();

				// Both tests look at the same file, so each pass either advances counter or ends
				// the loop; with files 1 and 2 present the name ends as driverlicense3.png.
				if (file.exists()) {
					counter++;
					Log.d("file exist", "counter: " + counter
							+ path);
				}

				if (!file.exists()) {

					Log.d("file doesnt exist", "counter: " + counter
							+ path);
					boolDone = false;
				}

			}

			file = new File(directoryPath, fileName);

			file.createNewFile();
			FileOutputStream fOut = new FileOutputStream(file);

			savedFileName = fileName;

			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
				fOut.flush();
			} finally {
				fOut.close();
			}

			// Also adds a copy to the system image gallery, using the file name as title and
			// description.
			MediaStore.Images.Media.insertImage(getContentResolver(),
					file.getAbsolutePath(), file.getName(), file.getName());

			Toast.makeText(Uklicense.this, "Image Succesfully Saved!",
					Toast.LENGTH_LONG).show();
			return true;

		} catch (Exception e) {

			Log.e("saveToExternalStorage()", e.getMessage());
			Toast.makeText(Uklicense.this,
					"Could not save image, an error occurred.",
					Toast.LENGTH_LONG).show();
			return false;
		}

	}
	
	//Options menu-------------------------------------------------------------
		@Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        // Inflate the menu; this adds items to the action bar if it is present.
	        getMenuInflater().inflate(R.menu.activity_menu, menu);
	        return true;
	    }
		
		 /**
		  * Exit brings startClass forward with CLEAR_TOP and an "EXIT" extra; the method returns
		  * false for every item.
		  */
		 @Override
		    public boolean onOptionsItemSelected(MenuItem item) {
		        // Handle item selection
		        switch (item.getItemId()) {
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
