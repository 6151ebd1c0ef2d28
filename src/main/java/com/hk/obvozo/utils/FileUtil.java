/*
 * Local file helpers built on java.io, plus Android Bitmap encoding. The folder helpers go through
 * getFileList, which turns a null listing into an empty array, so deleteFolder and getFileCount
 * never see null. saveFile and toBytes copy streams with the same 8 KB buffer loop, and
 * getImgBytes picks one of three byte sources by two string flags. Most methods print an
 * IOException's stack trace and then do nothing or return an empty array instead of throwing.
 */
package com.hk.obvozo.utils;

import android.graphics.Bitmap;

import com.hk.obvozo.enums.SystemEnum;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

/**
 * 文件操作工具类
 */
public class FileUtil {

    /**
     * 创建目录(含上级目录)
     */
    public static boolean createFolder(File folder) {
        return folder.exists() || folder.mkdirs();
    }

    /**
     * 删除目录及其下所有文件
     */
    public static boolean deleteFolder(File folder) {
        if (!folder.exists()) {
            return false;
        }
        // Depth-first: children go before the folder itself, because File.delete fails on a folder
        // that is not empty; the method's result reflects only the final delete.
        for (File file : getFileList(folder)) {
            if (file.isDirectory()) {
                deleteFolder(file);
            } else {
                file.delete();
            }
        }
        return folder.delete();
    }

    public static boolean deleteFile(File file) {
        return file.isFile() && file.delete();
    }

    public static boolean renameTo(File oldFile, File newFile) {
        return oldFile.exists() && oldFile.renameTo(newFile);
    }

    /**
     * 目录下的文件, never null
     */
    public static File[] getFileList(File folder) {
        // listFiles returns null when the path is not a folder or can't be read.
        File[] files = folder.listFiles();
        return files == null ? new File[0] : files;
    }

    public static File[] getFileList(String folder) {
        return getFileList(new File(folder));
    }

    public static int getFileCount(File folder) {
        return getFileList(folder).length;
    }

    public static String formatTime(long millis) {
        // Creates a new SimpleDateFormat on each call, since that class is not thread-safe; it
        // formats in the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    /**
     * 复制文件到目标目录, keeping its name
     */
    public static void copyFile(String srcFile, String destFolder) {
        File src = new File(srcFile);
        try (InputStream in = new FileInputStream(src)) {
            saveFile(in, destFolder + File.separator + src.getName());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 目录不存在时创建
     */
    public static void existsFile(String folder) {
        createFolder(new File(folder));
    }

    /**
     * 保存输入流到文件, making the parent folders
     */
    public static void saveFile(InputStream in, String path) {
        File file = new File(path);
        createFolder(file.getParentFile());
        // Listing in as a resource closes the caller's stream as well, so callers must not use it
        // again; an existing file at path is overwritten.
        try (InputStream source = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = source.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取图片字节
     *
     * @param imgFormat  "2": imgUrl is a base64 data URL
     * @param imgUrlType "1": a local file, as a path or a file:// URL; "2": an http URL
     */
    public static byte[] getImgBytes(String imgFormat, String imgUrlType, String imgUrl) {
        try {
            // This check comes first, so when imgFormat is "2" imgUrlType is ignored. Everything
            // up to the first comma is dropped: "data:image/png;base64,AAAA" decodes "AAAA".
            // Without a comma, indexOf gives -1, the substring starts at 0, and the whole string
            // is decoded.
            if (SystemEnum.TWO.getValue().equals(imgFormat)) {
                return Base64.getDecoder().decode(imgUrl.substring(imgUrl.indexOf(",") + 1));
            }
            if (SystemEnum.TWO.getValue().equals(imgUrlType)) {
                try (InputStream in = new URL(imgUrl).openStream()) {
                    return toBytes(in);
                }
            }
            String path = imgUrl.startsWith("file:") ? URLDecoder.decode(imgUrl.substring("file://".length()), "UTF-8") : imgUrl;
            return Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            e.printStackTrace();
            return new byte[0];
        }
    }

    /**
     * 像素数据编码为图片, JPEG or PNG by the suffix
     */
    public static byte[] writeBytes(int[] argb, int width, int height, String suffix) {
        // argb must hold at least width*height pixels in row order, or createBitmap throws; a
        // 640x480 image, for example, needs 307200 ints.
        Bitmap bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        byte[] bytes = writeBytes(bitmap, suffix);
        bitmap.recycle();
        return bytes;
    }

    public static byte[] writeBytes(Bitmap bitmap, String suffix) {
        return writeBytes(new ByteArrayOutputStream(), bitmap, suffix);
    }

    /**
     * 编码到复用的输出流: the stream is reset first
     */
    public static byte[] writeBytes(ByteArrayOutputStream baos, Bitmap bitmap, String suffix) {
        baos.reset();
        // Any suffix containing "png" gives PNG; null or anything else, such as ".jpg", gives
        // JPEG. Quality 90 affects JPEG, and PNG, being lossless, ignores it.
        Bitmap.CompressFormat format = suffix != null && suffix.contains("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        bitmap.compress(format, 90, baos);
        return baos.toByteArray();
    }

    /**
     * Reads to the end of the stream in 8 KB chunks and leaves closing the stream to the caller;
     * UsbHelper, in the same package, also uses it.
     */
    static byte[] toBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }
}
