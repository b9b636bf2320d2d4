/*
 * Fills its bounds with a stretched bitmap or, once highlight() is called, with a rounded
 * rectangle in the paint's fixed light-blue colour over a transparent background. Nothing in this
 * class sets highlighted back to false.
 */
package com.zaldetec.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

class ItemBg extends View {

  public boolean highlighted = false;  // draws a rounded highlight instead of the bitmap

  Paint paint;
  
  Bitmap bitmap;

  public ItemBg(Context context, AttributeSet atts) {
    super(context, atts);

    paint = new Paint();

    paint.setARGB(255, 102, 225, 255);
    
    paint.setAntiAlias(true);

  }


  public void highlight() {
	  
	highlighted = true;
	
    this.invalidate();
    
  }

  public void setBitmap(Bitmap b) {
	  
    bitmap = b;
    
  }


  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    if (highlighted) {
      this.setBackgroundColor(Color.TRANSPARENT);
      // The 10-pixel corner radius is fixed and does not scale with the view.
      canvas.drawRoundRect(new RectF(0, 0, this.getWidth(), this.getHeight()), 10, 10, paint);

    } else {

      // A missing or recycled bitmap leaves the view blank rather than failing.
      if (bitmap != null && !bitmap.isRecycled()) {
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
            new Rect(0, 0, this.getWidth(), this.getHeight()), paint);
      }
    }

  }
  
}
