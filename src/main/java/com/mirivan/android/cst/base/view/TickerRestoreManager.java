/*
 * Process-wide singleton that keeps a rotating index. indexInc steps it and wraps to 0 once it
 * passes size, so size 3 runs 0, 1, 2, 3, 0. refresh resets it to 0 and freezes it until setSize
 * is called again, and clear drops the instance.
 */
package com.mirivan.android.cst.base.view;

public class TickerRestoreManager {
	
	private static TickerRestoreManager instance;
	private int currentIndex =0;
	private int size = 0;
	private boolean refresh = false; 
	
	private TickerRestoreManager(){
		
	}
	
	public static TickerRestoreManager getInstance(){
		if(instance==null)instance=new TickerRestoreManager();
		return instance;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
		this.refresh=false;
	}

	public void indexInc(){
		if(!refresh){
			currentIndex++;
			if(currentIndex>size)currentIndex=0;
		}
	}
	
	public synchronized void refresh(){
		currentIndex =0;
		refresh = true;
		
	}
	
	public static void clear(){
		instance = null;
	}
}
