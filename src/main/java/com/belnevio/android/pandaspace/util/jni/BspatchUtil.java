package com.belnevio.android.pandaspace.util.jni;

import android.content.Context;

import io.sigpipe.jbsdiff.Patch;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * Applies a bsdiff patch (the .xdt of an incremental download) to an installed apk, with
 * io.sigpipe.jbsdiff.
 */
public class BspatchUtil {

	/**
	 * Writes the patched apk. The new file is written only when the whole patch applies, so a
	 * missing file tells the caller that merging failed.
	 * @param context
	 * @param oldPath the installed apk
	 * @param newPath the apk to write
	 * @param patchPath the bsdiff patch
	 */
	public static void patch(Context context, String oldPath, String newPath, String patchPath) {
		try {
			byte[] oldBytes = Files.readAllBytes(new File(oldPath).toPath());
			byte[] patchBytes = Files.readAllBytes(new File(patchPath).toPath());
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			Patch.patch(oldBytes, patchBytes, result);
			FileOutputStream out = new FileOutputStream(newPath);
			try {
				result.writeTo(out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			new File(newPath).delete();
		}
	}
}
