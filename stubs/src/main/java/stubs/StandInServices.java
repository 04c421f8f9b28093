/*
 * Stand-in for the game's web services, which can't be had here: the sign-in service
 * (game-portal.example), the server list (game-servers.example) and the update files
 * (updates.example). The launcher reaches it as its HTTP proxy, so every request names the whole
 * URL and is answered by its path. Accounts come from stubs/accounts.txt, servers from
 * stubs/servers.txt, and the update files from stubs/target/client.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class StandInServices {
	/**
	 * How many servers one page of the list holds
	 */
	private static final int PAGE_SIZE = 4;

	/**
	 * The user name of each session given out and not yet logged out
	 */
	private static final Map<String, String> sessions = Collections.synchronizedMap(new HashMap<String, String>());

	private static final SecureRandom random = new SecureRandom();

	/**
	 * When the stand-in started, in seconds; servers.txt gives each server's uptime at that moment
	 */
	private static final long started = System.currentTimeMillis() / 1000L;

	private static final Properties accounts = new Properties();

	/**
	 * The lines of servers.txt, split into their fields
	 */
	private static final List<String[]> servers = new ArrayList<String[]>();

	public static void main(String[] args) throws Exception {
		// The jar lies in stubs/target, the update files in stubs/target/client
		final File target = new File(StandInServices.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile();
		final File client = new File(target, "client");
		try (InputStream in = new FileInputStream(new File(target.getParentFile(), "accounts.txt"))) {
			accounts.load(in);
		}
		for (String line : Files.readAllLines(new File(target.getParentFile(), "servers.txt").toPath(), StandardCharsets.UTF_8)) {
			if (!line.trim().isEmpty() && !line.startsWith("#"))
				servers.add(line.split("\\|"));
		}

		final int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);

		server.createContext("/API/login", exchange -> {
			final Map<String, String> form = readForm(exchange);
			final String name = form.get("username"), password = form.get("password");
			if (name == null || name.isEmpty() || password == null || password.isEmpty()) {
				reply(exchange, "fail: Enter a user name and a password");
			} else if (!password.equals(accounts.getProperty(name))) {
				reply(exchange, "fail: Wrong user name or password");
			} else {
				final String session = new BigInteger(128, random).toString(16);
				sessions.put(session, name);
				reply(exchange, session + ";" + name);
			}
		});

		server.createContext("/API/logout", exchange -> {
			sessions.remove(readForm(exchange).get("session"));
			reply(exchange, "Logged out");
		});

		server.createContext("/API/getservers", exchange -> {
			final int page = Integer.parseInt(exchange.getRequestURI().getQuery().replace("page=", ""));
			final StringBuilder xml = new StringBuilder("<servers pages=\"" + (servers.size() + PAGE_SIZE - 1) / PAGE_SIZE + "\">");
			for (int i = page * PAGE_SIZE; i < Math.min(servers.size(), (page + 1) * PAGE_SIZE); i++)
				xml.append(serverXml(servers.get(i), null));
			reply(exchange, xml.append("</servers>").toString());
		});

		server.createContext("/API/serverinfo", exchange -> {
			final Map<String, String> form = readForm(exchange);
			final String user = sessions.get(form.get("session"));
			String[] found = null;
			for (String[] fields : servers) {
				if (fields[0].equals(form.get("id")))
					found = fields;
			}
			if (user == null)
				reply(exchange, "fail: You are not logged in");
			else if (found == null)
				reply(exchange, "fail: There is no server with that ID");
			else
				reply(exchange, serverXml(found, md5(found[0] + ":" + found[3] + ":" + found[4] + ":" + user)));
		});

		server.createContext("/client/", exchange -> {
			final File file = new File(client, new File(exchange.getRequestURI().getPath()).getName());
			if (!file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			exchange.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(file.lastModified()).atOffset(ZoneOffset.UTC)));
			exchange.sendResponseHeaders(200, file.length());
			try (OutputStream out = exchange.getResponseBody()) {
				Files.copy(file.toPath(), out);
			} catch (IOException e) {
				// the launcher reads only the headers when it checks the version, then hangs up
			}
		});

		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.out.println("Stand-in services listening on 127.0.0.1:" + port);
	}

	private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
		final ByteArrayOutputStream body = new ByteArrayOutputStream();
		final byte[] buffer = new byte[1024];
		for (int count; (count = exchange.getRequestBody().read(buffer)) != -1;)
			body.write(buffer, 0, count);
		final Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(body.toByteArray(), StandardCharsets.UTF_8).split("&")) {
			final String[] nameValue = pair.split("=", 2);
			if (nameValue.length == 2)
				form.put(nameValue[0], URLDecoder.decode(nameValue[1], "UTF-8"));
		}
		return form;
	}

	private static void reply(HttpExchange exchange, String text) throws IOException {
		final byte[] data = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(200, data.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(data);
		}
	}

	/**
	 * One server element, with its uptime worked out now and, for a join, the player's mppass.
	 */
	private static String serverXml(String[] fields, String mppass) {
		final long upsince = started - Long.parseLong(fields[5]);
		final String xml = "<server>" + tag("id", fields[0]) + tag("name", fields[1]) + tag("desc", fields[2])
				+ tag("port", fields[4]) + tag("uptime", "" + (System.currentTimeMillis() / 1000L - upsince))
				+ tag("upsince", "" + upsince) + tag("players", fields[6]) + tag("maxplayers", fields[7])
				+ tag("software", fields[8]) + tag("countrycode", fields[9]) + tag("ip", fields[3]);
		return xml + (mppass == null ? "" : tag("mppass", mppass)) + "</server>";
	}

	private static String tag(String name, String text) {
		return "<" + name + ">" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + name + ">";
	}

	private static String md5(String text) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
}
