package com.vallabex.launcher;

import java.net.MalformedURLException;
import java.net.URL;

import app.launcher.ServerApi;

/**
 * Logs the user out on both the client's side and the server's side.
 */
final class LogOutTask implements Runnable {
	/**
	 * The listener that owns this task
	 */
	private LogOutListener listener;

	/**
	 * Creates a new LogOutTask for a certain listener
	 * @param listener the listener that owns this task
	 */
	LogOutTask(final LogOutListener listener) {
		this.listener = listener;
	}

	/**
	 * Sends the logout request to the server, then returns to the login form
	 */
	public final void run() {
		// Disables every control until the login form replaces the server list.
		listener.frame.setControlsEnabled(false);
		// Send a logout request to the server
		try {
			// The server reply is only printed; the form returns whatever the reply.
			System.out.println(ServerApi.postForm(new URL(ServerApi.scheme + "://game-portal.example/API/logout"), new String[] { "session" }, new String[] { listener.frame.sessionId }));
		} catch (final MalformedURLException e) {
			e.printStackTrace();
		}
		// The session and user fields are left unchanged here; a later login overwrites them.
		listener.frame.showLoginForm();
		listener.frame.forceUpdateCheckBox.setEnabled(true);
	}
}
