/*
 * Holds one page of the server list as a page count and a read-only view of its entries, and also
 * locates the launcher's data folders.
 */
package app.launcher;

import java.io.File;
import java.util.Collections;
import java.util.List;

import com.vallabex.launcher.ServerEntry;

public final class ServerPage {
	public final int pages;
	public final List<ServerEntry> servers;
	
	/**
	 * On Windows this is AppData, on Mac user.home under Library/Application Support, and
	 * elsewhere user.home. In each case it is followed by "/.vallabex", and the folder is created
	 * if it is missing.
	 */
	public final static File getDataDir(){
		String path;
		OperatingSystem os = Platform.getOperatingSystem();
		
		if(os == OperatingSystem.WINDOWS){
			path = System.getenv("AppData");
		} else{
			path = System.getProperty("user.home");
			if(os == OperatingSystem.MAC) path += "/Library/Application Support";
		}
		path += "/.vallabex";
		
		File dir = new File(path);
		if(!dir.isDirectory()) dir.mkdirs();
		return dir;
	}
	
	public final static File getBinDir(){
		File binDir = new File(getDataDir(), "/bin");
		if(!binDir.isDirectory()) binDir.mkdirs();
		return binDir;
	}
	
	public final static File getNativesDir(){
		// The natives folder sits inside bin, which sits inside the data folder. Every call
		// creates whichever of these is missing.
		File nativesDir = new File(getBinDir(), "/natives");
		if(!nativesDir.isDirectory()) nativesDir.mkdirs();
		return nativesDir;
	}
	
	public ServerPage(int pages, List<ServerEntry> servers){
		this.pages = pages;
		// This is a view, not a copy: later changes to the passed list show through it.
		this.servers = Collections.unmodifiableList(servers);
	}
}
