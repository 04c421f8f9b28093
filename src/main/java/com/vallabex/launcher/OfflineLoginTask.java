package com.vallabex.launcher;

/**
 * Performs the offline login action initialized by an OfflineLoginListener
 * by launching the game with the entered username and no session.
 *
 */
final class OfflineLoginTask implements Runnable {
	/**
	 * The listener that owns this task
	 */
	private OfflineLoginListener listener;

	/**
	 * Constructs an OfflineLoginTask for a certain OfflineLoginListener
	 * @param listener the listener that owns this task
	 */
	OfflineLoginTask(final OfflineLoginListener listener) {
		this.listener = listener;
	}

	/**
	 * Launches the game offline for the user
	 */
	public final void run() {
		// Runs with no session, address, port or key; the typed username is trimmed.
		final GameLauncher launcher = new GameLauncher(listener.frame, listener.frame.forceUpdateCheckBox.isSelected());
		launcher.launch(listener.frame.usernameField.getText().trim(), "", null, null, null);
	}
}
