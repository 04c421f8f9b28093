/*
 * Drives each launcher job end to end through the real frame and its buttons, against the shared
 * local HTTP server, which answers only what a test set with reply or serverPages. Most tests log
 * in through logIn, then use a button or the server table, then wait for a result the background
 * work leaves behind: a recorded request, a component, or the game's parameters. The compiled test
 * game copies those parameters into game.* system properties, so launched() can read them in
 * PARAMETERS order. A parameter that was null arrives as the text null.
 */
package com.vallabex.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

import app.launcher.Platform;
import app.launcher.ServerApi;

/**
 * One test for each job of the launcher (../shared/JOBS.md), but Close, which exits the process.
 */
class JobsTest extends LauncherTestSupport {

	@Test
	void job1StartOpensTheLoginFormWithIcons() {
		// Setting https first lets the assertion below show the httponly argument switching the
		// scheme to http.
		ServerApi.scheme = "https";
		StartupClass.main(new String[] { "httponly" });
		// The frame that main just opened is taken to be the last one in Frame.getFrames().
		final LauncherFrame frame = (LauncherFrame) Frame.getFrames()[Frame.getFrames().length - 1];
		try {
			assertEquals("http", ServerApi.scheme);
			assertEquals("Nimbus", UIManager.getLookAndFeel().getName());
			assertTrue(frame.isVisible());
			assertEquals(3, frame.getIconImages().size());
			assertNotNull(button(frame.contentPanel, "Log In"));
		} finally {
			frame.dispose();
		}
	}

	@Test
	void job2RememberMeFillsTheNextStartAndUntickedDeletesTheFile() throws Exception {
		final LauncherFrame first = new LauncherFrame();
		first.rememberCheckBox.setSelected(true);
		logIn(first);
		final File loginHis = new File(home, ".vallabex/login.his");
		// The saved file must not hold the user name as plain text, yet the next frame reads both
		// fields back from it.
		assertFalse(new String(Files.readAllBytes(loginHis.toPath())).contains("alice"));

		final LauncherFrame next = new LauncherFrame();
		assertEquals("alice", next.usernameField.getText());
		assertEquals("pw", new String(next.passwordField.getPassword()));
		assertTrue(next.rememberCheckBox.isSelected());

		// Unticking before the next log in makes that log in delete login.his.
		next.rememberCheckBox.setSelected(false);
		logIn(next);
		assertFalse(loginHis.exists());
	}

	@Test
	void job3LogInStoresTheSessionAndShowsTheServerList() throws Exception {
		serverPages(1);
		final LauncherFrame frame = logIn(new LauncherFrame());
		// Requests are recorded as path, a space, then body; the reply sess;alice is split into
		// the session and the user id.
		assertTrue(requests.contains("/API/login username=alice&password=pw"));
		assertEquals("sess", frame.sessionId);
		assertEquals("alice", frame.userId);
		assertTrue(SwingUtilities.isDescendingFrom(frame.serverScrollPane, frame.contentPanel));
	}

	@Test
	void job4ServerListShowsAPage() throws Exception {
		reply("/API/getservers?page=0", "<servers pages=\"1\">" + server("a1", 7200, "") + "</servers>");
		final JTable table = logIn(new LauncherFrame()).serverTable;
		assertEquals(1, table.getRowCount());
		// The columns are name, uptime, players, country and software; an uptime of 7200 seconds
		// shows as 2 hours.
		final String[] row = { "Name a1", "2 hours", "3/10", "DE", "Soft" };
		for (int column = 0; column < row.length; column++)
			assertEquals(row[column], table.getValueAt(0, column));
	}

	@Test
	void job5PagingMovesOnePageAClick() throws Exception {
		serverPages(3);
		final LauncherFrame frame = logIn(new LauncherFrame());
		assertFalse(frame.backButton.isEnabled());
		assertTrue(frame.nextButton.isEnabled());

		final String[] clicks = { "Next", "Next", "Back", "Refresh" };
		// Refresh goes back to page 0, and Back from page 2 asks for page 1 again, so page=1 is
		// requested twice. Back is enabled above page 0 and Next below the last page, 2.
		final int[] pages = { 1, 2, 1, 0 };
		for (int i = 0; i < clicks.length; i++) {
			button(frame.contentPanel, clicks[i]).doClick();
			waitLoaded(frame);
			assertEquals("Name p" + pages[i] + "a", frame.serverTable.getValueAt(0, 0));
			assertEquals(pages[i] > 0, frame.backButton.isEnabled());
			assertEquals(pages[i] < 2, frame.nextButton.isEnabled());
		}
		assertEquals(2, count("/API/getservers?page=1"));
	}

