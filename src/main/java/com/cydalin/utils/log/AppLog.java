/*
 * Logging facade whose level methods have empty bodies, so calls such as info print nothing; init
 * only creates and records a log directory.
 */
package com.cydalin.utils.log;

import java.io.File;

public class AppLog {
	private static final String[] levels = new String[] {"V", "D", "I", "W", "E"}; 
	private static String logDir = null;
	
	/** 初始化app log */
	public static boolean init(String logDir){
		if (logDir == null) {
			;
		}
		else {
			AppLog.info("log", "app init");
			File dir = new File(logDir);
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			
			AppLog.logDir = logDir;
		}
		// Returns true once any non-null directory was set; a null argument keeps an earlier one.
		return AppLog.logDir != null;
	}
	
	public static void verbose(String tag, String msg) { 
	}
	
	public static void debug(String tag, String msg) {
	}
	
	public static void info(String tag, String msg) {
	}
	
	public static void warn(String tag, String msg) {
	}
	
	public static void error(String tag, String msg) {
	}
}
