package com.belnevio.android.teltatro.util.business;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Reads the signing certificates of an APK file (its JAR signature) and compares them with those
 * of an installed package.
 */
public class SignedReader {

    /**
     * @return true when the APK at apkPath is signed with exactly the certificates of the
     *         installed package; false when they differ, the package is not installed, or the
     *         file is unsigned, unreadable or fails its signature check
     */
    public boolean compareSigned(Context context, String packageName, String apkPath) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return false;
            }
            Certificate[] certs = readCertificates(apkPath);
            if (certs == null || certs.length == 0) {
                return false;
            }
            Set<Signature> installed = new HashSet<Signature>();
            for (Signature signature : info.signatures) {
                installed.add(signature);
            }
            Set<Signature> archive = new HashSet<Signature>();
            for (Certificate cert : certs) {
                archive.add(new Signature(cert.getEncoded()));
            }
            return installed.equals(archive);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads AndroidManifest.xml through to the end, which makes the JAR verify it, then takes its
     * certificates.
     * 
     * @return the certificates, or null when the entry is missing or unsigned
     * @throws SecurityException when the entry does not match its signature
     */
    private Certificate[] readCertificates(String apkPath) throws IOException {
        JarFile jarFile = new JarFile(apkPath, true);
        try {
            JarEntry entry = jarFile.getJarEntry("AndroidManifest.xml");
            if (entry == null) {
                return null;
            }
            InputStream in = jarFile.getInputStream(entry);
            try {
                byte[] buffer = new byte[8192];
                while (in.read(buffer) != -1) {
                    // read to the end so the entry is verified
                }
            } finally {
                in.close();
            }
            return entry.getCertificates();
        } finally {
            jarFile.close();
        }
    }
}
