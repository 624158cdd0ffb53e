/*
 * Fills the activity's window with a PictureImageView. The view is sized to the default display's
 * full width and height in pixels, and the display metrics are passed along too.
 */
package com.template.text.on.pics;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.template.text.on.pics.customComponents.PictureImageView;

public class MainActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		setContentView(new PictureImageView(this, metrics.widthPixels,
				metrics.heightPixels, metrics));
	}
}
