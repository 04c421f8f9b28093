/*
 * Talks to a remote game-server API over HTTP and turns its XML replies into launcher objects.
 * fetchServerPage pulls one page of the server list through fetchText, parses each server element
 * into a ServerEntry and wraps them in a ServerPage. buildServerTable then renders that page as a
 * read-only Swing table. fetchServerInfo posts a session and server id through postForm and parses
 * the connection details for one server. Checked I/O and XML failures are printed and reported as
 * a null result, or -1 from fetchLastModified.
 */
package app.launcher;

import com.vallabex.launcher.ServerEntry;
import com.vallabex.launcher.ServerInfo;

import java.awt.Font;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.swing.JTable;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class ServerApi {

	static{
		// These JDK networking properties give connections without an explicit timeout a 1000 ms
		// connect and read limit. They are set once, when this class is first initialized, which
		// happens before any request in this class.
		System.setProperty("sun.net.client.defaultConnectTimeout", "1000");
        System.setProperty("sun.net.client.defaultReadTimeout", "1000");
	}
	
	/**
	 * Shared and mutable: both API URLs are built as scheme plus
	 * "://game-servers.example/API/...", so changing it affects every later request.
	 */
	public static String scheme = "https";
	
	/**
	 * Sends the pairs as a url-encoded POST body and returns the whole reply text, or null on
	 * mismatched arrays or an I/O failure.
	 */
	public final static String postForm(URL url, String names[], String values[]){
		// Arrays of different lengths are rejected before any connection is opened.
		if(names.length != values.length) return null;
		BufferedReader reader = null;
		HttpURLConnection connection = null;
		DataOutputStream outputStream = null;
		try{
			String s = "", line;
			connection = (HttpURLConnection)url.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestProperty ("Content-Type", "application/x-www-form-urlencoded");
			
			outputStream = new DataOutputStream(connection.getOutputStream());
			
			
			// Builds the body as name=value joined by "&". The names are written raw and only the
			// values are UTF-8 url-encoded, so names {"session","id"} with values {"x y","5"} give
			// "session=x+y&id=5".
			for(int i = 0; i < names.length; i++){
				if(i != 0){
					// The separator is written back into names[i], so the caller's array is
					// changed after the call.
					names[i] = "&" + names[i];
				}
				outputStream.write((names[i] + "=" + URLEncoder.encode(values[i], "UTF-8")).getBytes());
			}
			
			// Reading the reply waits for the server's answer. An HTTP error status raises an
			// IOException here, which ends in a null result.
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			while((line = reader.readLine()) != null){
				// readLine strips the original line endings, and each line is re-terminated with
				// the platform separator, so a non-empty reply always ends with one.
				s += line + System.getProperty("line.separator");
			}
			return s;
		} catch(IOException e){
			e.printStackTrace();
		} finally{
			if(connection != null) connection.disconnect();
			if(outputStream != null){
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(reader != null){
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	/**
	 * Performs a GET and returns the reply as text, using the same line joining as postForm, or
	 * null if the request fails.
	 */
	private final static String fetchText(URL url){
		BufferedReader reader = null;
		HttpURLConnection connection = null;
		try{
			String s = "", line;
			connection = (HttpURLConnection)url.openConnection();
			connection.setRequestMethod("GET");
			connection.setDoInput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			while((line = reader.readLine()) != null){
				s += line + System.getProperty("line.separator");
			}
			return s;
		} catch(IOException e){
			e.printStackTrace();
			return null;
		} finally{
			if(connection != null) connection.disconnect();
			if(reader != null){
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Returns the server's Last-Modified time in epoch milliseconds, or -1 if the connection
	 * fails.
	 */
	public final static long fetchLastModified(URL url){
		try {
			long time;
			HttpURLConnection con;
			
			// getLastModified opens the connection itself and returns 0 when the reply has no
			// Last-Modified header, so 0 and -1 mean different things.
			time = (con = (HttpURLConnection)url.openConnection()).getLastModified();
			con.disconnect();
			return time;		
		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1L;
	}
	
	/**
	 * Fetches one numbered page of the server list. It returns the total page count and the
	 * servers on this page, or null on a network, URL or XML failure.
	 */
	public final static ServerPage fetchServerPage(int page){
        String text;
        Document doc;
        Element element;
        int pages;
        NodeList nList;
        Node node;
        ArrayList<ServerEntry> list;

        list = new ArrayList<ServerEntry>();
        
        try {
			text = fetchText(new URL(scheme + "://game-servers.example/API/getservers?page=" + page));
			if(text == null) return null;
			
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Any DOCTYPE in the reply makes parsing fail with a SAXException, which leads to
			// null. If the parser lacks this feature, setFeature throws
			// ParserConfigurationException, which also leads to null.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	        doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(text.getBytes()));
	        doc.getDocumentElement().normalize();
			// The root element must carry a numeric "pages" attribute. A missing one throws a
			// NullPointerException, which is unchecked and reaches the caller instead of producing
			// null.
			pages = Integer.parseInt(doc.getDocumentElement().getAttributes().getNamedItem("pages").getTextContent());
					
	        // This matches server elements at any depth below the root, and each child tag lookup
	        // below takes the first descendant with that name.
	        nList = doc.getElementsByTagName("server");
	        
	        for (int i = 0; i < nList.getLength(); i++) {
		        node = nList.item(i);
	
	            if (node.getNodeType() == Node.ELEMENT_NODE) {
	            	element = (Element)node;
	            	// port, upsince and ip are required in the reply but not kept
	            	String id = element.getElementsByTagName("id").item(0).getTextContent();
	            	String name = element.getElementsByTagName("name").item(0).getTextContent();
	            	String desc = element.getElementsByTagName("desc").item(0).getTextContent();
	            	element.getElementsByTagName("port").item(0).getTextContent();
	            	// uptime must parse as a long, and players and maxplayers as shorts (up to
	            	// 32767). A bad number throws NumberFormatException, and a missing tag gives a
	            	// null item(0) and a NullPointerException. Both are unchecked, so they escape
	            	// rather than yielding null.
	            	long uptime = Long.parseLong(element.getElementsByTagName("uptime").item(0).getTextContent());
	            	element.getElementsByTagName("upsince").item(0).getTextContent();
	            	short players = Short.parseShort(element.getElementsByTagName("players").item(0).getTextContent());
	            	short maxPlayers = Short.parseShort(element.getElementsByTagName("maxplayers").item(0).getTextContent());
	            	String software = element.getElementsByTagName("software").item(0).getTextContent();
	            	String countryCode = element.getElementsByTagName("countrycode").item(0).getTextContent();
	            	element.getElementsByTagName("ip").item(0).getTextContent();
	            	ServerEntry entry = 
	            			new ServerEntry(id, name, desc, uptime, players, maxPlayers, software, countryCode);
	            	list.add(entry);
	            }
	         }
	        
	        // The list is passed on without further use here, so ServerPage's unmodifiable view is
	        // the only access to it.
	        return new ServerPage(pages, list);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
        return null;
    }
	
	/**
	 * Builds one string row per server in the page, in list order, and returns a styled table that
	 * cannot be edited.
	 */
	public final static JTable buildServerTable(ServerPage page){
		String columns[] = new String[]{"Name", "Uptime", "Players", "CC", "Software"};
		String rows[][] = new String[page.servers.size()][5];
		
		for (int i = 0; i < page.servers.size(); i ++) {
			ServerEntry entry = page.servers.get(i);
			int days, hours, minutes, seconds;
			String ups;
			
			// uptime is split as a count of seconds. For example, 90061 gives 1 s, 1 min, 1 h and
			// 1 day, shown as "1 day". 3700 gives "1 hour", and 0 gives "0 seconds".
			seconds = (int)(entry.uptime % 60L);
			minutes = (int)(entry.uptime / 60L % 60L);
			hours = (int)(entry.uptime / 60L / 60L % 24L);
			days = (int)(entry.uptime / 60L / 60L / 24L);
			
			// only the largest non-zero unit is shown
			if(days > 0){
				// Each unit gets the singular form only for exactly 1.
				ups = "" + days + (days == 1 ? " day" : " days");
			} else if(hours > 0){
				ups = "" + hours + (hours == 1 ? " hour" : " hours");
			} else if(minutes > 0){
				ups = "" + minutes + (minutes == 1 ? " minute" : " minutes");
			} else{
				ups = "" + seconds + (seconds == 1 ? " second" : " seconds");
			}
			
			// The cells follow the order of the columns array, with players shown as
			// "players/max", for example "3/20".
			rows[i][0] = entry.serverName;
			rows[i][1] = ups;
			rows[i][2] = entry.players + "/" + entry.maxPlayers;
			rows[i][3] = entry.countryCode;
			rows[i][4] = entry.software;
		}
		
		// ServerTable makes every cell refuse editing.
		JTable table = new ServerTable(rows, columns);
		
		ServerCellRenderer serverRenderer = new ServerCellRenderer();	
		table.getTableHeader().setFont(new Font(table.getTableHeader().getFont().getName(), Font.BOLD, 15));
		table.setFont(new Font(table.getFont().getName(), Font.PLAIN, 12));
		table.setRowHeight(20);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
		// The rows come from Object arrays, so every column reports Object.class and this one
		// renderer draws all the cells.
		table.setDefaultRenderer(Object.class, serverRenderer);
		// getColumn looks up a column by its header, so these names must match the columns array.
		// An unknown name throws IllegalArgumentException.
		table.getColumn("Name").setPreferredWidth(100);
		table.getColumn("Uptime").setMaxWidth(90);
		table.getColumn("Uptime").setPreferredWidth(90);
		table.getColumn("Uptime").setMaxWidth(1000000);
        table.getColumn("Players").setMaxWidth(70);
        table.getColumn("Players").setPreferredWidth(70);
        table.getColumn("CC").setMaxWidth(50);
        table.getColumn("CC").setPreferredWidth(50);
        table.getColumn("Software").setMaxWidth(110);
        table.getColumn("Software").setPreferredWidth(110);
        table.getColumn("Software").setMaxWidth(1000000);
        
        return table;
	}
	
	/**
	 * Asks the API for one server's connection details with the session id. It returns a
	 * ServerInfo built from a failure message, a ServerInfo with name, port, ip and mppass, or
	 * null on an I/O or XML failure.
	 */
	public final static ServerInfo fetchServerInfo(String sessionId, String serverId){
		String data, name, ip, mpPass, port;
		
		try {
			data = postForm(new URL(scheme + "://game-servers.example/API/serverinfo"), new String[]{"session", "id"},  new String[]{sessionId, serverId});
			if(data == null) return null;
			// A failure reply is plain text rather than XML. For example, "fail: bad session"
			// gives a ServerInfo holding "bad session".
			if(data.startsWith("fail:")) return new ServerInfo(data.replace("fail: ", ""));
			
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(data.getBytes()));
			Element elm;
			
			doc.getDocumentElement().normalize();
			// Each tag below is read from the first matching descendant of the root, and a missing
			// one throws NullPointerException to the caller.
			elm = doc.getDocumentElement();
			
			// every tag is required in the reply, even those not kept
			elm.getElementsByTagName("id").item(0).getTextContent();
			name = elm.getElementsByTagName("name").item(0).getTextContent();
			elm.getElementsByTagName("desc").item(0).getTextContent();
			port = elm.getElementsByTagName("port").item(0).getTextContent();
			elm.getElementsByTagName("uptime").item(0).getTextContent();
			elm.getElementsByTagName("upsince").item(0).getTextContent();
			elm.getElementsByTagName("players").item(0).getTextContent();
			elm.getElementsByTagName("maxplayers").item(0).getTextContent();
			elm.getElementsByTagName("software").item(0).getTextContent();
			elm.getElementsByTagName("countrycode").item(0).getTextContent();
			ip = elm.getElementsByTagName("ip").item(0).getTextContent();
			mpPass = elm.getElementsByTagName("mppass").item(0).getTextContent();
			
			// Port is kept as the raw text of the tag.
			return new ServerInfo(name, port, ip, mpPass);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return null;
		
	}
}
