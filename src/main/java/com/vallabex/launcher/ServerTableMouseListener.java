package com.vallabex.launcher;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Copies the clicked server's ID into the address field; a double click also joins it.
 */
final class ServerTableMouseListener extends MouseAdapter {
	private LoadPageTask task;

	ServerTableMouseListener(final LoadPageTask task) {
		this.task = task;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * java.awt.event.MouseAdapter#mouseClicked(java.awt.event.MouseEvent)
	 */
	@Override
	public final void mouseClicked(MouseEvent e) {
		// Place the server ID of the server the user clicked into
		// the server text field so they can easily join it later
		final int row = task.frame.serverTable.getSelectedRow();
		// getSelectedRow is -1 when no row is selected, and then there is no server to take.
		if (row < 0) {
			return;
		}
		if (e.getButton() == MouseEvent.BUTTON1) {
			task.frame.serverAddressField.setText(task.frame.serverPage.servers.get(row).serverId);
			task.frame.serverTable.setToolTipText(task.frame.serverPage.servers.get(row).tooltip);
		}
		if (e.getClickCount() >= 2) {
			task.frame.serverAddressField.setText(task.frame.serverPage.servers.get(row).serverId);
			task.frame.serverTable.setToolTipText(task.frame.serverPage.servers.get(row).tooltip);

			// Runs after the field is filled, since JoinServerTask reads the server ID from it.
			task.frame.joinServer();
		}
	}
}
