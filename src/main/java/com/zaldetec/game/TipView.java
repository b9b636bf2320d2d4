/*
 * Tap target that draws only the corner and edge marks of a frame. Its colour comes from
 * GameSettings.themeId, and its layout from the style and variant set with setStyle. Each down
 * plays a sound chosen by the theme, sends 0x2 to the Handler from setHandler and adds one to
 * GameSettings.tipTapCount. Other actions are consumed with no effect.
 */
package com.zaldetec.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

class TipView extends View {
	private Paint paint;
	private int frameStyle;
	private int frameVariant;
	private Handler handler;
	
	public TipView(Context context, AttributeSet attrs) {
		super(context, attrs);

		paint = new Paint();

		// The stroke is 10 pixels at a screen width of 480 and scales with width; 1080 gives 1080
		// * 10 / 480 = 22.5. The 1.0f factor makes the division floating point.
		paint.setStrokeWidth(GameRunActivity.screenWidth * 10 * 1.0f / 480);
	}

	public void setStyle(int style, int variant) {
		this.frameStyle = style;
		this.frameVariant = variant;
	}
	
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			
			if(GameSettings.themeId == 3){
				SoundManager.playSound(R.raw.move_stone);
			}else{
				SoundManager.playSound(R.raw.button1);
			}
			
			
			handler.sendEmptyMessage(0x2);
			//改变点击屏幕的次数
			GameSettings.tipTapCount ++;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int w = getWidth();
		int h = getHeight();

		// A themeId outside 1 to 4 keeps the previous colour, which on the first draw is the black
		// of a new Paint.
		if (GameSettings.themeId == 1) {
			paint.setARGB(255, 0, 255, 0);
		} else if (GameSettings.themeId == 2) {
			paint.setARGB(255, 255, 70, 0);
		} else if (GameSettings.themeId == 3) {
			paint.setARGB(255, 255, 70, 0);
		} else if (GameSettings.themeId == 4) {
			paint.setARGB(255, 0, 255, 0);
		}

		// Style 1 with variant 2 draws L-shaped corners reaching a quarter of the width and a
		// third of the height. Other variants shorten the horizontal arms to a sixth of the width
		// and add a middle segment on the top and bottom edges.
		if (frameStyle == 1) {
			if (frameVariant == 2) {
				canvas.drawLine(0, 0, w / 4.0f, 0, paint);
				canvas.drawLine(0, 0, 0, h / 3.0f, paint);
				
				canvas.drawLine(0, h , 0,  h / 3.0f * 2, paint);
				canvas.drawLine(0, h , w / 4.0f,  h, paint);
				
				
				canvas.drawLine(w , 0, w / 4.0f * 3,  0, paint);
				canvas.drawLine(w , 0, w,  h / 3.0f, paint);
				
				canvas.drawLine(w , h , w / 4.0f * 3,  h, paint);
				canvas.drawLine(w , h , w,  h / 3.0f * 2, paint);
				
			} else {
				canvas.drawLine(0, 0, w / 6.0f, 0, paint);
				canvas.drawLine(0, 0, 0, h / 3.0f, paint);
				
				canvas.drawLine(0, h , 0,  h / 3.0f * 2, paint);
				canvas.drawLine(0, h , w / 6.0f,  h, paint);
				
				// For w = 300 this segment runs from x 100 to 200, the middle third of the edge.
				canvas.drawLine(w / 3.0f , 0, w / 3.0f * 2,  0, paint);
				
				canvas.drawLine(w / 3.0f , h, w / 3.0f * 2,  h, paint);
				
				
				canvas.drawLine(w , 0, w / 6.0f * 5,  0, paint);
				canvas.drawLine(w , 0, w,  h / 3.0f, paint);
				
				canvas.drawLine(w , h , w / 6.0f * 5,  h, paint);
				canvas.drawLine(w , h , w,  h / 3.0f * 2, paint);
			}
		} else {
			// Any other style swaps the proportions. Variant 2 corners reach a third of the width
			// and a quarter of the height. Other variants use a sixth of the height and add a
			// middle segment on the left and right edges.
			if (frameVariant == 2) {
				canvas.drawLine(0, 0, w / 3.0f, 0, paint);
				canvas.drawLine(0, 0, 0, h / 4.0f, paint);
				
				canvas.drawLine(0, h, 0, h / 4.0f * 3, paint);
				canvas.drawLine(0, h, w / 3.0f, h, paint);
				
				canvas.drawLine(w, 0, w / 3.0f * 2, 0, paint);
				canvas.drawLine(w, 0, w, h / 4.0f, paint);
				
				canvas.drawLine(w, h, w / 3.0f * 2, h, paint);
				canvas.drawLine(w, h, w, h / 4.0f * 3, paint);
			} else {
				canvas.drawLine(0, 0, w / 3.0f, 0, paint);
				canvas.drawLine(0, 0, 0, h / 6.0f, paint);
				
				canvas.drawLine(0, h / 3.0f, 0, h / 3.0f * 2, paint);
				
				canvas.drawLine(0, h, 0, h / 6.0f * 5, paint);
				canvas.drawLine(0, h, w / 3.0f, h, paint);
				
				canvas.drawLine(w, 0, w / 3.0f * 2, 0, paint);
				
				canvas.drawLine(w, 0, w, h / 6.0f, paint);
				
				canvas.drawLine(w, h / 3.0f, w, h / 3.0f * 2, paint);
				
				
				canvas.drawLine(w, h, w / 3.0f * 2, h, paint);
				canvas.drawLine(w, h, w, h / 6.0f * 5, paint);
			}
		}

	}
	
	

}
