package com.zaldetec.game;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Breadth-first search over board states; a slide of one piece over any distance counts as one
 * move, so the path found has the fewest such moves.
 */
public class BoardSolver {

	public static ArrayList<Long> statesList = new ArrayList<Long>();

	public static HashSet<Long> visitedSet = new HashSet<Long>(); //same states as statesList, kept in a set for fast lookups
	
	public static  HashMap<Integer, Short> moveMap = new HashMap<Integer, Short>(); //mappings of idx of board state to a particular move
	
	public static  int parents[]; //parent of each state (indexes in statesList)

	public static ArrayList<Short> moveList = new ArrayList<Short>(); //series of moves to solve puzzle
	
	static Board board; //pointer to the board we'll solve
	
	static int solutionIndex = 0;

    public static volatile boolean cancelled = false;
	
	/**
	 * Returns the number of moves, with moveList holding them from the last move back to the
	 * first; zero when the starting state is already the solution.
	 */
	public static synchronized int solve() {
		
		int result = 0, index;
		
		//parents is the most memory intensive object, so we will reallocate it for each puzzle solve
		parents = new int[35000];
		
		statesList.clear();
		visitedSet.clear();
		moveMap.clear();
		moveList.clear();
		
		//pointer to the board we're solving
		board = GameSettings.world;
		
		//do search
		solutionIndex = 0;
		search();
		
		//gather moves
		index = solutionIndex;
		// Index 0 is the starting state, so the walk stops there without adding a move for it.
		while(index != 0){

			moveList.add(moveMap.get(index));

			index = parents[index];
			
			result++;
		}

		//just to be safe
		parents = null;
		statesList.clear();
		visitedSet.clear();
		moveMap.clear();
		
		System.gc();
		
		return result;
		
	}
	
