/*
 * Passes the join button's click to LauncherFrame.joinServer, which starts JoinServerTask on a new
 * thread.
 */
package com.vallabex.launcher;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class JoinServerListener implements ActionListener {
	private LauncherFrame frame;

	JoinServerListener(final LauncherFrame frame) {
		this.frame = frame;
	}

	public final void actionPerformed(ActionEvent e) {
		// Returns at once, so the server lookup and launch never block the event thread.
		frame.joinServer();
	}
}
