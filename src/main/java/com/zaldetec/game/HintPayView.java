/*
 * Decodes three store images, places the panel and its twelve hit rects from the view size, and
 * draws the panel with the selected item's two highlight images. It also turns touches into an
 * item index. layoutRects must run before the panel is drawn, since panelRect is null until then,
 * and touches before it match nothing because contains rejects null rects. An image is drawn only
 * after loadBitmaps has decoded it. recycleBitmaps frees the images and drops the activity, after
 * which a release sends nothing.
 */
package com.zaldetec.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Store panel with six items in two rows of three. Each item has a highlight rect and a buy rect,
 * and touching either highlights it. On release, the item index 0-5 goes to the activity's
 * billingHandler.
 */
public class HintPayView extends View {

  private RectF panelRect;          // area of the store panel
  
  /**
   * Source rect covering the whole store bitmap, so it is stretched to panelRect; onDraw builds it
   * if loadBitmaps did not.
   */
  private Rect storeRect;
  
  private Bitmap storeBitmap;
  
  private Bitmap bbBitmap;
  
  private Bitmap buyBitmap;
  
  private Rect bbRect;

  private Rect buyRect;
  
  /**
   * Indexed 0-5, left to right along the top row and then the bottom row; the same index is the
   * message sent on release.
   */
  private RectF[] bbButtonRects;
  
  /**
   * Narrower strips just below each highlight rect, overlapping its bottom by two layout units.
   */
  private RectF[] buyButtonRects;

  private float unitX,unitY;        // scale against a 480x800 layout

  /**
   * True only between a down that hit an item and the next up; onDraw shows the highlights only
   * while it is set.
   */
  public boolean pressed = false;
  
  /**
   * -1 means no item; otherwise 0-5, kept from the down until the up sends it.
   */
  public int selectedIndex = -1;

  private GameRunActivity activity;
  
  /**
   * RGB_565 stores each pixel in two bytes with no alpha, half the memory of ARGB_8888.
   */
  private BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
  private Paint paint;

  public HintPayView(Context context, AttributeSet atts) {
    super(context, atts);
    decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;

    paint = new Paint();

    bbButtonRects = new RectF[6];
    buyButtonRects = new RectF[6];

    reset();

  }

  public void reset() {
    selectedIndex = -1;
    pressed = false;
  }

  public void setActivity(GameRunActivity a) {
    activity = a;
  }


  /*********************************************************
  *
  *   Loads the bitmaps from resources
  *
  * *******************************************************/

 public void loadBitmaps() {
	 
    // Each decode may return null; the rect for an image is built only when its decode succeeded.
    storeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.store,
        decodeOptions);
    
    bbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bb,
        decodeOptions);
    
    buyBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.buy,
        decodeOptions);
    

    if (storeBitmap != null && !storeBitmap.isRecycled()) {
    
    	storeRect = new Rect(0, 0, storeBitmap.getWidth(),  storeBitmap.getHeight());

    }

    if (bbBitmap != null && !bbBitmap.isRecycled()) {
    	
      bbRect = new Rect(0, 0, bbBitmap.getWidth(), bbBitmap.getHeight());
    }

    if (buyBitmap != null && !buyBitmap.isRecycled()) {
    	
      buyRect = new Rect(0, 0, buyBitmap.getWidth(), buyBitmap.getHeight());
    }

  }

  /*********************************************************
  *
  *   Frees the bitmaps
  *
  * *******************************************************/
  
  public void recycleBitmaps() {
	  
    if (storeBitmap != null && !storeBitmap.isRecycled()) {
    	// Nulling after recycle makes the draw checks skip the images and lets loadBitmaps be
    	// called again.
    	storeBitmap.recycle();
    	storeBitmap = null;
    }
    
    if (bbBitmap != null && !bbBitmap.isRecycled()) {
    	bbBitmap.recycle();
    	bbBitmap = null;
    }

    if (buyBitmap != null && !buyBitmap.isRecycled()) {
    	buyBitmap.recycle();
    	buyBitmap = null;
    }

    // Without an activity, later releases no longer reach billingHandler.
    activity = null;
  }

  /*********************************************************
  *
  *   Positions of the panel and buttons
  *
  * *******************************************************/
  
  public void layoutRects(float width, float height) {
    // Positions are given on a 480x800 layout and scaled by the view size; e.g. a 720x1280 view
    // gives unitX 1.5 and unitY 1.6, so item 0's highlight rect becomes (97.5, 416)-(247.5, 624).
    unitX = width / 480f;
    unitY = height / 800f;

    panelRect = new RectF(30 * unitX, 170 * unitY, 452 * unitX, 633 * unitY);

    // Items are 100 units wide and start 125 units apart, in rows spanning 260-390 and 424-554.
    bbButtonRects[0] = new RectF(65 * unitX, 260 * unitY, 165 * unitX,
        390 * unitY);
    bbButtonRects[1] = new RectF(190 * unitX, 260 * unitY, 290 * unitX,
        390 * unitY);
    bbButtonRects[2] = new RectF(315 * unitX, 260 * unitY, 415 * unitX,
        390f * unitY);

    bbButtonRects[3] = new RectF(65 * unitX, 424 * unitY, 165 * unitX,
        554 * unitY);
    bbButtonRects[4] = new RectF(190 * unitX, 424 * unitY, 290 * unitX,
        554 * unitY);
    bbButtonRects[5] = new RectF(315 * unitX, 424 * unitY, 415 * unitX,
        554 * unitY);

    buyButtonRects[0] = new RectF(75 * unitX, 388 * unitY, 155 * unitX,
        415 * unitY);
    buyButtonRects[1] = new RectF(200 * unitX, 388 * unitY, 280 * unitX,
        415 * unitY);
    buyButtonRects[2] = new RectF(325 * unitX, 388 * unitY, 405 * unitX,
        415 * unitY);

    buyButtonRects[3] = new RectF(75 * unitX, 552 * unitY, 155 * unitX,
        579 * unitY);
    buyButtonRects[4] = new RectF(200 * unitX, 552 * unitY, 280 * unitX,
        579 * unitY);
    buyButtonRects[5] = new RectF(325 * unitX, 552 * unitY, 405 * unitX,
        579 * unitY);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    if (storeBitmap != null && !storeBitmap.isRecycled()) {
      if (storeRect == null) {
        storeRect =
            new Rect(0, 0, storeBitmap.getWidth(),
                storeBitmap.getHeight());
      }

      canvas.drawBitmap(storeBitmap, storeRect, panelRect, paint);
    }

    // Both images for the selected item are drawn whether the touch hit its highlight rect or its
    // buy strip.
    if (pressed) {  

      if (bbBitmap != null && !bbBitmap.isRecycled()) {
        if (bbRect == null) {
          bbRect = new Rect(0, 0, bbBitmap.getWidth(), bbBitmap.getHeight());
        }

        if (selectedIndex >= 0 && selectedIndex <= 5) {
          canvas.drawBitmap(bbBitmap, bbRect, bbButtonRects[selectedIndex],
              paint);
        }
      }

      if (buyBitmap != null && !buyBitmap.isRecycled()) {
        if (buyRect == null) {
          buyRect = new Rect(0, 0, buyBitmap.getWidth(), buyBitmap.getHeight());
        }

        if (selectedIndex >= 0 && selectedIndex <= 5) {
          canvas.drawBitmap(buyBitmap, buyRect, buyButtonRects[selectedIndex],
              paint);
        }
      }

    }

  }

  /*********************************************************
  *
  *   Highlights the touched item and reports it on release
  *
  * *******************************************************/
  @Override
  public boolean onTouchEvent(MotionEvent event) {

    if (event.getAction() == MotionEvent.ACTION_DOWN) {

      // For each item the highlight rect is tested before the buy strip and the first hit ends the
      // search; a strip only overlaps its own item's rect, so the index is the same either way.
      for (int i = 0; i < 6; i++) {

        if (contains(bbButtonRects[i], event.getX(), event.getY())) {
          selectedIndex = i;
          pressed = true;
          invalidate();
          break;
        }

        if (contains(buyButtonRects[i], event.getX(), event.getY())) {
          selectedIndex = i;
          pressed = true;
          invalidate();
          break;
        }
      }

      // The sound plays only when an item was hit.
      if (pressed) {
        SoundManager.playSound(R.raw.button);
      }

      return true;

    } else if (event.getAction() == MotionEvent.ACTION_UP) {
      // The index picked on down is sent wherever the finger lifts; clearing it afterwards means a
      // later up without a new hit sends nothing.
      pressed = false;
      invalidate();

      if (selectedIndex != -1 && activity != null) {
        activity.billingHandler.sendEmptyMessage(selectedIndex);
      }

      selectedIndex = -1;

      return true;
    }

    // Other actions are consumed without changing state.
    return true;
  }

  /**
   * Edges count as inside; a null rect, as before layoutRects, never contains a point.
   */
  public boolean contains(RectF rect, float x, float y) {
    if (rect != null
        && (rect.left <= x && rect.right >= x && rect.top <= y && rect.bottom >= y)) {
      return true;
    } else {
      return false;
    }

  }

}
