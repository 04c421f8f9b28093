package com.vallabex.launcher;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Logs the user out when the "Log Out" button is pressed.
 *
 */
final class LogOutListener implements ActionListener {
	/**
	 * The frame that created this listener
	 */
	LauncherFrame frame;

	LogOutListener(final LauncherFrame frame) {
		this.frame = frame;
	}

	public final void actionPerformed(ActionEvent e) {
		new Thread(new LogOutTask(this)).start();
	}
}
