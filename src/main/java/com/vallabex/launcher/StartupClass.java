package com.vallabex.launcher;

import java.util.Arrays;
import java.util.List;

import javax.swing.UnsupportedLookAndFeelException;

import app.launcher.ServerApi;

/**
 * Main class for starting the launcher.
 *
 */
public class StartupClass {
	
	public static void main(String[] args) {
		
		// the "httponly" argument makes the launcher use plain HTTP
		List<String> argList = Arrays.asList(args);
		if (argList.contains("httponly") == true) {
			ServerApi.scheme = "http";
		}
		
		// try the preferred looks in order, falling back to the system look and feel
		String preferredLF[] = new String[2];
		preferredLF[0] = "Nimbus";
		preferredLF[1] = "Classic";
		
		for (int curUIIndex = 0; curUIIndex < preferredLF.length; curUIIndex++) {
			// It returns true only for a preferred match. When a name is missing it has already
			// set the system look, and a later name may still replace it.
			if (selectLookAndFeel(preferredLF[curUIIndex], javax.swing.UIManager.getSystemLookAndFeelClassName()) == true) {
				break;
			}
		}
		
		LauncherFrame frame = new LauncherFrame();
		frame.setVisible(true);
		
	}
	
	private static boolean selectLookAndFeel(String laf, String fallback) {
		
		boolean result = false;
		
		try {
	        
			for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
				
				// Matched as a case-insensitive substring of the installed name, so "Classic"
				// matches any look whose name contains that word.
				if (info.getName().toLowerCase().contains(laf.toLowerCase()) == true) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
					result = true;
                    break;
                }
            
			}
			
        } 
		
		catch (Exception ex) {
			result = false;
		}
		
		if (result == true) { return(result); } // the look and feel was found, no fallback needed
		
		if (fallback != null) {
			try {
				javax.swing.UIManager.setLookAndFeel(fallback);
				// Stays false even though the fallback is set, so the caller keeps trying later
				// names.
				result = false;
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (UnsupportedLookAndFeelException e) {
				e.printStackTrace();
			}
		} 
		
		return(result);
		
	}
	
}
