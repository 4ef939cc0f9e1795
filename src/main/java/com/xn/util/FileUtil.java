package com.xn.util;

import java.io.File;

public class FileUtil {

	/** deletes the files inside the directory, keeping the directory */
	public static void deleteFiles(String dir) {
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				deleteFiles(f.getPath());
			}
			f.delete();
		}
	}

	public static void makesureDirExist(String dir) {
		File f = new File(dir);
		if (!f.exists()) {
			f.mkdirs();
		}
	}
}
