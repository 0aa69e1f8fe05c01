package com.melberia.fake.driver.license.generator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * Builds a California licence card from the extras that MainActivity sends (Name, Streetaddress,
 * Town, year, month, day, Sex, Height, Weight, Hair, Eye, Class and thePic), renders it to a
 * bitmap, and lets the user save, share, examine or view saved cards as Uklicense does.
 */
public class California extends Activity implements View.OnClickListener {

	ImageView pictureView;

	RelativeLayout licenseLayout;

	/**
	 * Static so that Examine (category 1) can read the last rendered card through
	 * getLicenseBitmap(). It stays null until the delayed capture in onCreate has run.
	 */
	static Bitmap licenseBitmap;

	String savedFileName;
	String directoryPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		setContentView(R.layout.activity_california);

		View title = getWindow().findViewById(android.R.id.title);
		((View) title.getParent()).setBackgroundColor(Color.BLACK);

		pictureView = (ImageView) findViewById(R.id.imageView1);
		licenseLayout = (RelativeLayout) findViewById(R.id.rLicense);
		findViewById(R.id.bSave).setOnClickListener(this);
		findViewById(R.id.bShare).setOnClickListener(this);
		findViewById(R.id.bShow).setOnClickListener(this);
		findViewById(R.id.bExamine).setOnClickListener(this);

		Bundle bundle = getIntent().getExtras();

		// A California number is one letter and seven digits, for example "B4070312".
		Random random = new Random();
		setText(R.id.TextView02, String.format("DL %c%07d",
				(char) ('A' + random.nextInt(26)), random.nextInt(10000000)));
		setText(R.id.tvName, bundle.getString("Name").toUpperCase());
		setText(R.id.tvStreetAddress, bundle.getString("Streetaddress")
				.toUpperCase() + ", " + bundle.getString("Town").toUpperCase());
		setText(R.id.tvDOB, String.format("DOB %02d/%02d/%d",
				bundle.getInt("month"), bundle.getInt("day"),
				bundle.getInt("year")));
		setText(R.id.tvSex, "SEX " + bundle.getString("Sex"));
		setText(R.id.tvHair, "HAIR " + bundle.getString("Hair").toUpperCase());
		setText(R.id.tvEyes, "EYES " + bundle.getString("Eye").toUpperCase());
		setText(R.id.tvHeight, "HGT " + bundle.getString("Height"));
		setText(R.id.tvWeight, "WGT " + bundle.getString("Weight"));
		setText(R.id.tvClass, bundle.getString("Class"));
		setText(R.id.TextView01, "ISS "
				+ new SimpleDateFormat("MM/dd/yyyy").format(new Date()));

		// Large and small copies of the photo, as on the UK card.
		Bitmap picture = Bitmap.createScaledBitmap(
				bundle.getParcelable("thePic"), 266, 314, true);
		((ImageView) findViewById(R.id.ivProfile)).setImageBitmap(picture);
		((ImageView) findViewById(R.id.ivProfile2)).setImageBitmap(Bitmap
				.createScaledBitmap(picture, 110, 140, true));

		// The card has no size before the first layout pass, so the capture waits 1500 ms.
		new Handler().postDelayed(new Runnable() {

			public void run() {
				licenseBitmap = renderCard();
				pictureView.setImageBitmap(licenseBitmap);
				licenseLayout.setVisibility(View.GONE);
			}

		}, 1500);
	}

	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	private Bitmap renderCard() {
		Bitmap bitmap = Bitmap.createBitmap(licenseLayout.getWidth(),
				licenseLayout.getHeight(), Bitmap.Config.ARGB_8888);
		licenseLayout.draw(new Canvas(bitmap));
		return bitmap;
	}

	public static Bitmap getLicenseBitmap() {
		return licenseBitmap;
	}

	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.bShow:
			Intent showIntent = new Intent(California.this, ViewPagerClass.class);
			showIntent.putExtra("previousActivity", "California");
			startActivity(showIntent);
			break;

		// Once driverlicense3.png exists, the upgrade dialog is shown and nothing is written.
		case R.id.bSave:
			directoryPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/DriverLicenses/savedlicenses";
			if (new File(directoryPath, "driverlicense3.png").exists()) {
				showProDialog();
			} else {
				saveBitmap(renderCard());
			}
			break;

		case R.id.bExamine:
			Intent examineIntent = new Intent(California.this, Examine.class);
			examineIntent.putExtra("intCategory", 1);
			startActivity(examineIntent);
			break;

		case R.id.bShare:
			// savedFileName is set only by saveBitmap, so sharing works only after a save made in
			// this activity instance.
			if (savedFileName == null) {
				Toast.makeText(California.this,
						"You have to save the license/image first!",
						Toast.LENGTH_LONG).show();
			} else {
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("image/png");
				share.putExtra(Intent.EXTRA_STREAM,
						Uri.fromFile(new File(directoryPath, savedFileName)));
				startActivity(Intent.createChooser(share, "Share License Via"));
			}
			break;
		}
	}

	private void showProDialog() {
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
	 * Writes the card as PNG to the lowest free driverlicenseN.png, counting from 1, and adds it
	 * to the gallery, as Uklicense.saveBitmap does.
	 */
	public boolean saveBitmap(Bitmap bitmap) {
		try {
			new File(directoryPath).mkdirs();
			int counter = 1;
			File file;
			while ((file = new File(directoryPath, "driverlicense" + counter + ".png")).exists()) {
				counter++;
			}
			savedFileName = file.getName();

			FileOutputStream fOut = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			} finally {
				fOut.close();
			}

			MediaStore.Images.Media.insertImage(getContentResolver(),
					file.getAbsolutePath(), savedFileName, savedFileName);

			Toast.makeText(California.this, "Image Succesfully Saved!",
					Toast.LENGTH_LONG).show();
			return true;
		} catch (Exception e) {
			Log.e("saveToExternalStorage()", "" + e.getMessage());
			Toast.makeText(California.this,
					"Could not save image, an error occurred.",
					Toast.LENGTH_LONG).show();
			return false;
		}
	}

	//Options menu-------------------------------------------------------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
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