	public static void search(){
		
		int[][] board2D = new int[6][6];
		
		// Digit i in base 6 is piece i's start column if horizontal or start row if vertical; e.g.
		// piece 0 at x=2 and piece 1 at y=3 give 2 + 3*6 = 20. A long holds at most 24 pieces,
		// since 6^25 overflows it.
		Long currentState, nextState, exploredState = 0L; //8 bytes, signed
		
		int j=0, k=0, parentOffset=0;
		long factor = 0;
		int start = 0, end = 0;
		int currentIndex = 0;
		int pieceCount = board.pieces.size();

		//compute initial state as a base-6 number of piece positions
		for(int i=0; i<pieceCount; i++){
			if(i==0) {
				factor=1;
			} else {
				factor=factor*6;
			}
	
			Vehicle p = board.pieces.get(i);
			
			//add position to exploredState
			if(p.direction == 1){

				exploredState = exploredState + (factor * p.x1);

			} else {

				exploredState = exploredState + (factor * p.y1);
				
			}
		}
		
		//record state
		statesList.add(exploredState);
		visitedSet.add(exploredState);

		//add parent
		parents[0] = -1;
		
		parentOffset++;
		
		//iterate through statesList
		while((currentIndex<parentOffset) && (cancelled==false)){
			
			currentState = statesList.get(currentIndex);
			currentIndex++;

			//build board for this configuration
			//get vehicles from exploredState
			
			//clear array
			for(int i=0; i<6; i++) {
				for(j=0; j<6; j++){
					board2D[i][j] = -1;
				}
			}

			exploredState = currentState;
			
			//piece moved to reach this state; it is not moved again from here
			short lastMovedPiece = -1;
			// Move codes are piece*100 + direction base + distance, with 10 up, 20 down, 30 right,
			// 40 left; e.g. piece 2 sliding 3 left is 243, and /100 gives the piece back.
			if(moveMap.get(currentIndex-1)!=null) {
				lastMovedPiece = (short)(moveMap.get(currentIndex-1) / 100);
			}
			
			for(int i=0; i<pieceCount; i++){
				
				//decode the position of piece i from the base-6 state
				factor = (long)(Math.pow(6, i) + 0.1); //0.1 prevents precision problems
				
				Vehicle p = board.pieces.get(i);
				
				if(p.direction == 1){

					//get x start
					k = (int)((exploredState % (factor*6)) / factor);
					
					// The goal is the axis==1 piece on row 2 with its start at column 0.
					if(p.axis==1 && p.y1==2 && k==0){
						solutionIndex = currentIndex-1;
						return;
					}
					
					//board[row][x_i] = vehicle ID
					for(j=k; j<=(p.length+k-1); j++){
						board2D[p.y1][j]=p.id;
					}
					
				} else {
					
					//get y start
					k = (int)((exploredState % (factor*6)) / factor);
					
					for(j=k; j<=(p.length+k-1); j++){
						board2D[j][p.x1]=p.id;
					}
					
				}
				
			}
			
			//compute neighbor states
			for(int i=0; i<pieceCount; i++){

				// Sliding the piece just moved only reaches positions its parent reached in one
				// slide, so those are already queued or visited.
				if(i!=lastMovedPiece) {
					
					short value = -1;
					
					Vehicle p = board.pieces.get(i);
					
					//get factor for this piece
					factor = (long)(Math.pow(6, i) + 0.1); //0.1 prevents precision problems
	
					if(p.direction == 1){
						start = (int)((currentState % (factor*6)) / factor);
						end = start+p.length-1;
					} else {
						start = (int)((currentState % (factor*6)) / factor);
						end = start+p.length-1;
					}
	
					//left-right neighbor states -- only if we're on a horizontal vehicle
					if(p.direction == 1) {
						
						//move vehicle to left - iterate down until empty spot
						j=start;
						// j ends at the leftmost start the piece can reach, and each shift between
						// it and start is a separate move.
						while(j>0 && board2D[p.y1][j-1] == -1) {
							j--;
						}
						
						//generate all possible moves
						//skip first move because it's just going back to itself
						for(int shift=start-1; shift>=j; shift--) {
							// e.g. factor 36, start 3, shift 1: the state drops by 2*36 = 72.
							nextState = currentState - (start-shift)*factor;
					
							//add to list
							if(visitedSet.contains(nextState)==false)
							{

									statesList.add(nextState);
	
									value = (short)((start-shift)+40+i*100);
									moveMap.put(parentOffset, value);
									
									// parents records which state each new one came from, which
									// solve() walks back.
									parents[parentOffset] = currentIndex-1;
									
									parentOffset++;
									
									visitedSet.add(nextState);
	
							}
						}
						
						//check if we've reached the goal state
						if(p.axis==1 && j==0) {
							// The goal piece can reach column 0 from here, and the last pushed
							// state is taken as the solution.
							solutionIndex = parentOffset-1;
							return;
						}
						
						//move vehicle to right - iterate up until empty spot
						k=end;
						while(k<6-1 && board2D[p.y1][k+1] == -1) {
							k++;
						}
						
						//generate all possible moves
						for(int shift=end+1; shift<=k; shift++) {
							nextState = currentState + (shift-end)*factor;
					
							//add to list
							if(visitedSet.contains(nextState)==false)
							{
									//set new state
									statesList.add(nextState);
	
									value = (short)((shift-end)+30+i*100);
									moveMap.put(parentOffset, value);
									
									parents[parentOffset] = currentIndex-1;
									
									parentOffset++;
									
									visitedSet.add(nextState);
	
							}
						}	

					} else {

						//find upper and lower shifts (or ceilings) for how far up and down we can move a vehicle
						//do this by looking for end point
						j=start;
						while(j>0 && board2D[j-1][p.x1] == -1) {
							j--;
						}
						
						//generate all possible moves
						//skip first move because it's just going back to itself
						for(int shift=start-1; shift>=j; shift--) {
							nextState = currentState - (start-shift)*factor;
					
							//add to list
							if(visitedSet.contains(nextState)==false)
							{
									//set new state
									statesList.add(nextState);
	
									value = (short)((start-shift)+10+i*100);
									moveMap.put(parentOffset, value);
									
									parents[parentOffset] = currentIndex-1;
									
									parentOffset++;
									
									visitedSet.add(nextState);
	
							}
						}
						
						//move vehicle down until empty spot
						k=end;
						while(k<6-1 && board2D[k+1][p.x1] == -1) {
							k++;
						}
						
						//generate all possible moves
						for(int shift=end+1; shift<=k; shift++) {
							nextState = currentState + (shift-end)*factor;
					
							//add to list
							if(visitedSet.contains(nextState)==false)
							{
									//set new state
									statesList.add(nextState);
	
									value = (short)((shift-end)+20+i*100);
									moveMap.put(parentOffset, value);
									
									parents[parentOffset] = currentIndex-1;
									
									parentOffset++;
									
									visitedSet.add(nextState);
	
							}
						}	

					}

				}
				
			}

		} //end while
		
	}
	

}
