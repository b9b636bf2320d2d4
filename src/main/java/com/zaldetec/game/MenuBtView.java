/*
 * A text button that paints a normal or pressed bitmap stretched over its bounds, with its text on
 * top, and reports a release to a Handler as a message code chosen by view id. Whether it reacts
 * depends on static flags in GameMenuActivity: the four level buttons read levelSelectShown and
 * all others read mainMenuShown. A release clears the flag it read, so every button in that group
 * ignores touches until the flag is set again.
 */
package com.zaldetec.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

class MenuBtView extends TextView {

  private Paint paint;
  
  private Bitmap normalBitmap;
  
  private Bitmap pressedBitmap;
  
  private Bitmap currentBitmap;

  private Handler handler;


  public MenuBtView(Context context, AttributeSet atts) {
    super(context, atts);
    
    paint = new Paint();
    
    paint.setAntiAlias(true);

  }

  public void setHandler(Handler h) {
    handler = h;
  }

  public void setBitmaps(Bitmap nBitmap, Bitmap pBitmap) {
    normalBitmap = nBitmap;
    pressedBitmap = pBitmap;
    // Shows the normal image until the first press.
    currentBitmap = normalBitmap;
  }

  @Override
  protected void onDraw(Canvas canvas) {

    // The text is drawn only when a bitmap is present, so before setBitmaps the view draws nothing
    // at all.
    if (currentBitmap != null && !currentBitmap.isRecycled()) {
      canvas.drawBitmap(currentBitmap,
          new Rect(0, 0, currentBitmap.getWidth(), currentBitmap.getHeight()),
          new Rect(0, 0, this.getWidth(), this.getHeight()), paint);

      super.onDraw(canvas);
    }

  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {

    boolean processed = false;

    int id = this.getId();
    
    // level buttons and menu buttons are enabled by separate flags
    boolean handleEvent =
        (id != R.id.lowLevel && id != R.id.lowMiddleLevel
            && id != R.id.middleLevel && id != R.id.highLevel) ? GameMenuActivity.mainMenuShown
            : GameMenuActivity.levelSelectShown;

    
    // When the flag is off the touch returns false, so the view gets no further events of that
    // gesture.
    if (handleEvent) {
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        currentBitmap = pressedBitmap;

        invalidate();
        
        SoundManager.playSound(R.raw.button);

      } else if (event.getAction() == MotionEvent.ACTION_UP) {
        
        currentBitmap = normalBitmap;
        
        invalidate();
        
        // The click goes out before the flag is cleared; handler must be set by then.
        dispatchClick();

        if (id != R.id.lowLevel && id != R.id.lowMiddleLevel
            && id != R.id.middleLevel && id != R.id.highLevel) {

          GameMenuActivity.mainMenuShown = false;
          
        } else {
        	
          GameMenuActivity.levelSelectShown = false;
        }

      }

      processed = true;
    }
    
    return processed;
  }

  public void dispatchClick() {

    // Codes by id: playBtBg 1, optionsBtBg 2, rateBtBg 3, helpBtBg 7, moregameBtBg 10, lowLevel 4,
    // lowMiddleLevel 9, middleLevel 5, highLevel 6; any other id sends nothing.
    if (this.getId() == R.id.playBtBg) {
      handler.sendEmptyMessage(1);
      
    } else if (this.getId() == R.id.optionsBtBg) {
      handler.sendEmptyMessage(2);
      
    } else if (this.getId() == R.id.rateBtBg) {
      handler.sendEmptyMessage(3);
      
    } else if (this.getId() == R.id.lowLevel) {
      handler.sendEmptyMessage(4);
      
    } else if (this.getId() == R.id.lowMiddleLevel) {
      handler.sendEmptyMessage(9);
      
    } else if (this.getId() == R.id.middleLevel) {
      handler.sendEmptyMessage(5);
      
    } else if (this.getId() == R.id.highLevel) {
      handler.sendEmptyMessage(6);
      
    } else if (this.getId() == R.id.helpBtBg) {
      handler.sendEmptyMessage(7);
    }else if(this.getId() == R.id.moregameBtBg){
    	handler.sendEmptyMessage(10);
                                       }
  }


}
