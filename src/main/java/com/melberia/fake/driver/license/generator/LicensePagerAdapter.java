/*
 * Supplies one full-size ImageView page per slot of a bitmap array to a ViewPager, adding each
 * view to the pager when a page is built and removing it when the pager discards it. The page
 * count is the array length, so slots without a bitmap still become pages with no image. A long
 * press on any page asks ViewPagerClass to toggle its overlay menu.
 */
package com.melberia.fake.driver.license.generator;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;

public class LicensePagerAdapter extends PagerAdapter {

	Bitmap[] bitmaps = new Bitmap[20];
	Activity activity;
	Context context;
	/**
	 * Holds only the most recently built page; the pager may build neighbouring pages ahead, so
	 * this need not be the visible one.
	 */
	static ImageView currentImage;

	public LicensePagerAdapter(Activity activity, Bitmap[] bitmaps) {
		this.bitmaps = bitmaps;
		this.activity = activity;
		this.context = activity;

	}

	@Override
	public int getCount() {
		return bitmaps.length;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		currentImage = new ImageView(activity);
		currentImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		String path = Environment.getExternalStorageDirectory().toString()
				+ "/DriverLicenses/savedlicenses/";
		File firstSavedFile = new File(path, "driverlicense" + 1 + ".png");
		// Stretching to fill the page is used only when the first saved file is absent, which is
		// the case where ViewPagerClass loaded its placeholder image.
		if (firstSavedFile.exists() == false) {
			currentImage.setScaleType(ImageView.ScaleType.FIT_XY);
		}

		currentImage.setBackgroundColor(Color.BLACK);

		currentImage.setImageBitmap(bitmaps[position]);

		((ViewPager) container).addView(currentImage, 0);

		currentImage.setOnLongClickListener(new View.OnLongClickListener() {
			
			public boolean onLongClick(View v) {
				
				ViewPagerClass.toggleMenuFromContext(context);
				
				return true;
			}
		});

		return currentImage;

	}

	// Remove the page's view from the pager
	@Override
	public void destroyItem(View container, int position, Object object) {
		ViewPager vp = (ViewPager) container;
		vp.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {

		return arg0 == arg1;
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

}
