package com.vallabex.launcher;

/**
 * Contains the various data about a certain server entry to use to connect to
 * that server
 *
 */
public final class ServerInfo {
	/**
	 * Null for a server that can be joined; set only by the error constructor.
	 */
	public final String errorMessage;

	/**
	 * The readable server name
	 */
	public final String serverName;

	/**
	 * The port of the server
	 */
	public final String port;

	/**
	 * The address of the server
	 */
	public final String address;

	/**
	 * The server key that is passed to the game when joining the server
	 */
	public final String serverKey;

	/**
	 * Constructs a ServerInfo containing an error. This server info cannot be
	 * connected to, but it can be used to find out what went wrong and display
	 * a descriptive error to the user.
	 * @param errorMessage The descriptive error formatted for the user
	 */
	public ServerInfo(final String errorMessage) {
		// Every connection field stays null, so callers must check errorMessage first.
		this.errorMessage = errorMessage;
		serverName = null;
		port = null;
		address = null;
		serverKey = null;
	}

	/**
	 * Constructs a brand new ServerInfo object containing data about a server
	 * that can be connected to
	 * @param serverName The name of the server
	 * @param port The port on which the server is running
	 * @param address The address of the server
	 * @param serverKey The key used to enter the server
	 */
	public ServerInfo(final String serverName, final String port, final String address, final String serverKey) {
		// A null error message marks this info as one that can be joined.
		errorMessage = null;
		this.serverName = serverName;
		this.port = port;
		this.address = address;
		this.serverKey = serverKey;
	}
}
