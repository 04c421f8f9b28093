package com.vallabex.launcher;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Moves the server list forward one page.
 */
final class NextListener implements ActionListener {
	private LauncherFrame frame;

	NextListener(final LauncherFrame frame) {
		this.frame = frame;
	}

	public final void actionPerformed(ActionEvent e) {
		// Change to the next page of the server list
		frame.loadPage(++frame.pageIndex);
	}
}
