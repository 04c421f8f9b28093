package com.vallabex.launcher;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JLabel;

import app.launcher.ServerApi;
import app.launcher.ServerPage;

/**
 * Sends the credentials, stores the session on success, saves or deletes the login file, and
 * unlocks the form.
 */
final class LoginTask implements Runnable {
	private LoginListener listener;
	private final JLabel statusLabel;
	private final JButton offlineButton;
	private final JButton loginButton;

	LoginTask(final LoginListener listener, final JLabel statusLabel, final JButton offlineButton, final JButton loginButton) {
		this.listener = listener;
		this.statusLabel = statusLabel;
		this.offlineButton = offlineButton;
		this.loginButton = loginButton;
	}

	public final void run() {
		// Send the entered credentials to the login API
		final String username = listener.frame.usernameField.getText();
		final char[] password = listener.frame.passwordField.getPassword();

		try {
			// A null reply means no connection; a "fail:" prefix carries the reason for the user.
			final String response = ServerApi.postForm(new URL(ServerApi.scheme + "://game-portal.example/API/login"), new String[] { "username", "password" }, new String[] { username, new String(password) });

			// If the connection totally failed, display "Failed to connect"
			if (response == null)
				statusLabel.setText("Failed to connect!");
			else if (response.startsWith("fail:"))
				// Otherwise, if the login failed, display the reason
				statusLabel.setText(response.replace("fail:", "").trim());
			else {
				// If the user logged in successfully, store their session ID
				// in the launcher frame
				final String[] splitLoginResponse = response.split(";");
				// A success reply is "session;user"; a reply with no ';' throws here and stops the
				// task before the form unlocks.
				listener.frame.sessionId = splitLoginResponse[0].trim();
				listener.frame.userId = splitLoginResponse[1].trim();

				// Save the user's login credentials if they want us to
				if (listener.frame.rememberCheckBox.isSelected()) {
					// Get the file to save to
					final File loginHis = new File(ServerPage.getDataDir(), "login.his");
					DataOutputStream out = null;
					try {
						// Open the file and write the login credentials
						out = new DataOutputStream(new FileOutputStream(loginHis));
						// Encrypted with the same key the frame uses to decrypt at startup.
						final String encryptedUsername = GameLauncher.encrypt(listener.frame.usernameField.getText(), GameLauncher.getKey());
						final String encryptedPassword = GameLauncher.encrypt(new String(listener.frame.passwordField.getPassword()), GameLauncher.getKey());
						// Each length prefix counts bytes, not chars, to match the readFully calls
						// in LauncherFrame.
						out.writeInt(encryptedUsername.getBytes().length);
						out.write(encryptedUsername.getBytes());
						out.writeInt(encryptedPassword.getBytes().length);
						out.write(encryptedPassword.getBytes());
					} catch (final Exception e) {
						System.out.println("Failed to save user data");
						e.printStackTrace();
					} finally
					{
						try {
							if (out != null)
								out.close();
						} catch (final IOException e) {
							e.printStackTrace();
						}
					}
				} else
					new File(ServerPage.getDataDir(), "login.his").delete();

				// Runs before the form unlocks below, so those calls act on fields no longer
				// shown.
				listener.frame.showServerList();
			}
		} catch (final MalformedURLException e) {
			e.printStackTrace();
			statusLabel.setText("Failure parsing URL");
		}

		// Reenable the offline and login buttons
		offlineButton.setEnabled(true);
		loginButton.setEnabled(true);
		listener.frame.passwordField.setEnabled(true);
		listener.frame.usernameField.setEnabled(true);
		listener.frame.rememberCheckBox.setEnabled(true);
		listener.frame.forceUpdateCheckBox.setEnabled(true);

		// Make sure the UI is updated
		listener.frame.repaint();
		listener.frame.validate();
	}
}
