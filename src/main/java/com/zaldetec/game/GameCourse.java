/*
 * Renders a sliding-block board and lets the player drag its pieces along their own axis,
 * committing at most one cell per move event. onLayout derives the grid origin and cell size from
 * the view bounds, and onDraw paints every piece of the shared Board at its cell, except the held
 * piece, which follows dragX/dragY. onTouchEvent picks a piece on down and commits a Board move
 * once the drag passes half a cell. On release it calls snapToItem, which walks a guided sequence
 * over pieces 3 down to 0. Progress goes out as Handler messages, so setWorld and setHandler must
 * be called before the view is drawn or touched.
 */
package com.zaldetec.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class GameCourse extends View {

	
	private int offsetX;     // left edge of the grid
	
	private int offsetY;     // top edge of the grid
	
	/**
	 * Receives message 1 when a piece is grabbed, 2 or 3 when a hint position for a vertical or
	 * horizontal piece is ready, and 4 when piece 0 is found at column 0, row 2; it must be set
	 * before any of these can fire.
	 */
	private Handler handler;
	
    /**
     * Board whose pieces list and grid this view reads and whose canMove/movePiece it calls; grid
     * cells hold an index into pieces or -1.
     */
    public Board world;
    
    /**
     * Starts at 3; within this class only snapToItem changes it, and only by lowering it as each
     * guided piece reaches its target.
     */
    public int currentIndex = 3;  // piece the guide currently points at

    Vehicle selected = null;       // piece being dragged
    
    float touchX,touchY;          // last touch position
    
    float dragX,dragY;  // drawing position of the dragged piece
    
    /**
     * Scratch results of itemAt and of the half-cell tests in onTouchEvent; within this class each
     * is read only in the method that just set it.
     */
    int gridCol,gridRow;
    
    /**
     * Pixel size of one cell, set in onLayout; both are zero until the first layout pass.
     */
    public int cellWidth,cellHeight;
    
    float deltaX,deltaY;          // movement since the last touch event

    /**
     * onLayout sets both to 0, so each bitmap fills exactly the cells its piece covers.
     */
    private float padX,padY;          // extra margin around piece bitmaps

    private Paint paint;

    public float snapX,snapY;     // where the next hint is shown

    public GameCourse(Context context, AttributeSet atts) {
        super(context, atts);
        
        paint = new Paint();
        
        paint.setAntiAlias(true);

    }

    /**
     * Must be called before the first draw or touch, since onDraw and itemAt dereference world
     * without a null check.
     */
    public void setWorld(Board w)
	{
		world = w;
	}
    
    /*********************************************************
    *
    *   Draws all pieces; the dragged one at its drag position
    *
    * *******************************************************/

     
    @Override
     protected void onDraw(Canvas canvas) {
         super.onDraw(canvas);

         // Pieces are painted in list order, so a later piece covers an earlier one where they
         // overlap; the held piece is drawn in this same pass, not last.
         for (int i=0; i<world.pieces.size(); i++) {
             Vehicle p = world.pieces.get(i);

             // A piece with no bitmap, or a recycled one, is skipped rather than drawn.
             if (p.bitmap != null && !p.bitmap.isRecycled()) {

                 int bmWidth = p.bitmap.getWidth();
                 int bmHeight = p.bitmap.getHeight();
                 // The whole bitmap is the source; drawBitmap stretches it to the destination
                 // rect.
                 Rect src = new Rect(0, 0, bmWidth, bmHeight);
                 
                 // Pixel origin of the piece's board cell, used whenever the piece is not held.
                 int x = colToX(p.x1);
                 int y = rowToY(p.y1);

                 // 1: horizontal piece, 0: vertical piece
                 if (p.direction == 1) {
	
                     // The held piece is drawn at the free drag position instead, so it can sit
                     // between cells while the finger moves.
                     if (selected != null && selected == p) {
                         if (p.length == 2 && p.axis == 0) {
                             // A horizontal piece spans length cells across and one cell down,
                             // widened by the padding on each side; e.g. length 2 with 70-pixel
                             // cells gives a 140x70 rect.
                             canvas.drawBitmap(p.bitmap, src, new RectF(dragX - padX, dragY - padY,
                            		 dragX + p.length*cellWidth + padX, dragY + cellHeight + padY)
                            		 , paint);
                         } else {
                             canvas.drawBitmap(p.bitmap, src, new RectF(dragX - padX, dragY - padY,
                            		 dragX + p.length*cellWidth + padX, dragY + cellHeight + padY)
                            		 , paint);
                         }
                     } else {
                         if (p.length == 2 && p.axis == 0) {
                             canvas.drawBitmap(p.bitmap, src, new RectF(x - padX, y - padY,
                            		 x + p.length*cellWidth + padX, y + cellHeight + padY), paint);
                         } else {
                             canvas.drawBitmap(p.bitmap, src, new RectF(x - padX, y - padY,
                            		 x + p.length*cellWidth + padX, y + cellHeight + padY), paint);
                         }
                     }
                 } else if  (p.direction == 0) {
                     // A vertical piece spans one cell across and length cells down.
                     if (selected != null && selected == p) {
                         if (p.length == 3) {
                             canvas.drawBitmap(p.bitmap, src, new RectF(dragX - padX, dragY - padY,
                            		 dragX + cellWidth + padX, dragY + p.length*cellHeight + padY)
                            		 , paint);
                         } else {
                             canvas.drawBitmap(p.bitmap, src, new RectF(dragX - padX, dragY - padY,
                            		 dragX + cellWidth + padX, dragY + p.length*cellHeight + padY)
                            		 , paint);
                         }
                     } else {
                         if (p.length == 3) {
                             canvas.drawBitmap(p.bitmap, src, new RectF(x - padX, y - padY,
                            		 x + cellWidth + padX, y + p.length*cellHeight + padY), paint);
                         } else {
                             canvas.drawBitmap(p.bitmap, src, new RectF(x - padX, y - padY,
                            		 x + cellWidth + padX, y + p.length*cellHeight + padY), paint);
                         }
                     }
                 } 
             }
         }

     }
     
     /*********************************************************
     *
     *   Grid position and cell size from the view bounds
     *
     * *******************************************************/
     
     
     @Override
     protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
         super.onLayout(changed, left, top, right, bottom);

         // The left margin is 31/480 of the width, the top margin 6/430 of the height, and six
         // cells span 418/480 of the width and 418/430 of the height; e.g. a 480x430 view gives
         // offsetX 31, offsetY 6 and 70x70 cells, since 418/6 = 69.67 and the +0.5 rounds it to
         // 70.
         offsetX = (int)((right - left) * 31 / 480 + 0.5f);
         offsetY = (int)((bottom - top) * 6.0f / 430.0f);
         
         cellWidth = (int)((right - left) * 418.0f / 480.0f / 6.0f + 0.5f);
         cellHeight = (int)((bottom - top) * 418.0f / 430.0f / 6.0f + 0.5f);

         padX = 0.0f;
         padY = 0.0f;

     }

     @Override
     protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
         super.onMeasure(widthMeasureSpec, heightMeasureSpec);

     }

     @Override
     public boolean onTouchEvent(MotionEvent event) {
         if (event.getAction() == MotionEvent.ACTION_DOWN) {

             // itemAt returns null for an empty or off-grid cell, and then the rest of the gesture
             // is ignored because every move and up branch checks selected.
             selected = itemAt(event.getX(), event.getY());
             touchX = event.getX();
             touchY = event.getY();

             if (selected != null) {
            	 
                 // handler must already be set here, since message 1 goes out as soon as a piece
                 // is grabbed.
                 handler.sendEmptyMessage(1);

                 // The drag position starts at the piece's board cell rather than at the finger,
                 // so the piece does not jump; later moves add only the finger's deltas.
                 dragX = colToX(selected.x1);
                 dragY = rowToY(selected.y1);
             }
         } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (selected != null) {

                    float newX = event.getX();
                    float newY = event.getY();
                    deltaX = newX - touchX;
                    deltaY = newY - touchY;

                    // Direction 1 moves along x and any other value along y; only the matching
                    // delta is used, so off-axis finger movement is ignored.
                    if (selected.direction == 1) 
                    {
                        // Returning before touchX/touchY are updated lets sub-pixel moves build up
                        // against the old touch point instead of being dropped.
                        if (Math.abs(deltaX) < 0.5) {
                            return true;
                        }
                        
                        if (deltaX > 0) {
                        	
                            // Rightward drag: this is the column under the point half a cell
                            // inside the piece's new right edge, and reaching x2+1 means that edge
                            // has crossed half a cell into the next column. E.g. offsetX 31,
                            // 70-pixel cells, a length-2 piece on columns 0-1 with dragX 31: a
                            // delta of 35 gives (31+140+35-31-35)/70 = 2, so the move commits.
                            gridCol = (int)((dragX + selected.length * cellWidth + deltaX - offsetX - cellWidth / 2) / cellWidth);
                            
                            if (gridCol >= selected.x2 + 1) {
                            	
                                // Code 3 is passed for rightward moves; the board changes only
                                // when canMove allows it.
                                if (world.canMove(selected, 3)) {
                                	
                                    world.movePiece(selected, 3);
                                    
                                    // Caps the drawn position at colToX(selected.x1), read after
                                    // movePiece, so the piece is never drawn right of that cell.
                                    if (dragX + deltaX > colToX(selected.x1)) 
                                    {
                                        dragX = colToX(selected.x1);
                                    } 
                                    else
                                    {
                                        dragX += deltaX;
                                    }
                                    
                                    
                                    } else {
                                    	
                                    // Blocked: the drawn piece snaps back to its cell.
                                    dragX = colToX(selected.x1);
                                }
                                
                            } else {
                            	
                                // Short of the half-cell mark: while the move is allowed the piece
                                // follows the finger but not left of its cell; when blocked it may
                                // be pulled left but is held at its cell going right.
                                if (world.canMove(selected, 3)) {
                                	
                                    if (dragX + deltaX < colToX(selected.x1)) {
                                        dragX = colToX(selected.x1);
                                    } else {
                                        dragX += deltaX;
                                    }
                                    
                                } else {
                                	
                                    if (dragX + deltaX < colToX(selected.x1)) {
                                        dragX += deltaX;
                                    } else { 
                                    	dragX = colToX(selected.x1);
                                    }
                                }
                                
                            }
                            
                        } else {
                        	
                            // Leftward drag: this is the column under the point half a cell right
                            // of the left edge, and dropping to x1-1 means the edge has crossed
                            // half a cell into the previous column. E.g. offsetX 31, 70-pixel
                            // cells, x1 = 2, dragX 171: a delta of -36 gives (135-31+35)/70 =
                            // 1.98, truncated to 1, so the move commits, while -35 gives exactly 2
                            // and does not.
                            gridCol = (int)((dragX + deltaX - offsetX + cellWidth / 2) / cellWidth);
                            
                            if (gridCol <= selected.x1 - 1) {
                            	
                                // Code 4 is passed for leftward moves.
                                if (world.canMove(selected, 4)) {
                                	
                                    world.movePiece(selected, 4);
                                    
                                    // Clamp so the drawn piece never runs left of its new board
                                    // cell.
                                    if (dragX + deltaX < colToX(selected.x1)) {
                                        dragX = colToX(selected.x1);
                                    } else {
                                        dragX += deltaX;
                                    }
                                    
                                } else {
                                	
                                    // Blocked: snap back to the cell.
                                    dragX = colToX(selected.x1);
                                }
                                
                            } else {
                            	
                                // Short of the mark: the piece follows the finger freely while
                                // allowed; when blocked it may move back right but is held at its
                                // cell going left.
                                if (world.canMove(selected, 4)) {
                                	
                                    dragX += deltaX;
                                    
                                } else {
                                	
                                	if (dragX + deltaX > colToX(selected.x1)) {
                                		
                                        dragX += deltaX;
                                        
                                    }else {
                                    	
                                    	dragX = colToX(selected.x1);
                                    }
                                    
                                   
                                }
                                
                            }
                            
                        }
                        
                    } else 
                    {
                    	// vertical move
                        if (Math.abs(deltaY) < 0.5) {
                            return true;
                        }
                        
                        if (deltaY > 0) {
                        	
                            // Downward counterpart with code 2, testing the row half a cell above
                            // the piece's new bottom edge; reaching row y2+1 commits the move.
                            gridRow = (int)((dragY + deltaY + selected.length * cellHeight - offsetY - cellHeight / 2) / cellHeight);
                            
                            if (gridRow >= selected.y2 + 1) {
                            	
                                if (world.canMove(selected, 2)) {
                                	
                                    world.movePiece(selected, 2);
                                    
                                    // Caps the drawn position at the new row so the piece is never
                                    // drawn below that cell.
                                    if (dragY + deltaY > rowToY(selected.y1)) {
                                    	
                                        dragY = rowToY(selected.y1);
                                        
                                    } else {
                                    	
                                        dragY += deltaY;
                                        
                                    }
                                    
                                } else {
                                	
                                    // Blocked: snap back to the row.
                                    dragY = rowToY(selected.y1);
                                }
                                
                            } else {
                            	
                                // Short of the mark: follows the finger while allowed; when
                                // blocked it may move up but is held at its row going down.
                                if (world.canMove(selected, 2)) {
                                	
                                    dragY += deltaY;
                                    
                                } else {
                                	
                                	if (dragY + deltaY < rowToY(selected.y1)) {
                                		
                                        dragY += deltaY;
                                        
                                    } else {
                                    	
                                    	dragY = rowToY(selected.y1);
                                    }
                                    
                                }
                                
                            }
                        } 
                        
                        else {
                        	
                            // Upward counterpart with code 1, testing the row half a cell below
                            // the top edge; dropping to row y1-1 commits the move.
                            gridRow = (int)((dragY + deltaY - offsetY + cellHeight / 2) / cellHeight);
                            
                            if (gridRow <= selected.y1 - 1) {
                            	
                                if (world.canMove(selected, 1)) {
                                	
                                    world.movePiece(selected, 1);
                                    
                                    // Caps the drawn position so the piece is never drawn above
                                    // its new row.
                                    if (dragY + deltaY < rowToY(selected.y1)) {
                                    	
                                        dragY = rowToY(selected.y1);
                                        
                                    } else {
                                    	
                                        dragY += deltaY;
                                        
                                    }
                                    
                                } else {
                                	
                                    dragY = rowToY(selected.y1);
                                }
                            } else {
                            	
                                // Short of the mark: follows the finger while allowed; when
                                // blocked it may move down but is held at its row going up.
                                if (world.canMove(selected, 1)) {
                                	
                                    dragY += deltaY;
                                    
                                } else {
                                	
                                	 if (dragY + deltaY > rowToY(selected.y1)) {
                                		 
                                         dragY += deltaY;
                                         
                                     } else {
                                    	 
                                    	 dragY = rowToY(selected.y1);
                                     }
                                    
                                    
                                }
                                
                            }
                            
                        }
                        
                    }
                    
                    // Redraws once per handled move, then makes this event the reference for the
                    // next delta.
                    invalidate();
                    touchX = newX;
                    touchY = newY;
                }
                
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
            	
                if (selected != null) {
                	
                    // snapToItem runs after the last committed move, so it sees the piece's final
                    // board position; clearing selected afterwards makes onDraw put the piece back
                    // on its cell, dropping any partial drag offset.
                    snapToItem();
                    selected = null;
                    invalidate();
                    
                    SoundManager.playSound(R.raw.button1);
                }
                
            }
         
         // Always true, so this view keeps receiving the move and up events of a gesture even when
         // the touch missed every piece.
         return true;
     }

	public void setHandler(Handler h) 
	{ 
		handler = h;                
	}

    /*********************************************************
    *
    *   Steps the guide through the pieces in order; reports the
    *   finish or the position of the hint for the next piece
    *
    * *******************************************************/
	
	public void snapToItem() {
		
		 // pieces must hold at least currentIndex+1 entries.
		 Vehicle piece = world.pieces.get(currentIndex);

		 // Each branch tests the guided piece's target and, when it is met, steps down an index
		 // and tests the next one at once, so targets already met are passed in one call. Piece 3
		 // is done at row 0 or at row 4 or higher, piece 2 at column 0, piece 1 at row 3 or
		 // higher, and piece 0 at column 0, row 2.
		 if (currentIndex == 3) {
			 
		     if (piece.y1 == 0 || piece.y1 >= 4) {
		    	 
		    	 currentIndex--;
		    	 
		         if (world.pieces.get(currentIndex).x1 == 0) {
		        	 
		        	 currentIndex--;
		        	 
		             if (world.pieces.get(currentIndex).y1 >= 3) {
		            	 
		                    currentIndex--;
		                    
		                    if (world.pieces.get(currentIndex).x1 == 0 && world.pieces.get(currentIndex).y1 == 2) {
		                    	
		                        // Message 4 reports that the last guided piece is in place;
		                        // returning skips the hint update.
		                        handler.sendEmptyMessage(4);
		                        
		                        return;
		                    }
		             }
		        }
		    }
		     
		} else if (currentIndex == 2) {
			
			if (piece.x1 == 0) {
				
		        currentIndex--; 
		        
		        if (world.pieces.get(currentIndex).y1 >= 3) {
		        	
		        	currentIndex--;
		        	
		        	if (world.pieces.get(currentIndex).x1 == 0 && world.pieces.get(currentIndex).y1 == 2) {
		        		
		        		handler.sendEmptyMessage(4);
		        		
		        		return;
		        		}
		            }
		        }
			}
			
		 else if (currentIndex == 1) {
			 
			if (piece.y1 >= 3) {
				
		        currentIndex--; 
		        
		        if (world.pieces.get(currentIndex).x1 == 0 && world.pieces.get(currentIndex).y1 == 2) {
		        	
		        	handler.sendEmptyMessage(4);
		        	
		        	return;
		        }
		        
		    }
		 
		 }
		
	

		 else if (currentIndex == 0) { 
			 
		     if (piece.x1 == 0 && piece.y1 == 2) { 
		    	 
		    	 handler.sendEmptyMessage(4);  
		    	 
		    	 return;
		     }
		      
		 }
		
		
		    // Re-read because currentIndex may have changed above; e.g. piece 3 moved to row 4
		    // while piece 2 is not yet at column 0 leaves the hint on piece 2.
		    piece = world.pieces.get(currentIndex);
		
		    if (piece.direction == 0) {
		    	
		        // Vertical piece: the hint sits a quarter cell in from its left edge and 70% of
		        // its length down, shifted by the view's left and top; e.g. offsets 31 and 6,
		        // 70-pixel cells and a length-3 piece at column 2, row 1 give snapX = 171 + 17 +
		        // left and snapY = 147 + 76 + top.
		        snapX = (colToX(piece.x1) + cellWidth / 4)  +this.getLeft();
		        
		        snapY = piece.length * cellHeight * 0.7f + rowToY(piece.y1) + this.getTop();
		        
		        handler.sendEmptyMessage(2);
		        
		    } else  {
		    	
		        // Horizontal piece: the hint sits at 40% of the piece's width and 70% of a cell
		        // down, in this view's own coordinates, and message 3 announces it.
		        snapX = colToX(piece.x1) + (piece.length * cellWidth) * 0.4f;
		        
		        snapY = rowToY(piece.y1) + cellHeight * 0.7f;
		        
		        handler.sendEmptyMessage(3);
		        
		    } 
		    
	}
		
	/*********************************************************
	*
	*   Piece under the given point, or null
	*
	* *******************************************************/
	
    public Vehicle itemAt(float x, float y) {
        // Needs a nonzero cell size from onLayout. Rounds down, so a touch left of or above the
        // grid is out of bounds. This also writes the gridCol/gridRow fields.
        gridCol = (int) Math.floor((x - offsetX) / cellWidth);
        gridRow = (int) Math.floor((y - offsetY) / cellHeight);
        
        // Board.inBounds rejects cells outside the grid before they are used as array indexes.
        if (!Board.inBounds(gridRow, gridCol)) {
            return null;
        }
        
        // -1 marks an empty cell; any other value is the index of the piece covering it, so every
        // cell of a piece maps to the same object.
        if (world.grid[gridRow][gridCol] == -1)
        {
        	return null;
        }
        else
        {
        	return world.pieces.get(world.grid[gridRow][gridCol]);
        }
    }

    public int colToX(int col) {
    	// Pixel left edge of a column; e.g. column 2 with offsetX 31 and 70-pixel cells is 171,
    	// and itemAt reverses this with floor division.
    	return offsetX + cellWidth * col;
    	}

    public int rowToY(int row) {
    	return offsetY + cellHeight * row;
    }
    
}
