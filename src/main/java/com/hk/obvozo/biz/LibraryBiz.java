/*
 * Gives a WebView page the photo gallery's file operations: each @JavascriptInterface method
 * parses its JSON argument with fastjson into a request object, works on files, and returns a JSON
 * string built from ResultUtil success or fail. The local gallery under StorageData.fileHomeUrl is
 * a two-level tree, and the page passes names as "first/second", which the methods split on "/".
 * Every path built from page input goes through isWithin against its base folder before anything
 * is changed. The USB methods read a directly mounted "images" folder when one exists, and
 * otherwise read the first mass-storage device through libaums. getReportData loads an image into
 * native libraries through JNA and keeps their handles in the shared ImageUtils.pointerMap.
 */
package com.hk.obvozo.biz;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.JavascriptInterface;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.github.mjdev.libaums.UsbMassStorageDevice;
import com.github.mjdev.libaums.fs.UsbFile;
import com.hk.obvozo.MyApplication;
import com.hk.obvozo.analysis.dynamic.GBImage;
import com.hk.obvozo.analysis.dynamic.HKImage;
import com.hk.obvozo.analysis.dynamic.PIR;
import com.hk.obvozo.analysis.enums.JnaImgEnum;
import com.hk.obvozo.analysis.utils.ImageOperationUtils;
import com.hk.obvozo.analysis.utils.ImageUtils;
import com.hk.obvozo.cache.StorageData;
import com.hk.obvozo.enums.SystemEnum;
import com.hk.obvozo.request.LibraryDirAddParam;
import com.hk.obvozo.request.LibraryDirDelParam;
import com.hk.obvozo.request.LibraryDirListParam;
import com.hk.obvozo.request.LibraryDirUpdateParam;
import com.hk.obvozo.request.LibraryDownReportParam;
import com.hk.obvozo.request.LibraryGetReportDataParam;
import com.hk.obvozo.request.LibraryImgDelParam;
import com.hk.obvozo.request.LibraryImgImportParam;
import com.hk.obvozo.request.LibraryImgListParam;
import com.hk.obvozo.request.LibraryImgUpdateParam;
import com.hk.obvozo.result.LibraryDirListResult;
import com.hk.obvozo.result.LibraryImgBO;
import com.hk.obvozo.result.ResultUtil;
import com.hk.obvozo.utils.FileUtil;
import com.hk.obvozo.utils.MyObjectUtil;
import com.hk.obvozo.utils.MyPageUtil;
import com.hk.obvozo.utils.OpenFileUtil;
import com.hk.obvozo.utils.UsbHelper;
import com.sun.jna.ptr.ByteByReference;
import com.sun.jna.ptr.FloatByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * 图库业务处理
 */
public class LibraryBiz {

  /**
   * 查看图库一级目录
   *
   * @return
   */
  @JavascriptInterface
  public String listDir() {
    List<LibraryDirListResult> rtnList = new ArrayList<>();

    String status = Environment.getExternalStorageState();
    // When external storage is not mounted, this returns success with no data rather than an empty
    // list, so the page must handle a missing list.
    if (!status.equals(Environment.MEDIA_MOUNTED)) {
      Log.i("TGA", "SD卡未挂载!");
      return JSONObject.toJSON(ResultUtil.success()).toString();
    }

    String rootPath = StorageData.fileHomeUrl;
    File homeFolder = new File(rootPath);
    // The temp folder is only created together with a missing home folder; on later calls it
    // exists already or is recreated by the block below.
    File temp = new File(StorageData.fileHomeUrl + File.separator + "temp");
    if (!homeFolder.exists()) {
      Log.i("LibraryBiz:listDir", "没有图库目录，准备创建图库目录!");
      FileUtil.createFolder(homeFolder);
      FileUtil.createFolder(temp);
    }

    // Whenever StorageData.wifiUDPBO is empty, temp is emptied by deleting and recreating it, so
    // every listing made without that value discards temp's contents.
    if (MyObjectUtil.isEmpty(StorageData.wifiUDPBO)) {
      FileUtil.deleteFolder(temp);
      FileUtil.createFolder(temp);
    }

    // Each entry except "temp" and "document" becomes one result with its name, formatted
    // modification time and entry count.
    File[] fileList = FileUtil.getFileList(homeFolder);
    for (File file : fileList) {
      if (file.getName().equals("temp")) {
        continue;
      }
      if (file.getName().equals("document")) {
        continue;
      }
      LibraryDirListResult result = new LibraryDirListResult();
      result.setName(file.getName());
      result.setUpdateTime(FileUtil.formatTime(file.lastModified()));
      result.setNum(FileUtil.getFileCount(file) + "");
      rtnList.add(result);
    }

    String rtnStr = JSONObject.toJSON(ResultUtil.success(rtnList)).toString();
    Log.i("LibraryBiz:listDir", rtnStr);
    return rtnStr;
  }

  /**
   * 查看二级目录
   *
   * @param queryStr
   * @return
   */
  @JavascriptInterface
  public String listSonDir(String queryStr) {
    // The name is a single first-level folder; its children are the second-level folders listed
    // below.
    LibraryDirListParam param = JSON.parseObject(queryStr).toJavaObject(LibraryDirListParam.class);

    List<LibraryDirListResult> rtnList = new ArrayList<>();

    // 图库根目录
    String rootPath = StorageData.fileHomeUrl;
    File dir = new File(rootPath + File.separator + param.getName());
    File[] fileList = FileUtil.getFileList(dir);
    for (File file : fileList) {
      LibraryDirListResult result = new LibraryDirListResult();
      result.setName(file.getName());
      result.setUpdateTime(FileUtil.formatTime(file.lastModified()));
      result.setNum(FileUtil.getFileCount(file) + "");
      // The cover is only looked up when the folder has entries, because Collections.max throws
      // NoSuchElementException on an empty list.
      if (FileUtil.getFileCount(file) != 0) {
        File[] files = FileUtil.getFileList(file);

        // Orders files by modification time, so Collections.max picks the most recently modified
        // file as the cover image.
        Comparator<File> c =
            new Comparator<File>() {
              @Override
              public int compare(File f1, File f2) {
                if (f1.lastModified() == f2.lastModified()) {
                  return 0;
                } else {
                  return f1.lastModified() > f2.lastModified() ? 1 : -1;
                }
              }
            };
        File maxFile = Collections.max(Arrays.asList(files), c);
        result.setSurfaceImgUrl(
            ("file" + ":" + File.separator + File.separator + maxFile.getPath())
                .replaceAll("#", "%23"));
      }
      rtnList.add(result);
    }

    // Sorted by name in descending order, e.g. names "A", "C", "B" come back as C, B, A.
    List<LibraryDirListResult> sortList =
        rtnList.stream()
            .sorted(Comparator.comparing(LibraryDirListResult::getName).reversed())
            .collect(Collectors.toList());
    String rtnStr = JSONObject.toJSON(ResultUtil.success(sortList)).toString();
    Log.i("LibraryBiz:listDir", rtnStr);
    return rtnStr;
  }

