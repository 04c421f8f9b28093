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

	public final long uptime;

	public final short players;

	public final short maxPlayers;

	public final String software;

	public final String countryCode;

	public ServerEntry(final String serverId, final String serverName, final String tooltip, final long uptime, final short players, final short maxPlayers, final String software, final String countryCode) {
		this.serverId = serverId;
		this.serverName = serverName;
		this.tooltip = tooltip;
		this.uptime = uptime;
		this.players = players;
		this.maxPlayers = maxPlayers;
		this.software = software;
		this.countryCode = countryCode;
	}
}
