/*
 * Draws a decorative arc across the bottom of the screen, with a disc on its peak and two crescent
 * shades inside the disc. The arc runs between points 10% past each side edge, 75dp above
 * screenHeight. It is stroked twice, first in borderColor and then in a thinner curveColor, so a
 * border shows along both edges. connectArcBetweenPoints stores the bounds of each arc it builds
 * in connectArcRect, and draw reads them to place the disc, so it must read them straight after
 * the main arc. mPaint is created in draw and reused by drawMoonArc, so drawMoonArc depends on
 * draw having run first.
 */
package com.talredex.Mirivex.UI.CurveSlide.Curve;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.ThemeManager.ThemeManager;

import timber.log.Timber;

public class CurveView extends Drawable {
    private int screenHeight;
    private final int screenWidth;
    // circle radii
    private int centerCircleRadii = 41;
    // arc stroke radii
    private int arcStrokeRadii = 52;
    /**
     * Bounds of the circle behind the last arc built. Each drawMoonArc call overwrites them too,
     * so they only describe the main curve until the first crescent is drawn.
     */
    private final RectF connectArcRect = new RectF();
    private int arcAngle = 120;
    private int curveColor, borderColor;
    private final Context context;
    private Paint mPaint;

    public CurveView(Context context) {
        this.context = context;
        final WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        final DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
        curveColor = ThemeManager.getCustomColor("curve_color");
        borderColor = ThemeManager.getCustomColor("curve_border_color");
        // Size tuning by device class. For example, a phone with screenHeight 640 gets stroke 48,
        // disc 39 and angle 110, while one with height 750 gets 47, 36 and 120.
        if (ApplicationController.is10Tablet) {
            centerCircleRadii += 8;
            arcStrokeRadii += 4;
            arcAngle -= 8;
        } else if (ApplicationController.is7Tablet) {
            centerCircleRadii += 2;
            arcAngle -= 8;
        } else {
            if (screenHeight < 700) {
                arcStrokeRadii -= 4;
                centerCircleRadii -= 2;
                arcAngle -= 10;
            } else if (screenHeight <= 800) {
                arcStrokeRadii -= 5;
                centerCircleRadii -= 5;
            }
        }

    }

    /**
     * Only moves the curve vertically; the sizes chosen in the constructor from the first height
     * stay as they are. It doesn't call invalidateSelf, so the change shows on the next redraw.
     */
    public void setScreenHeight(int h){
        screenHeight = h;
    }

    /**
     * Replaces the theme colours read in the constructor and asks the host to redraw.
     */
    public void update(int curveColor, int borderColor) {
        this.curveColor = curveColor;
        this.borderColor = borderColor;
        invalidateSelf();
    }

