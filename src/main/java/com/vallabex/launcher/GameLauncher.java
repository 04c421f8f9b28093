/*
 * Runs a launch on the calling thread. It stores login and server values as applet parameters and
 * asks GameUpdater whether the installed version is older. If it is, it shows a Yes/No prompt and
 * polls until a button listener clears updatePending and interrupts it. After any download it
 * loads the applet class from the installed jars and replaces the frame's content with an
 * AppletPanel running it. Static helpers derive an AES key from a password, encrypt or decrypt
 * Base64 text with it, and build a password string from system properties.
 */
package com.vallabex.launcher;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.UnsupportedEncodingException;
import java.net.URLClassLoader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import app.launcher.ServerApi;

/**
 * 
 * Main class that handles general launching logic
 * of the game.
 * 
 */

public final class GameLauncher {
	
	LauncherFrame frame;
	/**
	 * Handed to AppletPanel.setParameters, so its keys become the applet's parameters.
	 */
	private HashMap launchParams = new HashMap();
	boolean updateAccepted;
	private GameUpdater updater;
	/**
	 * Volatile because a button listener clears it on the Swing event thread while the launch
	 * thread polls it.
	 */
	volatile boolean updatePending = false;
	/**
	 * Set by deriveKey, which encrypt and decrypt call before using it.
	 */
	private static SecretKeySpec aesKey;
	private static byte keyBytes []; // current aes/rijndael key
	
	public GameLauncher(LauncherFrame frame, boolean updateAccepted) {
		this.updateAccepted = updateAccepted;
		this.frame = frame;
		this.updater = new GameUpdater(this.frame);
	}

	/*
	 * puts params in a hash map, performs updates,
	 * and launches the game 
	 */
	public final void launch (String username, String sessionId, String serverIp, String serverPort, String mpPass) {
		
		frame.setTitle("Cliff Blaster");
		frame.contentPanel.removeAll();
		
		frame.repaint();
		
		frame.contentPanel.setMessage("Starting...");
		frame.contentPanel.setProgress(0);
		
		// Covers -1 (no version file), -2 (unreadable file) and 0: the download is forced and no
		// prompt is shown.
		if (updater.getLocalVersion() <= 0) {
			updateAccepted = true;
			System.out.println("Can't play offline!");
		}
		
		launchParams.put("username", username);
		
		// Keeps the sessionid key present, as an empty string when there is no session.
		if (sessionId == null) {
			sessionId = "";
		}
		
		launchParams.put("sessionid", sessionId);
		
		if (serverIp != null && serverPort != null && mpPass != null) {
			launchParams.put("serverip", serverIp);
			launchParams.put("serverport", serverPort);
			launchParams.put("mppass", mpPass);
		}
		
		launchParams.put("protocol", ServerApi.scheme);
		
		// When any jar's date is -1 the remote version is -1, which is below every positive local
		// version, so no prompt appears and the installed jars run.
		if (!updateAccepted && updater.getLocalVersion() < updater.getRemoteVersion()) {
			
			updatePending = true;
			frame.contentPanel.removeAll();
			frame.contentPanel.setMessage("An update is available!");
			GridBagLayout gridBag = new GridBagLayout(); //Creates GridBag Layout
			frame.contentPanel.setLayout(gridBag); //Sets panel layout to GridBagLayout
			
			JPanel main = new JPanel();
			main.setOpaque(false);
			GridBagConstraints constraints = new GridBagConstraints();
			frame.contentPanel.add(main, constraints);
			
			main.setLayout(new BorderLayout(0, 0));
			
			JPanel innerPanel = new JPanel();
			innerPanel.setOpaque(false);
			innerPanel.setBorder(new EmptyBorder(40, 0, 0, 0));
			innerPanel.setPreferredSize(new Dimension(600, 150));
			main.add(innerPanel);
			
			innerPanel.setLayout(new BorderLayout(0, 0));
			
			JLabel loaderLabel = new JLabel("<html><center>There is a new version of Cliff Blaster available. <br>Would you like to download it?</center></html>");
			loaderLabel.setForeground(Color.WHITE);
			loaderLabel.setFont(new Font(loaderLabel.getFont().getName(), Font.PLAIN, 20));
			loaderLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
			innerPanel.add(loaderLabel, BorderLayout.NORTH);
			
			JPanel buttonsPane = new JPanel();
			// Width -1 lets BorderLayout stretch the panel; height 60 fits buttons placed at y 15
			// with height 45 under the null layout.
			buttonsPane.setPreferredSize(new Dimension(-1, 60));
			buttonsPane.setOpaque(false);
			innerPanel.add(buttonsPane, BorderLayout.SOUTH);
			buttonsPane.setLayout(null);
			
			JButton yesButton = new JButton("Yes");
			yesButton.setBounds(199, 15, 91, 45);
			buttonsPane.add(yesButton);
			yesButton.addActionListener(new AcceptUpdateListener(this));
			
			JButton noButton = new JButton("No");
			noButton.setBounds(302, 15, 91, 45);
			buttonsPane.add(noButton);
			noButton.addActionListener(new DeclineUpdateListener(this));

			frame.contentPanel.revalidate();
			frame.contentPanel.repaint();
			
			// wait until one of the buttons has been pressed
			while (updatePending) {
				try {
					// The listeners interrupt this sleep, so the wait ends at once rather than at
					// the next one-second tick.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// woken by the Yes or No button
				}
			}
			
		}
		
		if (updateAccepted && !updater.downloadAndInstall()) {
			// the status names the file that failed
			frame.contentPanel.setMessage("Failed to Launch");
			return;
		}
		
		URLClassLoader appletClassLoader = updater.buildClassLoader();
		
		final String appletName = "com.vallabex.game.VallaBexApplet";
		Applet result = loadApplet(appletName, appletClassLoader);
		
		if (result != null) {
			
			AppletPanel appletPanel = new AppletPanel();
			appletPanel.setParameters(launchParams);
			// Sized to the current panel before the swap, so pack keeps the window at its present
			// size.
			appletPanel.setPreferredSize(new Dimension(frame.contentPanel.getWidth(), frame.contentPanel.getHeight()));
			frame.setContentPane(appletPanel);
			frame.pack();
			appletPanel.setApplet(result);
			appletPanel.init();
			appletPanel.start();
			
		} else {
			
			String errorMessage = "Failed to create applet: ";
			errorMessage += "Applet returned null";
			frame.contentPanel.removeAll();
			frame.contentPanel.setProgress(0);
			frame.contentPanel.setMessage("Failed to Launch");
			frame.contentPanel.setStatus(errorMessage);
			
		}
		
	}
	
