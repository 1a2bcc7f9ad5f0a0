/*
 * Stand-in for the store server's file hosts (APK downloads, data packages and images).
 * Builds the files the replacement server hands out: real APKs made with Debian's aapt from a
 * generated manifest and signed (JAR signature) with the store's one key, made at start with the
 * JDK's keytool; small zip data packages and plain-colour PNG images.
 */
package stubs.store;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import jdk.security.jarsigner.JarSigner;

/**
 * 服务端下发的文件：APK、数据包与图片
 */
class Artifacts {

    static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";

    private static final char[] KEY_PASSWORD = "store-stand-in".toCharArray();

    private final File dir;
    /** The key every APK is signed with, as a store signs the apps it publishes. */
    private KeyStore.PrivateKeyEntry signingKey;

    Artifacts(File dir) {
        this.dir = dir;
    }

    /**
     * Builds a real APK with aapt: the manifest names the package, versionCode and versionName,
     * the label is the app name and the launcher icon is the app's PNG.
     */
    File buildApk(String identifier, int versionCode, String versionName, String label, int[] rgb)
            throws IOException {
        return buildApk(identifier, versionCode, versionName, label, rgb, "", false);
    }

    /**
     * As above; the manifest also names an Activity when given: a plugin's (the class the plugin frame
     * loads), or, with launcher, the app's launcher.
     */
    File buildApk(String identifier, int versionCode, String versionName, String label, int[] rgb, String activity,
            boolean launcher)
            throws IOException {
        File out = new File(dir, identifier + "_" + versionCode + ".apk");
        if (out.exists()) {
            return out;
        }
        File work = new File(dir, "src_" + identifier + "_" + versionCode);
        File drawable = new File(work, "res/drawable");
        drawable.mkdirs();
        Files.write(new File(drawable, "icon.png").toPath(), png(72, 72, rgb));
        String manifest = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\"\n"
                + "    package=\"" + xml(identifier) + "\"\n"
                + "    android:versionCode=\"" + versionCode + "\"\n"
                + "    android:versionName=\"" + xml(versionName) + "\">\n"
                + "    <uses-sdk android:minSdkVersion=\"8\" android:targetSdkVersion=\"19\"/>\n"
                + "    <application android:label=\"" + xml(label) + "\" android:icon=\"@drawable/icon\">\n"
                + (activity.isEmpty() ? "" : "        <activity android:name=\"" + xml(activity) + "\">"
                        + (launcher ? "<intent-filter><action android:name=\"android.intent.action.MAIN\"/>"
                                + "<category android:name=\"android.intent.category.LAUNCHER\"/></intent-filter>" : "")
                        + "</activity>\n")
                + "    </application>\n"
                + "</manifest>\n";
        File manifestFile = new File(work, "AndroidManifest.xml");
        Files.write(manifestFile.toPath(), manifest.getBytes(StandardCharsets.UTF_8));
        File unsigned = new File(work, "unsigned.apk");
        run("aapt", "package", "-f",
                "-M", manifestFile.getPath(),
                "-S", new File(work, "res").getPath(),
                "-I", FRAMEWORK_RES,
                "-F", unsigned.getPath());
        try (ZipFile zip = new ZipFile(unsigned); OutputStream signed = Files.newOutputStream(out.toPath())) {
            new JarSigner.Builder(signingKey()).build().sign(zip, signed);
        }
        return out;
    }

    /** The store's signing key: made once, in this folder, with the JDK's keytool. */
    private KeyStore.PrivateKeyEntry signingKey() throws IOException {
        if (signingKey == null) {
            File keystore = new File(dir, "store.p12");
            run(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair",
                    "-keystore", keystore.getPath(), "-storetype", "PKCS12", "-storepass", new String(KEY_PASSWORD),
                    "-alias", "store", "-keyalg", "RSA", "-keysize", "2048", "-validity", "10000",
                    "-dname", "CN=Store stand-in");
            try (InputStream in = Files.newInputStream(keystore.toPath())) {
                KeyStore store = KeyStore.getInstance("PKCS12");
                store.load(in, KEY_PASSWORD);
                signingKey = (KeyStore.PrivateKeyEntry) store.getEntry("store",
                        new KeyStore.PasswordProtection(KEY_PASSWORD));
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
        }
        return signingKey;
    }

    /** Runs a tool of this machine and waits for it; fails with its output unless it succeeds. */
    private static void run(String... command) throws IOException {
        ProcessBuilder pb = new ProcessBuilder(command);
        pb.redirectErrorStream(true);
        Process p = pb.start();
        String log = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0) {
                throw new IOException(String.join(" ", command) + " failed: " + log);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }

    /** 数据包：一个zip，里面是说明文件 */
    File buildZip(String name, String path, String text) throws IOException {
        File out = new File(dir, name + ".zip");
        if (out.exists()) {
            return out;
        }
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(out.toPath()))) {
            zip.putNextEntry(new ZipEntry(path + "/readme.txt"));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out;
    }

    /** A PNG of one colour with a darker one-pixel frame. */
    static byte[] png(int w, int h, int[] rgb) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                boolean frame = x == 0 || y == 0 || x == w - 1 || y == h - 1;
                for (int c = 0; c < 3; c++) {
                    raw.write(frame ? rgb[c] * 3 / 4 : rgb[c]);
                }
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        writeInt(ihdr, w);
        writeInt(ihdr, h);
        ihdr.writeBytes(new byte[] { 8, 2, 0, 0, 0 });
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    /** A distinct colour for a number: hues spread by the golden ratio. */
    static int[] colour(long seed) {
        double hue = (seed * 0.6180339887) % 1.0;
        double s = 0.65, v = 0.85;
        int i = (int) (hue * 6);
        double f = hue * 6 - i, p = v * (1 - s), q = v * (1 - f * s), t = v * (1 - (1 - f) * s);
        double r, g, b;
        switch (i % 6) {
        case 0: r = v; g = t; b = p; break;
        case 1: r = q; g = v; b = p; break;
        case 2: r = p; g = v; b = t; break;
        case 3: r = p; g = q; b = v; break;
        case 4: r = t; g = p; b = v; break;
        default: r = v; g = p; b = q; break;
        }
        return new int[] { (int) (r * 255), (int) (g * 255), (int) (b * 255) };
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        writeInt(out, data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