  /**
   * 添加二级目录
   *
   * @param queryStr
   * @return
   */
  @JavascriptInterface
  public String addDir(String queryStr) {
    LibraryDirAddParam param = JSON.parseObject(queryStr).toJavaObject(LibraryDirAddParam.class);
    // The name must have the form "first/second"; without a slash tempArr[1] throws
    // ArrayIndexOutOfBoundsException, which is not caught here.
    String[] tempArr = param.getName().split("/");
    String rootPath = StorageData.fileHomeUrl;

    // 判断二级目录是否存在
    File sonDir = new File(rootPath + File.separator + tempArr[0] + File.separator + tempArr[1]);
    // Both levels are checked, so a name such as "a/../../x" that resolves outside the root is
    // refused before any folder is made.
    if (!isWithin(rootPath, sonDir)
        || !isWithin(rootPath, new File(rootPath + File.separator + tempArr[0]))) {
      String rtnStr = JSONObject.toJSON(ResultUtil.fail()).toString();
      Log.i("LibraryBiz:addDir", rtnStr);
      return rtnStr;
    }
    // An existing second-level folder counts as success, so calling this twice with the same name
    // is harmless.
    if (sonDir.exists()) {
      String rtnStr = JSONObject.toJSON(ResultUtil.success()).toString();
      Log.i("LibraryBiz:addDir", rtnStr);
      return rtnStr;
    }

    // 创建一级目录
    File firstDir = new File(rootPath + File.separator + tempArr[0]);
    // The first-level folder is created only when missing; if that fails, the method stops before
    // trying the second level.
    if (!firstDir.exists()) {
      boolean rtn = FileUtil.createFolder(firstDir);
      if (!rtn) {
        String rtnStr = JSONObject.toJSON(ResultUtil.fail()).toString();
        Log.i("LibraryBiz:addDir", rtnStr);
        return rtnStr;
      }
    }

    // 创建二级目录
    boolean rtn = FileUtil.createFolder(sonDir);
    if (!rtn) {
      String rtnStr = JSONObject.toJSON(ResultUtil.fail()).toString();
      Log.i("LibraryBiz:addDir", rtnStr);
      return rtnStr;
    }

    String rtnStr = JSONObject.toJSON(ResultUtil.success()).toString();
    Log.i("LibraryBiz:addDir", rtnStr);
    return rtnStr;
  }

  /**
   * 修改二级目录
   *
   * @param queryStr
   * @return
   */
  @JavascriptInterface
  public String updateDir(String queryStr) {
    // Both names use the same shape: one part renames a first-level folder, two parts a
    // second-level one.
    LibraryDirUpdateParam param =
        JSON.parseObject(queryStr).toJavaObject(LibraryDirUpdateParam.class);
    String oldName = param.getOldName();
    String temp1[] = oldName.split("/");

    String newName = param.getNewName();
    String temp2[] = newName.split("/");

    // 修改之前的目录
    File oldDir = null;
    // 修改之后的目录
    File temp = null;

    // 图库根目录
    String rootPath = StorageData.fileHomeUrl;

    // The shape is chosen from oldName alone; if oldName has two parts, newName must too, or
    // temp2[1] throws ArrayIndexOutOfBoundsException.
    if (temp1.length == 1) {
      oldDir = new File(rootPath + File.separator + temp1[0]);
      temp = new File(rootPath + File.separator + temp2[0]);
    } else {
      oldDir = new File(rootPath + File.separator + temp1[0] + File.separator + temp1[1]);
      temp = new File(rootPath + File.separator + temp2[0] + File.separator + temp2[1]);
    }

    if (!isWithin(rootPath, oldDir) || !isWithin(rootPath, temp)) {
      String rtnStr = JSONObject.toJSON(ResultUtil.fail()).toString();
      Log.i("LibraryBiz:updateDir", rtnStr);
      return rtnStr;
    }

    // 修改之后的目录已存在
    if (temp.exists()) {
      String rtnStr = JSONObject.toJSON(ResultUtil.fail()).toString();
      Log.i("LibraryBiz:updateDir", rtnStr);
      return rtnStr;
    }

    boolean success = FileUtil.renameTo(oldDir, temp);
    if (!success) {
      String rtnStr = JSONObject.toJSON(ResultUtil.fail()).toString();
      Log.i("LibraryBiz:updateDir", rtnStr);
      return rtnStr;
    }

    String rtnStr = JSONObject.toJSON(ResultUtil.success()).toString();
    Log.i("LibraryBiz:updateDir", rtnStr);
    return rtnStr;
  }

