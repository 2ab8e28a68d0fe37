/*
 * Draws a round status icon at a fixed pixel size. iconType 1 paints a filled disc with a stroked
 * U-turn arrow, iconType 2 paints a white disc with a check-mark outline, and any other type draws
 * nothing. The constructor derives all geometry from size once, and onDraw reuses one Paint and
 * one Path for every shape.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

public class StatusIconView extends View
{
    public int iconType;
    public int size;
    public Paint paint;
    public float strokeWidth;
    public float iconSize;
    public float radius;
    public float centerX;
    public float centerY;
    public RectF arcBounds;
    public Path path;
    
    public StatusIconView(final Context context, final int iconType, final int size) {
        super(context);
        this.iconType = iconType;
        this.size = size;
        // The circle fills the square view: the radius and both center coordinates are size / 2,
        // e.g. 60 for a size of 120.
        final float half = this.radius = size / 2.0f;
        this.centerX = half;
        this.centerY = half;
        this.paint = new Paint();
        this.path = new Path();
        // Stroke width and icon scale grow with size; for size 120 the stroke is 2.4 and iconSize
        // is 10.
        this.strokeWidth = this.size / 50.0f;
        this.iconSize = this.size / 12.0f;
        // Bounds for the arrow's curve, reaching 2 × iconSize right of center; for size 120 the
        // box is (60, 50) to (80, 70), with its middle at (70, 60).
        this.arcBounds = new RectF(this.centerX, this.centerY - this.iconSize, 2.0f * this.iconSize + this.centerX, this.centerY + this.iconSize); 
    }
    
    @Override
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (this.iconType == 1) {
            this.paint.setAntiAlias(true);
            this.paint.setColor(-288568116);
            this.paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(this.centerX, this.centerY, this.radius, this.paint);
            this.paint.setColor(Color.BLACK);
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setStrokeWidth(this.strokeWidth);
            // For size 120 the stroke starts near (58.6, 70) and runs right to (70, 70), the
            // bottom middle of the arc box.
            this.path.moveTo(this.centerX - this.iconSize / 7.0f, this.centerY + this.iconSize);
            this.path.lineTo(this.centerX + this.iconSize, this.centerY + this.iconSize);
            // Starting at 90° (the bottom) and sweeping -180° turns through the right edge at (80,
            // 60) up to the top at (70, 50); the next line returns left to (50, 50).
            this.path.arcTo(this.arcBounds, 90.0f, -180.0f);
            this.path.lineTo(this.centerX - this.iconSize, this.centerY - this.iconSize);
            canvas.drawPath(this.path, this.paint);
            this.paint.setStyle(Paint.Style.FILL);
            this.path.reset();
            // Filled arrowhead at the left end of the top line; for size 120 its points are (50,
            // 45), (50, about 55.7) and (44, 50).
            this.path.moveTo(this.centerX - this.iconSize, (float)(this.centerY - this.iconSize * 1.5));
            this.path.lineTo(this.centerX - this.iconSize, (float)(this.centerY - this.iconSize / 2.3));
            this.path.lineTo((float)(this.centerX - this.iconSize * 1.6), this.centerY - this.iconSize);
            this.path.close();
            canvas.drawPath(this.path, this.paint);
        }
        if (this.iconType == 2) {
            this.paint.setAntiAlias(true);
            this.paint.setColor(Color.WHITE);
            this.paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(this.centerX, this.centerY, this.radius, this.paint);
            this.paint.setAntiAlias(true);
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setColor(-16724992);
            this.paint.setStrokeWidth(this.strokeWidth);
            // Reset first so the arrow path is not redrawn; for size 120 the outline runs (40,
            // 60), (about 54.3, 75.6), (90, about 45.9), (about 54.3, 72.8) and closes back to the
            // start.
            this.path.reset();
            this.path.moveTo(this.centerX - this.size / 6.0f, this.centerY);
            this.path.lineTo(this.centerX - this.size / 21.2f, this.centerY + this.size / 7.7f);
            this.path.lineTo(this.centerX + this.size / 4.0f, this.centerY - this.size / 8.5f);
            this.path.lineTo(this.centerX - this.size / 21.2f, this.centerY + this.size / 9.4f);
            this.path.close();
            canvas.drawPath(this.path, this.paint);
        }
    }
    
    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Overrides whatever the parent measured, so the view is always size by size pixels,
        // whatever the layout asks for.
        this.setMeasuredDimension(this.size, this.size);
    }
}
