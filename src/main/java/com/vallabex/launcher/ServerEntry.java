package com.vallabex.launcher;

/**
 * One row of a server list page; serverId is what gets typed into the join field.
 */
public final class ServerEntry {
	/**
	 * The ID used by users to join the server
	 */
	public final String serverId;

	/**
	 * The readable server name
	 */
	public final String serverName;

	/**
	 * The tooltip text shown for this server
	 */
	public final String tooltip;

	public final long timestamp;

	/**
	 * A short holds ports up to 32767, so higher ports read back negative.
	 */
	public final short port;

	public final short playerCount;

	public final String address;

	public final String serverKey;

	public ServerEntry(final String serverId, final String serverName, final String tooltip, final long timestamp, final short port, final short playerCount, final String address, final String serverKey) {
		this.serverId = serverId;
		this.serverName = serverName;
		this.tooltip = tooltip;
		this.timestamp = timestamp;
		this.port = port;
		this.playerCount = playerCount;
		this.address = address;
		this.serverKey = serverKey;
	}
}
