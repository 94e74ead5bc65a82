/*
 * Wraps one daemon java.util.Timer, whose thread won't keep the process alive, for fixed-delay
 * repeating tasks; getTimer exposes it for cancel.
 */
package com.torvivex.client.util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时器（包装 java.util.Timer，取消时用 getTimer().cancel()）
 */
public class Tm {

	private Timer timer = new Timer(true);

	public void schedule(TimerTask task, long delay, long period) {
		timer.schedule(task, delay, period);
	}

	public Timer getTimer() {
		return timer;
	}
}
