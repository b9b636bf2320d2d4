/*
 * A transparent SurfaceView on top of the window draws the shared Board's pieces as bitmaps on a 6
 * by 6 grid. onLayout computes the grid geometry (offset, cell size, padding) from the theme id.
 * On touch down it picks the piece under the finger and pushes a snapshot of it onto moveHistory.
 * Move events turn finger deltas into a pixel drag position and commit one-cell board moves
 * through canMove and movePiece once a half-cell threshold is passed. On release it counts the
 * move and sends message 4, or drops the snapshot if nothing changed. It sends message 5 when the
 * player car sits at column 0, row 2.
 */
package com.zaldetec.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Surface view that draws the board's pieces and lets the player drag them.
 * 
 */
public class CarPositionView extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Captured from GameSettings.world at construction, so every reader of that board sees the
	 * moves made here.
	 */
	public Board model;
	/**
	 * Pixels by which each bitmap overhangs its cells on every side; nonzero only in theme 4.
	 */
	private float paddingX,paddingY;
	/**
	 * Pixel size of one grid cell, set in onLayout; zero until the first layout.
	 */
	public int cellWidth,cellHeight;
	private int offsetX, offsetY;    // Top left corner of the block board
	
	/**
	 * When false, touches are consumed and ignored.
	 */
	public boolean enabled = true;
	
	/**
	 * Must be set before a drag completes, since release sends message 4 after a move and 5 at the
	 * exit.
	 */
	private Handler handler;
	private SurfaceHolder surfaceHolder;
	
	/**
	 * Piece under the finger from touch down until release, otherwise null. While set, it is drawn
	 * at dragX and dragY instead of its grid cell.
	 */
	Vehicle selectedItem = null;
	/**
	 * Point of the last handled event, so each move delta is measured from the previous event.
	 */
	float downX, downY;
	/**
	 * Pixel top-left of the dragged piece.
	 */
	float dragX, dragY;
	float deltaX, deltaY;
	/**
	 * Scratch cell indices written both by findItemAt and by the move threshold checks.
	 */
	int gridCol, gridRow;
	/**
	 * Snapshot taken at touch down. It is compared with the piece at release to tell whether the
	 * board changed.
	 */
	Vehicle dragCopy = null;
	private Paint paint = new Paint();

	public CarPositionView(final Context ctx, AttributeSet as) {
		super(ctx, as);
		paint.setAntiAlias(true);
		this.model = GameSettings.world;

		this.surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		// Keeps the surface above the window; with the translucent format set in redraw, the
		// cleared pixels show what lies behind.
		setZOrderOnTop(true);
	}
	public CarPositionView(final Context ctx){
		super(ctx);
		paint.setAntiAlias(true);
		this.model = GameSettings.world;

		this.surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		setZOrderOnTop(true);
	}

	public void setHandler(Handler handler){
		this.handler = handler;
	}
	
	/**
	 * lockCanvas can return null while the surface is not ready, and then the frame is skipped.
	 * The finally block posts the canvas even if drawing throws.
	 */
	public void redraw( ){
		surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
		Canvas c = null;
		try {
			c = surfaceHolder.lockCanvas();
			if (c != null) {
				this.drawItems(c);
			}
		} finally {
			if (c != null) surfaceHolder.unlockCanvasAndPost(c);					
		}
		
		
	}
	
	/**
	 * Clears the whole surface to transparent first, so pieces from the previous frame do not
	 * remain.
	 */
	public void drawItems(Canvas c) {

		c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		// Draw all the items
		int pieceCount = model.pieces.size();
		for (int pieceIndex = 0; pieceIndex < pieceCount; pieceIndex++) {
			Log.i("DemoLog", "item : " + model.pieces.get(pieceIndex));
		}
		
		// Pieces whose bitmap is missing or recycled are not drawn.
		for (int pieceIndex = 0; pieceIndex < pieceCount; pieceIndex++) {
			Vehicle item = model.pieces.get(pieceIndex);

			int left = columnToX(item.x1);
			int top = rowToY(item.y1);
			if (item.bitmap != null && !item.bitmap.isRecycled()) {
				int bW = item.bitmap.getWidth();
				int bH = item.bitmap.getHeight();
				// The whole bitmap is stretched into the piece's cells plus padding.
				Rect from = new Rect(0,0,bW,bH);
				// horizontal piece
				if (item.direction == 1) {
					// The dragged horizontal piece follows dragX and dragY. With cellWidth 70,
					// padding 5 and length 2, the rect is 150 by 80.
					if( selectedItem != null && selectedItem == item ){
						if (item.length == 2 && item.axis == 0) {
							c.drawBitmap(item.bitmap, from, new RectF(
											dragX - paddingX,
											dragY - paddingY,
											dragX + item.length * cellWidth + paddingX,
											dragY + cellHeight + paddingY),
											paint);
						}
						else{
							c.drawBitmap(item.bitmap, from, new RectF(
										dragX - paddingX,
										dragY - paddingY,
										dragX + item.length * cellWidth + paddingX,
										dragY + cellHeight + paddingY),
										paint);
						}
					}	
					else{
						// A resting horizontal piece spans length cells across and one down,
						// starting at its grid corner.
						if ( item.length == 2 && item.axis == 0 ) {
								c.drawBitmap(item.bitmap, from, new RectF(
										left - paddingX, top - paddingY, left + item.length * cellWidth + paddingX, top + cellHeight + paddingY), paint);
							}else{
									c.drawBitmap(item.bitmap, from, new RectF(
										left - paddingX, top - paddingY, left + item.length * cellWidth + paddingX, top + cellHeight + paddingY), paint);
							}
					}		
				}
				// vertical piece
				else if (item.direction == 0){
					// The dragged vertical piece is one cell wide and length cells tall, placed at
					// the drag position.
					if (selectedItem != null && selectedItem == item){
						if (item.length == 3) {
								c.drawBitmap(item.bitmap, from, new RectF(
										dragX - paddingX,
										dragY - paddingY,
										dragX + cellWidth + paddingX,
										dragY + item.length * cellHeight + paddingY),
										paint);
						}
						else{
								c.drawBitmap(item.bitmap, from, new RectF(
										dragX - paddingX,
										dragY - paddingY,
										dragX + cellWidth + paddingX,
										dragY + item.length * cellHeight + paddingY),
										paint);
						}

					}
					else{
						// A resting vertical piece is drawn from its grid corner.
						if ( item.length == 3 ) {
								c.drawBitmap(item.bitmap, from, new RectF(
										left - paddingX, top - paddingY, left + cellWidth + paddingX, top + item.length * cellHeight + paddingY), paint);
							}
							else{
								c.drawBitmap(item.bitmap, from, new RectF(
										left - paddingX, top - paddingY, left + cellWidth + paddingX, top + item.length * cellHeight + paddingY), paint);
							}
					}
				}				
			}
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		Log.i("Demolog", "right - left : " + (r - l) + " , bottom - top : " + (b - t));

		// Theme 1 places the board 31/480 of the width in and 418/480 wide over 6 cells. Width 480
		// gives offsetX 31 and cellWidth (int)(0.5 + 69.67) = 70. offsetX uses integer arithmetic,
		// so width 720 gives 720*31/480 = 46.
		if( GameSettings.themeId == 1 ){
            offsetX = (int) (0.5f + ((r - l) * 31 / 480 ));
            offsetY = (int) ((b - t) * 6f / 430f );
			cellWidth = (int) (0.5f + ( (r - l) * 418f / 480f / 6f) );
			cellHeight = (int) (0.5f + ((b - t) * 418f / 430f / 6f));
		}
		else if( GameSettings.themeId == 2 ){
			offsetX = (int) (0.5 + ((r - l) * 0.057));
			offsetY = (int) (0.5 + ((b - t) * 0.04));
			cellWidth = (int) (0.5f + ( (r - l) * 0.92 / 6) );
			cellHeight = (int) (0.5f + ((b - t) * 0.92 / 6));
		}
		else if( GameSettings.themeId == 3 ){
			offsetX = (int) (0.5 + ((r - l) * 0.057));
			offsetY = (int) (0.5 + ((b - t) * 0.04));
			cellWidth = (int) (0.5f + ( (r - l) * 0.94 / 6) );
			cellHeight = (int) (0.5f + ((b - t) * 0.92 / 6));
		}
		else if( GameSettings.themeId == 4 ){
			offsetX = (int) (0.5 + ((r - l) * 0.0486));
			offsetY = (int) (0.5 + ((b - t) * 0.036));
			cellWidth = (int) (0.5f + ( (r - l) * 0.91 / 6) );
			cellHeight = (int) (0.5f + ((b - t) * 0.91 / 6));
		}

		// Theme 4 lets pieces overhang by 1/14 of a cell; cellWidth 70 gives paddingX 5.
		if( GameSettings.themeId == 4 ){
			paddingX = cellWidth/14f;
			paddingY = cellHeight/14f;
		}
		else{
			paddingX = 0;
			paddingY = 0;
		}
		Log.i("Demolog", "width : " + cellWidth + " , height : " + cellHeight );
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true consumes the gesture so no other view handles it while the board is
		// disabled.
		if( !enabled ){
			return true;
		}
		
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// An empty cell returns false, so the rest of the gesture is not delivered to this
			// view.
			this.selectedItem = findItemAt(event.getX(), event.getY());
			this.downX = event.getX();
			this.downY = event.getY();
			if (selectedItem == null) {
				return false;
			} else {

                // The drag starts from the piece's grid-snapped corner, not from the finger
                // position.
                dragX = columnToX(selectedItem.x1);
                dragY = rowToY(selectedItem.y1);
				
				// cloning the selected item
				this.dragCopy = new Vehicle(this.selectedItem);
				model.moveHistory.add(dragCopy);
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (this.selectedItem != null) {
				float x = event.getX();
				float y = event.getY();
				deltaX = x - downX;
				deltaY = y - downY;
				// Horizontal pieces use only deltaX, vertical pieces only deltaY. A delta under
				// one pixel returns before downX is reset, so tiny moves add up across events.
				if (selectedItem.direction == 1) {
					if (Math.abs(deltaX) < 1.0f) {
						return true;
					}
					// In the branches below, directions 1 to 4 are up, down, right and left one
					// cell.
					if (deltaX > 0) {
                        // Steps right once the piece's right end passes the middle of the next
                        // cell. offsetX 31, cellWidth 70, length 2, dragX 101, deltaX 40 gives
                        // gridCol 3.
                        gridCol = (int) ((dragX  + selectedItem.length * cellWidth + deltaX - offsetX - (cellWidth / 2) ) / cellWidth );
						// move right
						if (gridCol >= selectedItem.x2 + 1) {
							// Direction 3 is a one-cell step right.
							if (model.canMove(selectedItem, 3)) {
								// x1 has now advanced a cell, and dragX is clamped so the drawn
								// piece never passes its new cell. With x1 going from 1 to 2,
								// columnToX(2) is 171 and dragX 101 + 40 = 141 stays below it.
								model.movePiece(selectedItem, 3);

                                if( dragX + deltaX > columnToX(selectedItem.x1) ){
                                    dragX = columnToX(selectedItem.x1);
                                }
                                else{
                                    dragX += deltaX;
                                }
							} else {
								dragX = columnToX(selectedItem.x1);
							}							
						}
						// eat half car right
						else {
							// Below the threshold the piece follows the finger if the next cell is
							// free. If that cell is blocked, it may move only back toward its own
							// cell edge and is otherwise pinned there.
							if (model.canMove(selectedItem, 3)) {
								dragX += deltaX;
							}
							else {
								if( dragX + deltaX < columnToX(selectedItem.x1) ) {
                                    dragX += deltaX;
								} else {
									dragX = columnToX(selectedItem.x1);
								}
							}
						}
					}
					// else moving to the left
					else {
                        // Steps left once the left end passes the middle of the previous cell.
                        // dragX 101, deltaX -40 gives gridCol 0.
                        gridCol = (int) ((dragX + deltaX - offsetX + (cellWidth / 2) ) / cellWidth );
						// move left
						if (gridCol <= selectedItem.x1 - 1) {
							// Mirror of the rightward case: the move is committed and dragX
							// clamped to the new left edge.
							if (model.canMove(selectedItem, 4)) {
								model.movePiece(selectedItem, 4);

                                if( dragX + deltaX < columnToX(selectedItem.x1) ){
                                    dragX = columnToX(selectedItem.x1);
                                }
                                else{
                                    dragX += deltaX;
                                }
							} else {
								dragX = columnToX(selectedItem.x1);
							}
						}
						// eat half car left
						else {
							// Below the threshold the piece moves freely if the cell to the left
							// is free. If that cell is blocked, the piece may move only back to
							// the right and is otherwise pinned at its cell edge.
							if (model.canMove(selectedItem, 4)) {
								dragX += deltaX;
							}
							else{
                                if( dragX + deltaX > columnToX(selectedItem.x1) ) {
                                    dragX += deltaX;
								} else {
									dragX = columnToX(selectedItem.x1);
								}
							}
						}
					}


				}

				// else vertical
				else {
					if (Math.abs(deltaY) < 1.0f) {
						return true;
					}
					if (deltaY > 0) {
						// The bottom end passes the middle of the next row. offsetY 6, cellHeight
						// 70, length 3, dragY 146 and deltaY 40 give (146+40+210-6-35)/70 = 5,
						// which equals y2 + 1 for a piece spanning rows 2 to 4, so it moves down.
						gridRow = (int) (( dragY + deltaY + selectedItem.length * cellHeight - offsetY - (cellHeight / 2) ) / cellHeight );
						// move down
						if (gridRow >= selectedItem.y2 + 1) {
							if (model.canMove(selectedItem, 2)) {
								model.movePiece(selectedItem, 2);

                                if( dragY + deltaY > rowToY(selectedItem.y1) ){
                                    dragY = rowToY(selectedItem.y1);
                                }
                                else{
                                    dragY += deltaY;
                                }
							} else {
								dragY = rowToY(selectedItem.y1);
							}
						}
						// eat half car down
						else {
							if (model.canMove(selectedItem, 2)) {
								dragY += deltaY;
							}
							else {
								if( dragY + deltaY < rowToY(selectedItem.y1) ) {
                                    dragY += deltaY;
								} else {
									dragY = rowToY(selectedItem.y1);
								}
							}
						}
					}
					// else moving up
					else {
						// The top end passes the middle of the row above. dragY 146 and deltaY -40
						// give (146-40-6+35)/70 = 1, so a piece at row 2 moves up.
						gridRow = (int) (( dragY + deltaY - offsetY + (cellHeight / 2) ) / cellHeight );
						// move up
						if (gridRow <= selectedItem.y1 - 1) {
							if (model.canMove(selectedItem, 1)) {
								model.movePiece(selectedItem, 1);

                                if( dragY + deltaY < rowToY(selectedItem.y1) ){
                                    dragY = rowToY(selectedItem.y1);
                                }
                                else{
                                    dragY += deltaY;
                                }
							} else {
								dragY = rowToY(selectedItem.y1);
							}
						}
						// eat half car up
						else {
							if (model.canMove(selectedItem, 1)) {
								dragY += deltaY;
							}
							else {
								if( dragY + deltaY > rowToY(selectedItem.y1) ){
                                    dragY += deltaY;
								}
								else{
									dragY = rowToY(selectedItem.y1);
								}
							}
						}
					}
				}

				// Redraws on each move event, then records this point so the next delta is
				// incremental.
				redraw();

				// Now reset the downX and downY values
				this.downX = x;
				this.downY = y;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {

			if (this.selectedItem != null) {
				// Any changed end coordinate counts as a completed move.
				if ( dragCopy.x1 != selectedItem.x1 || dragCopy.x2 != selectedItem.x2
					 || dragCopy.y1 != selectedItem.y1 || dragCopy.y2 != selectedItem.y2 ){

					// Theme 3 plays a stone sound; other themes play the button sound.
					if (GameSettings.themeId == 3)
						SoundManager.playSound(R.raw.move_stone);
					else
						SoundManager.playSound(R.raw.button1);
					GameSettings.moveCount ++;
					handler.sendEmptyMessage(4);
				}
				else{
					// The piece did not move, so the snapshot pushed at touch down is removed.
					if( model.moveHistory.size() > 0 )
						model.moveHistory.remove(model.moveHistory.size() - 1);
				}

				// the selected piece reached the exit cell
                if ( model.pieces.get( GameRunActivity.playerCarIndex ).x1 == 0
						&& model.pieces.get( GameRunActivity.playerCarIndex ).y1 == 2  ) {
                	// The test looks at the piece at GameRunActivity.playerCarIndex, whichever
                	// piece was dragged. At column 0, row 2 the history is cleared and message 5
                	// is sent.
                	model.moveHistory.clear();
					handler.sendEmptyMessage(5);
                }

                // With the selection cleared, the next draw puts the piece back at its grid
                // position.
                selectedItem = null;
                redraw();
                
			}
		}
		
		// All other actions are consumed as well.
		return true;
	}

	/**
	 * Find the item at the given coordinates.
	 * 
	 * @param x
	 *            The x coordinate to check.
	 * @param y
	 *            The y coordinate to check.
	 * @return The item at position (x, y) or null if there is no item there.
	 */
	public Vehicle findItemAt(float x, float y) {

        // Floor division, so touches left of or above the board map to column or row -1. Needs
        // nonzero cell sizes from onLayout.
        gridCol = (int) Math.floor( (x - offsetX) / cellWidth );
        gridRow = (int) Math.floor( (y - offsetY) / cellHeight );

		// inBounds comes before indexing the grid. A cell value of -1 means empty, and the size
		// check rejects indices beyond the pieces list.
		if (Board.inBounds(gridRow, gridCol) && model.grid[gridRow][gridCol] != -1
				&& model.pieces.size() > model.grid[gridRow][gridCol]) {
			return model.pieces.get(model.grid[gridRow][gridCol]);
		} else {
			return null;
		}
	}

	/**
	 * Translates a column index on the grid into its pixel x coordinate.
	 * 
	 * @param column
	 *            The column index
	 * @return The x coordinate of the column's left edge
	 */
	public int columnToX(int column) {
        // offsetX 31, cellWidth 70 and column 2 give 171.
        return offsetX + cellWidth * column;
	}

	/**
	 * Translates a row index on the grid into its pixel y coordinate.
	 * 
	 * @param row
	 *            The row index
	 * @return The y coordinate of the row's top edge
	 */
	public int rowToY(int row) {
        // offsetY 6, cellHeight 70 and row 2 give 146.
        return offsetY + cellHeight * row;
	}

	/**
	 * These callbacks do no drawing; the surface shows content only when redraw is called.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}

}
