package com.zaldetec.game;

import java.util.ArrayList;

public class Board {
	/**
	 * Cells hold the piece's index in pieces, or -1 when empty; as bytes, indexes must stay below
	 * 128.
	 */
	public byte[][] grid;
	public ArrayList<Vehicle> moveHistory;
	public ArrayList<Vehicle> pieces;
	private int goalIndex;
	private VehicleList currentLevel;

	public Board(){

		this.grid = new byte[6][6];
		this.pieces = new ArrayList<Vehicle>();
		this.moveHistory = new ArrayList<Vehicle>();

	}
	
	public void clearGrid(){
		for(int y=0; y<6; y++){
			for(int x=0; x<6; x++){
				this.grid[y][x] = -1;
			}
		}
		// Also empties pieces, so rebuildGrid is needed after pieces are added again.
		this.pieces.clear();
	}


	public void loadLevel(int level) {

		clearGrid();

		// Levels are numbered from 1 here.
		currentLevel = LevelHelper.getLevel(level-1); //levelZeroBased

		//copy data
		// The Vehicle objects are added as they are, so moving a piece also changes the one in the
		// level's cars list.
		for(int i=0; i<currentLevel.cars.size(); i++) {
			pieces.add(currentLevel.cars.get(i));
		}

		rebuildGrid();

	}

	public void rebuildGrid() {
		for(int y=0; y<6; y++){
			for(int i=0; i<6; i++){
				this.grid[y][i] = -1;
			}
		}

		for(byte id = 0; id < pieces.size(); id++) {
			Vehicle car = pieces.get(id);
			// The last piece with axis==1 becomes the goal piece.
			if(car.axis==1) goalIndex = id;
			// direction 0 is vertical and spans y1..y2; direction 1 is horizontal and spans
			// x1..x2.
			if(car.direction==0) {
				for(int y=car.y1; y<=car.y2; y++) {
					this.grid[y][car.x1] = id;
				}
			} else {
				for(int x=car.x1; x<=car.x2; x++) {
					this.grid[car.y1][x] = id;
				}
			}
		}
	}

	/**
	 * Move codes are 1 up, 2 down, 3 right, 4 left; a code that does not match the piece's
	 * direction gives false.
	 */
	public boolean canMove(Vehicle car, int move){
		boolean result = true;
		
		if(car.direction==0 && move==1){
			if((car.y1-1)<0 || (grid[car.y1-1][car.x1] != -1)) {
				result=false;
			}
		} else if(car.direction==0 && move==2){
			if((car.y2+1)>=6 || (grid[car.y2+1][car.x1] != -1)) {
				result=false;
			}
		} else if(car.direction==1 && move==3){
			if((car.x2+1)>=6 || (grid[car.y1][car.x2+1] != -1)) {
				result=false;
			}
		} else if(car.direction==1 && move==4){
			if((car.x1-1)<0 || (grid[car.y1][car.x1-1] != -1)) {
				result=false;
			}
		} else {
			result=false;
		}
		
		return result;
	}

	/**
	 * Moves one cell without checking, so call canMove first; the id is read from the grid, which
	 * must already match the piece.
	 */
	public void movePiece(Vehicle car, int move) {
		
		int id = grid[car.y1][car.x1];

		if(car.direction==1) {
			if(move==4) {
				//erase vehicle
				for(int x=car.x1; x<=car.x2; x++) {
					grid[car.y1][x] = -1;
				}
				//move vehicle left
				car.x1--;
				car.x2--;
				//add vehicle to grid
				for(int x=car.x1; x<=car.x2; x++) {
					grid[car.y1][x] = (byte)id;
				}
			} else if(move==3) {
				//erase vehicle from grid
				for(int x=car.x1; x<=car.x2; x++) {
					grid[car.y1][x] = -1;
				}
				//move vehicle right
				car.x1++;
				car.x2++;
				//add vehicle to grid
				for(int x=car.x1; x<=car.x2; x++) {
					grid[car.y1][x] = (byte)id;
				}
			}
		} else if(car.direction==0) {
			if(move==1) {
				//erase car from grid
				for(int y=car.y1; y<=car.y2; y++) {
					grid[y][car.x1] = -1;
				}
				//move car up
				car.y1--;
				car.y2--;
				//add car to grid
				for(int y=car.y1; y<=car.y2; y++) {
					grid[y][car.x1] = (byte)id;
				}
			} else if(move==2) {
				//erase car from grid
				for(int y=car.y1; y<=car.y2; y++) {
					grid[y][car.x1] = -1;
				}
				//move car down
				car.y1++;
				car.y2++;
				//add car to grid
				for(int y=car.y1; y<=car.y2; y++) {
					grid[y][car.x1] = (byte)id;
				}
			}
		}
	}
	
	/**
	 * No bounds or collision check, so callers must know every cell along the way is free; any
	 * move other than 4 goes right, and other than 1 goes down.
	 */
	public void slidePiece(Vehicle piece, int move, int spaces) {
		
		int x, y, id;

		id = grid[piece.y1][piece.x1];

		if(piece.direction==1) {
			//erase vehicle
			for(x=piece.x1; x<=piece.x2; x++) {
				grid[piece.y1][x] = -1;
			}
			//shift vehicle left or right
			if(move==4) {
				piece.x1-=spaces;
				piece.x2-=spaces;
			} else {
				piece.x1+=spaces;
				piece.x2+=spaces;
			}
				
			//add vehicle to grid
			for(x=piece.x1; x<=piece.x2; x++) {
				grid[piece.y1][x] = (byte)id;
			}
		} else {
			//erase car from grid
			for(y=piece.y1; y<=piece.y2; y++) {
				grid[y][piece.x1] = -1;
			}
			//shift car up or down
			if(move==1) {
				piece.y1-=spaces;
				piece.y2-=spaces;
			} else {
				piece.y1+=spaces;
				piece.y2+=spaces;
			}
			//add car to grid
			for(y=piece.y1; y<=piece.y2; y++) {
				grid[y][piece.x1] = (byte)id;
			}
		}
		
	}

	public static boolean inBounds(int x, int y){
		return ((x>=0 && x<6) && (y>=0 && y<6));
	}

	/**
	 * Restores the last saved snapshot and looks it up by id in pieces, so a piece's id must equal
	 * its index; each undo also adds to withdrawCount.
	 */
	public boolean undoMove() {
		int numMoves = moveHistory.size();
		boolean r = false;
		if(numMoves > 0) {
			// set car (piece.id) position to previous location
			Vehicle oldCar = moveHistory.get(numMoves - 1);
			Vehicle car = pieces.get(oldCar.id);
			if(car.direction==1) {
				//erase car from grid
				for(int x=car.x1; x<=car.x2; x++) {
					grid[car.y1][x] = -1;
				}
				//add car to grid in previous location
				for(int x=oldCar.x1; x<=oldCar.x2; x++) {
					grid[car.y1][x] = oldCar.id;
				}
			} else {
				//erase car from grid
				for(int y=car.y1; y<=car.y2; y++) {
					grid[y][car.x1] = -1;
				}
				//add car to grid in previous location
				for(int y=oldCar.y1; y<=oldCar.y2; y++) {
					grid[y][oldCar.x1] = oldCar.id;
				}
			}
			car.copyPosition(oldCar);
			moveHistory.remove(numMoves-1);
			r = true;
			
			//add undo count
			GameSettings.withdrawCount++;
		}
		return r;
	}

}
