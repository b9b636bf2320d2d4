/*
 * Arrow buttons that step the stage number held in GameSettings.stage. The stageReduce view draws
 * its bitmap as is, and any other id draws it mirrored, so one image serves both arrows. While
 * GameRunActivity.canPlay is set, a down on stageAdd raises the stage and sends message 6. A down
 * on any other id lowers it and sends message 6. Every event handled, moves included, also sends
 * message 7.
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

class StageTextureView extends View {
	private Paint paint;

	public Bitmap normalBitmap; // Reference to normal bitmap resource
	public Bitmap pressedBitmap; // Reference to pressed bitmap resource

	private Bitmap currentBitmap; // Current bitmap resource
	
	private Handler handler;
	
	public StageTextureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		paint = new Paint();
		paint.setAntiAlias(true);
	}
	
	public void setHandler(Handler handler){
		this.handler = handler;
	}
	
	/**
	 * A slot is only filled when it is empty or recycled, so repeated calls keep the first live
	 * pair. currentBitmap still resets to the normal image.
	 */
	public void setBitmaps(Bitmap normalBitmap, Bitmap pressedBitmap) {
		if (this.normalBitmap == null || this.normalBitmap.isRecycled())
			this.normalBitmap = normalBitmap;
		if (this.pressedBitmap == null || this.pressedBitmap.isRecycled())
			this.pressedBitmap = pressedBitmap;
		currentBitmap = this.normalBitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (currentBitmap != null && !currentBitmap.isRecycled()){
			
			if(getId() == R.id.stageReduce){
				canvas.drawBitmap(currentBitmap, new Rect(0, 0,
						currentBitmap.getWidth(), currentBitmap.getHeight()),
						new Rect(0, 0, getWidth(), getHeight()), paint);
			}else{
				canvas.save();
	            // Scaling by -1 about the view's centre mirrors it left to right; save and restore
	            // limit the flip to this draw.
	            canvas.scale(-1,1, getWidth()/2, getHeight()/2);
	            canvas.drawBitmap(currentBitmap, new Rect(0, 0,
						currentBitmap.getWidth(), currentBitmap.getHeight()),
						new Rect(0, 0, getWidth(), getHeight()), paint);
				canvas.restore();
			}
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		if(GameRunActivity.canPlay){
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				SoundManager.playSound(R.raw.button);
				currentBitmap = pressedBitmap;
				invalidate();
				
				if(getId() == R.id.stageAdd){
					
					// At 3000 the increment gives 3001, which wraps to 1. At 1 the decrement below
					// is skipped, so no message 6 is sent.
					if(GameSettings.stage<=3000){
						GameSettings.stage++;
						if(GameSettings.stage==3001){
							GameSettings.stage=1;
						}
						
						handler.sendEmptyMessage(6);
					}

				}else{
					
					if(GameSettings.stage>=2){
						GameSettings.stage--;

						handler.sendEmptyMessage(6);
					}
				}

			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				currentBitmap = normalBitmap;
				invalidate();
			}
			
			handler.sendEmptyMessage(7);
		}
		
		
		return true;
	}

}
