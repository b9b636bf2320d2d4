/*
 * Counts elapsed play time on a background thread, ticking once per second into static fields
 * shared by every instance, then formats the count into timeText and posts an empty message to the
 * handler passed to start. start resets the counters before launching the thread, paused keeps the
 * thread alive but skips counting, and stop clears running and interrupts the sleep so the loop
 * ends.
 */
package com.zaldetec.game;

import android.os.Handler;

class GameTimer implements Runnable  {

	public static int days=0, hours=0, minutes=0, seconds=0;
	
	public static String timeText;
	
	private Thread thread;
	
	private Handler handler;
	
	public volatile boolean running = true;
    public volatile boolean paused = false;

    public GameTimer(){

	}

	public void start(Handler handler) {
		this.handler = handler;
		
		reset();
		
		thread = new Thread(this);
		thread.start();
	}
	
	/**
	 * Shows only the two largest units: under an hour "mm:ss", under a day "hh:mm", otherwise
	 * "dd:hh"; for example 0 h 5 min 7 s gives "05:07", and 1 day 14 h gives "01:14".
	 */
	public void formatTime() {
		
		if(days==0 && hours == 0) {
			
			if(minutes>=0 && minutes<10) {
				
				timeText = "0"+minutes+":";
				if(seconds>=0 && seconds<10) {
					timeText = timeText+"0"+seconds;
				} else {
					timeText = timeText+seconds;
				}
					
					
			} else {
				
				timeText = minutes+":";
				if(seconds>=0 && seconds<10) {
					timeText = timeText+"0"+seconds;
				} else {
					timeText = timeText+seconds;
				}
				
			}
			
		} else if(days==0 && hours != 0) {
			
			if(hours>=0 && hours<10) {
				
				timeText = "0"+hours+":";
				if(minutes>=0 && minutes<10) {
					timeText = timeText+"0"+minutes;
				} else {
					timeText = timeText+minutes;
				}
				
			} else {
				
				timeText = hours+":";
				if(minutes>=0 && minutes<10) {
					timeText = timeText+"0"+minutes;
				} else {
					timeText = timeText+minutes;
				}
				
			}
			
		} else if(days>0 && days<10) {
			
			timeText = "0"+days+":";
			if(hours>=0 && hours<10) {
				timeText = timeText+"0"+hours;
			} else {
				timeText = timeText+hours;
			}
				
		} else {
			
			timeText = days+":";
			if(hours>=0 && hours<10) {
				timeText = timeText+"0"+hours;
			} else {
				timeText = timeText+hours;
			}
			
		}

	}
	
	public void run() {   

		while(running == true) {
			
			try {

				Thread.sleep(1000);

			} catch (InterruptedException e)	 {
				e.printStackTrace();
			}

			// running is checked again so the wake-up caused by stop's interrupt adds no second; a
			// tick at 59 s rolls seconds to 0 and adds one minute, and the same carry repeats for
			// hours and days.
			if(running && !paused) {
				seconds++;
				
				if(seconds>=60) {
					minutes++;
					seconds=0;
					if(minutes>=60) {
						hours++;
						minutes=0;
						if(hours>=24) {
							days++;
							hours=0;
						}
					}
				}

				formatTime();
				if(handler!=null) {
					handler.sendEmptyMessage(8);
				}
			}
	    }

	}
	
	public void reset(){
		
		days=0; hours=0; minutes=0; seconds=0;

	}
	
	public void stop() {
		running = false;
		if(thread!=null) {
			if(thread.isAlive()) {
				thread.interrupt();
			}
		}
	}
	
}
