/*
 * Draws a bitmap as a square as tall as the view, shifted right by a fraction of the view width.
 * The fraction is read at construction from GameSettings.musicX for the music circle, otherwise
 * from alarmX.
 */
package com.zaldetec.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

class CircleView extends View {
    private Paint paint = new Paint();
    public float ratio;
    public float offsetX;
    public int height,width;
    private Bitmap bitmap;

    public CircleView(final Context ctx, AttributeSet as) {
    	super(ctx, as);
    	paint.setAntiAlias(true);

    	// The id comes from the layout attributes applied by super. ratio is read only here, and
    	// offsetX is recomputed only on layout.
    	if( getId() == R.id.musicCircle )
    		ratio = GameSettings.musicX;
    	else
    		ratio = GameSettings.alarmX;

    }
    
    public void setBitmap(Bitmap bitmap){
		this.bitmap = bitmap;
	}


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	super.onLayout(changed, l, t, r, b);
    	height = b - t;
    	width = r - l;
    	// ratio 0.25 and width 400 give offsetX 100.
    	offsetX = ratio * width;
    }
    
    @Override
	protected void onDraw(Canvas c) {
		super.onDraw(c);

		if (bitmap != null && !bitmap.isRecycled()) {
            // The square's side is the view height; height 60 with offsetX 100 spans x from 100 to
            // 160.
            RectF to = new RectF(offsetX, 0, offsetX + height , height);
            c.drawBitmap(bitmap,  new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), to, paint);
	    }
	}
}