	@Test
	void job6PickingARowFillsTheJoinFieldAndADoubleClickJoins() throws Exception {
		serverPages(1);
		reply("/API/serverinfo", server("p0b", 60, "<mppass>mp</mppass>"));
		final LauncherFrame frame = logIn(new LauncherFrame());
		final JTable table = frame.serverTable;
		table.setRowSelectionInterval(1, 1);
		// With the second row selected, a single click only fills the join field and sets the
		// tooltip to the row's desc; clickCount 2 below joins.
		table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 25, 1, false, MouseEvent.BUTTON1));
		assertEquals("p0b", frame.serverAddressField.getText());
		assertEquals("About p0b", table.getToolTipText());

		table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 25, 2, false, MouseEvent.BUTTON1));
		waitLaunched();
		assertTrue(requests.contains("/API/serverinfo session=sess&id=p0b"));
	}

	@Test
	void job7JoinByIdLaunchesWithTheServersAddressAndKey() throws Exception {
		serverPages(1);
		reply("/API/serverinfo", server("a1", 60, "<mppass>mp</mppass>"));
		final LauncherFrame frame = logIn(new LauncherFrame());
		frame.serverAddressField.setText("a1");
		button(frame.contentPanel, "Join Server ID").doClick();
		waitLaunched();
		assertTrue(requests.contains("/API/serverinfo session=sess&id=a1"));
		// The address, port and mppass come from the serverinfo reply, and the protocol from the
		// http scheme.
		assertEquals("alice sess 127.0.0.1 25565 mp http", launched());
		waitFor(() -> "Cliff Blaster: Name a1".equals(frame.getTitle()));
	}

	@Test
	void job8DirectConnectTakesTheTypedAddressOrTheDefaults() throws Exception {
		serverPages(1);
		final LauncherFrame frame = logIn(new LauncherFrame());
		// An addr= value is split at its slashes into address, port and key, and it joins with no
		// serverinfo request.
		frame.serverAddressField.setText("addr=127.0.0.1/25565/key");
		button(frame.contentPanel, "Join Server ID").doClick();
		waitLaunched();
		assertEquals("alice sess 127.0.0.1 25565 key http", launched());

		// Clearing the property keeps the first launch's parameters apart from the second's; run()
		// is called directly on this thread, so launched() can be read right after it returns.
		System.clearProperty("game.protocol");
		frame.serverAddressField.setText("addr=localhost");
		new JoinServerTask(frame).run();
		// With only a host given, port 11411 and an empty key are used, hence the two spaces.
		assertEquals("alice sess localhost 11411  http", launched());
		assertEquals(0, count("/API/serverinfo"));
	}

	@Test
	void job9SinglePlayerLaunchesWithTheSessionAndNoServer() throws Exception {
		serverPages(1);
		final LauncherFrame frame = logIn(new LauncherFrame());
		button(frame.contentPanel, "Play Single Player").doClick();
		waitLaunched();
		// Single player keeps the session but passes no server address, port or key.
		assertEquals("alice sess null null null http", launched());
	}

	@Test
	void job10OfflineLaunchesWithTheTypedNameAndNoSession() throws Exception {
		final LauncherFrame frame = new LauncherFrame();
		frame.usernameField.setText(" bob ");
		button(frame.contentPanel, "Offline").doClick();
		waitLaunched();
		// The typed name is trimmed, and the session is empty.
		assertEquals("bob  null null null http", launched());
	}

	@Test
	void job11LogOutPostsTheSessionAndShowsTheLoginForm() throws Exception {
		serverPages(1);
		reply("/API/logout", "ok");
		final LauncherFrame frame = logIn(new LauncherFrame());
		button(frame.contentPanel, "Log Out").doClick();
		waitFor(() -> button(frame.contentPanel, "Log In") != null);
		assertTrue(requests.contains("/API/logout session=sess"));
	}

	@Test
	void job12UpdateDownloadsUnpacksAndRunsTheGame() throws Exception {
		final LauncherFrame frame = new LauncherFrame();
		// This runs on the test thread, so downloading and starting have finished when it returns.
		new GameLauncher(frame, false).launch("alice", "sess", "127.0.0.1", "25565", "mp");

		final File bin = new File(home, ".vallabex/bin");
		for (String jar : new String[] { "lwjgl.jar", "lwjgl_util.jar", "jinput.jar", "vallabex.jar" })
			assertTrue(new File(bin, jar).isFile(), jar);
		assertTrue(new File(bin, "natives/libgame.so").isFile());
		// The natives jar is unpacked into natives/ without its META-INF and is then removed.
		assertFalse(new File(bin, "natives/META-INF").exists());
		assertFalse(new File(bin, Platform.getNativesJarName()).exists());
		// The version file holds the Last-Modified time the server sent, which is VERSION.
		assertEquals(VERSION, localVersion());
		assertEquals("Updating classpath...", panelText(frame.contentPanel, "status"));

		assertTrue(frame.getContentPane() instanceof AppletPanel);
		assertEquals("com.vallabex.game.VallaBexApplet", frame.getContentPane().getComponent(0).getClass().getName());
		assertEquals("alice sess 127.0.0.1 25565 mp http", launched());
	}
}
