/*
 * Builds one closed outline from the view's width and height at construction time: a rounded
 * rectangle with a triangular notch cut upward into its bottom edge, under one of five equal
 * horizontal sections. draw fills the outline with a vertical gradient and then strokes it in
 * white. Nothing rebuilds the path when the bounds change, so the view must already be laid out
 * when the constructor runs.
 */
package com.talredex.Mirivex.Utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.View;

import timber.log.Timber;

/**
 * Rounded rectangle with an arrow notch cut into its bottom edge, placed
 * under the section of the given list index.
 */
public class DrawRectangle extends Drawable {
	/** The TAG **/
	String TAG = this.getClass().getSimpleName();	

	/**
	 * Traced clockwise. It starts just right of the top-left corner and is inset 4 px from the top
	 * and left edges.
	 */
	Path RoundRectangle;
	Paint mPaint;

	public DrawRectangle(View view, int listIndex)
	{
		RoundRectangle = new Path();
		mPaint = new Paint();
		// One dp in pixels. The corner radius (12dp), arrow width (20dp) and arrow depth (10dp)
		// are all multiples of it.
		int padding = Utils.dipConverter(view.getContext(), 1);
		int radiusSize = padding * 12;
		int arrowWidth = padding * 20;
		
		// Keeps the right and bottom edges padding+4 px inside the view.
		float totalWidth = view.getWidth() - (padding+4);
		float totalHeight = view.getHeight() - (padding+4);
		mPaint.setStrokeWidth(padding);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true); // set the dither to true
        mPaint.setFilterBitmap(true);

		float sectionSize = totalWidth/5; // width is split into 5 sections
		
		// The +10dp offset cancels half the 20dp arrow width, so the notch apex lands 4 px right
		// of the section centre. At 1 px per dp, with totalWidth 500 and listIndex 2: sectionSize
		// is 100 and arrowPosition is 50+200+10 = 260. The notch runs from x 264 up to the apex at
		// (254, totalHeight-10) and back down to x 244.
		float arrowPosition = ((sectionSize/2)+(sectionSize*listIndex)) + (padding*10);
		
		Timber.tag(TAG).d( "View Total Width :%s", totalWidth);
		Timber.tag(TAG).d(String.format("Arrow Position for index:%s is %s", listIndex, arrowPosition));
				
		
		RoundRectangle.moveTo((radiusSize) + 4, 4);
		RoundRectangle.lineTo(totalWidth - radiusSize,4); //top line
		RoundRectangle.quadTo(totalWidth, 4, totalWidth, radiusSize + 4);
		
		// right side, then the bottom edge with the arrow notch
		RoundRectangle.lineTo(totalWidth, (totalHeight-radiusSize));
		RoundRectangle.quadTo(totalWidth, (totalHeight), totalWidth - radiusSize, totalHeight);


		RoundRectangle.lineTo((arrowPosition+4), totalHeight );
		RoundRectangle.lineTo((arrowPosition+4) - (arrowWidth/2), totalHeight - (padding*10));
		RoundRectangle.lineTo((arrowPosition+4) - (arrowWidth), totalHeight);


        RoundRectangle.lineTo((radiusSize) + 4, totalHeight);
        RoundRectangle.quadTo(4, (totalHeight), 4,  (totalHeight-radiusSize));
		RoundRectangle.lineTo(4, radiusSize + 4);
		RoundRectangle.quadTo(4, 4 , (radiusSize) + 4, 4);

	}

	
	@Override
	public void draw(Canvas canvas) {
		mPaint.setStyle(Paint.Style.FILL);

		// The gradient spans the top 95 px only, and CLAMP repeats its last colour below that.
		mPaint.setShader(new LinearGradient(0.0f,0.0f,0.0f,95.0f,new int[]{0x3cf0f0f0,0x2fdfdfdf,0x2fbfbfbf},new float[] {0.0f,0.5f,1f}, Shader.TileMode.CLAMP));

		canvas.drawPath(RoundRectangle, mPaint);
		// Stroke paint
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setShader(null);

		// setColor also replaces the alpha, so the alpha set through setAlpha is saved first and
		// restored for the stroke.
		int alpha = mPaint.getAlpha();
		mPaint.setColor(Color.WHITE);
		mPaint.setAlpha(alpha);
		canvas.drawPath(RoundRectangle,mPaint);
		
	}
	
	

	@Override
	public int getOpacity() {
		
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);		
	}

	@Override
	public void setColorFilter(ColorFilter f) {
		mPaint.setColorFilter(f);		
	}
	


}
