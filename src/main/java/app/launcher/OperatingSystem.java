/*
 * Enumerates the platform kinds that Platform detects and reports.
 */
package app.launcher;

public enum OperatingSystem{
	WINDOWS, LINUX, MAC, SOLARIS, UNKNOWN
}
