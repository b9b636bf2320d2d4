/*
 * Holds one vehicle's grid cells, orientation, length and image; x1,y1 is its first cell and x2,y2
 * its last.
 */
package com.zaldetec.game;

import android.graphics.Bitmap;

/**
 * A vehicle with all of its attributes.
 *
 */
public class Vehicle {
    public byte id;

    public byte x1;
    public byte y1;
    public byte x2;
    public byte y2;
    // 车的第一块的位置x1,y1 , 车的最后一块位置x2,y2

    // 1: the vehicle extends along x, 0: along y
    public byte direction;
    public byte axis;

    public byte length;
    public Bitmap bitmap;

    /**
     * A new vehicle starts with reset's markers: -1 for id and the first cell, -2 for y2,
     * direction and axis, length 0 and no bitmap.
     */
    public Vehicle() {
        reset();
    }

    // copy constructor
    public Vehicle(Vehicle vehicle) {
        // Copies every field but bitmap, which stays null in the copy.
        this.id = vehicle.id;
        this.x1 = vehicle.x1;
        this.y1 = vehicle.y1;
        this.x2 = vehicle.x2;
        this.y2 = vehicle.y2;
        this.direction = vehicle.direction;
        this.axis = vehicle.axis;
        this.length = vehicle.length;
    }

    public void copyPosition(Vehicle piece) {
        // Copies only id and both end cells; direction, axis, length and bitmap keep this
        // vehicle's values.
        this.id = piece.id;
        this.x1 = piece.x1;
        this.y1 = piece.y1;
        this.x2 = piece.x2;
        this.y2 = piece.y2;
    }

    public void reset() {
        id = -1;
        x1 = -1;
        y1 = -1;
        x2 = -1;
        y2 = -2;
        direction = -2;
        axis = -2;
        length = 0;
        bitmap = null;
    }

    public String toString() {
        return "x1 : " + x1 + ", y1 : " + y1 + " , x2 : " + x2 + " , y2 : " + y2 + " , len : " + length + " , direction : " + direction +" , bitmap : "+carName(bitmap);
    }
    
    public String carName(Bitmap bitmap){
    	// Matches by reference against GameRunActivity's shared bitmaps, so a different Bitmap
    	// object gives "unknow" even if it shows the same image.
    	if(bitmap == GameRunActivity.car2Bitmap){
    		return "theme1Car2";
    	}else if(bitmap == GameRunActivity.car3Bitmap){
    		return "theme1Car3";
    	}else if(bitmap == GameRunActivity.car4Bitmap){
    		return "theme1Car4";
    	}else if(bitmap == GameRunActivity.car5Bitmap){
    		return "theme1Car5";
    	}else{
    		return "unknow";
    	}
    }
}
