/*
 * Success-screen buttons whose choice reaches the Handler through shared static fields. The down
 * writes GameRunActivity.exitAction and, for nextBt, GameSettings.stage. The 0x2222 message sent
 * on the up tells the Handler to act on them. setBitmaps and setHandler are both needed before the
 * first touch, because the up calls the handler.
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

class SucItemBtView extends TextView {
	private Handler handler;
	private Paint paint;
	
	private Bitmap normalBitmap;
	private Bitmap pressedBitmap;
	
	private Bitmap currentBitmap;

	public SucItemBtView(Context context, AttributeSet attrs) {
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
		currentBitmap = this.normalBitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The bitmap is drawn first so the text from super.onDraw appears over it.
		if (currentBitmap != null && !currentBitmap.isRecycled()){
			canvas.drawBitmap(currentBitmap, new Rect(0, 0,
					currentBitmap.getWidth(), currentBitmap.getHeight()),
					new Rect(0, 0, getWidth(), getHeight()), paint);
		}
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Reacts only while GameRunActivity.successButtonsEnabled is set. The down records exitAction by id
		// (menuBt 1, restarBt 2, nextBt 3); the up clears successButtonsEnabled and sends 0x2222.
		if(GameRunActivity.successButtonsEnabled){
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				currentBitmap = pressedBitmap;
				invalidate();

				if (getId() == R.id.menuBt) {
					GameRunActivity.exitAction = 1;
				} else if (getId() == R.id.restarBt) {
					GameRunActivity.exitAction = 2;
				} else if (getId() == R.id.nextBt) {
					// Because the stage advances on the down, it already holds the next level when
					// 0x2222 arrives. For example, 3000 becomes 3001 and wraps to 1.
					GameSettings.stage++;
					if (GameSettings.stage >= 3001)
						GameSettings.stage = 1;

					GameRunActivity.exitAction = 3;
				}
				SoundManager.playSound(R.raw.button);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				
				// Clearing successButtonsEnabled makes later touches do nothing until it is set again.
				if(GameRunActivity.successButtonsEnabled)
					GameRunActivity.successButtonsEnabled = false;
				
				currentBitmap = normalBitmap;
				invalidate();

				handler.sendEmptyMessage(0x2222);
			}
		}


		// Returning true even while disabled keeps these touches from reaching views behind.
		return true;
	}
}
