package com.app.busaikukameraen.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * 
 * @Description: ファイルユーティルのクラス
 * 
 * 
 */

public abstract class FileUtil {

	private static SubFileUtil fileUtil;

	private FileUtil() {

	}

	/**
	 * The first call creates the SubFileUtil, and later calls return that same instance.
	 */
	public static FileUtil getInstance() {
		if (fileUtil == null) {
			fileUtil = new SubFileUtil();
		}
		return fileUtil;
	}

	static class SubFileUtil extends FileUtil {
		private SubFileUtil() {

		}

		@Override
		public void deleFiles(Context context, String filepath) {
			final File oldFile = new File(filepath);

			if (oldFile.exists()) {
				// Deletion runs on a new thread, so this method returns before any file is gone.
				// Only direct children are removed. A child directory that still has contents
				// stays, because File.delete fails on a non-empty directory.
				Thread t = new Thread(new Runnable() {

					@Override
					public void run() {
						File[] files = oldFile.listFiles();
						// listFiles() returns null when the path is not a directory
						if (files == null) {
							return;
						}

						for (int i = 0; i < files.length; i++) {
							files[i].delete();
						}

					}
				});
				t.start();
			}
		}

		/**
		 * getTextFromFile(ファイルから情報を読取得する)
		 * 
		 * @param context
		 *            コンテキスト
		 * @param path
		 *            ファイルパス
		 * @return 読取得データ
		 */
		@Override
		public String getTextFromFile(Context context, String path) {
			String result = null;
			if (!TextUtils.isEmpty(path)) {
				File f = new File(path);
				if (f.exists()) {
					InputStream in = null;
					BufferedReader br = null;
					try {
						in = new FileInputStream(f);
						br = new BufferedReader(new InputStreamReader(in));
						while (true) {
							String line = br.readLine();
							if (line == null) {
								break;
							}
							// Lines are joined with "\n", so "a\nb" comes back as "a\nb"; a final
							// line separator is not kept. An empty file never enters the loop body
							// and yields null, not "".
							result = (result == null ? "" : result + "\n") + line;
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						try {
							if (br != null) {
								br.close();
							}
							if (in != null) {
								in.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			return result;
		}

		/**
		 * setTextToFile(データをファイルに保存する)
		 * 
		 * @param context
		 *            コンテキスト
		 * @param data
		 *            データ
		 * @param filepath
		 *            ファイルパス
		 * @return true or false
		 */
		@Override
		public boolean setTextToFile(Context context, String data,
				String filepath) {
			OutputStream out = null;
			File file;
			boolean result = false;
			// filepath must contain "/", or lastIndexOf returns -1 and substring throws
			// StringIndexOutOfBoundsException before the try block.
			String dirs = filepath.substring(0, filepath.lastIndexOf("/"));
			File mFile = new File(dirs);
			if (!mFile.exists()) {
				mFile.mkdirs();
			}
			try {
				file = new File(filepath);
				if (!file.exists()) {
					file.createNewFile();
				}
				// FileOutputStream truncates an existing file, so the data replaces the old
				// content rather than being appended.
				out = new FileOutputStream(file);
				// getBytes() uses the platform default charset, and getTextFromFile decodes with
				// the same default.
				out.write(data.getBytes());
				out.flush();
				result = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return result;
		}

		/**
		 * getExteralPath(外部ストレージのパスを取得)
		 * 
		 * @param context
		 *            コンテキスト
		 * @return 外部ストレージのパス
		 */
		@Override
		public String getExteralPath(Context context) {
			String path = null;

			// Returns null when storage is not mounted. The Toast must be shown from a thread with
			// a Looper.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				path = Environment.getExternalStorageDirectory()
						.getAbsolutePath();
			} else {
				Toast.makeText(context, "Not Found SDCard !",
						Toast.LENGTH_SHORT).show();
			}
			return path;
		}

	}

	/**
	 * ファイルフォルダ内のファイルを削除
	 * 
	 * @param context
	 * @param filepath
	 *            フォルダパス
	 */
	public abstract void deleFiles(Context context, String filepath);

	/**
	 * getTextFromFile(ファイル内にデータ取得)
	 * 
	 * @param context
	 *            コンテクスト
	 * @param path
	 *            パス
	 * @return データ
	 */
	public abstract String getTextFromFile(Context context, String path);

	/**
	 * setTextToFile(ファイル内にデータ保存)
	 * 
	 * @param context
	 *            コンテクスト
	 * @param data
	 *            データ
	 * @param filepath
	 *            ファイルパス
	 * @return true or false
	 */
	public abstract boolean setTextToFile(Context context, String data,
			String filepath);

	/**
	 * getExteralPath 外部ストレージのパスを取得
	 * 
	 * @param context
	 * @return 外部ストレージのパス
	 */
	public abstract String getExteralPath(Context context);

}
