/*
 * Wraps a list of vehicles that clear() empties in place.
 */
package com.zaldetec.game;

import java.util.ArrayList;

public class VehicleList {
	public ArrayList<Vehicle> cars;
	
	public VehicleList(){
		cars=new ArrayList<Vehicle>();
	}
	
	public void clear(){
		cars.clear();
	}
}