  /**
   * 删除目录
   *
   * @param queryStr
   * @return
   */
  @JavascriptInterface
  public String delDir(String queryStr) {
    // One part deletes a whole first-level folder with everything in it; two parts delete a single
    // second-level folder.
    LibraryDirDelParam param = JSON.parseObject(queryStr).toJavaObject(LibraryDirDelParam.class);
    String name = param.getName();
    String temp[] = name.split("/");

    // 图库根目录
    String rootPath = StorageData.fileHomeUrl;

    File dir = null;

    if (temp.length == 1) {
      dir = new File(rootPath + File.separator + temp[0]);
    } else {
      dir = new File(rootPath + File.separator + temp[0] + File.separator + temp[1]);
    }

    // isWithin wants the folder strictly below the root, so a name of "." resolves to the root
    // itself and is refused instead of deleting the whole gallery.
    if (!isWithin(rootPath, dir)) {
      String rtnStr = JSONObject.toJSON(ResultUtil.fail()).toString();
      Log.i("LibraryBiz:delDir", rtnStr);
      return rtnStr;
    }

    boolean success = FileUtil.deleteFolder(dir);

    if (!success) {
      String rtnStr = JSONObject.toJSON(ResultUtil.fail()).toString();
      Log.i("LibraryBiz:delDir", rtnStr);
      return rtnStr;
    }

    String rtnStr = JSONObject.toJSON(ResultUtil.success()).toString();
    Log.i("LibraryBiz:delDir", rtnStr);
    return rtnStr;
  }

  /**
   * 查看图片列表
   *
   * @return
   */
  @JavascriptInterface
  public String listImg(String queryStr) {

    // 封装分页查询参数
    MyPageUtil pageUtil = JSON.parseObject(queryStr).toJavaObject(MyPageUtil.class);
    // MyPageUtil carries the 1-based page, the page size and the query object, and it is returned
    // to the page filled with the list and total count.
    LibraryImgListParam param = pageUtil.getQueryObject(LibraryImgListParam.class);

    String name = param.getName();
    String temp[] = name.split("/");

    List<LibraryImgBO> list = new ArrayList<>();
    List<File> imgFileList = new ArrayList<>();

    // 图库根目录
    String rootPath = StorageData.fileHomeUrl;

    // Only the "first/second" form is handled here; a single-part name makes temp[1] throw.
    String path = rootPath + File.separator + temp[0] + File.separator + temp[1];
    File[] files = FileUtil.getFileList(path);
    if (MyObjectUtil.isNotEmpty(files)) {
      imgFileList.addAll(Arrays.asList(files));
    }
    // count is the total number of files in the folder, taken before paging, so the page can work
    // out how many pages there are.
    long count = imgFileList.size();

    // Files come newest name first, then the page is cut out: page 2 with limit 10 skips 10
    // entries and returns entries 11 to 20; a page past the end gives an empty list.
    List<File> sortList =
        imgFileList.stream()
            .sorted(Comparator.comparing(File::getName).reversed())
            .skip((long) (pageUtil.getPage() - 1) * pageUtil.getLimit())
            .limit(pageUtil.getLimit())
            .collect(Collectors.toList());

    if (MyObjectUtil.isNotEmpty(sortList)) {
      for (File file : sortList) {
        LibraryImgBO bo = new LibraryImgBO();
        // The type is found with contains, not endsWith, so the suffix text anywhere in the name
        // matches; names with neither suffix leave fileType unset.
        if (file.getName().contains(SystemEnum.IMG_SUFFIX_JPG.getValue())
            || file.getName().contains(SystemEnum.IMG_SUFFIX_PNG.getValue())) {
          bo.setFileType("1");
        } else if (file.getName().contains(SystemEnum.VIDEO_SUFFIX_MP4.getValue())) {
          bo.setFileType("2");
        }
        bo.setName(file.getName());
        bo.setUrl(
            ("file" + ":" + File.separator + File.separator + file.getPath())
                .replaceAll("#", "%23"));

        // dirName is the second-to-last path segment, the file's parent folder: ".../A/B/x.jpg"
        // gives "B".
        String[] tempArr = file.getPath().split(File.separator);
        bo.setDirName(tempArr[tempArr.length - 2]);
        list.add(bo);
      }
    }
    pageUtil.setList(list);
    pageUtil.setCount(count);

    String rtnStr = JSONObject.toJSON(ResultUtil.success(pageUtil)).toString();
    Log.i("LibraryBiz:listImg", rtnStr);
    return rtnStr;
  }

  /**
   * 修改图片名
   *
   * @param queryStr
   * @return
   */
  @JavascriptInterface
  public String updateImg(String queryStr) {
    // 封装查询参数
    LibraryImgUpdateParam param =
        JSON.parseObject(queryStr).toJavaObject(LibraryImgUpdateParam.class);

    // Both names are plain file names inside the "first/second" folder given by dirName.
    String newImgName = param.getNewImgName();
    String oldImgName = param.getOldImgName();

    String dirName = param.getDirName();

    String temp1[] = dirName.split("/");
    // 图库根目录
    String rootPath = StorageData.fileHomeUrl;

    // 新图片
    File newDir =
        new File(
            rootPath
                + File.separator
                + temp1[0]
                + File.separator
                + temp1[1]
                + File.separator
                + newImgName);
    // The new name is checked first: a target outside the root or one that already exists is
    // refused, so a rename never overwrites a file.
    if (!isWithin(rootPath, newDir) || newDir.exists()) {
      String rtnStr = JSONObject.toJSON(ResultUtil.fail()).toString();
      Log.i("LibraryBiz:updateImg", rtnStr);
      return rtnStr;
    }

    // 旧图片
    File oldDir =
        new File(
            rootPath
                + File.separator
                + temp1[0]
                + File.separator
                + temp1[1]
                + File.separator
                + oldImgName);
    if (!isWithin(rootPath, oldDir)) {
      String rtnStr = JSONObject.toJSON(ResultUtil.fail()).toString();
      Log.i("LibraryBiz:updateImg", rtnStr);
      return rtnStr;
    }
    boolean success = FileUtil.renameTo(oldDir, newDir);
    if (!success) {
      String rtnStr = JSONObject.toJSON(ResultUtil.fail()).toString();
      Log.i("LibraryBiz:updateDir", rtnStr);
      return rtnStr;
    }
    String rtnStr = JSONObject.toJSON(ResultUtil.success()).toString();
    Log.i("LibraryBiz:updateDir", rtnStr);
    return rtnStr;
  }

