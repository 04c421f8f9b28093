/*
 * No-button handler: clears the prompt and wakes the waiting launch thread, leaving updateAccepted
 * false so launch skips the download and runs the installed jars.
 */
package com.vallabex.launcher;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DeclineUpdateListener implements ActionListener {

	private GameLauncher launcher;
	private Thread launchThread = Thread.currentThread(); // made on the launch thread, which waits for the answer
	
	DeclineUpdateListener(GameLauncher launcher) {
		this.launcher = launcher;
	}
	
	public final void actionPerformed(ActionEvent e) {
		launcher.frame.contentPanel.removeAll();
		launcher.updatePending = false;
		launchThread.interrupt();
	} 
}
