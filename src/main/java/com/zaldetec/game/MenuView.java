/*
 * TextView that stretches the bitmap from setBitmap over its full bounds. The text from
 * super.onDraw is drawn first, so the bitmap covers it.
 */
package com.zaldetec.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

class MenuView extends TextView {
	private Bitmap bitmap;
	private Paint paint;
	
	public MenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setAntiAlias(true);
    }
	
	public void setBitmap(Bitmap bitmap){
		this.bitmap = bitmap;
	}
	
    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	
    	// A null or recycled bitmap leaves only the text.
    	if(bitmap!=null&&!bitmap.isRecycled())
    		canvas.drawBitmap(bitmap, new Rect(0,0,bitmap.getWidth(),bitmap.getHeight()),new Rect(0, 0, getWidth(),
    				getHeight()), paint);
    }

}
