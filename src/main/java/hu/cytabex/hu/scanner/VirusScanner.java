/*
 * Takes the data folder and plugin file from whichever platform's Main is present when the class
 * loads, and shuts down and throws if neither Bukkit nor BungeeCord is found. getFileSize measures
 * the plugin jar in the data folder's parent directory in whole kilobytes and returns -1 on error.
 * successVirusScanner treats -1 as a failed scan.
 */
package hu.cytabex.hu.scanner;

import bukkit.cytabex.hu.Main;

import java.io.File;

import mc.cytabex.hu.console.ConsoleSender;
import mc.cytabex.hu.utils.ClassUtils;
import mc.cytabex.hu.utils.ShutdownUtils;

public class VirusScanner {

	private static Main bukkitMain;
	private static cord.cytabex.hu.Main cordMain;
	private static File datafolder;
	private static File file;
	
	static {
		if(ClassUtils.checkPlatform("org.bukkit.Bukkit")) {
			bukkitMain = Main.getInstance();
			datafolder = bukkitMain.DATA_FOLDER;
			file = bukkitMain.FILE;
		} else if(ClassUtils.checkPlatform("net.md_5.bungee.BungeeCord")) {
			cordMain = cord.cytabex.hu.Main.getInstance();
			datafolder = cordMain.DATA_FOLDER;
			file = cordMain.FILE;
		} else {
			ShutdownUtils.shutdown();
			throw new NullPointerException("VirusScanner class failed to load!");
		}
	}

    public static boolean successVirusScanner(long fileSizeInKB) {
    	if(fileSizeInKB != -1) return true;
    	return false;
    }

	// Returns false when the jar size in KB lies in the expected range.
	public static boolean virusScanner(long fileSizeInKB) {
		if(fileSizeInKB >= 520L && fileSizeInKB <= 560L) return false;
		return true;
	}

	public static long getFileSize() {
		try {
			final File file = new File(datafolder.getParentFile(), VirusScanner.file.getName());
			// Integer division truncates, so 540,700 bytes gives 528 KB. A missing file has length
			// 0, so it yields 0 rather than -1.
			return file.length() / 1024L;
		} catch(final Exception ex) {
			ConsoleSender.sendError("&cError! &eVirus scan failed:");
			ex.printStackTrace();
			return -1L;
		}
	}
}
