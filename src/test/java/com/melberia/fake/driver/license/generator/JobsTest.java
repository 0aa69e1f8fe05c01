/*
 * Drives every screen of the app under Robolectric, starting each flow at the startClass launcher
 * and moving from screen to screen through next(), which takes the intent the current activity
 * started and builds the target activity from it. Helpers write solid-colour PNGs into the same
 * DriverLicenses/savedlicenses folder that the card screens save to, so a single pixel shows which
 * file a screen displays. idle() advances the main looper by 1500 ms. That matches the delay
 * California waits before it captures its card, and it also lets queued spinner and dialog
 * callbacks run.
 */
package com.melberia.fake.driver.license.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Each job of the app, driven from the launcher as a user would. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

	/**
	 * This is the store link that California's upgrade dialog and options menu open, and the
	 * free-version test expects it after the dialog.
	 */
	private static final String PRO = "market://details?id=com.melberia.fake.driver.license.generator.pro";

	/** Takes the next screen the activity started, checks its class and opens it. */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent from the queue, so a second call sees the
		// following start or null; building from that same intent hands the target its extras.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Opens the launcher, clicks one of its buttons and opens the screen it starts. */
	private static <T extends Activity> T fromLauncher(int button, Class<T> type) {
		startClass launcher = Robolectric.buildActivity(startClass.class).setup().get();
		launcher.findViewById(button).performClick();
		return next(launcher, type);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void idle() {
		// 1500 ms matches California's postDelayed capture, so afterwards the static card bitmap
		// is set and rLicense is GONE; before a form is sent, it also lets spinner selections
		// reach their listeners.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
	}

	private static File savedFile(int n) {
		// The folder and name pattern match California.saveBitmap, so n picks the file that the
		// card screens number from 1.
		return new File(Environment.getExternalStorageDirectory(),
				"DriverLicenses/savedlicenses/driverlicense" + n + ".png");
	}

	private static Bitmap solid(int color) {
		// A 40 by 30 bitmap in one colour, so reading pixel (0, 0) after a save, share or removal
		// tells which source ended up where.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	private static void writeSaved(int n, int color) throws Exception {
		writePng(savedFile(n), color);
	}

	private static void writePng(File file, int color) throws Exception {
		// On fresh external storage the folder may not exist yet, and FileOutputStream cannot
		// create it.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			solid(color).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Camera, then crop: the camera writes its photo to EXTRA_OUTPUT, which the form shows at
	 * photoWidth; the crop's "data" bitmap then becomes the photo.
	 */
	private static void takeAndCropPhoto(Activity form, int photoWidth) throws Exception {
		ShadowActivity shadow = shadowOf(form);
		form.findViewById(R.id.button1).performClick();
		Intent capture = shadow.getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The form later reads its photo from this URI, so the green PNG is written there before
		// the camera result is delivered.
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writePng(new File(output.getPath()), Color.GREEN);
		shadow.receiveResult(capture, Activity.RESULT_OK, null);
		// The form scales the camera photo to photoWidth: 290 on the California form and 266 on
		// the UK form.
		assertEquals(photoWidth, bitmapOf((ImageView) form.findViewById(R.id.imageView1)).getWidth());
		// The form starts the crop only after it handles the camera result, so this second pop
		// returns the crop intent.
		Intent crop = shadow.getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadow.receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", solid(Color.RED)));
	}

	@Test
	public void launcherOpensEveryScreen() {
		fromLauncher(R.id.bCalifornia, MainActivity.class);
		fromLauncher(R.id.bUk, MainActivityUk.class);
		// previousActivity is read directly as a field; "startClass" is what the launcher's bSaved
		// handler puts in the intent.
		assertEquals("startClass", fromLauncher(R.id.bSaved, ViewPagerClass.class).previousActivity);
		fromLauncher(R.id.bSuggestions, Suggestions.class);
	}

	@Test
	public void exitFromAScreenFinishesTheLauncher() {
		Suggestions screen = fromLauncher(R.id.bSuggestions, Suggestions.class);
		shadowOf(screen).clickMenuItem(R.id.mExit);
		Intent exit = shadowOf(screen).getNextStartedActivity();
		assertTrue((exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(exit.getBooleanExtra("EXIT", false));
		// Building startClass from the exit intent runs its early finish, so the new launcher is
		// finishing at once.
		assertTrue(Robolectric.buildActivity(startClass.class, exit).setup().get().isFinishing());
	}

	@Test
	public void removeAdsOpensTheStore() {
		MainActivityUk screen = fromLauncher(R.id.bUk, MainActivityUk.class);
		shadowOf(screen).clickMenuItem(R.id.RemoveAds);
		Intent store = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.example.fake.driver.license.generator.pro",
				store.getDataString());
	}

	@Test
	public void californiaFormMakesACardThatSavesAndIsExamined() throws Exception {
		MainActivity form = fromLauncher(R.id.bCalifornia, MainActivity.class);
		// Sending the form before any picture is taken only shows a toast and starts nothing.
		form.findViewById(R.id.button2).performClick();
		assertEquals("You have to take a picture first!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(form).getNextStartedActivity());
		takeAndCropPhoto(form, 290);

		// Load a picture from the gallery; the crop is cancelled, so the loaded one stays.
		Uri picked = Uri.parse("content://media/external/images/media/7");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		solid(Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, png);
		// The shadow resolver answers the picked URI with a blue PNG, so the form can decode the
		// gallery choice.
		shadowOf(form.getContentResolver()).registerInputStreamSupplier(picked,
				() -> new ByteArrayInputStream(png.toByteArray()));
		form.findViewById(R.id.bLoad).performClick();
		Intent pick = shadowOf(form).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadowOf(form).getNextStartedActivity();
		assertEquals(picked, crop.getData());
		// Cancelling the crop keeps the loaded gallery picture, which is why thePic below is 290
		// wide rather than the 40-wide red crop.
		shadowOf(form).receiveResult(crop, Activity.RESULT_CANCELED, null);

		type(form, R.id.editText1, "Jane Doe");
		type(form, R.id.EditText02, "1 Main St");
		type(form, R.id.EditText03, "Fresno");
		type(form, R.id.EditText05, "5-07");
		type(form, R.id.EditText06, "130");
		type(form, R.id.EditText08, "brn");
		type(form, R.id.EditText07, "blu");
		((DatePicker) form.findViewById(R.id.dpDOB)).updateDate(1985, 6, 4);
		// radio1 is expected to arrive as Sex "F".
		form.findViewById(R.id.radio1).performClick();
		((Spinner) form.findViewById(R.id.spinner2)).setSelection(2);
		// The spinner reports its selection through a posted callback, so the looper runs before
		// the form reads "Class: B".
		idle();
		form.findViewById(R.id.button2).performClick();

		// peek leaves the intent queued, so next() below can still take and open it.
		Intent sent = shadowOf(form).peekNextStartedActivity();
		Bundle extras = sent.getExtras();
		assertEquals(290, ((Bitmap) extras.getParcelable("thePic")).getWidth());
		// DatePicker months count from 0, so the 6 passed to updateDate is July and arrives as 7;
		// the card then shows "DOB 07/04/1985".
		assertEquals(7, extras.getInt("month"));
		assertEquals("F", extras.getString("Sex"));
		assertEquals("Class: B", extras.getString("Class"));

		California card = next(form, California.class);
		// "DL " plus one capital letter and seven digits, the shape of California's random letter
		// and zero-padded number.
		assertTrue(text(card, R.id.TextView02).matches("DL [A-Z]\\d{7}"));
		assertEquals("JANE DOE", text(card, R.id.tvName));
		assertEquals("1 MAIN ST, FRESNO", text(card, R.id.tvStreetAddress));
		assertEquals("DOB 07/04/1985", text(card, R.id.tvDOB));
		assertEquals("SEX F", text(card, R.id.tvSex));
		assertEquals("HGT 5-07", text(card, R.id.tvHeight));
		assertEquals("WGT 130", text(card, R.id.tvWeight));
		assertEquals("HAIR BRN", text(card, R.id.tvHair));
		assertEquals("EYES BLU", text(card, R.id.tvEyes));
		assertEquals("Class: B", text(card, R.id.tvClass));
		assertNotNull(((ImageView) card.findViewById(R.id.ivProfile2)).getDrawable());

		// The card is captured only after California's 1500 ms delay, so the looper is advanced
		// before the static bitmap is read.
		idle();
		Bitmap rendered = California.getLicenseBitmap();
		assertTrue(rendered.getWidth() > 0);
		assertEquals(View.GONE, card.findViewById(R.id.rLicense).getVisibility());

		// The save takes the lowest free number, 1 here, and sets savedFileName, which bShare
		// needs before it opens the chooser.
		card.findViewById(R.id.bSave).performClick();
		assertNotNull(BitmapFactory.decodeFile(savedFile(1).getPath()));
		card.findViewById(R.id.bShare).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(card).getNextStartedActivity().getAction());

		card.findViewById(R.id.bShow).performClick();
		assertEquals("California", shadowOf(card).getNextStartedActivity().getStringExtra("previousActivity"));

		card.findViewById(R.id.bExamine).performClick();
		Examine examine = next(card, Examine.class);
		// assertSame: Examine shows the very bitmap object that California stored in its static
		// field.
		assertSame(rendered, bitmapOf(examine));
	}

	private static Bitmap bitmapOf(Examine examine) {
		return bitmapOf((ImageView) examine.findViewById(R.id.ivExamine));
	}

	private static Bitmap bitmapOf(ImageView view) {
		return ((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap();
	}

	@Test
	public void ukFormMakesACardWithItsNumber() throws Exception {
		MainActivityUk form = fromLauncher(R.id.bUk, MainActivityUk.class);
		takeAndCropPhoto(form, 266);
		type(form, R.id.etFirst, "John");
		type(form, R.id.etLast, "Smith");
		type(form, R.id.etAddress, "1 High St");
		type(form, R.id.etTown, "Leeds");
		type(form, R.id.etPlace, "York");
		((DatePicker) form.findViewById(R.id.dpDOB)).updateDate(1985, 6, 4);
		((Spinner) form.findViewById(R.id.spinner2)).setSelection(3);
		idle();
		form.findViewById(R.id.button2).performClick();

		Uklicense card = next(form, Uklicense.class);
		assertEquals("1. SMITH", text(card, R.id.tvLast));
		assertEquals("2. JOHN", text(card, R.id.tvFirst));
		assertEquals("3. 04-07-85 YORK", text(card, R.id.tvDOB));
		assertEquals("8. 1 HIGH ST, LEEDS", text(card, R.id.tvStreetAddress));
		assertEquals("9. B", text(card, R.id.tvClass));
		// The expected number reads SMITH, then 8 for the decade of 1985, 07 for July, 04 for the
		// day, 5 for the year digit and JS for the initials, followed by random characters and
		// digits.
		assertTrue(text(card, R.id.TextView02).matches("SMITH807045JS\\d{1,2}[A-Z]{2}  \\d{2}"));

		// Sharing before any save only shows a toast and starts nothing.
		card.findViewById(R.id.bShare).performClick();
		assertEquals("You have to save the license/image first!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(card).getNextStartedActivity());

		// Examine reads Uklicense's static bitmap, so the delayed capture must run first.
		idle();
		card.findViewById(R.id.bExamine).performClick();
		Examine examine = next(card, Examine.class);
		assertSame(Uklicense.getLicenseBitmap(), bitmapOf(examine));
	}

	@Test
	public void ukNumberOfAWomanAddsFiftyToTheMonth() throws Exception {
		MainActivityUk form = fromLauncher(R.id.bUk, MainActivityUk.class);
		takeAndCropPhoto(form, 266);
		type(form, R.id.etFirst, "Ann");
		type(form, R.id.etLast, "Li");
		((DatePicker) form.findViewById(R.id.dpDOB)).updateDate(1990, 9, 9);
		form.findViewById(R.id.radio1).performClick();
		form.findViewById(R.id.button2).performClick();
		Uklicense card = next(form, Uklicense.class);
		// Month index 9 is October, so month 10 plus 50 gives the 60 after the decade digit 9;
		// then come day 09, year digit 0 and initials AL.
		assertTrue(text(card, R.id.TextView02).startsWith("LIMAN960090AL"));
	}

	@Test
	public void freeVersionSavesNoFourthCard() throws Exception {
		// Files 1 to 3 reach the free limit: once driverlicense3.png exists, California shows the
		// upgrade dialog instead of saving, and the UK card is expected to do the same.
		for (int n = 1; n <= 3; n++) {
			writeSaved(n, Color.GRAY);
		}
		MainActivityUk form = fromLauncher(R.id.bUk, MainActivityUk.class);
		takeAndCropPhoto(form, 266);
		form.findViewById(R.id.button2).performClick();
		Uklicense card = next(form, Uklicense.class);
		card.findViewById(R.id.bSave).performClick();
		assertFalse(savedFile(4).exists());

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// In a dialog built as California.showProDialog builds it, setButton2 fills the negative
		// button, so this click is "Go Pro!".
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Dialog button clicks are delivered through a posted message, so the looper runs before
		// the store intent is checked.
		idle();
		assertEquals(PRO, shadowOf(card).getNextStartedActivity().getDataString());
	}

	@Test
	public void savedLicensesPageExamineShareRemoveAndBack() throws Exception {
		writeSaved(1, Color.RED);
		writeSaved(2, Color.GREEN);
		writeSaved(3, Color.BLUE);
		ViewPagerClass saved = fromLauncher(R.id.bSaved, ViewPagerClass.class);
		ViewPager pager = (ViewPager) saved.findViewById(R.id.myfivepanelpager);
		View menu = saved.findViewById(R.id.rMenu);

		// currentImage is a static field on LicensePagerAdapter; a long click on it shows the
		// rMenu panel, and bHide hides it again.
		LicensePagerAdapter.currentImage.performLongClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		saved.findViewById(R.id.bHide).performClick();
		assertEquals(View.GONE, menu.getVisibility());

		// Page 1 holds the second file, the green one, and bDelete here opens Examine on that
		// page's bitmap.
		pager.setCurrentItem(1);
		saved.findViewById(R.id.bDelete).performClick();
		Examine examine = next(saved, Examine.class);
		assertEquals(Color.GREEN, bitmapOf(examine).getPixel(0, 0));

		saved.findViewById(R.id.bShare).performClick();
		// Share goes through a chooser, so the ACTION_SEND intent sits inside EXTRA_INTENT; its
		// stream is file 2.
		Intent share = shadowOf(saved).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(savedFile(2)), share.getParcelableExtra(Intent.EXTRA_STREAM));

		// Removing page 2 shifts the later file down: file 3's blue image now sits in
		// driverlicense2.png, and driverlicense3.png is gone.
		saved.findViewById(R.id.bRemove).performClick();
		assertEquals(Color.BLUE, BitmapFactory.decodeFile(savedFile(2).getPath()).getPixel(0, 0));
		assertFalse(savedFile(3).exists());
		saved.findViewById(R.id.bDelete).performClick();
		assertEquals(Color.BLUE, bitmapOf(next(saved, Examine.class)).getPixel(0, 0));
		// Page 19 lies past the two remaining files, and removing there leaves file 2 in place.
		pager.setCurrentItem(19);
		saved.findViewById(R.id.bRemove).performClick();
		assertTrue(savedFile(2).exists());

		saved.findViewById(R.id.bBack).performClick();
		next(saved, startClass.class);
	}

	@Test
	public void noSavedLicensesRemovesAndSharesNothing() {
		ViewPagerClass saved = fromLauncher(R.id.bSaved, ViewPagerClass.class);
		// With no saved files, remove and share only show toasts.
		saved.findViewById(R.id.bRemove).performClick();
		assertEquals("Why are you trying to delete this image?!", ShadowToast.getTextOfLatestToast());
		saved.findViewById(R.id.bShare).performClick();
		assertEquals("Could not find the image!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void suggestionIsMailedOnlyWhenLongEnough() {
		Suggestions screen = fromLauncher(R.id.bSuggestions, Suggestions.class);
		// "short" (5 characters) is rejected and "Add more states" (15) is mailed, so the minimum
		// length lies between the two.
		type(screen, R.id.editText1, "short");
		screen.findViewById(R.id.bSug).performClick();
		assertEquals("Your suggestion is too short!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());

		((Spinner) screen.findViewById(R.id.spinner1)).setSelection(1);
		// This lets the selection of item 1 reach the screen before sending; the subject asserted
		// below depends on that selection.
		idle();
		type(screen, R.id.editText1, "Add more states");
		screen.findViewById(R.id.bSug).performClick();
		Intent mail = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("DRIVER LICENSE - BUGS OR CRASH", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Add more states", mail.getStringExtra(Intent.EXTRA_TEXT));
	}
}
