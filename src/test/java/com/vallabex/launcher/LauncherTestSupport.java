package com.vallabex.launcher;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

import com.sun.net.httpserver.HttpServer;

import app.launcher.Platform;
import app.launcher.ServerApi;
import app.ui.ProgressPanel;

/**
 * What the launcher's tests share: an HTTP server on 127.0.0.1 that the launcher reaches as its
 * proxy, answering each path with the reply a test set; a home folder of each test's own; the
 * game's files, with a game class compiled here; and ways to find components and wait on results.
 */
abstract class LauncherTestSupport {
	/**
	 * The Last-Modified time, in milliseconds, that the server sends, which the launcher keeps as
	 * its installed version.
	 */
	static final long VERSION = 1700000000000L;
	static final String[] PARAMETERS = { "username", "sessionid", "serverip", "serverport", "mppass", "protocol" };

	/**
	 * The replies by path, or by path and query
	 */
	static final Map<String, byte[]> replies = new ConcurrentHashMap<>();

	/**
	 * Each request the server got: its path, query and body
	 */
	static final List<String> requests = new CopyOnWriteArrayList<>();

	/**
	 * The paths answered without a content length
	 */
	static final Set<String> unsized = ConcurrentHashMap.newKeySet();

	/**
	 * Volatile because the server's threads read it while a test changes it.
	 */
	static volatile long lastModified;
	static File home;
	private static HttpServer server;
	private static byte[] gameJar;

