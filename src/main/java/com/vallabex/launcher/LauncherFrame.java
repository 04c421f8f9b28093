package com.vallabex.launcher;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;

import app.launcher.ServerPage;
import app.ui.ProgressPanel;

/**
 * Main window for Cliff Blaster Launcher.
 * Shows server list, login screen and makes direct connections possible.
 */
public final class LauncherFrame extends JFrame implements WindowListener {
	/**
	 * Swapped between the login form and the server list; each show method clears it with
	 * removeAll and rebuilds its children.
	 */
	public ProgressPanel contentPanel;

	/**
	 * The user name field in the LogIn form
	 */
	JTextField usernameField = new JTextField();

	/**
	 * The password field in the LogIn form
	 */
	JPasswordField passwordField = new JPasswordField();

	/**
	 * The field where the user can type a server's address or its server ID
	 */
	JTextField serverAddressField;

	/**
	 * The Checkbox that controls whether the launcher will remember the
	 * user's username and password when they log back in later
	 */
	JCheckBox rememberCheckBox = new JCheckBox("Remember Me");

	/**
	 * The Checkbox that controls whether the client will be forced to an update
	 */
	JCheckBox forceUpdateCheckBox = new JCheckBox("Force Update");

	/**
	 * The component that displays the table of servers when the user looks at
	 * the home screen
	 */
	final JScrollPane serverScrollPane = new JScrollPane();

	/**
	 * The JTable that shows the organized list of servers
	 */
	JTable serverTable;

	/**
	 * The current page being displayed by the server table
	 */
	ServerPage serverPage;

	/**
	 * The user's current session id.
	 * This value is sent to the server to authenticate the user.
	 */
	String sessionId = "";

	/**
	 * The user's name, as returned by the login server.
	 */
	String userId = "";

	/**
	 * The "Back" button that moves the server list back one page
	 */
	JButton backButton = new JButton("Back");

	/**
	 * The "Next" button that moves the server list forward one page
	 */
	JButton nextButton = new JButton("Next");

	/**
	 * The "Refresh" button that loads the server list again, starting from
	 * the first page
	 */
	JButton refreshButton = new JButton("Refresh");

	/**
	 * The index of the server list page that is currently showing
	 */
	int pageIndex = 0;

