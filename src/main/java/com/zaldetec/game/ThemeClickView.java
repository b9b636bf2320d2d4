/*
 * Sends 0x10, 0x11, 0x12 and 0x13 to the Handler from setHandler for the ids parseBtBg,
 * restartBtBg, helpBtBg and backBtBg; any other id sends nothing. Touches count only while
 * GameRunActivity.canPlay is set. helpBtBg fires on the down and never swaps bitmaps. The others
 * show the pressed bitmap while held and fire on the up.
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
import android.view.View;

/**
 * Button of themes 2 to 4: draws setBitmaps' normal bitmap, the pressed one while held.
 */
class ThemeClickView extends View {
	private Handler handler;
	private Paint paint;
	
	public Bitmap normalBitmap; //正常状态下的bitmap
	public Bitmap pressedBitmap; //按下时的bitmap
	
	private Bitmap currentBitmap; //当前显示的bitmap
	
	
	public ThemeClickView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		paint = new Paint();
		paint.setAntiAlias(true);
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setBitmaps(Bitmap normalBitmap, Bitmap pressedBitmap) {
		this.normalBitmap = normalBitmap;
		this.pressedBitmap = pressedBitmap;
		// Resets the shown image to normal, even while a press is in progress.
		currentBitmap = normalBitmap;
	}


    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	//根据状态不同渲染不同的bitmap
    	if(currentBitmap!=null&&!currentBitmap.isRecycled())
    		canvas.drawBitmap(currentBitmap, new Rect(0,0,currentBitmap.getWidth(),currentBitmap.getHeight()),new Rect(0, 0, getWidth(),
    				getHeight()), paint);
		
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	
    	if(GameRunActivity.canPlay){
    		
        	// Help fires on the down, so it responds even if the finger slides off before lifting.
        	if(getId() != R.id.helpBtBg){
        		
        		if(event.getAction() == MotionEvent.ACTION_DOWN){
            		//按下时改变bitmap
            		SoundManager.playSound(R.raw.button);
            		currentBitmap = pressedBitmap;
            		invalidate();
            	}else
            	if(event.getAction() == MotionEvent.ACTION_UP){
            		//抬起时改变bitmap
            		currentBitmap = normalBitmap;
            		invalidate();
            		
            		sendThemeMessage();
            		
            	}
        		
        	}else{
        		if(event.getAction() == MotionEvent.ACTION_DOWN){
            		SoundManager.playSound(R.raw.button);
            		
            		sendThemeMessage();
            	}
        	}
    		
    	}
    	
    	// Events are consumed even while canPlay is clear, so the gesture stays here. An up that
    	// arrives after canPlay becomes set can still fire.
    	return true;
    }
    

    public void sendThemeMessage(){
    	int bgId = getId();
    	
    	if(bgId == R.id.parseBtBg){
    		handler.sendEmptyMessage(0x10);
    	}else
    	if(bgId == R.id.restartBtBg){
    		//重新开始
    		handler.sendEmptyMessage(0x11);
    	}else
    	if(bgId == R.id.helpBtBg){
    		//显示帮助
    		handler.sendEmptyMessage(0x12);
    	}else
    	if(bgId == R.id.backBtBg){
    		//返回
    		handler.sendEmptyMessage(0x13);
    	}
    }
	
}
