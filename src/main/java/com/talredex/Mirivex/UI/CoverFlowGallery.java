package com.talredex.Mirivex.UI;

import android.content.Context;
import android.graphics.Camera;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Gallery;

/**
 * A Gallery whose children are transformed by their distance from its centre. Subclasses
 * (WheelUI) do the transformation in getChildStaticTransformation, using mCamera, the centre
 * mCoveflowCenter (set whenever the size changes) and getCenterOfView.
 */
@SuppressWarnings("deprecation")
public class CoverFlowGallery extends Gallery {

    protected final Camera mCamera = new Camera();
    protected int mMaxRotationAngle = 60;
    protected int mCoveflowCenter;

    public CoverFlowGallery(Context context) {
        super(context);
        setStaticTransformationsEnabled(true);
    }

    public CoverFlowGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStaticTransformationsEnabled(true);
    }

    public CoverFlowGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setStaticTransformationsEnabled(true);
    }

    /**
     * Horizontal centre of the gallery's content area.
     */
    private int getCenterOfCoverflow() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
    }

    protected int getCenterOfView(View view) {
        return view.getLeft() + view.getWidth() / 2;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mCoveflowCenter = getCenterOfCoverflow();
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
