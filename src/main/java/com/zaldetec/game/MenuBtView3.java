/*
 * Bitmap button that reports a release through its own ActionListener rather than a Handler, and
 * reacts to every touch with no shared gate. A down swaps in the pressed bitmap and plays the
 * button sound. An up restores the normal bitmap and calls fireAction.
 */
package com.zaldetec.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

class MenuBtView3 extends TextView {
	private Paint paint;
	
	private Bitmap currentBitmap;
	private Bitmap upBitmap, downBitmap;
	
	private ActionListener listener;

	public void setListener(ActionListener listener) {
		this.listener = listener;
	}

	public MenuBtView3(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setAntiAlias(true);
    }
	
	public void setBitmaps(Bitmap upBitmap, Bitmap downBitmap){
    	this.upBitmap = upBitmap;
    	this.downBitmap = downBitmap;
    	currentBitmap = this.upBitmap;
    }
	
    
    @Override
    protected void onDraw(Canvas canvas) {
    	// Until setBitmaps supplies a live bitmap, the view draws nothing, text included.
    	if(currentBitmap!=null&&!currentBitmap.isRecycled()){
    		canvas.drawBitmap(currentBitmap, new Rect(0,0,currentBitmap.getWidth(),currentBitmap.getHeight()),new Rect(0, 0, getWidth(),
    				getHeight()), paint);
    		super.onDraw(canvas);
    	}
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	
    	if (event.getAction() == MotionEvent.ACTION_DOWN){
			currentBitmap = downBitmap;
			invalidate();
			SoundManager.playSound(R.raw.button);
		}else
		if(event.getAction() == MotionEvent.ACTION_UP){
			currentBitmap = upBitmap;
			invalidate();
			
    		fireAction();
		}
    	
    	// Returning true for every action keeps the gesture, so the up event arrives here.
    	return true;
    }
    

    /**
     * With no listener set, a release only redraws.
     */
    public void fireAction(){
    	if(listener!=null)
    		listener.onAction();
    }
    
    
    public interface ActionListener{
    	void onAction();
    }
}
