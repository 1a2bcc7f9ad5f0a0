/*
 * Copies an input stream into a callback in 32 KB chunks until end of stream or cancellation and
 * returns the number of bytes read. SpeedHelper turns a running byte total into a smoothed rate,
 * and start must run before calculate.
 */
package com.belnevio.pandaspace.download.engine;

import java.io.IOException;
import java.io.InputStream;

public class CoreSteamWriter {
	private final String tag = CoreSteamWriter.class.getSimpleName();
	private boolean mCancel = false;
	private boolean working = false;
	
	/**
	 * The control is polled before each read, and an IOException raised while cancel is true ends
	 * the loop quietly. End of stream triggers one last callback with len 0 as a completion mark;
	 * a cancelled copy gets no such call.
	 */
	public int transmit(InputStream in, ITransmitCallback callback, ITransmitControl control) throws IOException {
		byte[] buffer = new byte[1024*32];
		int len;
		int done = 0;
		while (!control.cancel()) {
			try {
				len = in.read(buffer); 
			} catch (IOException ex) {
				if (control.cancel()) {
					break;
				} else {
					throw ex;
				}
			}
			if (len == -1) {
				callback.progress(buffer, done, 0);
				break;
			}
			done += len;
			callback.progress(buffer, done, len);
		}
		return done;
	}

	public static interface ITransmitControl {
		public boolean cancel();
	}
	
	public static interface ITransmitCallback {
		public void progress(byte[] buff, int done, int len);
	}
	
	public static class SpeedHelper {
		long spandTime = 0;
		long beforeTime = 0;
		double lastSpeed = 0;
		boolean flag = false;
		long startTick = 0;
		long pauseTick = 0;
		long intervalTime = 0;
		boolean paused = false;
		
		void start() {
			startTick = System.currentTimeMillis();
			intervalTime = startTick;
		}
		
		/**
		 * The rate is recomputed at most once per second; in between, the last value is returned.
		 * Example: 500000 bytes after 2000 ms gives 250000 per second, which averaged with a
		 * previous 0 becomes 125000.
		 */
		double calculate(long done) {
			double curr = 0;
			long interval = System.currentTimeMillis() - intervalTime;
			if (interval < 1000) {
				curr = lastSpeed;
			}else  {
				intervalTime = System.currentTimeMillis();
				spandTime =  System.currentTimeMillis() - startTick;
				curr = spandTime > 0 ? done * 1000 / spandTime : 0; 				
				lastSpeed = (lastSpeed+curr)/2;
				curr = lastSpeed;
			}
			return curr;
		}
	}
	
	
}