	/**
	 * Calls the class's no-argument constructor; any Throwable, including a failed cast or a null
	 * loader from buildClassLoader, is printed and becomes null.
	 */
	private static Applet loadApplet(String appletClassName, ClassLoader appletClassLoader) {
		Class appletClass;
		try {
			appletClass = appletClassLoader.loadClass(appletClassName);
			return (Applet) appletClass.newInstance();
		} catch (Throwable t) {
			t.printStackTrace();
			return null;
		}
	
	}
	
	/**
	 * The SHA-1 hash of the UTF-8 password, cut to 16 bytes, gives a 128-bit AES key; the same
	 * password always yields the same key, so decrypt can undo encrypt.
	 */
	private static void deriveKey(String password) {
		
		MessageDigest aesHashInst;
		
		try {
			keyBytes = password.getBytes("UTF-8");
			aesHashInst = MessageDigest.getInstance("SHA-1");
			keyBytes = aesHashInst.digest(keyBytes);
			
			byte newKeyBytes [] = new byte[16]; // the key is the first 16 bytes of the 20 byte sha1 hash
			
			for (int curByte = 0; curByte < newKeyBytes.length; curByte++) {
				newKeyBytes[curByte] = keyBytes[curByte];
			}
			
			keyBytes = newKeyBytes;
			
			aesKey = new SecretKeySpec(keyBytes, "AES");
			
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Uses AES/ECB with PKCS5 padding and returns Base64, or null on any exception; a 5-byte
	 * message pads to one 16-byte block and encodes to 24 characters.
	 */
	public static String encrypt(String messageToEncrypt, String password) {
		
		byte encryptedBytes []; // new encrypted bytes
		
		try {
			
			deriveKey(password);
			
			Cipher aesCipherInst = Cipher.getInstance("AES/ECB/PKCS5Padding");
			aesCipherInst.init(Cipher.ENCRYPT_MODE, GameLauncher.aesKey);
			encryptedBytes = aesCipherInst.doFinal(messageToEncrypt.getBytes("UTF-8"));
			
			return(Base64.getEncoder().encodeToString(encryptedBytes));
			
		} catch (Exception ex) {
			
			System.out.println("Error while encrypting: " + ex.toString());
			return(null);
		}
		
	}
	
	/**
	 * Base64-decodes the text, decrypts it with the key from the same password and reads the
	 * result as UTF-8; malformed Base64 or a padding error, typical of a wrong password, makes it
	 * return null.
	 */
	public static String decrypt(String messageToDecrypt, String password) {

		byte encryptedBytes []; // encrypted bytes to decrypt

		try {
			
			deriveKey(password);
			
			Cipher aesCipherInst = Cipher.getInstance("AES/ECB/PKCS5PADDING");
			aesCipherInst.init(Cipher.DECRYPT_MODE, GameLauncher.aesKey);
		
			encryptedBytes = Base64.getDecoder().decode(messageToDecrypt);
			
			return(new String(aesCipherInst.doFinal(encryptedBytes), "UTF-8"));
			
		} catch (Exception ex) {
			System.out.println("Error while decrypting: " + ex.toString());
			return(null);
		}

	}
	
	/**
	 * Wraps the VM version, OS name, home folder, OS version, country and runtime version in two
	 * copies of a fixed string, so the result changes per user, machine or Java update.
	 */
	public static String getKey() {
		
		String javaVersionOsName = System.getProperty("java.vm.version") + System.getProperty("os.name");
		String result;
		String fixedKeyPart = "COme on and work for onec";
		String userHome = System.getProperty("user.home");
		String osVersion = System.getProperty("os.version") + System.getProperty("user.country");
		String javaRuntimeVersion = System.getProperty("java.runtime.version"); 
		String newLine = System.getProperty("line.seperator");
		String systemInfoBuffer = javaVersionOsName + userHome + osVersion + javaRuntimeVersion + newLine;
		
		result = fixedKeyPart + systemInfoBuffer + fixedKeyPart;
		
		return(result);
		
	}
	
}
