package com.vallabex.launcher;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Reloads the server list from the first page.
 */
final class RefreshListener implements ActionListener {
	private LauncherFrame frame;

	RefreshListener(LauncherFrame frame) {
		this.frame = frame;
	}

	public final void actionPerformed(ActionEvent e) {
		// Reload the server list from the first page
		frame.loadPage(0);
	}
}