  /**
   * 删除图片
   *
   * @param queryStr
   * @return
   */
  @JavascriptInterface
  public String delImg(String queryStr) {
    // 封装查询参数
    List<LibraryImgDelParam> paramList =
        JSONArray.parseArray(queryStr, LibraryImgDelParam.class);

    // 图库根目录
    String rootPath = StorageData.fileHomeUrl;
    // Files are deleted in order, and the first refused path or failed delete returns fail at
    // once; files deleted before it stay deleted.
    for (LibraryImgDelParam param : paramList) {
      String temp[] = param.getDirName().split("/");
      File newDir =
          new File(
              rootPath + File.separator + temp[0] + File.separator + temp[1] + File.separator
                  + param.getName());

      if (!isWithin(rootPath, newDir)) {
        String rtnStr = JSONObject.toJSON(ResultUtil.fail()).toString();
        Log.i("LibraryBiz:delImg", rtnStr);
        return rtnStr;
      }

      // 删除失败
      boolean deleteFile = FileUtil.deleteFile(newDir);
      if (!deleteFile) {
        String rtnStr = JSONObject.toJSON(ResultUtil.fail()).toString();
        Log.i("LibraryBiz:delImg", rtnStr);
        return rtnStr;
      }
    }

    String rtnStr = JSONObject.toJSON(ResultUtil.success()).toString();
    Log.i("LibraryBiz:delImg", rtnStr);
    return rtnStr;
  }

  /**
   * 查看u盘目录
   *
   * @return
   */
  @JavascriptInterface
  public String listUsbDir() {
    List<LibraryDirListResult> rtnList = new ArrayList<>();
    // Files are listed from UsbHelper.getUSBStoragePath when its "images" folder is readable
    // through java.io, otherwise from the device through libaums.
    String rootPath = UsbHelper.getUSBStoragePath();

    String snName = "default";

    // images目录可直接访问时，直接读取本地文件
    boolean isRoot = new File(rootPath + File.separator + "images").exists();
    if (isRoot) {
      File[] fileList = FileUtil.getFileList(rootPath + File.separator + "images");
      for (File file : fileList) {
        LibraryDirListResult result = new LibraryDirListResult();
        // The name's bytes in the default charset are decoded again as UTF-8 before use.
        String fileName = new String(file.getName().getBytes(), StandardCharsets.UTF_8);

        // An entry whose name contains "SN" is not listed; the text after its first "=" becomes
        // snName, e.g. "SN=123" gives "123". A name with no "=" throws here, and with several such
        // entries the last one wins.
        if (fileName.contains("SN")) {
          snName = fileName.split("=")[1];
        } else {
          result.setName(fileName);
          rtnList.add(result);
        }
      }
    } else {

      // 获取U盘设备(USB Mass Storage Class.)
      UsbMassStorageDevice[] devices = UsbHelper.getDeviceList(MyApplication.getInstance());
      // 如果没有设备，就算了
      if (devices.length == 0) {
        String rtnStr = JSONObject.toJSON(ResultUtil.fail()).toString();
        Log.i("LibraryBiz:listUsbDir", rtnStr);
        return rtnStr;
      }
      // 默认第一个设备
      UsbMassStorageDevice usbStorage = devices[0];
      // Only folder names directly under "images" on the first device are read.
      ArrayList<UsbFile> dirNames = UsbHelper.readDevice(usbStorage, "images");

      for (UsbFile file : dirNames) {
        LibraryDirListResult result = new LibraryDirListResult();

        if (file.getName().contains("SN")) {
          snName = file.getName().split("=")[1];
        } else {
          result.setName(file.getName());
          rtnList.add(result);
        }
      }
    }

    // Every result carries the same sn: the value found above, or "default" when no SN entry
    // existed.
    for (LibraryDirListResult libraryDirListResult : rtnList) {
      libraryDirListResult.setSn(snName);
    }

    List<LibraryDirListResult> sortList =
        rtnList.stream()
            .sorted(Comparator.comparing(LibraryDirListResult::getName).reversed())
            .collect(Collectors.toList());
    String rtnStr = JSONObject.toJSON(ResultUtil.success(sortList)).toString();
    Log.i("LibraryBiz:listUsbDir", rtnStr);
    return rtnStr;
  }

