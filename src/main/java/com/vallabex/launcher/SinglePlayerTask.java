package com.vallabex.launcher;

/**
 * Performs the single player action by launching Cliff Blaster without a
 * server address, port or key
 *
 */
final class SinglePlayerTask implements Runnable {
	/**
	 * The listener that owns this task
	 */
	private SinglePlayerListener listener;

	/**
	 * Constructs a new SinglePlayerTask
	 * @param listener the listener that started this task
	 */
	SinglePlayerTask(final SinglePlayerListener listener) {
		this.listener = listener;
	}

	/**
	 * Launches the single player game
	 */
	public final void run() {
		final GameLauncher launcher = new GameLauncher(listener.frame, listener.frame.forceUpdateCheckBox.isSelected());
		// Uses the logged in user and session, but no address, port or key.
		launcher.launch(listener.frame.userId, listener.frame.sessionId, null, null, null);
	}
}
