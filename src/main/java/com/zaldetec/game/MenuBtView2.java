/*
 * Menu button that draws a bitmap and shows a pressed bitmap while a finger is down. On release it
 * posts a numbered message to the Handler given by setHandler, chosen by its view id. Touches
 * count only while the static flag in GameMenuActivity2 for its group is set. The four level ids
 * use levelMenuActive and all other ids use mainMenuActive. The release clears that flag, so the
 * other buttons in the group ignore touches until it is set again. setBitmaps is needed before
 * anything is drawn, and setHandler before the first release.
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

class MenuBtView2 extends TextView {
	private Handler handler;
	private Paint paint;
	
	private Bitmap currentBitmap;
	private Bitmap upBitmap, downBitmap;
	
	public MenuBtView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setAntiAlias(true);
    }
	
	public void setHandler(Handler handler){
		this.handler = handler;
	}
	
	public void setBitmaps(Bitmap upBitmap, Bitmap downBitmap){
    	this.upBitmap = upBitmap;
    	this.downBitmap = downBitmap;
    	currentBitmap = this.upBitmap;
    }
	
    
    @Override
    protected void onDraw(Canvas canvas) {
    	// Until a live bitmap is set, nothing is drawn, not even the text. Otherwise the bitmap is
    	// stretched over the whole view and the TextView text is drawn over it.
    	if(currentBitmap!=null&&!currentBitmap.isRecycled()){
    		canvas.drawBitmap(currentBitmap, new Rect(0,0,currentBitmap.getWidth(),currentBitmap.getHeight()),new Rect(0, 0, getWidth(),
    				getHeight()), paint);
    		super.onDraw(canvas);
    	}
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	
    	boolean handled = false;
    	
    	int bgId = getId();
    	
    	// While the group's flag is clear, handled stays false and the touch is not consumed, so
    	// the view never receives the rest of that gesture.
    	if(bgId != R.id.lowLevel && bgId != R.id.lowMiddleLevel && bgId != R.id.middleLevel && bgId != R.id.highLevel && GameMenuActivity2.mainMenuActive
    			||(bgId == R.id.lowLevel || bgId == R.id.lowMiddleLevel || bgId == R.id.middleLevel || bgId == R.id.highLevel) && GameMenuActivity2.levelMenuActive){
    		
    		if (event.getAction() == MotionEvent.ACTION_DOWN){
    			currentBitmap = downBitmap;
    			invalidate();
    			SoundManager.playSound(R.raw.button);
    		}else
    		if(event.getAction() == MotionEvent.ACTION_UP){
    			currentBitmap = upBitmap;
    			invalidate();
    			
        		sendButtonMessage();
        		
        		if(bgId == R.id.lowLevel || bgId == R.id.lowMiddleLevel || bgId == R.id.middleLevel || bgId == R.id.highLevel){
        			GameMenuActivity2.levelMenuActive = false;
        		}else{
        			GameMenuActivity2.mainMenuActive = false;
        		}
    		}
    		
    		handled = true;
    	
    	}
    	
    	return handled;
    }
    
    /**
     * Message codes by id: play 1, options 2, rate 3, lowLevel 4, middleLevel 5, highLevel 6, help
     * 7, lowMiddleLevel 9, moregame 10. Any other id sends nothing.
     */
    public void sendButtonMessage(){
    	int bgId = getId();
    	
    	if(bgId == R.id.playBtBg){
			handler.sendEmptyMessage(1);
		}else
		if(bgId == R.id.optionsBtBg){
			//options
			handler.sendEmptyMessage(2);
		}else
		if(bgId == R.id.rateBtBg){
			handler.sendEmptyMessage(3);
		}else
		if(bgId == R.id.lowLevel){
			
			handler.sendEmptyMessage(4);
			
		}else
		if(bgId == R.id.lowMiddleLevel){
			
			handler.sendEmptyMessage(9);
			
		}else
		if(bgId == R.id.middleLevel){
			
			handler.sendEmptyMessage(5);
			
		}else
		if(bgId == R.id.highLevel){
			
			handler.sendEmptyMessage(6);
			
		}else
		if(bgId ==  R.id.helpBtBg){
			
			handler.sendEmptyMessage(7);
		}else if(bgId ==  R.id.moregameBtBg){
			handler.sendEmptyMessage(10);
		}
    }
	
}
