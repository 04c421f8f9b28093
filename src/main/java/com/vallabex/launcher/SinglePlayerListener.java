package com.vallabex.launcher;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Starts a single player game from the server list screen.
 */
final class SinglePlayerListener implements ActionListener {
	LauncherFrame frame;

	/**
	 * Creates a new SinglePlayerListener
	 * @param frame The frame from which this event will originate
	 */
	SinglePlayerListener(final LauncherFrame frame) {
		this.frame = frame;
	}

	/**
	 * Gets called when the single player button is pressed
	 */
	public final void actionPerformed(ActionEvent e) {
		// Launches off the event thread so the UI stays responsive.
		new Thread(new SinglePlayerTask(this)).start();
	}
}