  /**
   * 查看U盘图片列表
   *
   * @param queryStr
   * @return
   */
  @JavascriptInterface
  public String listUsbImg(String queryStr) {
    // 封装分页查询参数
    MyPageUtil pageUtil = JSON.parseObject(queryStr).toJavaObject(MyPageUtil.class);
    // The param name is a folder directly under the USB "images" folder.
    LibraryImgListParam param = pageUtil.getQueryObject(LibraryImgListParam.class);

    List<LibraryImgBO> list = new ArrayList<>();
    // 查看本地目录
    String rootPath = UsbHelper.getUSBStoragePath();

    // images目录可直接访问时，直接读取本地文件
    boolean isRoot = new File(rootPath + File.separator + "images").exists();
    List<File> imgFileList = new ArrayList<>();
    if (isRoot) {

      String usbPath = rootPath + File.separator + "images";
      File[] files = FileUtil.getFileList(usbPath + File.separator + param.getName());

      if (MyObjectUtil.isNotEmpty(files)) {
        imgFileList.addAll(Arrays.asList(files));
      }
      // Files on a directly mounted drive are ordered newest modification first before the page is
      // cut out, unlike the local gallery, which orders by name.
      List<File> sortList =
          imgFileList.stream()
              .sorted(Comparator.comparing(File::lastModified).reversed())
              .skip((long) (pageUtil.getPage() - 1) * pageUtil.getLimit())
              .limit(pageUtil.getLimit())
              .collect(Collectors.toList());

      if (MyObjectUtil.isNotEmpty(sortList)) {
        for (File file : sortList) {
          LibraryImgBO bo = new LibraryImgBO();
          bo.setImgFormat("1");
          bo.setName(new String(file.getName().getBytes(), StandardCharsets.UTF_8));
          bo.setUrl(
              ("file" + ":" + File.separator + File.separator + file.getPath())
                  .replaceAll("#", "%23"));

          String[] tempArr = file.getPath().split(File.separator);
          bo.setDirName(tempArr[tempArr.length - 2]);
          list.add(bo);
        }
      }
      // Total count before paging, as in listImg.
      pageUtil.setCount((long) imgFileList.size());
    } else {

      // 获取U盘设备(USB Mass Storage Class.)
      UsbMassStorageDevice[] devices = UsbHelper.getDeviceList(MyApplication.getInstance());
      // 如果没有设备，就算了
      if (devices.length == 0) {
        String rtnStr = JSONObject.toJSON(ResultUtil.fail()).toString();
        Log.i("LibraryBiz:listUsbImg", rtnStr);
        return rtnStr;
      }
      // 默认第一个设备
      UsbMassStorageDevice usbStorage = devices[0];

      String usbPath = "images" + File.separator + param.getName();

      List<UsbFile> usbFileList = UsbHelper.readDevice(usbStorage, usbPath);
      // Total count is set from the whole listing before the page is cut out below.
      pageUtil.setCount((long) usbFileList.size());
      List<UsbFile> sortList =
          usbFileList.stream()
              .sorted(Comparator.comparing(UsbFile::lastModified).reversed())
              .skip((long) (pageUtil.getPage() - 1) * pageUtil.getLimit())
              .limit(pageUtil.getLimit())
              .collect(Collectors.toList());
      if (MyObjectUtil.isNotEmpty(sortList)) {
        for (UsbFile file : sortList) {
          LibraryImgBO bo = new LibraryImgBO();
          bo.setImgFormat("2");
          bo.setName(file.getName());
          // Only the files on the requested page are read fully into memory, so the memory used
          // grows with the page limit, not the folder size.
          byte[] bytes = UsbHelper.toByteArray(file);
          bo.setImgFormat("2");
          Base64.Encoder encoder = Base64.getEncoder();
          String base64 = encoder.encodeToString(bytes);
          // The bytes are sent as a base64 data URL; files matching neither image suffix get no
          // url.
          if (file.getName().contains(SystemEnum.IMG_SUFFIX_JPG.getValue())) {
            base64 = "data:image/jpg;base64," + base64;
            bo.setUrl(base64);
          } else if (file.getName().contains(SystemEnum.IMG_SUFFIX_PNG.getValue())) {
            base64 = "data:image/jpg;base64," + base64;
            bo.setUrl(base64);
          }
          // dirName is the requested folder name here, not a segment taken from a path.
          bo.setDirName(param.getName());
          list.add(bo);
        }
      }
    }

    pageUtil.setList(list);

    String rtnStr = JSONObject.toJSON(ResultUtil.success(pageUtil)).toString();
    Log.i("LibraryBiz:listUsbImg", rtnStr);
    return rtnStr;
  }

  /**
   * U盘文件夹导入
   *
   * @param queryStr
   * @return
   */
  @JavascriptInterface
  public String dirUsbImport(String queryStr) {
    // 接收参数
    LibraryImgImportParam param = JSONObject.parseObject(queryStr, LibraryImgImportParam.class);

    // 图库根目录
    String rootPath = StorageData.fileHomeUrl;
    String usbPath = UsbHelper.getUSBStoragePath();

    // images目录可直接访问时，直接读取本地文件
    boolean isRoot = new File(usbPath + File.separator + "images").exists();
    if (isRoot) {
      File[] files =
          FileUtil.getFileList(new File(usbPath + File.separator + "images" + File.separator + param.getDirName()));

      // Only the local target is checked against the gallery root; the source path on the USB
      // drive is not.
      if (!isWithin(rootPath, new File(rootPath + File.separator + param.getLocalDirName()))) {
        String rtnStr = JSONObject.toJSON(ResultUtil.fail()).toString();
        Log.i("LibraryBiz:listUsbImport", rtnStr);
        return rtnStr;
      }

      if (MyObjectUtil.isNotEmpty(files)) {
        for (File file : files) {
          // Each file is copied into the target folder path, which ends with a separator.
          FileUtil.copyFile(
              usbPath
                  + File.separator
                  + "images"
                  + File.separator
                  + param.getDirName()
                  + File.separator
                  + file.getName(),
              rootPath + File.separator + param.getLocalDirName() + File.separator);
        }
      }
    } else {

      // 获取U盘设备(USB Mass Storage Class.)
      UsbMassStorageDevice[] devices = UsbHelper.getDeviceList(MyApplication.getInstance());
      // 如果没有设备，就算了
      if (devices.length == 0) {
        String rtnStr = JSONObject.toJSON(ResultUtil.fail()).toString();
        Log.i("LibraryBiz:listUsbImport", rtnStr);
        return rtnStr;
      }

      // The trailing separator lets each file name be appended directly below.
      String localPath = rootPath + File.separator + param.getLocalDirName() + File.separator;
      if (!isWithin(rootPath, new File(localPath))) {
        String rtnStr = JSONObject.toJSON(ResultUtil.fail()).toString();
        Log.i("LibraryBiz:listUsbImport", rtnStr);
        return rtnStr;
      }

      // 默认第一个设备
      UsbMassStorageDevice usbStorage = devices[0];

      String usbPathTemp = "images" + File.separator + param.getDirName();
      List<UsbFile> usbFileList = UsbHelper.readDevice(usbStorage, usbPathTemp);

      for (UsbFile file : usbFileList) {
        // The progress callback does nothing; the method waits for no progress and returns after
        // the loop.
        UsbHelper.saveUSbFileToLocal(
            file,
            localPath + file.getName(),
            new UsbHelper.DownloadProgressListener() {
              @Override
              public void downloadProgress(int progress) {
              }
            });
      }
    }

    String rtnStr = JSONObject.toJSON(ResultUtil.success()).toString();
    Log.i("LibraryBiz:listUsbImport", rtnStr);
    return rtnStr;
  }

