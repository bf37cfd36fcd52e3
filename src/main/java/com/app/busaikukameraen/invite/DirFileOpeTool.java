/*
 * Wraps java.io.File operations on absolute path strings behind a lazily created singleton:
 * existence checks, directory creation, rename, recursive delete, copy, move, and whole-file text
 * save and load. Moves copy first and delete the source only when the copy reports success. The
 * directory variants recurse through copyDirOrFile and deleteDirOrFile. Most methods print and
 * rethrow exceptions, but saveDataToFile and getDataFromData swallow them and report failure as
 * false or null.
 */
package com.app.busaikukameraen.invite;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DirFileOpeTool {
	/** sd card root path. */
	public static final String SD_ROOT_PATH = Environment.getExternalStorageDirectory().toString();
	/**
	 * Built on the first getInstance call; cleanInstance clears it so the next call builds a new
	 * instance.
	 */
	private static DirFileOpeTool dirFileOpeTool = null;

	public static DirFileOpeTool getInstance() {
		if (null == dirFileOpeTool) {
			dirFileOpeTool = new DirFileOpeTool();
		}
		return dirFileOpeTool;
	}
	public static void cleanInstance() {
		dirFileOpeTool = null;
	}
	
	private DirFileOpeTool() {
		
	}
	
	public boolean fileExist(String filePath) {
		File file = new File(filePath);
		return file.exists();
	}
	
	/**
	 * 
	 * @param fileDir
	 * 			fileDir must be absolute path.
	 */
	public boolean createNewDir(String fileDir, String newDirName) throws Exception {
		try {
			// mkdirs also creates any missing parents, and it returns false when the directory
			// already exists.
			File file = new File(fileDir+"/"+newDirName);
			return file.mkdirs();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * rename dir or file name
	 * 
	 * @param oldName
	 * 			absolute path(dir or file name)
	 * @param newName
	 * 			new name without extension name(auto add)
	 * @return
	 * 			return {@code true} if and only if the renaming succeeded;
	 * 			{@code false} otherwise
	 */
	public boolean renameDirOrFile(String oldName, String newName) throws Exception {
		try {
			File file = new File(oldName);
			// Keeps everything up to and including the last slash, so only the final name changes:
			// "/sd/a/photo.jpg" with newName "pic" becomes "/sd/a/pic.jpg", while "pic.png" is
			// used as given.
			String newFilePath = oldName.substring(0, oldName.lastIndexOf("/")+1) + newName;
			// The extension is taken from the old file name and appended only when newName has none.
			if (file.getName().contains(".")) {
				String ext = oldName.substring(oldName.lastIndexOf("."), oldName.length());
				if (!newName.contains(".")) {
					newFilePath += ext;
				}
			}
			return file.renameTo(new File(newFilePath));
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * delete dir or file
	 */
	public boolean deleteDirOrFile(String dirOrFileName) throws Exception {
		try {
			File file = new File(dirOrFileName);
			
			// Children go first because File.delete fails on a non-empty directory; the returned
			// value is only that of deleting the given path itself.
			if (file.isDirectory()) {
				File[] children = file.listFiles();
				for(int i=0;i<children.length;i++) {
					deleteDirOrFile(children[i].getAbsolutePath());
				}
			}

			return file.delete();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
    
	/**
	 * copy file to appoint dir
	 * 
	 * @param oldName
	 * 			absolute path of the file to copy
	 * @param newDir
	 * 			target dir, the copy keeps the file name
	 * @return
	 * 			return {@code true} if the copy succeeded
	 * @throws Exception
	 */
	public boolean copyFile(String oldName, String newDir) throws Exception {
		InputStream fosfrom = null;
		OutputStream fosto = null;
		try {
			File file = new File(oldName);
			// The target directory must already exist, and a file of the same name there is
			// overwritten.
			File newFile = new File(newDir+"/"+file.getName());
			fosfrom = new FileInputStream(file);
			fosto = new FileOutputStream(newFile);
			
			int bytesRead;
			byte[] buf = new byte[1024];
			// Copies in 1024-byte chunks; finally closes both streams even if the loop throws, and
			// the method returns true or throws, never false.
			while ((bytesRead = fosfrom.read(buf)) != -1)  {
				fosto.write(buf, 0, bytesRead);
			} 
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (fosfrom != null) fosfrom.close();
			if (fosto != null) fosto.close();
		}
		return true;
	}
	
	public boolean moveFile(String oldName, String newDir) throws Exception {
		try {
			boolean isSuccess = copyFile(oldName, newDir);
			// The source is deleted only after a completed copy, so a failed copy leaves the
			// original in place.
			if (isSuccess) {
				File file = new File(oldName);
				isSuccess = file.delete();
			}
			return isSuccess;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	public boolean copyDirOrFile(String oldName, String newDir) throws Exception {
		try {
			File file = new File(oldName);
			boolean isSuccess = false;
			if (file.isFile()) {
				isSuccess = copyFile(oldName, newDir);
			} else {
				// The directory is recreated under newDir with its own name, so copying "/x/d"
				// into "/y" yields "/y/d", and each child is copied into it recursively.
				File newDirFile = new File(newDir+"/"+file.getName());
				if (!newDirFile.exists()) {
					newDirFile.mkdir();
				}
				File[] tmpFiles = file.listFiles();
				if (tmpFiles.length != 0) {
					for(int i=0;i<tmpFiles.length;i++) {
						// isSuccess ends up holding the result of the last child copied; an empty
						// directory counts as success.
						isSuccess = copyDirOrFile(tmpFiles[i].getAbsolutePath(), newDirFile.getAbsolutePath());
					}
				} else {
					isSuccess = true;
				}
			}
			return isSuccess;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	public boolean moveDirOrFile(String oldName, String newDir) throws Exception {
		try {
			boolean isSuccess = copyDirOrFile(oldName, newDir);
			if (isSuccess) {
				isSuccess = deleteDirOrFile(oldName);		
			}
			return isSuccess;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	public boolean saveDataToFile(String fileDir, String fileName, String data) {
		boolean isSuccess = false;
		try {
			File dir = new File(fileDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(fileDir+"/"+fileName);
			if (!file.exists()) {
				file.createNewFile();
			}
			// Any existing content is replaced, the text is encoded with the platform default
			// charset, and an exception yields false instead of being thrown.
			byte[] buffer = data.getBytes();
			OutputStream og = new FileOutputStream(file);
			try {
				og.write(buffer);
			} finally {
				og.close();
			}
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuccess;
	}
	
	public String getDataFromData(String filePath) {
		String strRes = null;
		File file = new File(filePath);
		if (!file.exists()) {
			return strRes;
		}
		try {
			InputStream in = new FileInputStream(file);
			try {
				// The buffer is sized from available() and decoded with the platform default
				// charset; null comes back when the file is missing or reading throws.
				byte[] buffer = new byte[in.available()];
				in.read(buffer);
				strRes = new String(buffer);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strRes;
	}
}
