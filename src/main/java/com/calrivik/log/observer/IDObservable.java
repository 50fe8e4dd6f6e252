/*
 * A process-wide singleton that keeps the device id, GAID and OAID in volatile fields, so any
 * thread reads the latest value set. The setters only store their value; notifying observers
 * happens only through postMessage.
 */
package com.calrivik.log.observer;

import java.util.Observable;

/**
 * 保存最新的设备ID、GAID、OAID 设备ID就绪时通知等待中的日志
 */
public class IDObservable extends Observable {

	private static final IDObservable sInstance = new IDObservable();

	private volatile String GA_DVID;
	private volatile String GA_GAID;
	private volatile String GA_OAID;

	public static IDObservable getInstance() {
		return sInstance;
	}

	public String getGA_DVID() {
		return GA_DVID;
	}

	public void setGA_DVID(String GA_DVID) {
		this.GA_DVID = GA_DVID;
	}

	public String getGA_GAID() {
		return GA_GAID;
	}

	public void setGA_GAID(String GA_GAID) {
		this.GA_GAID = GA_GAID;
	}

	public String getGA_OAID() {
		return GA_OAID;
	}

	public void setGA_OAID(String GA_OAID) {
		this.GA_OAID = GA_OAID;
	}

	/**
	 * Each waiting log is sent once: observers are dropped after they are notified.
	 */
	public synchronized void postMessage(String message) {
		// setChanged is required, because notifyObservers does nothing unless the changed flag is
		// set; notifyObservers then clears the flag again.
		setChanged();
		notifyObservers(message);
		deleteObservers();
	}
}