  /**
   * U盘导入
   *
   * @param queryStr
   * @return
   */
  @JavascriptInterface
  public String listUsbImport(String queryStr) {
    // 接收参数
    List<LibraryImgImportParam> paramList =
        JSONArray.parseArray(queryStr, LibraryImgImportParam.class);

    // 图库根目录
    String rootPath = StorageData.fileHomeUrl;

    String usbPath = UsbHelper.getUSBStoragePath();

    // images目录可直接访问时，直接读取本地文件
    boolean isRoot = new File(usbPath + File.separator + "images").exists();
    if (isRoot) {
      // Each entry is checked and copied on its own; the first target outside the root returns
      // fail, and files copied before it are kept.
      for (LibraryImgImportParam libraryImgImportParam : paramList) {
        if (!isWithin(
            rootPath,
            new File(rootPath + File.separator + libraryImgImportParam.getLocalDirName()))) {
          String rtnStr = JSONObject.toJSON(ResultUtil.fail()).toString();
          Log.i("LibraryBiz:listUsbImport", rtnStr);
          return rtnStr;
        }
        FileUtil.copyFile(
            usbPath
                + File.separator
                + "images"
                + File.separator
                + libraryImgImportParam.getDirName()
                + File.separator
                + libraryImgImportParam.getName(),
            rootPath + File.separator + libraryImgImportParam.getLocalDirName() + File.separator);
      }
    } else {

      // 获取U盘设备(USB Mass Storage Class.)
      UsbMassStorageDevice[] devices = UsbHelper.getDeviceList(MyApplication.getInstance());
      // 如果没有设备，就算了
      if (devices.length == 0) {
        String rtnStr = JSONObject.toJSON(ResultUtil.fail()).toString();
        Log.i("LibraryBiz:listUsbImport", rtnStr);
        return rtnStr;
      }

      // On the device branch every entry uses the first entry's localDirName and dirName, so all
      // files must come from one folder and go to one folder; an empty array makes get(0) throw.
      String localPath = rootPath + File.separator + paramList.get(0).getLocalDirName() + File.separator;
      if (!isWithin(rootPath, new File(localPath))) {
        String rtnStr = JSONObject.toJSON(ResultUtil.fail()).toString();
        Log.i("LibraryBiz:listUsbImport", rtnStr);
        return rtnStr;
      }

      // 默认第一个设备
      UsbMassStorageDevice usbStorage = devices[0];

      String usbPathTemp = "images" + File.separator + paramList.get(0).getDirName();
      List<UsbFile> usbFileList = UsbHelper.readDevice(usbStorage, usbPathTemp);

      // Requested names are matched exactly against the device listing; names not found are
      // skipped without error.
      for (LibraryImgImportParam libraryImgImportParam : paramList) {
        for (UsbFile usbFile : usbFileList) {
          if (libraryImgImportParam.getName().equals(usbFile.getName())) {
            UsbHelper.saveUSbFileToLocal(
                usbFile,
                localPath + libraryImgImportParam.getName(),
                new UsbHelper.DownloadProgressListener() {
                  @Override
                  public void downloadProgress(int progress) {
                  }
                });
          }
        }
      }
    }

    String rtnStr = JSONObject.toJSON(ResultUtil.success()).toString();
    Log.i("LibraryBiz:listUsbImport", rtnStr);
    return rtnStr;
  }

