/*
 * Keeps the game jars in the bin directory in step with the update server, using timestamps as
 * versions. The local version is a long in the version file; the remote one is the newest
 * last-modified time among the library jars, and each is read once and cached. downloadAndInstall
 * fetches the library jars, then the platform natives jar, and unpacks that jar into the natives
 * directory. It records the remote version only after all of these succeed. buildClassLoader then
 * exposes the installed jars, and each step reports its progress through the frame's content
 * panel.
 */
package com.vallabex.launcher;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import app.launcher.Platform;
import app.launcher.ServerApi;
import app.launcher.ServerPage;

/**
 * Handles downloading and unpacking the game
 *
 */
public final class GameUpdater  {

	private LauncherFrame frame;
	
	private String[] libraryJars = {   // list of all game jars
		"lwjgl.jar",
		"lwjgl_util.jar",
		"jinput.jar",
		"vallabex.jar"
	};
	
	/**
	 * Built when the updater is created, so ServerApi.scheme must already be set by then.
	 */
	private String baseUrl = ServerApi.scheme + "://updates.example/client/"; // HTTP or HTTPS, depending on the selected scheme

	/**
	 * -2 means not yet read and -1 means no file; a failed read keeps -2, so the next call
	 * retries.
	 */
	private long localVersion = -2;
	/**
	 * Long.MIN_VALUE means not fetched; any result, -1 included, is cached.
	 */
	private long remoteVersion = Long.MIN_VALUE;

	public GameUpdater(LauncherFrame frame) {
		this.frame = frame;
	}

