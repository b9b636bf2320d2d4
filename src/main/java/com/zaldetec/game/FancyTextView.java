/*
 * A TextView paints a bitmap stretched to its bounds beneath its text. It swaps to the pressed
 * bitmap on down or move, and back to the normal one on any other action. When a press ends, it
 * sends the configured message to the target handler. touchEnabled is static, so one release
 * disables every instance until another instance is constructed.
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

public class FancyTextView extends TextView {	

	private Bitmap normalBitmap;
	private Bitmap pressedBitmap;
	private Bitmap currentBitmap;
	private Paint paint;
	private Handler messageHandler;

	/**
	 * The what-code sent with sendEmptyMessage when a press ends.
	 */
	private int message;

	private int mode;
	/**
	 * Shared by all instances: each release sets it false, and each new instance's constructor
	 * sets it true again.
	 */
	public static boolean touchEnabled = true;

	public FancyTextView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		
		// Setting typeface for this view
		setTypeface(TrafficApp.appTypeface);

		paint = new Paint();
		paint.setAntiAlias(true);
		mode = GameSettings.themeId;
		touchEnabled = true;
	}
	
	public void setMessageTarget(Handler targetHandler, int message) {
		messageHandler = targetHandler;
		this.message = message;
	}

	public void setBitmaps(Bitmap normalBitmap, Bitmap pressedBitmap) {
		this.normalBitmap = normalBitmap;
		this.pressedBitmap = pressedBitmap;
		// The view starts in the normal state.
		currentBitmap = normalBitmap;
	}
	
	@Override
	protected void onDraw(Canvas c) {
		// Without a usable bitmap nothing is drawn, not even the text, because super.onDraw is
		// skipped.
		if (currentBitmap == null || currentBitmap.isRecycled()) {
			return;
		}

        c.drawBitmap(currentBitmap,  new Rect(0, 0, currentBitmap.getWidth(), currentBitmap.getHeight()), new Rect(0, 0, getWidth(), getHeight()), paint);

		// The text is drawn after the bitmap so it appears on top.
		super.onDraw(c);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false while disabled means this view gets no further events of the gesture.
		if (event == null || !touchEnabled) {
			return false;
		}
		
		// invalidate runs only when the state actually changes.
		if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
			// Check if the current bitmap is the pressedBitmap
			if (currentBitmap != pressedBitmap) {				
				// The bitmap we have is the normal one, so change it to
				// pressedOne
				currentBitmap = pressedBitmap;
				invalidate();						
			}
			return true;
		} else {
			// Any action other than down or move, including cancel or a release outside the
			// bounds, ends the press. The message is sent only if the view was in the pressed
			// state.
			if (currentBitmap != normalBitmap) {
				currentBitmap = normalBitmap;
				invalidate();	
				if (messageHandler != null) {
					messageHandler.sendEmptyMessage(message);
				}				
			}
			// Set after every ending event, whether or not a message was sent.
			touchEnabled = false;
		}
		return true;
	}

}