	@BeforeAll
	static void startServer() throws Exception {
		// Started once per JVM: every test class runs @BeforeAll, but the server is static and
		// shared.
		if (server != null)
			return;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			final String query = exchange.getRequestURI().getQuery();
			// The query is part of the key, so each page of the list gets its own reply.
			final String key = exchange.getRequestURI().getPath() + (query == null ? "" : "?" + query);
			// Every request is logged before the lookup, so those answered 404 still count.
			requests.add(key + " " + new String(exchange.getRequestBody().readAllBytes(), UTF_8));
			final byte[] reply = replies.get(key);
			if (reply == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				// Tests raise lastModified to make the files look newer than the installed
				// version.
				exchange.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(lastModified).atOffset(ZoneOffset.UTC)));
				// A length of 0 makes HttpServer send the body chunked, without a Content-Length.
				exchange.sendResponseHeaders(200, unsized.contains(key) ? 0 : reply.length);
				exchange.getResponseBody().write(reply);
			}
			exchange.close();
		});
		server.start();
		// Only http.* proxy settings are set, so the launcher must use the http scheme (set per
		// test below) to reach this server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());

		// The game comes from a jar the server hands out, never from the test class path
		final File dir = Files.createTempDirectory("game").toFile();
		final File source = new File(dir, "VallaBexApplet.java");
		Files.write(source.toPath(), ("package com.vallabex.game;\n"
				+ "public class VallaBexApplet extends java.applet.Applet {\n"
				+ "	public void init() {\n"
				+ "		for (String name : new String[] { \"username\", \"sessionid\", \"serverip\", \"serverport\", \"mppass\", \"protocol\" })\n"
				+ "			System.setProperty(\"game.\" + name, String.valueOf(getParameter(name)));\n"
				+ "	}\n"
				+ "}\n").getBytes(UTF_8));
		// The game class writes each parameter into the system property "game.<name>", with "null"
		// when one is missing.
		ToolProvider.getSystemJavaCompiler().run(null, null, null, "-nowarn", "-d", dir.getPath(), source.getPath());
		gameJar = jar("com/vallabex/game/VallaBexApplet.class", Files.readAllBytes(new File(dir, "com/vallabex/game/VallaBexApplet.class").toPath()));
	}

	@BeforeEach
	void freshState() throws IOException {
		home = Files.createTempDirectory("home").toFile();
		// A home folder per test keeps .vallabex files from one test out of the next.
		System.setProperty("user.home", home.getPath());
		ServerApi.scheme = "http";
		replies.clear();
		unsized.clear();
		requests.clear();
		lastModified = VERSION;
		for (String library : new String[] { "lwjgl.jar", "lwjgl_util.jar", "jinput.jar" })
			replies.put("/client/" + library, jar("META-INF/MANIFEST.MF", "Manifest-Version: 1.0\n".getBytes(UTF_8)));
		replies.put("/client/vallabex.jar", gameJar);
		// The natives jar holds a manifest and libgame.so; the update is expected to drop the
		// manifest.
		replies.put("/client/" + Platform.getNativesJarName(), jar("META-INF/MANIFEST.MF", "Manifest-Version: 1.0\n".getBytes(UTF_8), "libgame.so", new byte[] { 1, 2, 3 }));
		// Cleared so waitLaunched waits on this test's launch, not an earlier one.
		for (String name : PARAMETERS)
			System.clearProperty("game." + name);
	}

	/**
	 * A jar of the given names and contents, in turn
	 */
	static byte[] jar(Object... entries) throws IOException {
		// Entries come in pairs of a String name and its byte[] contents; an odd count throws.
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (JarOutputStream out = new JarOutputStream(bytes)) {
			for (int i = 0; i < entries.length; i += 2) {
				out.putNextEntry(new JarEntry((String) entries[i]));
				out.write((byte[]) entries[i + 1]);
			}
		}
		return bytes.toByteArray();
	}

	static void reply(String key, String text) {
		replies.put(key, text.getBytes(UTF_8));
	}

	/**
	 * A server element as the server list and the server info send it
	 */
	static String server(String id, long uptime, String more) {
		return "<server><id>" + id + "</id><name>Name " + id + "</name><desc>About " + id + "</desc><port>25565</port><uptime>" + uptime
				+ "</uptime><upsince>0</upsince><players>3</players><maxplayers>10</maxplayers><software>Soft</software>"
				+ "<countrycode>DE</countrycode><ip>127.0.0.1</ip>" + more + "</server>";
	}

	/**
	 * Answers every page of a list of that many pages with two servers
	 */
	static void serverPages(int pages) {
		// Each page holds "p<page>a" with an uptime of 7200 and "p<page>b" with an uptime of 60.
		for (int page = 0; page < pages; page++)
			reply("/API/getservers?page=" + page, "<servers pages=\"" + pages + "\">" + server("p" + page + "a", 7200, "") + server("p" + page + "b", 60, "") + "</servers>");
	}

	static long count(String prefix) {
		return requests.stream().filter(request -> request.startsWith(prefix)).count();
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls every 20 ms and fails the test after 15 seconds.
		for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(20))
			assertTrue(System.currentTimeMillis() < end, "timed out");
	}

	/**
	 * Waits until the game applet got its parameters
	 */
	static void waitLaunched() throws InterruptedException {
		// The game sets protocol last, so all six parameters are in place once it is set.
		waitFor(() -> System.getProperty("game.protocol") != null);
	}

	/**
	 * The parameters the game got, in the order of PARAMETERS
	 */
	static String launched() {
		return Arrays.stream(PARAMETERS).map(name -> System.getProperty("game." + name)).collect(Collectors.joining(" "));
	}

	/**
	 * Logs in as alice through the Log In button and waits for the first page of the list.
	 */
	static LauncherFrame logIn(LauncherFrame frame) throws InterruptedException {
		reply("/API/login", "sess;alice");
		frame.usernameField.setText("alice");
		frame.passwordField.setText("pw");
		// Counts earlier fetches, so a repeated logIn on the same frame waits for a new one.
		final long fetched = count("/API/getservers");
		button(frame.contentPanel, "Log In").doClick();
		waitFor(() -> count("/API/getservers") > fetched);
		waitLoaded(frame);
		return frame;
	}

	/**
	 * Waits until the page that is loading shows, or its failure does.
	 */
	static void waitLoaded(LauncherFrame frame) throws InterruptedException {
		waitFor(() -> {
			final Component view = frame.serverScrollPane.getViewport().getView();
			// Refresh is enabled again only once the load has ended with either the table or the
			// failure label.
			return frame.refreshButton.isEnabled() && (view instanceof JTable || view instanceof JLabel && "Failure!".equals(((JLabel) view).getText()));
		});
	}

	/**
	 * Depth first in component order, returning the first match or null.
	 */
	static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
		for (Component component : root.getComponents()) {
			if (type.isInstance(component) && test.test(type.cast(component)))
				return type.cast(component);
			if (component instanceof Container) {
				final T found = find((Container) component, type, test);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	static JButton button(Container root, String text) {
		return find(root, JButton.class, button -> text.equals(button.getText()));
	}

	/**
	 * The panel's message or status, which it only draws
	 */
	static String panelText(ProgressPanel panel, String field) throws ReflectiveOperationException {
		// Read by reflection because the panel only paints this text and has no getter.
		final Field text = ProgressPanel.class.getDeclaredField(field);
		text.setAccessible(true);
		return (String) text.get(panel);
	}

	static long localVersion() throws IOException {
		// The version file starts with a big-endian long.
		try (DataInputStream in = new DataInputStream(new FileInputStream(new File(home, ".vallabex/bin/version")))) {
			return in.readLong();
		}
	}
}