  /**
   * 生成报告数据
   *
   * @param queryStr
   * @return
   */
  @JavascriptInterface
  public String getReportData(String queryStr) {
    // 接收参数
    String rtnStr = "";
    // Any exception in the steps below, such as a bad file name or a missing field, is caught and
    // turned into a fail result.
    try {
      Base64.Encoder encoder = Base64.getEncoder();

      LibraryGetReportDataParam param =
          JSONArray.parseObject(queryStr, LibraryGetReportDataParam.class);

      // dirName may hold both levels, e.g. "first/second", since it is joined straight into the
      // path.
      String picturePath =
          StorageData.fileHomeUrl
              + File.separator
              + param.getDirName()
              + File.separator
              + param.getName();
      if (!isWithin(StorageData.fileHomeUrl, new File(picturePath))) {
        return JSONObject.toJSON(ResultUtil.fail()).toString();
      }

      // The raw bytes are kept for type detection and native loading, while the copy decoded into
      // a Bitmap and encoded again as JPEG is only used for the base64 image; the bitmap is
      // recycled as soon as its bytes exist.
      byte[] rawBuffer =
          FileUtil.getImgBytes(SystemEnum.ONE.getValue(), SystemEnum.ONE.getValue(), picturePath);
      Bitmap bitmap = BitmapFactory.decodeByteArray(rawBuffer, 0, rawBuffer.length);
      byte[] bytes = FileUtil.writeBytes(bitmap, "jpg");
      bitmap.recycle();

      String irImgBase641 = "";
      String viImgBase641 = "";
      String irImgBase64 = "";

      // The companion image path swaps everything from the last "-" for "-vi.jpg":
      // ".../a-b-ir.jpg" gives ".../a-b-vi.jpg". A path with no "-" makes substring(-1) throw,
      // which ends in fail.
      String viPath = picturePath.replace(picturePath.substring(picturePath.lastIndexOf("-")), "-vi.jpg");

      // With a companion image the two pictures go into irImgBase641 and viImgBase641; otherwise
      // only irImgBase64 is filled, so the page can choose a layout by which fields are non-empty.
      if (new File(viPath).exists()) {
        irImgBase641 = "data:image/jpg;base64," + encoder.encodeToString(bytes);

        byte[] viImgBuffer =
            FileUtil.getImgBytes(SystemEnum.ONE.getValue(), SystemEnum.ONE.getValue(), viPath);
        viImgBase641 = "data:image/jpg;base64," + encoder.encodeToString(viImgBuffer);
      } else {
        irImgBase64 = "data:image/jpg;base64," + encoder.encodeToString(bytes);
      }

      PointerByReference pointer = new PointerByReference();

      // The image type picks which native library reads the user data; the handle it uses is also
      // reused for the temperature read below.
      String imgType = ImageOperationUtils.getImageStandard(rawBuffer);
      JSONObject userData = new JSONObject();
      if (JnaImgEnum.IMG_HKIR.getValue().equals(imgType)) {
        // One native handle per image type is created on first use and then shared through
        // ImageUtils.pointerMap, so later calls load their image into the same handle.
        if (MyObjectUtil.isEmpty(ImageUtils.pointerMap.get(JnaImgEnum.IMG_HKIR.getValue()))) {
          HKImage.INSTANCE.hk_image_init(pointer);
          ImageUtils.pointerMap.put(JnaImgEnum.IMG_HKIR.getValue(), pointer);
        } else {
          pointer = ImageUtils.pointerMap.get(JnaImgEnum.IMG_HKIR.getValue());
        }

        // The image is loaded and the default imaging and temperature settings are applied before
        // any data is read.
        HKImage.INSTANCE.hk_image_load_from_buffer(pointer.getValue(), rawBuffer, rawBuffer.length);
        HKImage.INSTANCE.hk_image_apply_default_imaging_para(pointer.getValue(), true);
        HKImage.INSTANCE.hk_image_apply_default_temperature_para(pointer.getValue(), true);
        // 先取得用户数据长度，再按长度读取
        byte[] temp = new byte[2048];
        IntByReference length = new IntByReference();
        HKImage.INSTANCE.hk_image_get_user_data(pointer.getValue(), temp, length);
        byte[] rawUserData = new byte[length.getValue()];
        HKImage.INSTANCE.hk_image_get_user_data(pointer.getValue(), rawUserData, length);

        userData = JSON.parseObject(new String(rawUserData));
      } else if (JnaImgEnum.IMG_GBIR.getValue().equals(imgType)) {
        if (MyObjectUtil.isEmpty(ImageUtils.pointerMap.get(JnaImgEnum.IMG_GBIR.getValue()))) {
          GBImage.INSTANCE.hk_ng_image_init(pointer);
          ImageUtils.pointerMap.put(JnaImgEnum.IMG_GBIR.getValue(), pointer);
        } else {
          pointer = ImageUtils.pointerMap.get(JnaImgEnum.IMG_GBIR.getValue());
        }

        // The same two-step length-then-read pattern as above, using the label data call of this
        // library.
        GBImage.INSTANCE.hk_ng_image_load_from_buffer(pointer.getValue(), rawBuffer, rawBuffer.length);
        // 先取得标签数据长度，再按长度读取
        byte[] temp = new byte[2048];
        IntByReference length = new IntByReference();
        GBImage.INSTANCE.hk_ng_image_get_label_data(pointer.getValue(), temp, length);
        byte[] rawUserData = new byte[length.getValue()];
        GBImage.INSTANCE.hk_ng_image_get_label_data(pointer.getValue(), rawUserData, length);

        userData = JSON.parseObject(new String(rawUserData));
      }

      String anaMax = "";
      // Each analysis entry becomes "alias:max℃" and the entries are joined by ", ", e.g. aliases
      // P1 and P2 with maxima 45.2 and 38 give "P1:45.2℃, P2:38℃".
      JSONArray HKAnas = JSONArray.parseArray(String.valueOf(userData.get("HKAnas")));
      if (MyObjectUtil.isNotEmpty(HKAnas)) {
        List<String> tempList = new ArrayList<>();
        for (int i = 0; i < HKAnas.size(); i++) {
          JSONObject tempObj = JSON.parseObject(String.valueOf(HKAnas.get(i)));

          tempList.add(tempObj.get("ana_alias") + ":" + tempObj.get("max") + "℃");
        }
        anaMax = String.join(", ", tempList);
      }

      // 读取当前温度参数
      ByteByReference type = new ByteByReference();
      FloatByReference emiss = new FloatByReference();
      FloatByReference dist = new FloatByReference();
      FloatByReference envTemp = new FloatByReference();
      FloatByReference relHum = new FloatByReference();
      FloatByReference refTemp = new FloatByReference();
      FloatByReference atm = new FloatByReference();
      PIR.INSTANCE.hk_ir_get_temperature_para(pointer.getValue(), type, emiss, dist, envTemp, relHum, refTemp, atm);

      // Missing keys become empty strings, so the report fields are never null.
      String HKVoltage =
          userData.get("HKVoltage") == null ? "" : String.valueOf(userData.get("HKVoltage"));
      String HKLoadCurrent =
          userData.get("HKLoadCurrent") == null
              ? ""
              : String.valueOf(userData.get("HKLoadCurrent"));

      // Each float is widened to double and rounded to two places, then trailing zeros are
      // dropped: 0.95f (0.949999988…) gives "0.95", and 5.0f gives "5".
      BigDecimal emissBig = BigDecimal.valueOf(emiss.getValue());
      String emissStr = emissBig.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
      BigDecimal distBig = BigDecimal.valueOf(dist.getValue());
      String distStr = distBig.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
      BigDecimal envTempBig = BigDecimal.valueOf(envTemp.getValue());
      String envTempStr = envTempBig.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
      BigDecimal relHumBig = BigDecimal.valueOf(relHum.getValue());
      String relHumStr = relHumBig.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();

      String title = "";
      String substationLineName = "";
      String devTypeName = "";
      String deviceAreaName = "";
      String phaseName = "";
      String devName = "";
      String detectTime = "";
      // The file name is split on "-"; only names with exactly 17 fields yield the detailed
      // fields.
      String[] temp = param.getName().split("-");

      // Fields are taken by position; the title joins fields 11 and 14 with no separator, and
      // field 2 must be a 14-digit yyyyMMddHHmmss value, or parsing throws and the call fails.
      if (temp.length == 17) {
        title = temp[11] + temp[14];
        substationLineName = temp[7];
        devTypeName = temp[12];
        deviceAreaName = temp[9];
        phaseName = temp[14];
        devName = temp[11];
        String date = temp[2];
        DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
        LocalDateTime ldt = LocalDateTime.parse(date, dtf);
        dtf = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        detectTime = ldt.format(dtf);
      } else {
        // Other names use everything before the last "-" as title, e.g. "abc-ir.jpg" gives "abc",
        // and the other detail fields stay empty.
        title = param.getName().substring(0, param.getName().lastIndexOf("-"));
      }

      // These keys are what the page reads when it builds the report.
      Map<String, String> map = new HashMap<>();
      map.put("title", title); // 项目名称
      map.put("substationLineName", substationLineName); // 线路名称
      map.put("devTypeName", devTypeName); // 设备类型
      map.put("deviceAreaName", deviceAreaName); // 设备区域
      map.put("phaseName", phaseName); // 相别
      map.put("devName", devName); // 设备名称
      map.put("detectTime", detectTime); // 检测时间
      map.put("HKVoltage", HKVoltage); // 电压
      map.put("HKLoadCurrent", HKLoadCurrent); // 电流
      map.put("emiss", emissStr); // 发射率
      map.put("dist", distStr); // 距离
      map.put("envTemp", envTempStr); // 环境温度
      map.put("relHum", relHumStr); // 相对湿度
      map.put("irImgBase641", irImgBase641); // 生成图片base64
      map.put("viImgBase641", viImgBase641); // 生成图片base64
      map.put("irImgBase64", irImgBase64); // 生成图片base64
      map.put("anaMax", anaMax); // 分析框最大值数据

      rtnStr = JSONObject.toJSON(ResultUtil.success(map)).toString();
      Log.i("LibraryBiz:getReportData", rtnStr);
    } catch (Exception e) {
      e.printStackTrace();
      rtnStr = JSONObject.toJSON(ResultUtil.fail()).toString();
    }
    return rtnStr;
  }

