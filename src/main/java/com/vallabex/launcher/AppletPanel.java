package com.vallabex.launcher;

import java.applet.Applet;
import java.applet.AppletStub;
import java.awt.BorderLayout;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import app.launcher.ServerPage;

/**
 * Hosts the game applet inside the launcher window and serves as its stub, answering its
 * parameters from the launch parameters.
 */
public final class AppletPanel extends Applet implements AppletStub {
	/**
	 * The game applet shown in this panel
	 */
	private Applet applet;

	/**
	 * The launch parameters handed to the game through getParameter
	 */
	private Map parameters;

	public final void setParameters(final Map parameters) {
		this.parameters = parameters;
	}

	/**
	 * Makes this panel the game's stub and lays the game out to fill it.
	 * @param applet the game applet
	 */
	public final void setApplet(final Applet applet) {
		this.applet = applet;
		// The stub must be set before the game's init runs, since the game's getParameter and
		// getCodeBase calls land in this panel.
		applet.setStub(this);
		setLayout(new BorderLayout());
		add(applet, BorderLayout.CENTER);
		validate();
	}

	@Override
	public final String getParameter(final String name) {
		// Needs setParameters first; with no map this throws NullPointerException.
		return (String) parameters.get(name);
	}

	@Override
	public final void init() {
		applet.init();
	}

	@Override
	public final void start() {
		applet.start();
	}

	@Override
	public final void destroy() {
		// The game is stopped before it is destroyed, as the applet life cycle requires.
		applet.stop();
		applet.destroy();
	}

	/**
	 * The code base is the folder that holds the game's jars.
	 */
	@Override
	public final URL getCodeBase() {
		try {
			return ServerPage.getBinDir().toURI().toURL();
		} catch (final MalformedURLException e) {
			e.printStackTrace();
			// If the folder cannot be turned into a URL, the game gets a null code base.
			return null;
		}
	}

	@Override
	public final URL getDocumentBase() {
		return getCodeBase();
	}

	@Override
	public final boolean isActive() {
		return true;
	}

	/**
	 * The game's resize requests are ignored.
	 */
	public final void appletResize(final int width, final int height) {
	}
}
