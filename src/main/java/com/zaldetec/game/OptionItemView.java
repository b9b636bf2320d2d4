/*
 * Plain View that stretches the bitmap from setBitmap across its full width and height. The image
 * is scaled to the view size without keeping its aspect ratio.
 */
package com.zaldetec.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

class OptionItemView extends View {
	 Paint paint;
	
	 Bitmap bitmap;
	
	public OptionItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setAntiAlias(true);
    }
	
	/**
	 * No redraw is requested here, so the new bitmap appears on the next draw.
	 */
	public void setBitmap(Bitmap bitmap){
		this.bitmap = bitmap;
	}

    
    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);

		if(bitmap!=null&&!bitmap.isRecycled())
    		canvas.drawBitmap(bitmap, new Rect(0,0,bitmap.getWidth(),bitmap.getHeight()),new Rect(0, 0, getWidth(),
    				getHeight()), paint);
    }




}
