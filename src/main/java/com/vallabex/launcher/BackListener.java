package com.vallabex.launcher;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Moves the server list back one page.
 */
final class BackListener implements ActionListener {
	private LauncherFrame frame;

	BackListener(final LauncherFrame frame) {
		this.frame = frame;
	}

	public final void actionPerformed(ActionEvent e) {
		// Change to the previous page of the server list
		frame.loadPage(--frame.pageIndex);
	}
}
