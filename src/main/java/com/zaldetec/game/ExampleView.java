/*
 * Renders a level preview. The background bitmap is stretched over the view, then each piece of a
 * private Board is drawn as a coloured rectangle on a 6 by 6 grid. selectIndex loads the level
 * into that board, and onLayout sets the cell size used by onDraw.
 */
package com.zaldetec.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Preview of a level's pieces drawn over a background bitmap.
 * 
 */
class ExampleView extends View {
	private Paint paint = new Paint();
	private int cellWidth, cellHeight;
	/**
	 * A private board, so loading a preview never touches the shared game board.
	 */
	private Board level = new Board();
	private Bitmap bitmap;

	public ExampleView(final Context ctx, AttributeSet as) {
		super(ctx, as);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
	}


	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// Integer division; a width of 300 gives 50-pixel cells.
		cellWidth = (r - l) / 6;
		cellHeight = (b - t) / 6;
	}

	public void setBitmap(Bitmap bitmap){
		this.bitmap = bitmap;
	}


	@Override
	protected void onDraw(Canvas c) {
		super.onDraw(c);

		if (bitmap != null && !bitmap.isRecycled()) {
			c.drawBitmap(bitmap,  new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, getWidth(), getHeight()), paint);
		}

		int pieceCount = level.pieces.size();
		for (int pieceIndex = 0; pieceIndex < pieceCount; pieceIndex++) {
			Vehicle item = level.pieces.get(pieceIndex);
			// Each rectangle is inset by a quarter cell at both ends. A horizontal length-2 piece
			// at x1 1 with cellWidth 50 spans from 50 + 12 = 62 to 62 + 100 - 12 = 150.
			int left = item.x1 * cellWidth + cellWidth/4;
			int top = item.y1 * cellHeight + cellHeight/4;
			int right;
			int bottom;
			
			if (item.direction == 1) {
				right = left + item.length * cellWidth - cellWidth/4;
				bottom = top + cellHeight - cellHeight/4;
			} else {
				right = left + cellWidth - cellWidth/4;
				bottom = top + item.length * cellHeight - cellHeight/4;
			}

			// Axis-1 pieces are red; all others are orange.
			if (item.axis == 1)
				paint.setARGB(255, 229, 51, 45);
			else
				paint.setARGB(255, 221, 126, 51);

			c.drawRect(new RectF(left, top, right, bottom), paint);
		}
	}

	/**
	 * Does not call invalidate; the new level appears on the view's next draw.
	 */
	public void selectIndex(int stage) {
		this.level.loadLevel(stage);
	}

}
