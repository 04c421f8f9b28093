package com.vallabex.launcher;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AcceptUpdateListener implements ActionListener {
	private GameLauncher launcher;

	AcceptUpdateListener(GameLauncher frame) {
		launcher = frame;
	}

	public final void actionPerformed(ActionEvent e) {
		launcher.updateAccepted = true;
		launcher.frame.contentPanel.removeAll();
		launcher.updatePending = false;
		Thread.currentThread().interrupt();
	}
}