	public final long getLocalVersion() {
		if (localVersion == -2) {  // if local version has not been read
			final File versionFile = new File(ServerPage.getBinDir(), "version");
			if (versionFile.exists()) {
				DataInputStream dis = null;
				try {
					dis = new DataInputStream(new FileInputStream(versionFile));
					localVersion = dis.readLong();    // read version from file
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (dis != null) {
						try {
							dis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				localVersion = -1;
			}
		}
		return localVersion;
	}
	
	/**
	 * Gets the greatest (most recent) last modified date from all jars
	 * to ensure all files are actually new
	 */
	public final long getRemoteVersion() {
		if (remoteVersion == Long.MIN_VALUE) {
			
			for (String jar : libraryJars) {
				URL url;
				
				try {
					
					url = new URL(baseUrl + jar);
					long lastModified = ServerApi.fetchLastModified(url);
				
	                // A single -1 date makes the whole result -1 and ends the loop.
	                if (lastModified == -1) {
	                	remoteVersion = lastModified;
	                	break;
	                }
					
					// Keeps the newest date: jars dated 100, 300 and 200 give 300.
					if (lastModified > remoteVersion) {
						remoteVersion = lastModified;
					}
					
				} catch (MalformedURLException e) {
					throw new RuntimeException(e);
				}
				
			}
		}

		return remoteVersion;
	}

	/**
	 * Any exception is rethrown unchecked and escapes downloadAndInstall and launch; the natives
	 * jar is deleted only after a full extraction.
	 */
	private void unpack(){
		try {
			frame.contentPanel.setStatus("Unpacking " + Platform.getNativesJarName() + "...");
			frame.contentPanel.setProgress(0);
			final JarFile jar = new JarFile(new File(ServerPage.getBinDir(),
					Platform.getNativesJarName()));
			Enumeration<JarEntry> e = jar.entries();
			int elements = 0;
			int count = 0;
			// This pass only counts entries for the percentage: the 3rd of 12 shows 3 * 100 / 12 =
			// 25, and an empty jar never reaches the division.
			while (e.hasMoreElements()) {
				e.nextElement();
				elements++;
			}
			e = jar.entries();
			while (e.hasMoreElements()) {
				count++;
				frame.contentPanel.setProgress(count * 100 / elements);
				final JarEntry entry = e.nextElement();
				final File file = new File(ServerPage.getNativesDir() + File.separator + entry.getName());
				// entries whose path leads out of the natives folder are left out, like META-INF
				if(!entry.getName().toLowerCase().contains("meta-inf") && file.getCanonicalPath().startsWith(ServerPage.getNativesDir().getCanonicalPath() + File.separator)) { 
					if (entry.isDirectory()) {
						file.mkdir();
					} else {
						final InputStream inputStream = jar.getInputStream(entry);
						final FileOutputStream out = new FileOutputStream(file);
						while (inputStream.available() > 0) {
							out.write(inputStream.read());
						}
						out.close();
						inputStream.close();
					}
				}
			}
			jar.close();
			new File(ServerPage.getBinDir(), Platform.getNativesJarName()).delete();
		} catch (final Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Stops at the first failed download and returns false; the version file is written only after
	 * every jar is in place, so an interrupted update keeps the older recorded version.
	 */
	public final boolean downloadAndInstall() {
		
		frame.contentPanel.removeAll();
		frame.contentPanel.setMessage("Updating...");
		
		try {
			
			for (int i = 0; i < libraryJars.length; i++) {
				
				if (!downloadFile(new URL(baseUrl + libraryJars[i]), new File(ServerPage.getBinDir(), libraryJars[i]))) {
					return false;
				}
				
			}
			
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
		
		try {
			
			if (!downloadFile(new URL(baseUrl + Platform.getNativesJarName()),
					new File(ServerPage.getBinDir(), Platform.getNativesJarName()))) {
				return false;
			} else {
				unpack();
			}
			
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
		
		final File versionFile = new File(ServerPage.getBinDir(), "version");
		
		DataOutputStream dos = null;
		
		try {
			
			dos = new DataOutputStream(new FileOutputStream(versionFile));
			// This may be the first remote fetch, for example when a local version of 0 or less
			// forced the update; storing it makes the next run's local and remote versions equal
			// until the server's jars change.
			dos.writeLong(getRemoteVersion());
			
		}
		
		catch (IOException e) {
			e.printStackTrace();
		}
		
		finally {
			
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		}
		
		return true;
	}

	/**
	 * Returns true only after the .part file replaces the target; on any IOException it deletes
	 * the part file, sets a failure status and returns false.
	 */
	private boolean downloadFile(final URL url, final File file) {
		
		frame.contentPanel.setStatus("Downloading " + file.getName() + "...");
		frame.contentPanel.setProgress(0);
		
		BufferedInputStream in = null;
		FileOutputStream fout = null;
		final File part = new File(file.getPath() + ".part");
		
		try {
			
			HttpURLConnection httpUrlConnection;
			httpUrlConnection = (HttpURLConnection)url.openConnection();
			httpUrlConnection.setDoOutput(false);  // prevents java from using POST
			httpUrlConnection.setDoInput(true);
			
			in = new BufferedInputStream(httpUrlConnection.getInputStream());
			// written beside the installed file and moved over it once complete, so a failed download leaves it whole
			fout = new FileOutputStream(part);
			
			final byte data[] = new byte[1024];
			int count;

			int totalBytes = 0;
			int fileSize = httpUrlConnection.getContentLength();
			
			// A missing (-1) or zero Content-Length counts as a failed download.
			if (fileSize <= 0) {
				throw new IOException("Cannot have a negative length");
			}
			
			while ((count = in.read(data, 0, data.length)) != -1) {
				totalBytes += count;
				// The long cast avoids int overflow: 30,000,000 bytes times 100 is 3,000,000,000,
				// above 2,147,483,647.
				frame.contentPanel.setProgress((int) ((long) totalBytes * 100 / fileSize));
				fout.write(data, 0, count);
			}
			
			fout.close();
			Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			// The installed file gets the local clock as its date; versions come from the version
			// file, not from these dates.
			file.setLastModified(System.currentTimeMillis());
			return true;
			
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();  //close input stream
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fout != null) {
				try {
					fout.close();  //close file output stream
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		part.delete();
		frame.contentPanel.setStatus("Failed to download " + file.getName() + "!");
		return false;
		
	}
	
	/**
	 * Builds a classloader using all the jars from the game
	 */
	public final URLClassLoader buildClassLoader() {
		// Returns a loader over the library jars in list order, or null if a path cannot become a
		// URL, which loadApplet turns into a failed launch.
		frame.contentPanel.setMessage("Launching...");
		frame.contentPanel.setStatus("Updating classpath...");
		frame.contentPanel.setProgress(0);
		
		// Set before the loader exists, so the property is in place before any game class loads
		// through it.
		System.setProperty("org.lwjgl.librarypath", ServerPage.getNativesDir().getAbsolutePath());
		
		final URL[] urls = new URL[libraryJars.length];
		try {
			for (int i = 0; i < urls.length; i++) {
				frame.contentPanel.setProgress((i * 100) / urls.length);
				urls[i] = new File(ServerPage.getBinDir(), libraryJars[i]).toURI().toURL();
			}
		} catch (final MalformedURLException e) {
			e.printStackTrace();
			return null;
		}
		frame.contentPanel.setProgress(100);
		return new URLClassLoader(urls);
	}

}