  /**
   * 下载报告
   *
   * @param queryStr
   */
  @JavascriptInterface
  public void downReport(String queryStr) {
    // 接收参数
    LibraryDownReportParam param =
        JSONArray.parseObject(queryStr, LibraryDownReportParam.class);

    String reportBase64 = param.getReportBase64();
    //创建document文件夹
    String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + File.separator + "document";
    // Called on the document folder before the report file is written into it.
    FileUtil.existsFile(path);

    // A data URL keeps only what follows its first comma; a bare base64 string is used as is.
    reportBase64 = reportBase64.contains(",") ? reportBase64.split(",")[1] : reportBase64;

    byte[] bytes = Base64.getDecoder().decode(reportBase64);

    ByteArrayInputStream is = new ByteArrayInputStream(bytes);

    LocalDateTime ldt = LocalDateTime.now();
    DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    String dateStr = ldt.format(dtf);

    // The file name depends on the device language: Chinese, English, or the third wording for any
    // other language. The '#' signs are removed from the name first.
    String lang = Locale.getDefault().getLanguage();

    String name = "";

    if (lang.equals("zh")) {
      name = param.getName().replace("#", "") + "红外测试报告" + dateStr + ".docx";
    } else if (lang.equals("en")) {
      name = param.getName().replace("#", "") + "report" + dateStr + ".docx";
    } else {
      name = param.getName().replace("#", "") + "отчёт" + dateStr + ".docx";
    }

    String filePath = path + File.separator + name;
    // A name that resolves outside the document folder is dropped without writing anything.
    if (!isWithin(path, new File(filePath))) {
      return;
    }

    FileUtil.saveFile(is, filePath);

    // After saving, the report is opened at once through the intent built by OpenFileUtil.
    Intent intent = OpenFileUtil.getWordFileIntent(MyApplication.getInstance(), filePath);
    MyApplication.getInstance().startActivity(intent);
  }

  /**
   * 分享文件
   *
   * @param queryStr
   */
  @JavascriptInterface
  public void shareMsg(String queryStr) {
    // 接收参数
    LibraryGetReportDataParam param =
        JSONArray.parseObject(queryStr, LibraryGetReportDataParam.class);

    // 图库根目录
    String rootPath = StorageData.fileHomeUrl;

    // dirName and name locate the file in the gallery the same way as in getReportData.
    String filePath =
        rootPath + File.separator + param.getDirName() + File.separator + param.getName();
    File file = new File(filePath);
    if (!isWithin(rootPath, file)) {
      return;
    }
    // The authority must match a FileProvider declared in the app manifest, otherwise
    // getUriForFile throws IllegalArgumentException.
    Uri uriForFile =
        FileProvider.getUriForFile(
            MyApplication.getInstance(),
            MyApplication.getInstance().getPackageName() + ".provider",
            file);

    Intent share_intent = new Intent();
    share_intent.setAction(Intent.ACTION_SEND);
    // NEW_TASK is needed because the activity is started from the application context, not from an
    // Activity.
    share_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    // Names containing the mp4 suffix are shared as video, everything else as an image.
    if (param.getName().contains(SystemEnum.VIDEO_SUFFIX_MP4.getValue())) {
      share_intent.setType("video/mp4");
    } else {
      share_intent.setType("image/*");
    }
    share_intent.putExtra(Intent.EXTRA_STREAM, uriForFile);
    MyApplication.getInstance().startActivity(share_intent);
  }

  /**
   * 保存到相册
   *
   * @param queryStr
   * @return
   */
  @JavascriptInterface
  public String saveToPhoto(String queryStr) {

    // 接收参数
    LibraryGetReportDataParam param =
        JSONArray.parseObject(queryStr, LibraryGetReportDataParam.class);

    // 图库根目录
    String rootPath = StorageData.fileHomeUrl;

    // Same path building and root check as shareMsg.
    String filePath =
        rootPath + File.separator + param.getDirName() + File.separator + param.getName();
    if (!isWithin(rootPath, new File(filePath))) {
      return JSONObject.toJSON(ResultUtil.fail()).toString();
    }
    try {
      // insertImage copies the file into the system image store; a FileNotFoundException is only
      // printed, and success is still returned.
      MediaStore.Images.Media.insertImage(
          MyApplication.getInstance().getContentResolver(),
          filePath,
          param.getName(),
          null);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
    // 最后通知图库更新
    File file = new File(filePath);
    // The scan is run on the original file so that media apps pick it up as well.
    MediaScannerConnection.scanFile(
        MyApplication.getInstance(), new String[] {file.toString()}, null, null);

    String rtnStr = JSONObject.toJSON(ResultUtil.success()).toString();
    return rtnStr;
  }

  /**
   * 判断目标路径是否位于基准目录之下
   */
  private static boolean isWithin(String basePath, File target) {
    // Canonical paths resolve "..", "." and symbolic links before comparing, so "root/a/../../x"
    // is compared by where it really points.
    try {
      String base = new File(basePath).getCanonicalPath();
      String path = target.getCanonicalPath();
      // The base is given a trailing separator, so the target must lie strictly below it: with
      // base "/a/b", "/a/b/c" passes, while "/a/bc" and "/a/b" itself fail. A base that already
      // ends with a separator, such as "/", is used unchanged.
      return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    } catch (IOException e) {
      // When a canonical path cannot be resolved, the path counts as outside, so callers refuse
      // it.
      return false;
    }
  }
}
