/*
 * Checks the rules behind the jobs: how log-in failures read, how uptime is worded, that log-out
 * resets paging, how a failed join is reported, and when updates are asked for, forced or refused.
 * Each test uses the shared local server and the game's parameters as JobsTest does. The update
 * test also moves lastModified so the server's files look newer than the installed version.
 */
package com.vallabex.launcher;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import app.launcher.Platform;
import app.launcher.ServerApi;
import app.launcher.ServerPage;

/**
 * The rules and error paths that the jobs rest on.
 */
class RulesTest extends LauncherTestSupport {

	@Test
	void logInShowsTheServersReasonOrThatItGotNoAnswer() throws Exception {
		final LauncherFrame frame = new LauncherFrame();
		// The status line is the label drawn in red.
		final JLabel status = find(frame.contentPanel, JLabel.class, label -> Color.RED.equals(label.getForeground()));
		// A fail: reply shows the text after the prefix. With no reply the server answers 404,
		// which shows as Failed to connect!. No session is kept in either case.
		final String[] answers = { "fail: Wrong password", null };
		final String[] shown = { "Wrong password", "Failed to connect!" };
		for (int i = 0; i < answers.length; i++) {
			if (answers[i] == null)
				replies.remove("/API/login");
			else
				reply("/API/login", answers[i]);
			button(frame.contentPanel, "Log In").doClick();
			waitFor(() -> !"Logging in...".equals(status.getText()));
			assertEquals(shown[i], status.getText());
			assertEquals("", frame.sessionId);
		}
	}

	@Test
	void serverListShowsTheLargestUptimeUnitAndAFailedFetch() throws Exception {
		// Uptime shows only its largest whole unit, singular for 1: 150 s is 2 minutes, 86399 s is
		// 23 hours, and 90061 s (1 day 1 h 1 min 1 s) is 1 day.
		final long[] uptimes = { 0, 1, 59, 60, 150, 3600, 86399, 86400, 90061, 172800 };
		final String[] shown = { "0 seconds", "1 second", "59 seconds", "1 minute", "2 minutes", "1 hour", "23 hours", "1 day", "1 day", "2 days" };
		final List<ServerEntry> entries = new ArrayList<>();
		for (long uptime : uptimes)
			entries.add(new ServerEntry("id", "name", "desc", uptime, (short) 3, (short) 10, "soft", "cc"));
		final JTable table = ServerApi.buildServerTable(new ServerPage(1, entries));
		for (int row = 0; row < uptimes.length; row++)
			assertEquals(shown[row], table.getValueAt(row, 1));
		assertEquals("3/10", table.getValueAt(0, 2));

		serverPages(2);
		final LauncherFrame frame = logIn(new LauncherFrame());
		// With no replies left, page 1 fails with 404, which shows Failure! and disables Next.
		replies.clear();
		button(frame.contentPanel, "Next").doClick();
		waitLoaded(frame);
		assertEquals("Failure!", ((JLabel) frame.serverScrollPane.getViewport().getView()).getText());
		assertFalse(frame.nextButton.isEnabled());
	}

	@Test
	void afterLogOutAndLogInNextMovesOnePage() throws Exception {
		serverPages(3);
		reply("/API/logout", "ok");
		final LauncherFrame frame = logIn(new LauncherFrame());
		button(frame.contentPanel, "Log Out").doClick();
		waitFor(() -> button(frame.contentPanel, "Log In") != null);
		// Logging in again must restart the list at page 0, so Next asks for page 1 once and never
		// for page 2, and Next stays enabled below the last page.
		logIn(frame);
		button(frame.contentPanel, "Next").doClick();
		waitLoaded(frame);
		assertEquals(1, count("/API/getservers?page=1"));
		assertEquals(0, count("/API/getservers?page=2"));
		assertTrue(frame.nextButton.isEnabled());
	}

	@Test
	void aFailedJoinShowsTheReasonAndGivesTheControlsBack() throws Exception {
		serverPages(1);
		reply("/API/serverinfo", "fail: No such server");
		final LauncherFrame frame = logIn(new LauncherFrame());
		final JButton join = button(frame.contentPanel, "Join Server ID");
		join.doClick();
		waitFor(() -> dialog() != null);
		final JDialog dialog = dialog();
		// The reason is the reply without its fail: prefix. Join stays disabled while the dialog
		// shows and comes back after it closes, with no launch.
		assertEquals("No such server", ((String) find(dialog.getContentPane(), JOptionPane.class, pane -> true).getMessage()).trim());
		assertFalse(join.isEnabled());
		dialog.dispose();
		waitFor(join::isEnabled);
		assertNull(System.getProperty("game.protocol"));
	}

	private static JDialog dialog() {
		// Returns the first showing JDialog among all windows, or null.
		for (Window window : Window.getWindows()) {
			if (window instanceof JDialog && window.isShowing())
				return (JDialog) window;
		}
		return null;
	}

	@Test
	void updateAsksForANewerVersionForceUpdateDownloadsAndAFailedDownloadShows() throws Exception {
		final LauncherFrame frame = new LauncherFrame();
		final String natives = "/client/" + Platform.getNativesJarName();
		final byte[] game = replies.remove("/client/vallabex.jar");
		// The game jar is removed first, so this launch fails with Failed to Launch and the game
		// never replaces the content pane.
		new GameLauncher(frame, false).launch("alice", "", null, null, null);
		assertEquals("Failed to Launch", panelText(frame.contentPanel, "message"));
		assertFalse(frame.getContentPane() instanceof AppletPanel);

		replies.put("/client/vallabex.jar", game);
		new GameLauncher(frame, false).launch("alice", "", null, null, null);
		waitLaunched();
		// The natives jar was fetched once across both launches.
		assertEquals(1, count(natives));

		// The server's files now look a minute newer than the installed version, so a normal
		// launch asks whether to update. No keeps the files and the version, and Yes fetches them
		// and stores the new version.
		lastModified = VERSION + 60000;
		answerUpdate(frame, "No");
		assertEquals(1, count(natives));
		assertEquals(VERSION, localVersion());

		answerUpdate(frame, "Yes");
		assertEquals(2, count(natives));
		assertEquals(VERSION + 60000, localVersion());

		// Forcing an update fetches the files again without asking.
		new GameLauncher(frame, true).launch("alice", "", null, null, null);
		assertEquals(3, count(natives));

		// a download the server sends no length for fails and leaves the installed jar whole
		unsized.add("/client/vallabex.jar");
		new GameLauncher(frame, true).launch("alice", "", null, null, null);
		assertArrayEquals(game, Files.readAllBytes(new File(home, ".vallabex/bin/vallabex.jar").toPath()));
	}

	/**
	 * Launches on a thread of its own, answers the update question and waits for the game.
	 */
	private static void answerUpdate(LauncherFrame frame, String answer) throws Exception {
		// Clearing the property makes waitLaunched wait for this launch, not the previous one.
		System.clearProperty("game.protocol");
		// The launch runs on its own thread so this thread can find and click the answer while the
		// launch waits for it.
		final Thread launch = new Thread(() -> new GameLauncher(frame, false).launch("alice", "", null, null, null));
		launch.start();
		waitFor(() -> button(frame.contentPanel, answer) != null);
		button(frame.contentPanel, answer).doClick();
		launch.join();
		waitLaunched();
	}
}
