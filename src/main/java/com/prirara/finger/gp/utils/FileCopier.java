package com.prirara.finger.gp.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Zip, size and text helpers for downloaded wallpapers and effects.
 */
public final class FileCopier {

    /** A web address inside a script or scene file, up to a quote, space or bracket. */
    private static final Pattern URL = Pattern.compile("https?://[^\\s\"'<>()]+");

    private FileCopier() {
    }

    /** Bytes of a file, or of all files below a directory; 0 for a missing path. */
    public static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long total = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                total += sizeOf(child);
            }
        }
        return total;
    }

    public static long getFileSize(File file) {
        return sizeOf(file);
    }

    public static void removeFiles(File file) {
        FileUtils.deleteFile(file);
    }

    /** The file's text as UTF-8, or "" when it cannot be read. */
    public static String readFile(String path) {
        try {
            InputStream in = new FileInputStream(path);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                FileUtils.copyStream(in, out);
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return "";
        }
    }

    public static void unzip(String zipPath, String destDir) throws IOException {
        unzip(new FileInputStream(zipPath), destDir);
    }

    /** Unzips the stream into destDir and closes it; returns the first entry's name. */
    static String unzip(InputStream in, String destDir) throws IOException {
        ZipInputStream zip = new ZipInputStream(in);
        String first = null;
        try {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if (first == null) {
                    first = entry.getName();
                }
                File out = new File(destDir, entry.getName());
                String base = new File(destDir).getCanonicalPath();
                String target = out.getCanonicalPath();
                if (!target.equals(base) && !target.startsWith(base + File.separator)) {
                    throw new IOException("entry outside target dir: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                FileUtils.copyStream(zip, new FileOutputStream(out));
            }
        } finally {
            zip.close();
        }
        return first;
    }

    /**
     * Unzips into destDir and returns the first entry's name, e.g. "stars/" for a zip holding
     * the folder stars; null when the zip cannot be read.
     */
    public static String unzipAndGetName(File zipFile, String destDir) {
        try {
            return unzip(new FileInputStream(zipFile), destDir);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The web addresses of the shared media that a wallpaper's imageConfig.js names. */
    public static ArrayList<String> parseSharedFiles(String path) throws IOException {
        return findUrls(path);
    }

    /**
     * The resource folders that a wallpaper's scene.xml names by web address; a trailing ".zip"
     * is dropped, since callers fetch address + ".zip".
     */
    public static ArrayList<String> parseSceneFiles(String path) throws IOException {
        ArrayList<String> urls = findUrls(path);
        for (int i = 0; i < urls.size(); i++) {
            String url = urls.get(i);
            if (url.endsWith(".zip")) {
                urls.set(i, url.substring(0, url.length() - 4));
            }
        }
        return urls;
    }

    private static ArrayList<String> findUrls(String path) throws IOException {
        if (!new File(path).isFile()) {
            throw new IOException("no file " + path);
        }
        ArrayList<String> urls = new ArrayList<String>();
        Matcher m = URL.matcher(readFile(path));
        while (m.find()) {
            if (!urls.contains(m.group())) {
                urls.add(m.group());
            }
        }
        return urls;
    }
}
