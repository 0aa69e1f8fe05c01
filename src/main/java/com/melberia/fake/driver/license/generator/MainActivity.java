/*
 * Collects the details for a license card on one screen and hands them to the California activity.
 * A face photo comes from the camera or the gallery. In both cases onActivityResult scales it with
 * loadScaledBitmap, shows it and calls startCrop, and the crop result then replaces photo with a
 * 290 by 354 image. The spinner and the radio group keep licenseClass and sex current as the user
 * changes them, while the text fields and the date picker are read only when submit is pressed.
 * photoUri links the capture or pick step to the crop step, and it survives recreation through the
 * saved instance state.
 */
package com.melberia.fake.driver.license.generator;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The activity listens to its own buttons, its class spinner and its sex radio group, so onClick,
 * onItemSelected and onCheckedChanged each branch on which view fired.
 */
@TargetApi(Build.VERSION_CODES.ECLAIR)
public class MainActivity extends Activity implements OnClickListener,
		OnItemSelectedListener, RadioGroup.OnCheckedChangeListener
{
	// CLASS NAMES/ CLASSES
	private static final String[] classNames = new String[] { "Class: A",
			"Class: AP", "Class: B", "Class: BP", "Class: C", "Class: CP",
			"Class: D", "Class: E", "Class: EP", "Class: F", "Class: FP",
			"Class: M", "Class: MP", "Class: P", "Class: T", "Class: X",
			"Class: H", "Class: S", "Class: N" };

	// BUTTONS AND INTENTS
	Button submitButton, loadButton, captureButton;
	/**
	 * Both intents are rebuilt on each use, so these fields hold only the latest one.
	 */
	Intent pickIntent, californiaIntent;

	// EDIT TEXTS AND STRINGS FOR DATE OF BIRTH
	EditText eyeInput, townInput, heightInput, nameInput, streetInput,
			weightInput, hairInput;
	/**
	 * licenseClass stays null until the spinner reports a selection, and sex changes only through
	 * onCheckedChanged. photoPath is the camera output file.
	 */
	String licenseClass, photoPath, sex = "M";
	DatePicker dobPicker;
	/**
	 * These are set when the date picker is clicked and set again on submit. Only the submit path
	 * shifts the month to the range 1 to 12.
	 */
	private int birthYear, birthMonth, birthDay;

	// RADIOGROUP
	RadioGroup sexGroup;

	// BITMAPS
	Bitmap photo, placeholderBitmap;
	ImageView photoView;
	/**
	 * Points at the camera file or at the picked gallery item, and is the source that startCrop
	 * hands to the crop activity.
	 */
	Uri photoUri;

	// SPINNER ADAPTER
	Spinner classSpinner;

	// CONSTANTS (REQUEST CODES ECT)
	final int cropRequestCode = 3;
	/**
	 * The three request codes route onActivityResult: 1 for capture, 2 for pick and 3 for crop.
	 * They must stay distinct.
	 */
	final int captureRequestCode = 1;
	final int pickRequestCode = 2;

	/**
	 * Size of the bitmap returned by the crop activity, recorded before that bitmap is rescaled.
	 */
	int photoHeight, photoWidth;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// SUPER, TRANSITION AND CUSTOM TITLE
		super.onCreate(savedInstanceState);
		// The camera may outlive this activity; its result is read back from photoUri.
		if (savedInstanceState != null)
		{
			photoUri = savedInstanceState.getParcelable("photoUri");
		}
		// The custom transition is applied before the layout is set.
		overridePendingTransition(R.anim.zoom_enter1, R.anim.zoom_exit1);
		setContentView(R.layout.activity_main);
		((View) getWindow().findViewById(android.R.id.title).getParent())
				.setBackgroundColor(Color.BLACK);

		// LOADING ALL THE VIEWS TO THE APP
		captureButton = (Button) findViewById(R.id.button1);
		dobPicker = (DatePicker) findViewById(R.id.dpDOB);
		dobPicker.setOnClickListener(this);
		loadButton = (Button) findViewById(R.id.bLoad);
		submitButton = (Button) findViewById(R.id.button2);
		photoView = (ImageView) findViewById(R.id.imageView1);
		placeholderBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.upload);
		nameInput = (EditText) findViewById(R.id.editText1);
		townInput = (EditText) findViewById(R.id.EditText03);
		sexGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		sexGroup.setOnCheckedChangeListener(this);
		streetInput = (EditText) findViewById(R.id.EditText02);
		heightInput = (EditText) findViewById(R.id.EditText05);
		weightInput = (EditText) findViewById(R.id.EditText06);
		hairInput = (EditText) findViewById(R.id.EditText08);
		eyeInput = (EditText) findViewById(R.id.EditText07);
		classSpinner = (Spinner) findViewById(R.id.spinner2);
		captureButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		loadButton.setOnClickListener(this);
		// The placeholder is scaled once to 240 by 300 and reused both at start and after each
		// submit.
		placeholderBitmap = Bitmap
				.createScaledBitmap(placeholderBitmap, 240, 300, true);
		photoView.setImageBitmap(placeholderBitmap);

		// SPINNER ADAPTER
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, classNames);
		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The adapter is backed by classNames, so the spinner position indexes that array directly
		// in onItemSelected.
		classSpinner.setAdapter(spinnerAdapter);
		classSpinner.setOnItemSelectedListener(this);

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{

		// PICTURE LOAD OF FACE PHOTO
		case R.id.bLoad:
			// Dropping the old photo before the gallery opens means that if no image comes back,
			// submit finds photo null and asks for a picture.
			if (photo != null)
			{
				photo = null;
			}
			System.gc();
			pickIntent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(pickIntent, pickRequestCode);
			break;

		// DATE OF BIRTH PICKER
		case R.id.dpDOB:
			// Submit reads the picker again, so these values are replaced before they are sent.
			birthYear = dobPicker.getYear();
			birthDay = dobPicker.getDayOfMonth();
			birthMonth = dobPicker.getMonth();
			break;

		// PICTURE TAKE OF FACE PHOTO
		case R.id.button1:
			if (photo != null)
			{
				photo = null;
			}
			System.gc();
			try
			{
				// The capture always writes the same file on external storage, so each new photo
				// overwrites the last. photoUri is read back when the result arrives.
				photoPath = Environment.getExternalStorageDirectory()
						+ File.separator + "drvlicnscahc.png";
				photoUri = Uri.fromFile(new File(photoPath));

				// If no activity handles ACTION_IMAGE_CAPTURE, startActivityForResult throws
				// ActivityNotFoundException and the toast is shown instead.
				Intent i = new Intent(
						android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				i.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				startActivityForResult(i, captureRequestCode);
			}
			catch (ActivityNotFoundException e)
			{
				Toast.makeText(
						MainActivity.this,
						"Whoops - your device doesn't support capturing images!",
						Toast.LENGTH_LONG).show();
			}
			break;

		// SUBMIT BUTTON
		case R.id.button2:
				//PUTTING ALL THE DATA INTO A BUNDLE
				Bundle extras = new Bundle();
				californiaIntent = new Intent(MainActivity.this,
						California.class);
				// Submitting needs a photo. Every text field is sent as it stands, empty strings
				// included.
				if (photo != null)
				{
					extras.putParcelable("thePic", photo);
					extras.putString("Name", nameInput.getText()
							.toString());
					extras.putString("Town", townInput.getText()
							.toString());
					extras.putString("Streetaddress",
							streetInput.getText().toString());
					birthYear = dobPicker.getYear();
					birthDay = dobPicker.getDayOfMonth();
					// DatePicker months run from 0 to 11, so March arrives as 2 and is sent as 3.
					birthMonth = dobPicker.getMonth() + 1;
					extras.putInt("year", birthYear);
					extras.putInt("day", birthDay);
					extras.putInt("month", birthMonth);
					extras.putString("Sex", sex);
					extras.putString("Height", heightInput.getText()
							.toString());
					extras.putString("Weight", weightInput.getText()
							.toString());
					extras.putString("Hair", hairInput.getText().toString());
					extras.putString("Eye", eyeInput.getText().toString());
					// licenseClass holds the full label, such as "Class: C", or null if the
					// spinner never reported a selection.
					extras.putString("Class", licenseClass);
					californiaIntent.putExtras(extras);
					// Clearing photo and restoring the placeholder means the next submit needs a
					// new picture.
					photo = null;
					System.gc();
					photoView.setImageBitmap(placeholderBitmap);
					startActivity(californiaIntent);
				}
				else
				{
					Toast.makeText(MainActivity.this,
							"You have to take a picture first!",
							Toast.LENGTH_LONG).show();
				}
			
			break;

		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// photoUri is saved so that, after recreation, the capture result and the crop can still
		// find the image.
		outState.putParcelable("photoUri", photoUri);
	}

	//SETTING THE CAPTURED PICTURE OR LOADED ONE TO THE BITMAP
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent)
	{
		// Capture and crop results are used only on RESULT_OK. The pick branch below runs for any
		// result code and depends on a non-null intent instead.
		if (resultCode == RESULT_OK)
		{
			if (requestCode == captureRequestCode)
			{
				// The camera wrote its photo to photoUri; scale and display it as a loaded one.
				photo = loadScaledBitmap(photoUri, 290, 354);

				photoView.setImageBitmap(photo);

				try
				{
					// The crop is chained after the scaled photo is shown, so if the crop is
					// cancelled the uncropped image stays in photo.
					startCrop();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			if (requestCode == cropRequestCode)
			{
				try
				{
					// Get the cropped bitmap from extras
					Bundle extras = intent.getExtras();
					// If intent is null, the exception leaves photo as the uncropped image. If the
					// bundle has no "data" bitmap, photo becomes null before getWidth throws.
					photo = extras.getParcelable("data");

					photoWidth = photo.getWidth();
					photoHeight = photo.getHeight();

					// The crop output is rescaled with filtering to the same 290 by 354 used for
					// loading.
					photo = Bitmap.createScaledBitmap(photo, 290, 354, true);

					photoView.setImageBitmap(photo);
				}
				catch (Exception e)
				{
					try
					{
						e.printStackTrace();
					}
					catch (Exception e1)
					{
						e1.printStackTrace();
					}
				}
			}

		}
		switch (requestCode)
		{
		case pickRequestCode:
			if (intent != null)
			{
				// The gallery's URI replaces the camera file URI, so startCrop works on the picked
				// image.
				photoUri = intent.getData();

				// Scale and display
				photo = loadScaledBitmap(photoUri, 290, 354);
				photoView.setImageBitmap(photo);

				try
				{
					startCrop();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}
			
			break;
		}

	}

	private void startCrop()
	{
		try
		{

			Toast.makeText(MainActivity.this,
					"Crop the image to fit your face", Toast.LENGTH_LONG)
					.show();

			// The crop asks for a 290:354 frame returned as a bitmap under "data" (return-data),
			// which onActivityResult reads for cropRequestCode.
			Intent cropI = new Intent("com.android.camera.action.CROP");
			cropI.setDataAndType(photoUri, "image/*");

			cropI.putExtra("crop", "true");

			cropI.putExtra("aspectX", 290);
			cropI.putExtra("aspectY", 354);

			cropI.putExtra("outputX", 290);
			cropI.putExtra("outputY", 354);

			cropI.putExtra("return-data", true);

			startActivityForResult(cropI, cropRequestCode);

		}
		catch (Exception e)
		{
			// This is reached for any exception while starting the crop, including when no
			// activity answers the crop action.
			e.printStackTrace();
			Toast.makeText(MainActivity.this,
					"Whoops - your device doesn't support the crop action!",
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id)
	{
		// pos indexes classNames because the spinner adapter is built from that array.
		licenseClass = classNames[pos];
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0)
	{
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		// Any other id leaves sex unchanged.
		switch (checkedId)
		{
		case R.id.radio0:
			sex = "M";
			break;
		case R.id.radio1:
			sex = "F";
			break;
		}
	}

	/**
	 * Decodes the image at fileUri in two passes and returns it scaled to exactly widthPx by
	 * heightPx. It returns null if the stream cannot be opened or read.
	 */
	private Bitmap loadScaledBitmap(Uri fileUri, int widthPx, int heightPx)
	{
		try
		{
			// Determine dependent size
			int dependentSize = Math.max(widthPx, heightPx);

			// The first pass sets inJustDecodeBounds, so it reads only the dimensions. The stream
			// is closed and reopened because that pass consumed it.
			InputStream inputStream = this.getContentResolver()
					.openInputStream(fileUri);
			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			bmOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(inputStream, null, bmOptions);
			inputStream.close();
			// Determine scale factor
			int scaleFactor = 1;
			// Example: for a 1416 by 2832 image and 290 by 354, dependentSize is 354 and 354/2832
			// is 0.125, so the exponent is 3 and scaleFactor is 8. An image within 354 on both
			// sides keeps 1.
			if ((bmOptions.outHeight > dependentSize)
					|| (bmOptions.outWidth > dependentSize))
			{
				// Determine the nearest power of two to the scale needed
				double scaleExponent = Math.log((double) dependentSize
						/ Math.max(bmOptions.outHeight,
								bmOptions.outWidth))
						/ Math.log(0.5);
				scaleFactor = (int) Math.pow(2.0, (int) Math.round(scaleExponent));
			}

			// Decode bitmap with inSampleSize one below the scale factor
			scaleFactor--;
			// After the decrement, the 8 from the example becomes inSampleSize 7, and the
			// in-bounds case becomes 0.
			bmOptions = new BitmapFactory.Options();
			bmOptions.inSampleSize = scaleFactor;
			inputStream = this.getContentResolver().openInputStream(fileUri);
			Bitmap rawBm = BitmapFactory.decodeStream(inputStream, null,
					bmOptions);
			inputStream.close();

			// The final scale forces the requested size whatever the source aspect ratio. The
			// intermediate bitmap is recycled because only outBm is returned.
			Bitmap outBm = Bitmap.createScaledBitmap(rawBm, widthPx, heightPx,
					false);
			rawBm.recycle();

			return outBm;
		}
		catch (FileNotFoundException e)
		{
			return null;
		}
		catch (IOException e)
		{
			return null;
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
			// CLEAR_TOP removes the activities stacked above startClass, and the EXIT extra
			// travels with the intent to that activity.
			Intent intent = new Intent(getApplicationContext(), startClass.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("EXIT", true);
			startActivity(intent);
			break;
		}
		case R.id.RemoveAds:
		{
			final Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			// Opens the store listing through ACTION_VIEW on a market URI.
			intent.setData(Uri.parse("market://details?id=com.example.fake.driver.license.generator.pro"));
			startActivity(intent);
			break;
		}
		}
		// Returns false for every item, including the two handled above.
		return false;
	}
}
