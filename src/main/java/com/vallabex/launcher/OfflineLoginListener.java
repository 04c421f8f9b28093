package com.vallabex.launcher;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Starts an offline game from the Offline button on the login form.
 */
final class OfflineLoginListener implements ActionListener {
	/**
	 * The frame that was created with this listener
	 */
	LauncherFrame frame;

	/**
	 * Creates a new OfflineLoginListener
	 * @param frame the frame that this listener will be attached to
	 */
	OfflineLoginListener(final LauncherFrame frame) {
		this.frame = frame;
	}

	/**
	 * Gets called when the offline login button is pressed
	 */
	public final void actionPerformed(ActionEvent e) {
		// Launches off the event thread so the UI stays responsive.
		new Thread(new OfflineLoginTask(this)).start();
	}
}