	/**
	 * Constructs a new LauncherFrame and shows the login form.
	 */
	public LauncherFrame() {
		// Setup the icon for this frame
		List<Image> icons = new ArrayList<Image>();
		// Any missing logo resource makes ImageIO.read fail, which skips the whole icon setup and
		// only prints the trace.
		try {
			icons.add(ImageIO.read(getClass().getResource("/logo64.png")));
			icons.add(ImageIO.read(getClass().getResource("/logo32.png")));
			icons.add(ImageIO.read(getClass().getResource("/logo16.png")));
			try {
				// Looked up reflectively; runtimes without setIconImages fall back to a single icon
				Class.forName("java.awt.Window").getDeclaredMethod("setIconImages", List.class).invoke(this, icons);
			} catch (Exception e) {
				// The 64 pixel logo is used when the list of icons cannot be set.
				setIconImage(icons.get(0));
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}

		// Closing is handled in windowClosing, which disposes the frame and exits the process
		// itself.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		// Try to load a saved login history if we can find one
		final File loginHis = new File(ServerPage.getDataDir(), "login.his");
		DataInputStream in;
		// The presence of the saved login file alone decides the initial state of the Remember Me
		// box, even when reading it fails later.
		if (loginHis.exists()) {
			rememberCheckBox.setSelected(true);

			in = null;
			try {
				// Open the file and read the login history stored within
				in = new DataInputStream(new FileInputStream(loginHis));

				// Read the username string
				byte[] data = new byte[in.readInt()];
				// The file holds two records, each an int length followed by that many bytes; the
				// username comes first, then the password, matching what LoginTask writes.
				in.readFully(data);
				// Decoded with the platform default charset, the same charset LoginTask used to
				// get the bytes.
				final String username = new String(data);

				// Read the password string
				data = new byte[in.readInt()];
				in.readFully(data);
				final String password = new String(data);

				// Insert the strings into the correct Swing text components
				usernameField.setText(GameLauncher.decrypt(username, GameLauncher.getKey()));
				// Both fields are set only after both records read cleanly, so a truncated file
				// leaves the two fields empty.
				passwordField.setText(GameLauncher.decrypt(password, GameLauncher.getKey()));
			} catch (final Exception e) {
				System.out.println("Failed to load user data");
				e.printStackTrace();
			} finally {
				try {
					if (in != null)
						in.close();
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
		} else
			rememberCheckBox.setSelected(false);

		setTitle("Cliff Blaster Launcher v1.3");
		// A new panel replaces any previous one; showLoginForm and showServerList both build on
		// this reference.
		contentPanel = new ProgressPanel();
		contentPanel.setPreferredSize(new Dimension(768, 480));
		setMinimumSize(new Dimension(600, 400));
		contentPanel.setBorder(new EmptyBorder(64, 32, 32, 32));
		setContentPane(contentPanel);
		pack();
		setLocationRelativeTo(null);

		// The page buttons are kept for the frame's lifetime, so they get their listeners once.
		refreshButton.addActionListener(new RefreshListener(this));
		backButton.addActionListener(new BackListener(this));
		nextButton.addActionListener(new NextListener(this));

		// The login form is built before the listener is added, so the first screen is in place
		// when window events arrive.
		showLoginForm();

		addWindowListener(this);
	}

	/**
	 * Changes the enabled status on all components
	 * @param enabled whether the components should be enabled
	 */
	public final void setControlsEnabled(final boolean enabled) {
		// Walks the component tree breadth first, starting at the content panel, so nested buttons
		// and fields change too; the panel itself keeps its state.
		final List<Container> containers = new ArrayList<Container>();
		containers.add(contentPanel);
		for (Container container; !containers.isEmpty();) {
			container = containers.remove(0);
			for (final Component component : container.getComponents()) {
				component.setEnabled(enabled);
				if (component instanceof Container)
					containers.add((Container) component);
			}
		}
	}

	/**
	 * Rebuilds the content panel as the server browser and starts loading the first page.
	 */
	public final void showServerList() {
		contentPanel.removeAll();
		contentPanel.setTitle("Cliff Blaster Servers");
		contentPanel.setLayout(new BorderLayout());

		final JPanel dialogPanel = new JPanel();
		dialogPanel.setBackground(Color.LIGHT_GRAY);
		dialogPanel.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
		contentPanel.add(dialogPanel, BorderLayout.CENTER);
		dialogPanel.setLayout(new BorderLayout(0, 0));

		final JPanel innerDialogPanel = new JPanel();
		innerDialogPanel.setOpaque(false);
		innerDialogPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		dialogPanel.add(innerDialogPanel, BorderLayout.CENTER);
		innerDialogPanel.setLayout(new BorderLayout(0, 0));

		final JPanel serverActionPanel = new JPanel();
		serverActionPanel.setOpaque(false);
		innerDialogPanel.add(serverActionPanel, BorderLayout.SOUTH);
		serverActionPanel.setLayout(new BorderLayout(0, 0));

		final JPanel joinServerPanel = new JPanel();
		joinServerPanel.setBorder(new EmptyBorder(2, 0, 2, 0));
		joinServerPanel.setOpaque(false);
		serverActionPanel.add(joinServerPanel, BorderLayout.NORTH);
		joinServerPanel.setLayout(new BorderLayout(0, 0));

		final JButton joinServerButton = new JButton("Join Server ID");
		joinServerButton.addActionListener(new JoinServerListener(this));
		joinServerPanel.add(joinServerButton, BorderLayout.EAST);

		serverAddressField = new JTextField();
		joinServerPanel.add(serverAddressField, BorderLayout.CENTER);
		serverAddressField.setColumns(10);

		final JSeparator separator = new JSeparator();
		serverActionPanel.add(separator, BorderLayout.WEST);

		final JPanel serverControlPanel = new JPanel();
		serverControlPanel.setOpaque(false);
		serverActionPanel.add(serverControlPanel, BorderLayout.SOUTH);
		serverControlPanel.setLayout(new BorderLayout(0, 0));

		final JPanel leftServerControlPanel = new JPanel();
		leftServerControlPanel.setOpaque(false);
		leftServerControlPanel.setBorder(null);
		serverControlPanel.add(leftServerControlPanel, BorderLayout.WEST);
		final FlowLayout flowLayout = (FlowLayout) leftServerControlPanel.getLayout();
		flowLayout.setVgap(0);
		flowLayout.setHgap(2);

		final JButton singleplayerButton = new JButton("Play Single Player");
		singleplayerButton.addActionListener(new SinglePlayerListener(this));
		leftServerControlPanel.add(singleplayerButton);

		final JSeparator separator2 = new JSeparator();
		separator2.setPreferredSize(new Dimension(3, 20));
		separator2.setOrientation(SwingConstants.VERTICAL);
		leftServerControlPanel.add(separator2);

		final JButton logOutButton = new JButton("Log Out");
		logOutButton.addActionListener(new LogOutListener(this));
		leftServerControlPanel.add(logOutButton);

		forceUpdateCheckBox.setOpaque(false);
		leftServerControlPanel.add(forceUpdateCheckBox);

		final JPanel rightServerControlPanel = new JPanel();
		final FlowLayout flowLayout_1 = (FlowLayout) rightServerControlPanel.getLayout();
		flowLayout_1.setHgap(2);
		flowLayout_1.setAlignment(FlowLayout.RIGHT);
		flowLayout_1.setVgap(0);
		rightServerControlPanel.setOpaque(false);
		serverControlPanel.add(rightServerControlPanel, BorderLayout.EAST);

		rightServerControlPanel.add(refreshButton);

		final JSeparator separator_1 = new JSeparator();
		separator_1.setPreferredSize(new Dimension(3, 20));
		separator_1.setOrientation(SwingConstants.VERTICAL);
		rightServerControlPanel.add(separator_1);

		rightServerControlPanel.add(backButton);

		rightServerControlPanel.add(nextButton);

		innerDialogPanel.add(serverScrollPane, BorderLayout.CENTER);
		// serverTable is still null on the first visit; loadPage puts a loading label in the
		// viewport straight away.
		serverScrollPane.setViewportView(serverTable);

		// Always starts at page 0, whatever page was showing before a log out.
		loadPage(0);
		repaint();
		validate();
	}

	/**
	 * Runs the join on its own thread so the server lookup and launch do not block the event
	 * thread.
	 */
	protected final void joinServer() {
		new Thread(new JoinServerTask(this)).start();
	}

	/**
	 * Loads a certain page from the server list. The page is fetched on a
	 * separate thread so that it does not block the UI.
	 * @param page The new page index to load
	 */
	void loadPage(final int page) {
		final JLabel loadingLabel = new JLabel("Loading...");
		loadingLabel.setHorizontalAlignment(SwingConstants.CENTER);
		serverScrollPane.setViewportView(loadingLabel);

		// Set before the fetch so the Back and Next listeners and LoadPageTask see the requested
		// page.
		pageIndex = page;

		// All three page buttons stay disabled until LoadPageTask enables the ones that fit the
		// page it got, so a second request cannot start during a load.
		backButton.setEnabled(false);
		nextButton.setEnabled(false);
		refreshButton.setEnabled(false);

		new Thread(new LoadPageTask(this, page)).start();
	}

	/**
	 * Rebuilds the content panel as the login dialog; the username, password and checkbox fields
	 * are reused, so their values carry over.
	 */
	public final void showLoginForm() {
		contentPanel.removeAll();
		contentPanel.setTitle("Cliff Blaster Launcher");

		final GridBagLayout gridBagLayout = new GridBagLayout();
		contentPanel.setLayout(gridBagLayout);

		final JPanel dialogPanel = new JPanel();
		dialogPanel.setBackground(Color.LIGHT_GRAY);
		dialogPanel.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
		final GridBagConstraints gridBagConstraints = new GridBagConstraints();
		contentPanel.add(dialogPanel, gridBagConstraints);
		dialogPanel.setLayout(new BorderLayout(0, 0));

		final JPanel innerDialogPanel = new JPanel();
		innerDialogPanel.setOpaque(false);
		innerDialogPanel.setBorder(new EmptyBorder(20, 20, 20, 20));
		innerDialogPanel.setPreferredSize(new Dimension(300, 170));
		dialogPanel.add(innerDialogPanel);
		innerDialogPanel.setLayout(new BorderLayout(0, 0));

		final JPanel formPanel = new JPanel();
		formPanel.setOpaque(false);
		innerDialogPanel.add(formPanel, BorderLayout.CENTER);
		// Null layout: every child below sets its bounds by hand inside the 300 by 170 inner
		// panel.
		formPanel.setLayout(null);

		final JLabel usernameLabel = new JLabel("Username:");
		usernameLabel.setBounds(10, 11, 74, 14);
		formPanel.add(usernameLabel);

		final JLabel passwordLabel = new JLabel("Password:");
		passwordLabel.setBounds(10, 37, 74, 14);
		formPanel.add(passwordLabel);

		usernameField.setBounds(94, 6, 156, 24);
		formPanel.add(usernameField);
		usernameField.setColumns(10);

		final JButton offlineLoginButton = new JButton("Offline");
		offlineLoginButton.setBounds(94, 101, 74, 23);
		formPanel.add(offlineLoginButton);

		final JButton loginButton = new JButton("Log In");
		loginButton.setBounds(176, 101, 74, 23);
		formPanel.add(loginButton);

		passwordField.setBounds(94, 32, 156, 24);
		formPanel.add(passwordField);

		final JLabel statusLabel = new JLabel("");
		statusLabel.setForeground(Color.RED);
		statusLabel.setFont(new Font(statusLabel.getFont().getName(), Font.BOLD | Font.ITALIC, statusLabel.getFont().getSize()));
		statusLabel.setBounds(10, 82, 273, 16);
		formPanel.add(statusLabel);

		rememberCheckBox.setOpaque(false);
		rememberCheckBox.setBounds(10, 63, 117, 18);
		formPanel.add(rememberCheckBox);

		forceUpdateCheckBox.setOpaque(false);
		forceUpdateCheckBox.setBounds(133, 63, 117, 18);
		formPanel.add(forceUpdateCheckBox);

		loginButton.addActionListener(new LoginListener(this, offlineLoginButton, loginButton, statusLabel));
		offlineLoginButton.addActionListener(new OfflineLoginListener(this));

		repaint();
		validate();
	}

	public final void windowOpened(WindowEvent e) {
	}

	public final void windowClosing(WindowEvent e) {
		// Any applet placed as the content pane is destroyed before the frame goes away.
		if (getContentPane() instanceof Applet)
			((Applet) getContentPane()).destroy();
		dispose();
		try {
			// Waits three seconds between dispose and exit.
			Thread.sleep(3000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		System.exit(0);
	}

	public final void windowClosed(WindowEvent e) {
	}

	public final void windowIconified(WindowEvent e) {
	}

	public final void windowDeiconified(WindowEvent e) {
	}

	public final void windowActivated(WindowEvent e) {
	}

	public final void windowDeactivated(WindowEvent e) {
	}
}
