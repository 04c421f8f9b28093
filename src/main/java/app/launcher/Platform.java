/*
 * Works out the host platform once from the os.name property, caches it, and maps it to a natives
 * jar file name.
 */
package app.launcher;

public final class Platform {
	private static OperatingSystem os = null;
	
	public final static OperatingSystem getOperatingSystem(){
		if(os == null){
			String s;
			// Matching is done on the lowercased name, in order, so "Windows 10" becomes "windows
			// 10" and matches "win" first.
			if((s = System.getProperty("os.name").toLowerCase()).contains("win")){
				os = OperatingSystem.WINDOWS;
			} else if(s.contains("nix") || s.contains("nux") || s.contains("aix")){
				os = OperatingSystem.LINUX;
			} else if(s.contains("mac")){
				os = OperatingSystem.MAC;
			} else if(s.contains("sunos") || s.contains("solaris")){
				os = OperatingSystem.SOLARIS;
			} else{
				os = OperatingSystem.UNKNOWN;
			}
		}
		return os;
	}
	
	public final static String getNativesJarName(){
		switch(getOperatingSystem()){
	        case WINDOWS:
	        	return "windows_natives.jar";
	        case LINUX:
	        // UNKNOWN also lands here, so any unmatched platform gets the Linux jar.
	        default:
	        	return "linux_natives.jar";
	        case MAC:
	        	return "macosx_natives.jar";
	        case SOLARIS:
	        	return "solaris_natives.jar";
		}
	}
}
