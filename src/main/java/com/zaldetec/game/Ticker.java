/*
 * Posts an empty message with a fixed code to the handler given to start about once per second on
 * its own thread, unless paused; stop clears running and interrupts the sleep so the loop ends.
 */
package com.zaldetec.game;

class Ticker implements Runnable  {

	private Thread thread;
	
	private android.os.Handler handler;
	
	public volatile boolean running = true;
    public volatile boolean paused = false;

    public Ticker(){

	}

	public void start(android.os.Handler handler) {
		this.handler = handler;
		thread = new Thread(this);
		thread.start();
	}
	
	public void run() {   

		while(running == true) {
			
			try {

				Thread.sleep(1000);

			} catch (InterruptedException e)	 {
				e.printStackTrace();
			}

			if(!paused) {
				if(handler!=null) {
					handler.sendEmptyMessage(69910);
				}
			}
	    }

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
