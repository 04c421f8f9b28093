package com.vallabex.launcher;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

import app.launcher.ServerApi;

/**
 * Loads a page of the server list in another thread from the UI. The performed
 * operation is originally set up in LauncherFrame.loadPage()
 *
 */
final class LoadPageTask implements Runnable {
	/**
	 * The frame that created this task
	 */
	LauncherFrame frame;

	/**
	 * The index of the page to access from the server
	 */
	private final int pageIndex;

	/**
	 * Creates a new task to load the server table from the ServerApi.
	 * @param frame The frame that created this task, usually
	 * LauncherFrame.loadPage()
	 * @param pageIndex The index of the page that is going to be returned
	 */
	LoadPageTask(final LauncherFrame frame, final int pageIndex) {
		this.frame = frame;
		this.pageIndex = pageIndex;
	}

	/**
	 * Fetches the appropriate page from the server and places it into a
	 * table for the user to see.
	 */
	public final void run() {
		// Stored on the frame so the mouse listener can map table rows to entries; null means the
		// fetch failed.
		frame.serverPage = ServerApi.fetchServerPage(pageIndex);

		if (frame.serverPage != null) {
			// Assign the server table we just got from the page
			frame.serverTable = ServerApi.buildServerTable(frame.serverPage);

			frame.serverTable.setBorder(new BevelBorder(BevelBorder.LOWERED, null, null, null, null));
			frame.serverTable.setBackground(new Color(240, 240, 240));
			frame.serverTable.addMouseListener(new ServerTableMouseListener(this));

			// Show the server table on the page
			frame.serverScrollPane.setViewportView(frame.serverTable);

			// Compared against the frame's page index, which the Back and Next listeners changed
			// before this ran.
			if (frame.pageIndex != 0)
				frame.backButton.setEnabled(true);

			// pages is a count, so the last page index is pages - 1; with 3 pages, Next stays off
			// on page 2.
			if (frame.pageIndex < frame.serverPage.pages - 1)
				frame.nextButton.setEnabled(true);
		} else {
			// Display an error message to tell the user we couldn't load
			// the server list
			final JLabel fail = new JLabel("Failure!");
			fail.setHorizontalAlignment(SwingConstants.CENTER);
			frame.serverScrollPane.setViewportView(fail);
		}

		// Refresh comes back even after a failure so the user can retry.
		frame.refreshButton.setEnabled(true);
	}
}
