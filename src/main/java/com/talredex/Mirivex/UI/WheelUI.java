/*
 * Flattens a cover-flow gallery into a wheel that never rotates its items and instead zooms and
 * lifts them by their distance from the center. Constructors first derive scale factors from
 * screen width in dp against a reference width chosen by screen layout size, then force the
 * rotation angle to 0. Each child draw runs getChildStaticTransformation(), which passes the pixel
 * distance from the gallery center to transformImageBitmap() to build the matrix. Spacing goes
 * through an overridden setSpacing() that scales by the same width factor.
 */
package com.talredex.Mirivex.UI;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Transformation;
import android.widget.ImageView;

public class WheelUI extends CoverFlowGallery {

	private static final float mScaleStandard = 250;
	private static final float mZoomStart = (float) 30.0;
	private static final float mZoomEnd = (float) 15.0;
	
	/**
	 * Static, so one instance picking a layout's reference width changes it for all instances.
	 */
	private static int STANDARD_WIDTH = 320;

	public static final int QHD_WIDTH = 540;

	
	private float mScalingFactor;

	private float widthScaleFactor;
	private float density = 1;

	public WheelUI(Context context) {
		super(context);
		setScalingFactors();
		mMaxRotationAngle=0;
	}

	public WheelUI(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScalingFactors();
		mMaxRotationAngle=0;
	}

	public WheelUI(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setScalingFactors();
		mMaxRotationAngle=0;
	}

	private void setScalingFactors() {
		DisplayMetrics metrics = getDisplayMetrics();
		
		// large (4) and xlarge-like (3) layouts use a wider reference width
		int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		if (screenSize == 4)
			STANDARD_WIDTH = QHD_WIDTH;
		if (screenSize == 3)
			STANDARD_WIDTH = 480;
		int	dpsWidth = calculateScreenWidthDps(metrics);
		// Example: a 360 dp wide normal screen gives 360/320 = 1.125.
		widthScaleFactor = ((float) dpsWidth) / ((float) STANDARD_WIDTH);
		// Uses density before the update below, which is 1 on the first call, so 250 * 1.125 =
		// 281.25 in the example.
		mScalingFactor = mScaleStandard * widthScaleFactor * density;
		density =  metrics.density;
		if (screenSize==4) density=2;
		if (screenSize==3) density=1.5f;
		
		if (density>2.9f) {
			  // Example: density 2 gives 8 * 2 * 2 = 32, which setSpacing() then scales to ceil(32
			  // * 1.125) = 36.
			  setSpacing((int) (5 * density * density));
		} else {
			setSpacing((int) (8 * density*density));
		}
	
	}

	public void setMaxRotationAngle(int maxRotationAngle)
	{
		// Ignores the argument and keeps the angle at 0, so items are never rotated.
		this.mMaxRotationAngle=0;
	}
	
	public void setSpacing(int spacing) {
		spacing = (int) Math.ceil(spacing * widthScaleFactor);
		super.setSpacing(spacing);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		final int childCenter = getCenterOfView(child);
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);

		ImageView imageView = child.findViewWithTag("img");
		if (childCenter == mCoveflowCenter) {
			transformImageBitmap(imageView, t, 0);
		} else {
			// The "angle" passed on is the pixel distance between centers; the equal-center branch
			// gives the same 0.
			transformImageBitmap(imageView, t, Math.abs(mCoveflowCenter - childCenter));
		}
		child.invalidate();
		return true;
	}

	private void transformImageBitmap(ImageView child, Transformation t,
			int rotationAngle) {
		mCamera.save();
		final Matrix imageMatrix = t.getMatrix();
		final int imageHeight = child.getLayoutParams().height;
		final int imageWidth = child.getLayoutParams().width;
		float ratio = 2;
		float zoomFactor = 1;
		float angle =rotationAngle;
		// shrink and shift items the further they are from the center
		if (angle<mZoomEnd) {
			zoomFactor=1;
		} else {
			if ((angle<mZoomStart)&&(angle>=mZoomEnd)) {
				// Example: distance 20 gives 1.45 - 0.6 = 0.85, falling from 1 at 15 to 1 at 30
				// before the 0.55 floor.
				zoomFactor=1.45f - angle * 0.3f / 10;
			} else {
				zoomFactor=0.55f;
			}
			// Example: distance 20, scaling 281.25, density 2, width factor 1.125 gives 2 -
			// 400/281.25/2/1.125 ≈ 1.37.
			ratio -= (rotationAngle * rotationAngle / mScalingFactor / density)/widthScaleFactor;
		}
				
		final float zoom = zoomFactor*widthScaleFactor;
		mCamera.translate(0.0f, ratio, 0.0f);
		mCamera.getMatrix(imageMatrix);
		// Moving to the image center before scaling and back afterward scales around the center,
		// not the top-left corner.
		imageMatrix.preTranslate(-(imageWidth / 2), -(imageHeight / 2));
		imageMatrix.postScale(zoom, zoom);
		imageMatrix.postTranslate((imageWidth / 2), (imageHeight / 2));
		mCamera.restore();
	}

	private DisplayMetrics getDisplayMetrics() {
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		return metrics;
	}

	
	
	private int calculateScreenWidthDps(DisplayMetrics metrics) {
		return (int) (metrics.widthPixels / metrics.density);
	}

}
