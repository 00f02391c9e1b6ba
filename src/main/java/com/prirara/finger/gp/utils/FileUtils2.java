package com.prirara.finger.gp.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 checks of downloaded files.
 */
public final class FileUtils2 {

    private FileUtils2() {
    }

    /** Lower-case hex MD5 of the file's bytes, or "" when it cannot be read. */
    public static String getFileMd5(File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    digest.update(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** True when md5 (any case) is the file's MD5; an empty md5 never matches. */
    public static boolean checkMd5(String md5, File file) {
        if (md5 == null || md5.isEmpty()) {
            return false;
        }
        return md5.equalsIgnoreCase(getFileMd5(file));
    }
}
