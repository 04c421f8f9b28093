/*
 * Yes-button handler: accepts the update, clears the prompt and wakes the launch thread that is
 * waiting for an answer.
 */
package com.vallabex.launcher;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AcceptUpdateListener implements ActionListener {
	private GameLauncher launcher;
	private Thread launchThread = Thread.currentThread(); // made on the launch thread, which waits for the answer

	AcceptUpdateListener(GameLauncher launcher) {
		this.launcher = launcher;
	}

	public final void actionPerformed(ActionEvent e) {
		// This is set before the volatile updatePending write, so the woken thread sees it.
		launcher.updateAccepted = true;
		launcher.frame.contentPanel.removeAll();
		launcher.updatePending = false;
		launchThread.interrupt();
	}
}
