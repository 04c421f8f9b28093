package com.vallabex.launcher;

import javax.swing.JOptionPane;

import app.launcher.ServerApi;

/**
 * Resolves the typed server, then launches the game or shows the error.
 */
final class JoinServerTask implements Runnable {
	private LauncherFrame frame;

	/**
	 * Constructs a new JoinServerTask, which is run on its own thread so
	 * the procedure does not block the UI.
	 * @param frame The frame that started this task
	 */
	JoinServerTask(LauncherFrame frame) {
		this.frame = frame;
	}

	/**
	 * Gets a server key, server address and server name for the server being
	 * connected to, then launches the client
	 */
	public final void run() {
		// Prevent the user from interacting with the launcher
		frame.setControlsEnabled(false);

		ServerInfo serverInfo;

		// Use a custom server address and port
		String host = frame.serverAddressField.getText().trim();
		if (host.startsWith("addr=")) {
			final String[] data = host.replace("addr=", "").split("/");
			final String address = data[0];
			String port = "11411";
			String password = "";

			if (data.length > 1)
				port = data[1];

			if (data.length > 2)
				password = data[2];

			// The third part is passed as the server key.
			serverInfo = new ServerInfo("A directly connected server", port, address, password);
		} else {
			// Ask the ServerApi for the connection data of the server with
			// this ID
			serverInfo = ServerApi.fetchServerInfo(frame.sessionId, host);
		}

		// A null error message is what marks a ServerInfo that can be joined.
		if (serverInfo.errorMessage == null) {
			// Launch the game
			final GameLauncher launcher = new GameLauncher(frame, frame.forceUpdateCheckBox.isSelected());
			launcher.launch(frame.userId, frame.sessionId, serverInfo.address, serverInfo.port, serverInfo.serverKey);
			frame.setTitle("Cliff Blaster: " + serverInfo.serverName);
		} else {
			// Show a GUI dialog with the error and re-enable the launcher
			JOptionPane.showMessageDialog(frame, serverInfo.errorMessage, "Failed to connect", JOptionPane.ERROR_MESSAGE);
			// Controls come back only after a failure; after a launch they stay disabled.
			frame.setControlsEnabled(true);
		}
	}
}
