package com.solvilix.juzimapsdk.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AssetsUnzip {

	private String LOG_TAG = "AssetsUnzip";
	private Context context = null;

	public AssetsUnzip(Context context) {
		this.context = context;
	}

	// return true if the unzipped files are up to date or were unzipped successfully
	public boolean checkZip(String subDir, String extPath) {
		String zipFile = subDir+".zip";
		String dstPath = extPath + File.separator + subDir;
		String versionPath = dstPath + File.separator + "version.md5";
		String currentChecksum = "";
		
		// caculate md5
		try {
			// The digest is taken over the zip asset itself, so any change to the packaged zip
			// triggers a fresh extraction.
			MessageDigest md = MessageDigest.getInstance("MD5");

			AssetManager mgr = this.context.getAssets();
			InputStream is = mgr.open(zipFile);

			try (DigestInputStream dis = new DigestInputStream(is, md)) {
				byte[] readBuffer = new byte[4096];
				while (dis.read(readBuffer) != -1) {
					// read through the stream so the digest covers the whole file
				}
			}
			byte[] digest = md.digest();
	        currentChecksum = byteArrayToHex(digest);

		} catch (NoSuchAlgorithmException ex) {
			Log.e(LOG_TAG, "caculate md5 error : " + ex.getMessage());
			return false;

		} catch (IOException ex) {
			Log.e(LOG_TAG, "open assets file faild : " + ex.getMessage());
			return false;
		}

		// check saved md5 version
		String savedChecksum = "";
		try {
			Scanner scanner = new Scanner(new File(versionPath));
			// The "\Z" delimiter stops before the final line terminator, so the newline added by
			// println when saving is dropped and the stored digest compares equal. An empty file, as
			// an interrupted write leaves, keeps savedChecksum empty, so the data is unzipped again.
			if (scanner.useDelimiter("\\Z").hasNext()) {
				savedChecksum = scanner.next();
			}
			scanner.close();
		} catch (FileNotFoundException ex) {
			Log.e(LOG_TAG, "open version md5 file faild : " + ex.getMessage());
		}

		// A missing version file leaves savedChecksum empty, which never matches the 32-character
		// digest, so the first run always unzips.
		if (savedChecksum.equals(currentChecksum)) {
			// version equal
			return true;

		} else {
			// unzip
			if (!unZip(zipFile, dstPath)) {
				Log.e(LOG_TAG, "unzip file faild. file=" + zipFile);
				return false;
			}

			// write version
			try {
				PrintWriter writer = new PrintWriter(versionPath);
				writer.println(currentChecksum);
				writer.close();
			} catch (FileNotFoundException ex) {
				Log.e(LOG_TAG, "write version md5 file faild : " + ex.getMessage());
				return false;
			}
		}

		return true;
	}

	/** 
	 * unzip file
	 * 
	 * @param fileName file in assets path
	 * @param dstPath dstPath
	 * @return if successed
	 */
	protected boolean unZip(String fileName, String dstPath) {

		AssetManager mgr = this.context.getAssets();
		File destDir = new File(dstPath);

		if (!destDir.exists()) {
			// Only the last directory level is created, so extPath must already exist.
			destDir.mkdir();
		}

		Log.v(LOG_TAG, "Destination output: " + dstPath);
		
		Log.v(LOG_TAG, fileName);
		try (BufferedInputStream bi = new BufferedInputStream(mgr.open(fileName));
				ZipInputStream zis = new ZipInputStream(bi)) {
		
			ZipEntry entry;

			while ((entry = zis.getNextEntry()) != null) {
				String fileEntry = entry.getName();

				// Entry names are joined to dstPath as they are; a directory entry becomes a folder,
				// and a file's folders are made before it is written.
				File newFile = new File(dstPath + File.separator + fileEntry);

				Log.v(LOG_TAG, "File unzip: " +newFile.getAbsolutePath());
				if (entry.isDirectory()) {
					newFile.mkdirs();
					continue;
				}
				newFile.getParentFile().mkdirs();
						
				try (FileOutputStream out = new FileOutputStream(newFile)) {
					byte[] buffer = new byte[4096];

					int len;
					while ((len = zis.read(buffer)) > 0) {
						out.write(buffer, 0, len);
						out.flush();

					}
				}
			}

			zis.closeEntry();
		} catch (IOException ex) {
			Log.v(LOG_TAG, ex.toString());
			return false;
		}

		return true;
	}

	/**
	 * Returns uppercase hex with two characters per byte, so a 16-byte MD5 gives 32 characters.
	 */
	protected String byteArrayToHex(byte[] bytes) {
		char[] HEX_CHARS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'A', 'B', 'C', 'D', 'E', 'F', };

		char[] chars = new char[bytes.length * 2];
		int i = 0;
		for (byte b : bytes) {
			// The byte is widened to a sign-extended int before the shift, and the mask keeps the
			// high nibble: byte 0xA7 gives 'A' then '7'.
			chars[i++] = HEX_CHARS[b >>> 4 & 0xF];
			chars[i++] = HEX_CHARS[b & 0xF];
		}
		return new String(chars);
	}

}
