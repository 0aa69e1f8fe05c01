/*
 * Collects the details for a card in the UK layout and hands them to Uklicense. It follows the
 * same photo path as the California form: the camera or the gallery feeds onActivityResult,
 * loadScaledBitmap scales the image to 266 by 314, and startCrop's result replaces photo. The
 * spinner and the radio group keep licenseClass and sex current, while submit reads the name,
 * address, town, birthplace and date of birth at that moment. photoUri is kept in the saved
 * instance state so a capture that outlives the activity can still be read.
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
 * One listener serves the buttons, the code spinner and the sex radio group, and each callback
 * branches on the firing view.
 */
public class MainActivityUk extends Activity implements OnClickListener,
		OnItemSelectedListener, RadioGroup.OnCheckedChangeListener
{

	// CLASS NAMES for UK
	private static final String[] licenseCodes = new String[] { "A1", "A",
			"B1", "B", "B(Automatic)", "B+E", "C1", "C1+E", "C", "D1", "D1+E",
			"D", "D+E", "f", "g", "h", "k", "l", "n", "p" };

	// BUTTONS AND INTENTS
	Button submitButton, loadButton, captureButton;
	/**
	 * Both intents are rebuilt each time they are used.
	 */
	Intent pickIntent, ukIntent;

	// EDIT TEXTS for INPUT
	EditText addressInput, townInput, firstNameInput, lastNameInput,
			birthplaceInput;
	/**
	 * licenseClass stays null until the spinner reports a selection. imagePath is the camera
	 * output file.
	 */
	String licenseClass, imagePath;
	private int year, month, day;
	/**
	 * The date fields are filled only on submit, with the month shifted to 1 to 12.
	 */
	DatePicker dobPicker;

	//RadioGroup for sex
	RadioGroup sexGroup;
	
	// BITMAPS
	Bitmap photo, placeholderBitmap;
	ImageView photoView;
	/**
	 * Holds the camera file URI or the picked gallery URI, and startCrop passes it to the crop
	 * activity.
	 */
	Uri photoUri;

	// SPINNER
	Spinner classSpinner;

	//CONSTAnts
	final int cropRequestCode = 3;
	/**
	 * sex starts as "M" and changes only in onCheckedChanged.
	 */
	String sex = "M";
	/**
	 * The request codes route onActivityResult (1 capture, 2 pick, 3 crop) and must stay distinct.
	 */
	final int captureRequestCode = 1;
	final int pickRequestCode = 2;

	/**
	 * Dimensions of the bitmap returned by the crop activity, taken before it is rescaled.
	 */
	int photoHeight, photoWidth;

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// SUPER and CUSTOM TITLE
		super.onCreate(savedInstanceState);
		// The camera may outlive this activity; its result is read back from photoUri.
		if (savedInstanceState != null)
		{
			photoUri = savedInstanceState.getParcelable("photoUri");
		}
		overridePendingTransition(R.anim.zoom_enter1, R.anim.zoom_exit1);
		setContentView(R.layout.mainactivityuk);
		((View) getWindow().findViewById(android.R.id.title).getParent())
				.setBackgroundColor(Color.BLACK);

		// INITIALIZING THE VIEWS AND ASSIGNING THE CLICK LISTENERS
		captureButton = (Button) findViewById(R.id.button1);
		dobPicker = (DatePicker) findViewById(R.id.dpDOB);
		dobPicker.setOnClickListener(this);
		loadButton = (Button) findViewById(R.id.bLoad);
		submitButton = (Button) findViewById(R.id.button2);
		photoView = (ImageView) findViewById(R.id.imageView1);
		placeholderBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.upload);
		firstNameInput = (EditText) findViewById(R.id.etFirst);
		townInput = (EditText) findViewById(R.id.etTown);
		sexGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		sexGroup.setOnCheckedChangeListener(this);
		lastNameInput = (EditText) findViewById(R.id.etLast);
		addressInput = (EditText) findViewById(R.id.etAddress);
		birthplaceInput = (EditText) findViewById(R.id.etPlace);
		classSpinner = (Spinner) findViewById(R.id.spinner2);
		captureButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		loadButton.setOnClickListener(this);
		// The placeholder is scaled once to 240 by 300 and shown both at start and after submit.
		placeholderBitmap = Bitmap
				.createScaledBitmap(placeholderBitmap, 240, 300, true);
		photoView.setImageBitmap(placeholderBitmap);

		// SPINNER
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, licenseCodes);
		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The adapter is backed by licenseCodes, so a spinner position indexes that array.
		classSpinner.setAdapter(spinnerAdapter);
		classSpinner.setOnItemSelectedListener(this);

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		
		//PICTURE FROM GALLERY
		case R.id.bLoad:
			// Dropping the old photo first means that, when the gallery returns nothing, submit
			// finds photo null and shows the toast.
			if (photo != null)
			{
				photo = null;
			}
			System.gc();
			pickIntent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(pickIntent, pickRequestCode);
			break;

			//TAKING A NEW PICTURE
		case R.id.button1:
			if (photo != null)
			{
				photo = null;
			}
			System.gc();
			try
			{

				// The capture always writes the same file on external storage, so each photo
				// overwrites the last. photoUri is read back when the result arrives.
				imagePath = Environment.getExternalStorageDirectory()
						+ File.separator + "drvlicnscahc.png";
				photoUri = Uri.fromFile(new File(imagePath));

				// If no camera activity exists, ActivityNotFoundException is caught and a toast is
				// shown.
				Intent i = new Intent(
						android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				i.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				startActivityForResult(i, captureRequestCode);
			}
			catch (ActivityNotFoundException e)
			{
				Toast.makeText(
						MainActivityUk.this,
						"Whoops - your device doesn't support capturing images!",
						Toast.LENGTH_LONG).show();
			}

			break;
			case R.id.button2:
				Bundle extras = new Bundle();
				ukIntent = new Intent(MainActivityUk.this, Uklicense.class);
				// A photo is required. Every text field is sent as typed, empty strings included.
				if (photo != null)
				{
					extras.putParcelable("thePic", photo);
					extras.putString("Last", lastNameInput.getText().toString());
					extras.putString("First", firstNameInput.getText()
							.toString());
					extras.putString("Town", townInput.getText()
							.toString());
					extras.putString("Streetaddress", addressInput.getText()
							.toString());
					year = dobPicker.getYear();
					day = dobPicker.getDayOfMonth();
					// DatePicker months are 0 to 11, so December arrives as 11 and is sent as 12.
					month = dobPicker.getMonth() + 1;
					extras.putInt("year", year);
					extras.putInt("day", day);
					extras.putInt("month", month);
					extras.putString("Sex", sex);
					extras.putString("Birthplace", birthplaceInput.getText()
							.toString());
					// The plain code, such as "B+E", or null if the spinner never reported a
					// selection.
					extras.putString("Class", licenseClass);
					ukIntent.putExtras(extras);
					System.gc();
					// photo is not cleared here, so a second submit sends the same picture again
					// while the view shows the placeholder.
					photoView.setImageBitmap(placeholderBitmap);
					startActivity(ukIntent);
				}
				else
				{
					Toast.makeText(MainActivityUk.this,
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
		// photoUri is saved so the capture result and the crop can still find the image after
		// recreation.
		outState.putParcelable("photoUri", photoUri);
	}

	/* CROPPING */

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent)
	{
		// Capture and crop are handled only on RESULT_OK. The pick branch below runs for every
		// result code and is guarded by a non-null intent.
		if (resultCode == RESULT_OK)
		{
			if (requestCode == captureRequestCode)
			{
				// The camera wrote its photo to photoUri; scale and display it as a loaded one.
				photo = loadScaledBitmap(photoUri, 266, 314);

				photoView.setImageBitmap(photo);

				try
				{
					// The crop follows the display, so a cancelled crop keeps the uncropped scaled
					// image in photo.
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
					// If intent is null, photo keeps the earlier image. A bundle without "data"
					// sets photo to null before getWidth throws.
					photo = extras.getParcelable("data");

					photoWidth = photo.getWidth();
					photoHeight = photo.getHeight();

					// The crop output is rescaled with filtering to 266 by 314.
					photo = Bitmap.createScaledBitmap(photo, 266, 314, true);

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
				// The picked image's URI replaces the camera file URI, so the crop works on the
				// gallery item.
				photoUri = intent.getData();

				// Scale and display
				photo = loadScaledBitmap(photoUri, 266, 314);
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
			Toast.makeText(MainActivityUk.this,
					"Crop the image to fit your face", Toast.LENGTH_LONG)
					.show();

			// The crop asks for a 266:314 frame and a bitmap returned under "data", which the
			// cropRequestCode branch reads.
			Intent cropI = new Intent("com.android.camera.action.CROP");
			cropI.setDataAndType(photoUri, "image/*");

			cropI.putExtra("crop", "true");
			cropI.putExtra("aspectX", 266);
			cropI.putExtra("aspectY", 314);
			cropI.putExtra("outputX", 266);
			cropI.putExtra("outputY", 314);

			cropI.putExtra("return-data", true);

			startActivityForResult(cropI, cropRequestCode);

		}
		catch (Exception e)
		{
			// Any failure to start the crop, such as no activity handling the action, lands here.
			e.printStackTrace();
			Toast.makeText(MainActivityUk.this,
					"Whoops - your device doesn't support the crop action!",
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id)
	{
		// pos indexes licenseCodes because the adapter was built from it.
		licenseClass = licenseCodes[pos];
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0)
	{
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		switch (checkedId)
		{
		// Any other id leaves sex as it was.
		case R.id.radio0:
			sex = "M";
			break;
		case R.id.radio1:
			sex = "F";
			break;
		}
	}

	/**
	 * Decodes the image at fileUri in two passes and returns it at exactly widthPx by heightPx, or
	 * null if opening or reading fails.
	 */
	private Bitmap loadScaledBitmap(Uri fileUri, int widthPx, int heightPx)
	{
		try
		{
			// Determine dependent size
			int dependentSize = Math.max(widthPx, heightPx);

			// The bounds-only pass reads just the dimensions. The stream is then reopened for the
			// real decode.
			InputStream inputStream = this.getContentResolver()
					.openInputStream(fileUri);
			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			bmOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(inputStream, null, bmOptions);
			inputStream.close();
			// Determine scale factor
			int scaleFactor = 1;
			// Example with 266 by 314: dependentSize is 314. For a 1256 by 2512 image, 314/2512 is
			// 0.125, giving exponent 3 and scaleFactor 8.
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
			// The decrement turns that 8 into inSampleSize 7, and an in-bounds image gets 0.
			bmOptions = new BitmapFactory.Options();
			bmOptions.inSampleSize = scaleFactor;
			inputStream = this.getContentResolver().openInputStream(fileUri);
			Bitmap rawBm = BitmapFactory.decodeStream(inputStream, null,
					bmOptions);
			inputStream.close();

			// The last scale ignores the source aspect ratio. rawBm is recycled because only outBm
			// is returned.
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
			// CLEAR_TOP drops the activities stacked above startClass, and the EXIT extra is
			// passed to it.
			Intent intent = new Intent(getApplicationContext(), startClass.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("EXIT", true);
			startActivity(intent);
			break;
		}
		case R.id.RemoveAds:
		{
			final Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=com.example.fake.driver.license.generator.pro"));
			startActivity(intent);
			break;
		}
		}
		// Every item returns false, handled or not.
		return false;
	}

}
