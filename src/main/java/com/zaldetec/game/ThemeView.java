/*
 * Draws its bitmap stretched over the view, except for the view with id bg. That view tiles the
 * bitmap in a grid and mirrors each even-numbered column. setBitmap only takes a bitmap while no
 * live one is held. Any exception during drawing is swallowed, leaving that frame partly drawn.
 */
package com.zaldetec.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

class ThemeView extends View {
	private Paint paint;
	private Bitmap bitmap; // 位图资源

	// 背景图平铺
	private int tileWidth; // 单个图块的宽度
	private int tileHeight; // 单个图块的高度
	private int tileCountX; // X方向上的图块数目
	private int tileCountY; // Y方向上的图块数目

	public ThemeView(Context context, AttributeSet attrs) {
		super(context, attrs);

		paint = new Paint();
		paint.setAntiAlias(true);
	}

	public void setBitmap(Bitmap bitmap) {
		if (this.bitmap == null || this.bitmap.isRecycled())
			this.bitmap = bitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap != null) {
			if (!bitmap.isRecycled()) {
				try {
					if (getId() == R.id.bg) {
						// 平铺背景图，偶数列水平翻转

						tileWidth = bitmap.getWidth();
						tileHeight = bitmap.getHeight();
						// Ceiling division gives the tiles needed to cover the view. Each count
						// then grows by ceil(count / tile size), because each column starts one
						// pixel left of the previous tile's edge and the shift accumulates. For
						// example, width 500 with tile 100 gives 5, plus (5 + 99) / 100 = 1, so 6
						// columns.
						tileCountX = (getWidth() + tileWidth - 1) / tileWidth;
						tileCountY = (getHeight() + tileHeight - 1) / tileHeight;
						tileCountX += (tileCountX + tileWidth - 1) / tileWidth;
						tileCountY += (tileCountY + tileHeight - 1)
								/ tileHeight;
						for (int i = 1; i <= tileCountX; i++) {
							for (int j = 1; j <= tileCountY; j++) {
								
								// The mirror pivot is the centre of the tile about to be drawn, so
								// the flipped tile stays in its own cell.
								if (i % 2 == 0) {
									canvas.save();
									canvas.scale(-1, 1, (i - 1) * tileWidth
											+ tileWidth / 2 - i + 1, (j - 1)
											* tileHeight + tileHeight / 2 - i
											+ 1);
								}
								
								canvas.drawBitmap(bitmap, (i - 1) * tileWidth
										- i + 1, (j - 1) * tileHeight - i + 1,
										paint);
								if (i % 2 == 0) {
									canvas.restore();
								}

							}
						}

					} else {
						canvas.drawBitmap(bitmap, new Rect(0, 0,
								bitmap.getWidth(), bitmap.getHeight()),
								new Rect(0, 0, getWidth(), getHeight()), paint);
					}
				} catch (Exception e) {

				}

			}
		}

	}

}
