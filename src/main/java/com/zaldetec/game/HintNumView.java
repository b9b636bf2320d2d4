/*
 * Draws a badge with the current hint count, or "+" when the count is zero, as a red circle
 * touching the view's top and right edges with white text inside. Sizes start from a base of 25
 * scaled by the average of the screen's ratios to a 480x800 layout. On each draw the text is
 * shrunk whenever it would fill more than half the view's height.
 */
package com.zaldetec.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

class HintNumView extends View {
	
	private Paint paint;
	
	private String text;
	
	private int textSize = 25;
	
	private Rect textBounds = new Rect();
	
	private float centerX;
	
	private float centerY;
	
	private float radius;
	
	/**
	 * Read once when the view is built, so GameRunActivity.screenWidth and screenHeight must be
	 * set before then; a 720x1280 screen gives 1.5 and 1.6.
	 */
	private float scaleX = GameRunActivity.screenWidth * 1.0f / 480;
	
	private float scaleY = GameRunActivity.screenHeight * 1.0f / 800;
    
    public HintNumView(Context context, AttributeSet atts ) {
        super(context, atts);
        
        paint = new Paint();
        
        paint.setAntiAlias(true);

        /*******
         *
         *  different size of screen of real phone
         *
        *******/
        
        textSize =(int) ((scaleX + scaleY) / 2 * textSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        
        // Recomputed from the base 25 on every draw, so a shrink from an earlier draw does not
        // compound.
        textSize =(int) ((scaleX + scaleY) / 2 * 25);
        
        if (GameSettings.hintNum == 0) {
        	
            text = "+";
            
        } else {
        	
            text = "" + GameSettings.hintNum;
            
        }
        
        paint.setTextSize(textSize);
        
        paint.getTextBounds(text, 0, text.length(), textBounds);

        // Fits the text's larger side: if that side plus a margin of 6*(scaleX+scaleY) exceeds
        // half the height, the size is scaled by height / (2*side + 12*(scaleX+scaleY)); e.g.
        // scale 1, side 20, height 40 gives 32 > 20, so 25 becomes 40/64*25 = 15.
        if (textBounds.width() > textBounds.height()) {
        	
            if (textBounds.width() + (scaleX + scaleY) * 3 * 2 > this.getHeight() / 2f) {
            	
                textSize = (int)(this.getHeight() / (textBounds.width() * 2 +(scaleX + scaleY) * 6 * 2) * textSize);
                
            }
            
        } else {
        	
            if (textBounds.height() + (scaleX + scaleY) * 3 * 2 > this.getHeight() / 2f) {
            	
                textSize = (int)(this.getHeight() / (textBounds.height() * 2 +(scaleX + scaleY) * 6 * 2) * textSize);
                
            }
            
        }
        
        // Bounds are measured again at the final size, since the circle is built from them.
        paint.setTextSize(textSize);
        paint.getTextBounds(text, 0, text.length(), textBounds);

        if (textBounds.width() > textBounds.height()) {
        	
            // The radius is half the larger side plus 3*(scaleX+scaleY), and the centre sits one
            // radius from the top and from the right, so the circle touches both edges.
            centerX = this.getWidth() - textBounds.width() / 2f - (scaleX + scaleY) * 3;
            centerY = textBounds.width() / 2f + (scaleX + scaleY) * 3;
            radius = centerY;
            
        } else {
        	
            centerX = this.getWidth() - textBounds.height() / 2f - (scaleX + scaleY) * 3;
            centerY = textBounds.height() / 2f + (scaleX + scaleY) * 3;
            radius = centerY;
        }

        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.FILL);
        
        canvas.drawCircle(centerX, centerY, radius, paint);

        paint.setColor(Color.WHITE);

        if (GameSettings.hintNum == 0) {
        	
            canvas.drawText(text, centerX -textBounds.width() /2f, centerY + textBounds.height() *0.66f, paint);
            
        } else {
        	
            canvas.drawText(text, centerX -textBounds.width() /2f, centerY + textBounds.height() /2f, paint);
            
        }
        
    }

}