    /**
     * On tablets it scales by ApplicationController.density; otherwise it uses the platform dip
     * conversion with this context's metrics. The cast to int drops any fraction.
     */
    private int dpconverter(int i) {
        if (ApplicationController.is7Tablet ||ApplicationController.is10Tablet )
            return (int) (i * ApplicationController.density);
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, i,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public void draw(Canvas canvas) {
        // The border stroke is 4dp wider than the curve stroke. Both are centred on the same path,
        // so about 2dp of border shows on each side of the curve.
        int curveRadius = dpconverter(arcStrokeRadii);
        int borderRadius = dpconverter(arcStrokeRadii + 4);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(borderColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(borderRadius);
        // Both endpoints lie off screen at the same height. For a width of 1000 they are at x =
        // -100 and x = 1100, which puts the chord midpoint at x = 500, the screen centre.
        final Point startPoint = new Point(-(int) (screenWidth * 0.1),
                screenHeight - dpconverter(75));
        final Point endPoint = new Point((int) (screenWidth * 1.1),
                screenHeight - dpconverter(75));
        final Path path = connectArcBetweenPoints(
                startPoint,
                endPoint,
                new Point((startPoint.x + endPoint.x) / 2, screenHeight
                        - dpconverter(75)), arcAngle);
        canvas.drawPath(path, mPaint);
        mPaint.setColor(curveColor);
        mPaint.setStrokeWidth(curveRadius);
        canvas.drawPath(path, mPaint);
        Timber.tag("CurveView").d("arcpath " + startPoint.x + " y "
                + startPoint.y + " topY " + connectArcRect.top);
        final int mScreenCenterWidth = screenWidth >> 1;
        // The arc's sweep is symmetric about the top of its circle, so the top of its bounds is
        // the curve's peak. The disc is centred there.
        final int mScreenCenterHeight = (int) connectArcRect.top;
        drawCircle(canvas, mScreenCenterWidth, mScreenCenterHeight, true,
                curveColor, borderColor);
        int arcRadius = dpconverter(centerCircleRadii)
                - dpconverter(7);
        // Two crescents sit inside the disc, each built from a slightly smaller radius than the
        // disc and drawn with a semi-transparent colour.
        drawMoonArc(
                canvas,
                new RectF(mScreenCenterWidth - arcRadius, mScreenCenterHeight
                        - arcRadius, mScreenCenterWidth + arcRadius,
                        mScreenCenterHeight + arcRadius), 175, 120, 80,
                0x8FFFFFFF);
        arcRadius = dpconverter(centerCircleRadii)
                - dpconverter(5);
        drawMoonArc(
                canvas,
                new RectF(mScreenCenterWidth - arcRadius, mScreenCenterHeight
                        - arcRadius, mScreenCenterWidth + arcRadius,
                        mScreenCenterHeight + arcRadius), 15, 90, 60,
                0x1F000000);
    }

    /**
     * Fills the segment between an arc of arcRect and its chord. It then fills over it in
     * curveColor with a flatter arc (curveArcAngle) across roughly the same chord, which bulges
     * into the segment. With the angles used in draw, only a crescent along the rim keeps the
     * given colour. The FILL style set here stays on mPaint.
     */
    private void drawMoonArc(Canvas canvas, RectF arcRect, int startAngle,
                             int degrees, int curveArcAngle, int color) {
        final Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        mPaint.setStrokeWidth(1);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(color);
        path.addArc(arcRect, startAngle, (float) degrees);
        path.close();
        canvas.drawPath(path, mPaint);
        // The two chord endpoints are recomputed on the circle from the start and end angles, so
        // the second arc can begin where the first one ends.
        final int centerX = (int) (arcRect.left + arcRect.right) / 2;
        final int centerY = (int) (arcRect.top + arcRect.bottom) / 2;
        final int radii = (int) (centerX - arcRect.left);
        final Point pStart = new Point();
        pStart.x = centerX
                + (int) (radii * Math.cos(startAngle * Math.PI / 180));
        pStart.y = centerY
                + (int) (radii * Math.sin(startAngle * Math.PI / 180))
                + 2;
        final Point pEnd = new Point();
        pEnd.x = centerX
                + (int) (radii * Math.cos((startAngle + degrees) * Math.PI
                / 180));
        pEnd.y = centerY
                + (int) (radii * Math.sin((startAngle + degrees) * Math.PI
                / 180));
        // Each endpoint is shifted by about a pixel, depending on which one is lower.
        if (pEnd.y > pStart.y) {
            pEnd.y -= 1;
            pEnd.x -= 1;
            pStart.y -= 1;
        } else if (pEnd.y < pStart.y) {
            pEnd.x += 1;
            pEnd.y += 1;
            pStart.y += 1;
            pStart.x += 1;
        }
        final Point midPoint = new Point();
        midPoint.x = (pStart.x + pEnd.x) / 2;
        midPoint.y = (pStart.y + pEnd.y) / 2;
        mPaint.setColor(curveColor);
        canvas.drawPath(
                connectArcBetweenPoints(pStart, pEnd, midPoint, curveArcAngle),
                mPaint);
    }

    /**
     * Builds an arc from p1 that sweeps arcAngle degrees and ends at p2. For a chord of
     * half-length h, the centre lies h/tan(a/2) from midPoint, along the chord's perpendicular,
     * and the radius is h/sin(a/2). For example, h = 600 and a = 120 give a centre distance of
     * about 346 and a radius of about 693. For a left-to-right chord the centre falls below it, so
     * the arc runs from -150 to -30 degrees and peaks about 346 above the chord.
     */
    private Path connectArcBetweenPoints(Point p1, Point p2, Point midPoint,
                                         int arcAngle) {
        double arcRadians = Math.toRadians(arcAngle);
        double x = p2.x - p1.x;
        double y = p2.y - p1.y;
        double length = Math.sqrt(x * x + y * y);
        double halfLength = length / 2;

        double halfAngleTan = Math.tan(arcRadians / 2); // tan = opposite/adjacent
        // triangles which sum of oppsite sides is length of the
        // line and angle is half of the max arc
        // angle.
        double halfAngleSin = Math.sin(arcRadians / 2);

        double centerDistance = halfLength / halfAngleTan;

        double arcRadius = halfLength / halfAngleSin;

        double tempAngle = Math.atan2(y, x);
        // Turns the chord direction into its perpendicular, so the centre is offset to one side of
        // midPoint.
        tempAngle = (Math.PI / 2) - tempAngle;
        double tempAngleSin = Math.sin(tempAngle);
        double tempAngleCos = Math.cos(tempAngle);

        double centerY = midPoint.y + (centerDistance * tempAngleSin);
        double centerX = midPoint.x - (centerDistance * tempAngleCos);
        RectF arcBounds = new RectF((float) (centerX - arcRadius),
                (float) (centerY - arcRadius), (float) (centerX + arcRadius),
                (float) (centerY + arcRadius));
        // The start angle is measured at p1, so the positive sweep of arcAngle ends at p2.
        float angle = (float) Math.toDegrees(Math.atan2(p1.y - centerY, p1.x
                - centerX));
        final Path path = new Path();
        path.addArc(arcBounds, angle, arcAngle);
        connectArcRect.set(arcBounds);
        return path;
    }

    /**
     * Draws an outer ring in strokeColor and then a 1px black ring, blurred outward, just outside
     * it as a soft edge. Next comes a black disc blurred inward, then circleColor on top. The
     * INNER mask filter stays on p, so the coloured fill is also blurred at its edge and the black
     * beneath shows as an inner shade.
     */
    private void drawCircle(Canvas canvas, int mScreenCenterWidth,
                            int mScreenCenterHeight, boolean drawOuterCircle, int circleColor,
                            int strokeColor) {
        int circleRadius = dpconverter(centerCircleRadii);
        int strokeRadius = dpconverter(centerCircleRadii + 3);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setAntiAlias(true);
        if (drawOuterCircle) {
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(dpconverter(5));
            p.setColor(strokeColor);
            canvas.drawCircle(mScreenCenterWidth, mScreenCenterHeight,
                    circleRadius, p);
            p.setColor(0XFF000000);
            p.setStrokeWidth(1);
            p.setStyle(Paint.Style.STROKE);
            p.setMaskFilter(new BlurMaskFilter(5, BlurMaskFilter.Blur.OUTER));
            canvas.drawCircle(mScreenCenterWidth, mScreenCenterHeight,
                    strokeRadius - 1, p);
        }
        p.setColor(0XFF000000);
        p.setStrokeWidth(1);
        p.setStyle(Paint.Style.FILL);
        p.setMaskFilter(new BlurMaskFilter(5, BlurMaskFilter.Blur.INNER));
        canvas.drawCircle(mScreenCenterWidth, mScreenCenterHeight,
                circleRadius, p);
        p.setColor(circleColor);
        canvas.drawCircle(mScreenCenterWidth, mScreenCenterHeight,
                circleRadius, p);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    /**
     * Parts are drawn with partial alpha and the rest of the bounds is left untouched.
     */
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
