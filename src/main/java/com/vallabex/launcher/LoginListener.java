package com.vallabex.launcher;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * Locks the login form and starts the login on a background thread.
 */
final class LoginListener implements ActionListener {
	/**
	 * The frame that created this listener
	 */
	LauncherFrame frame;

	/**
	 * The "Offline" button on the login form
	 */
	private final JButton offlineButton;

	/**
	 * The "Log In" button on the login form
	 */
	private final JButton loginButton;

	/**
	 * The label that tells the user that the login form is performing some function
	 */
	private final JLabel statusLabel;

	/**
	 * Prepares the listener with the components it will perform various
	 * actions on
	 * @param frame The frame that will be holding the login form
	 * @param offlineButton The `Offline` button
	 * @param loginButton The `Log In` button
	 * @param statusLabel the label where the login status gets displayed
	 */
	LoginListener(final LauncherFrame frame, final JButton offlineButton, final JButton loginButton, final JLabel statusLabel) {
		this.frame = frame;
		this.offlineButton = offlineButton;
		this.loginButton = loginButton;
		this.statusLabel = statusLabel;
	}

	public final void actionPerformed(ActionEvent e) {
		// Disable the offline and login buttons once we start a login
		offlineButton.setEnabled(false);
		loginButton.setEnabled(false);
		frame.passwordField.setEnabled(false);
		frame.usernameField.setEnabled(false);
		frame.rememberCheckBox.setEnabled(false);
		frame.forceUpdateCheckBox.setEnabled(false);

		// Display "Logging in..."
		statusLabel.setText("Logging in...");

		// Update the UI before the login starts
		frame.repaint();
		// The form shows its locked state before the background request starts.
		frame.validate();

		new Thread(new LoginTask(this, statusLabel, offlineButton, loginButton)).start();
	}
}
