/*
 * Connects the WebView's JavaScript to a device reached over Wi-Fi. UDPMsg sends a UDP probe and
 * stores the JSON reply, with the sender's address, in StorageData.wifiUDPBO. Every later call
 * reads that object, so UDPMsg must succeed first. The SFTP channel is cached on the same object:
 * it is opened on first need, reused after that, and closed and set to null after any failure so
 * the next call reconnects. downloadThumbnail fills imgListMap on a background thread while
 * listWifiImg pages it; the import methods copy original images into StorageData.fileHomeUrl on
 * the calling thread.
 */
package com.hk.obvozo.biz;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hk.obvozo.MyApplication;
import com.hk.obvozo.cache.StorageData;
import com.hk.obvozo.enums.DevImgPathEnum;
import com.hk.obvozo.enums.SystemEnum;
import com.hk.obvozo.request.LibraryImgListParam;
import com.hk.obvozo.request.WifiImgImportParam;
import com.hk.obvozo.request.WifiImgOneImportParam;
import com.hk.obvozo.request.WifiUDPImportParam;
import com.hk.obvozo.result.LibraryImgBO;
import com.hk.obvozo.result.ResultUtil;
import com.hk.obvozo.result.WifiUDPBO;
import com.hk.obvozo.result.WifiUDPDirListResult;
import com.hk.obvozo.utils.FileUtil;
import com.hk.obvozo.utils.IPUtils;
import com.hk.obvozo.utils.JschSftpUtil;
import com.hk.obvozo.utils.MyObjectUtil;
import com.hk.obvozo.utils.MyPageUtil;
import com.hk.obvozo.utils.WIFIManager;
import com.jcraft.jsch.ChannelSftp;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * 基于udp协议的WIFI业务处理
 */
public class WifiUDPBiz {

    /**
     * Keyed by local directory name. The thumbnail thread puts the same growing
     * CopyOnWriteArrayList after every image, so listWifiImg can page a partial list while the
     * download goes on. The map is cleared each time downloadThumbnail starts.
     */
    public static Map<String, List<LibraryImgBO>> imgListMap = new ConcurrentHashMap<>();
    /**
     * Stop flag that the thumbnail thread reads before each image. It is volatile so a write from
     * the JavaScript thread is seen by the worker. listWifiDir and downloadThumbnail set it to
     * false to make a running download return.
     */
    public static volatile boolean downloadThumbnailSwitch = true;
    /**
     * Holds the thread started by the latest downloadThumbnail call, so the next call can join it
     * before starting another.
     */
    private static Thread thumbnailThread = null;
    /**
     * 检查网络
     */
    @android.webkit.JavascriptInterface
    public String checkNetworkAvailable() {
        // Returns the strings "true" or "false", not booleans; a SocketException falls through to
        // "false".
        try {
            String ip = IPUtils.getIp(MyApplication.getInstance());
            if (ip.contains("10.255")){
                return "true";
            }else{
                return "false";
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "false";
    }

    /**
     * 关闭wifi
     */
    @android.webkit.JavascriptInterface
    public String closeWifi(){
        WIFIManager wifiManager = new WIFIManager(MyApplication.getInstance());
        wifiManager.closeWifi();

        // Polls for about one second until the phone's address no longer contains "10.255". The
        // loop does not sleep between checks, and the method returns "true" whether or not the
        // address changed in time.
        long nowTime = System.currentTimeMillis();
        long endTime = System.currentTimeMillis();
        while ((endTime - nowTime) <= 1000l){
            endTime = System.currentTimeMillis();
            try {
                String ip = IPUtils.getIp(MyApplication.getInstance());
                if (!ip.contains("10.255")){
                    break;
                }
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }
        return "true";
    }

    /**
     * UDP协议来获取设置信息(获取设备序列号)
     */
    @android.webkit.JavascriptInterface
    public String UDPMsg(){
        // Cleared before probing, so a failed or timed-out reply leaves it null and the method
        // reports fail instead of returning the previous device.
        StorageData.wifiUDPBO = null;
        byte[] requestMsg = "HK_DISCOVERY_PLUS".getBytes();
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            InetAddress address = InetAddress.getByName(IPUtils.getIp(MyApplication.getInstance()));
            // The probe goes to the phone's own IP address on port 64100.
            socket.send(new DatagramPacket(requestMsg, requestMsg.length, address, 64100));
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // A reply longer than 2024 bytes is cut to the buffer size.
            byte[] message = new byte[2024];
            DatagramPacket datagramPacket = new DatagramPacket(message, message.length);
            // receive waits at most 3000 ms. A timeout or any parse error is swallowed by the
            // empty catch, leaving wifiUDPBO null.
            socket.setSoTimeout(3000);
            socket.receive(datagramPacket);
            // Copies only the received bytes, so the string holds no trailing zero bytes from the
            // buffer; it is decoded with the platform default charset.
            byte[] data = new byte[datagramPacket.getLength()];
            System.arraycopy(datagramPacket.getData(), datagramPacket.getOffset(), data, 0, datagramPacket.getLength());
            String responseMsg = new String(data);
            if (responseMsg.contains("{") && responseMsg.contains("}")){
                StorageData.wifiUDPBO = JSON.parseObject(responseMsg).toJavaObject(WifiUDPBO.class);
                // The device address comes from the packet's source, not from the JSON, and later
                // SFTP connections use it on port 22.
                String ip = datagramPacket.getAddress().getHostAddress();
                StorageData.wifiUDPBO.setIp(ip);
            }

        } catch (Exception e) {

        }finally {
            if (socket != null){
                socket.close();
            }
        }
        if (MyObjectUtil.isEmpty(StorageData.wifiUDPBO)){
            return JSONObject.toJSON(ResultUtil.fail()).toString();
        }
        return JSONObject.toJSON(ResultUtil.success(StorageData.wifiUDPBO.getSn())).toString();
    }

    /**
     * wifi展示文件(缩略图文件)
     */
    @android.webkit.JavascriptInterface
    public String listWifiDir(String json){
        // Listing the directories stops any running thumbnail download at its next image.
        downloadThumbnailSwitch = false;
        List<WifiUDPDirListResult> result = new ArrayList<>();
        ChannelSftp channelSftp = null;
        if(StorageData.wifiUDPBO.getChannelSftp() != null) {
            channelSftp = StorageData.wifiUDPBO.getChannelSftp();
        } else {
            channelSftp = JschSftpUtil.connect(StorageData.wifiUDPBO.getIp(),22,"root","");
            StorageData.wifiUDPBO.setChannelSftp(channelSftp);
        }
        // Without an SD card the method fails without listing or closing the channel.
        if (StorageData.wifiUDPBO.isHave_sdcard()){
            try {
                List<String> dirList = JschSftpUtil.buildFiles(JschSftpUtil.listFiles(StorageData.wifiUDPBO.getThumbnail_image_path(), channelSftp));
                for (String batchImg : dirList){
                    WifiUDPDirListResult dirResult = new WifiUDPDirListResult();
                    dirResult.setName(batchImg);
                    result.add(dirResult);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Dropping the cached channel after an error forces the next call to open a fresh
                // one.
                JschSftpUtil.closeChannel(channelSftp);
                StorageData.wifiUDPBO.setChannelSftp(null);
                return JSONObject.toJSON(ResultUtil.fail()).toString();
            }
        }else {
            return JSONObject.toJSON(ResultUtil.fail()).toString();
        }
        // Sorted by name, descending; names "a", "c", "b" come back as "c", "b", "a".
        result = result.stream().sorted(Comparator.comparing(WifiUDPDirListResult::getName).reversed()).collect(Collectors.toList());
        return JSONObject.toJSON(ResultUtil.success(result)).toString();
    }

    /**
     * 下载缩略图
     */
    @android.webkit.JavascriptInterface
    public String downloadThumbnail(String param){
        // A download still running ends at its next image before this one starts.
        if (thumbnailThread != null) {
            downloadThumbnailSwitch = false;
            try {
                // Blocks until the previous run returns, which happens at its next flag check or
                // when its current download or listing ends.
                thumbnailThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Reset only after the old thread has finished, so the cleared map holds only entries from
        // the new download.
        downloadThumbnailSwitch = true;
        imgListMap.clear();
        thumbnailThread = new Thread(){
            @Override
            public void run() {
                // The param is parsed inside the thread, so malformed JSON ends the thread while
                // the method has already returned success.
                WifiUDPImportParam wifiUDPImportParam = JSONObject.parseObject(param, WifiUDPImportParam.class);
                String fileHomeUrl = StorageData.fileHomeUrl;
                wifiUDPImportParam.getLocalDirName().split("/");
                ChannelSftp channelSftp = null;
                if(StorageData.wifiUDPBO.getChannelSftp() != null) {
                    channelSftp = StorageData.wifiUDPBO.getChannelSftp();
                } else {
                    channelSftp = JschSftpUtil.connect(StorageData.wifiUDPBO.getIp(),22,"root","");
                    StorageData.wifiUDPBO.setChannelSftp(channelSftp);
                }
                try {
                    List<String> dirImgList = JschSftpUtil.buildFiles(JschSftpUtil.listFiles(StorageData.wifiUDPBO.getThumbnail_image_path() + File.separator +  wifiUDPImportParam.getDirName(), channelSftp));
                    // Images are fetched in descending name order, so the page list fills in that
                    // order.
                    dirImgList = dirImgList.stream().sorted(Comparator.reverseOrder()).collect(Collectors.toList());
                    List<LibraryImgBO> libraryImgBOList = new CopyOnWriteArrayList<>();
                    for (String imgName : dirImgList){
                        if (!downloadThumbnailSwitch){
                            return;
                        }
                        // Thumbnails go under fileHomeUrl/temp/<localDirName>/<imgName>.
                        String path = fileHomeUrl + File.separator + "temp" + File.separator + wifiUDPImportParam.getLocalDirName() + File.separator + imgName;
                        // A name that resolves outside the temp directory, such as one containing
                        // "../..", is skipped without an error.
                        if (!isInsideDir(fileHomeUrl + File.separator + "temp", path)){
                            continue;
                        }
                        File file = new File(path);
                        // An existing local file is reused, so rerunning a download fetches only
                        // the missing thumbnails.
                        if (!file.exists()){
                            FileUtil.saveFile(JschSftpUtil.download(StorageData.wifiUDPBO.getThumbnail_image_path() + File.separator +  wifiUDPImportParam.getDirName(), imgName, channelSftp), path);
                        }
                        LibraryImgBO libraryImgBO = new LibraryImgBO();
                        libraryImgBO.setDirName(wifiUDPImportParam.getDirName());
                        libraryImgBO.setName(imgName);
                        libraryImgBO.setImgFormat("1");
                        libraryImgBO.setUrl("file:" + File.separator + File.separator + path);
                        libraryImgBOList.add(libraryImgBO);
                        // Re-putting the same list object each time makes the first image visible
                        // as soon as it is saved.
                        imgListMap.put(wifiUDPImportParam.getLocalDirName(), libraryImgBOList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // On error the thread ends; images added before the failure stay in
                    // imgListMap.
                    JschSftpUtil.closeChannel(channelSftp);
                    StorageData.wifiUDPBO.setChannelSftp(null);
                }
            }
        };
        thumbnailThread.start();
        // Returns success at once, before any thumbnail has been downloaded.
        return JSONObject.toJSON(ResultUtil.success()).toString();
    }

    /**
     * 根据本地路径和页码，返回分页后数据
     */
    @android.webkit.JavascriptInterface
    public String listWifiImg(String param){
        MyPageUtil pageUtil = JSON.parseObject(param).toJavaObject(MyPageUtil.class);
        LibraryImgListParam queryParam = pageUtil.getQueryObject(LibraryImgListParam.class);
        List<LibraryImgBO> libraryImgBOList = imgListMap.get(queryParam.getName());
        List<LibraryImgBO> page = new ArrayList<>();
        if (MyObjectUtil.isNotEmpty(libraryImgBOList)){
            // Skips (page-1)*limit items; page 3 with limit 10 skips 20 and returns items 21–30.
            // The cast to long happens before the multiply.
            page = libraryImgBOList.stream().skip((long) (pageUtil.getPage() - 1) * pageUtil.getLimit()).limit(pageUtil.getLimit()).collect(Collectors.toList());
            for (LibraryImgBO bo : page){
                // url中带有#，会被当作锚点处理
                bo.setUrl(bo.getUrl().replaceAll("#", "%23"));
            }
        }
        pageUtil.setList(page);
        // The count is the size of this page, not of the whole list.
        pageUtil.setCount(Long.valueOf(page.size()));
        return JSONObject.toJSON(ResultUtil.success(pageUtil)).toString();
    }

    /**
     * wifi导入批次 同步方式根据本地批次目录补全sdk目录
     */
    @android.webkit.JavascriptInterface
    public String dirWifiImport(String param){
        // Downloads every jpg or png in the device's original-image directory into
        // fileHomeUrl/<localDirName>. The remote path is the enum value with dirName appended
        // directly, with no separator added.
        WifiUDPImportParam wifiUDPImportParam = JSONObject.parseObject(param, WifiUDPImportParam.class);
        String fileHomeUrl = StorageData.fileHomeUrl;
        ChannelSftp channelSftp = null;
        if(StorageData.wifiUDPBO.getChannelSftp() != null) {
            channelSftp = StorageData.wifiUDPBO.getChannelSftp();
        } else {
            channelSftp = JschSftpUtil.connect(StorageData.wifiUDPBO.getIp(),22,"root","");
            StorageData.wifiUDPBO.setChannelSftp(channelSftp);
        }
        try {
            List<String> dirImgList = JschSftpUtil.buildFiles(JschSftpUtil.listFiles(DevImgPathEnum.IMG_ORIGINAL_URL.getValue() + wifiUDPImportParam.getDirName(), channelSftp));
            for (String imgName : dirImgList){
                // Matches names that contain either suffix anywhere, not only at the end.
                if (imgName.contains(SystemEnum.IMG_SUFFIX_JPG.getValue()) || imgName.contains(SystemEnum.IMG_SUFFIX_PNG.getValue())){
                    String path = fileHomeUrl + File.separator + wifiUDPImportParam.getLocalDirName() + File.separator + imgName;
                    if (!isInsideDir(fileHomeUrl, path)){
                        continue;
                    }
                    File file = new File(path);
                    // Files already present are skipped, so a repeated import fetches only the
                    // remaining images.
                    if (file.exists()){
                        continue;
                    }
                    // The first failed download aborts the rest of the loop; files saved before it
                    // stay on disk.
                    FileUtil.saveFile(JschSftpUtil.download(DevImgPathEnum.IMG_ORIGINAL_URL.getValue() + wifiUDPImportParam.getDirName(), imgName, channelSftp), fileHomeUrl + File.separator + wifiUDPImportParam.getLocalDirName() + File.separator + imgName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            JschSftpUtil.closeChannel(channelSftp);
            StorageData.wifiUDPBO.setChannelSftp(null);
            return JSONObject.toJSON(ResultUtil.fail()).toString();
        }
        return JSONObject.toJSON(ResultUtil.success()).toString();
    }

    /**
     * wifi批量选择本地批次图 同步方式根据本地批次目录补全sdk目录
     */
    @android.webkit.JavascriptInterface
    public String imgWifiImport(String param){
        // Same as dirWifiImport, but the image names come from the request instead of a remote
        // listing, and no suffix filter is applied.
        WifiImgImportParam wifiImgImportParam = JSONObject.parseObject(param, WifiImgImportParam.class);
        String fileHomeUrl = StorageData.fileHomeUrl;
        ChannelSftp channelSftp = null;
        if(StorageData.wifiUDPBO.getChannelSftp() != null) {
            channelSftp = StorageData.wifiUDPBO.getChannelSftp();
        } else {
            channelSftp = JschSftpUtil.connect(StorageData.wifiUDPBO.getIp(),22,"root","");
            StorageData.wifiUDPBO.setChannelSftp(channelSftp);
        }
        try {
            for (String imgName : wifiImgImportParam.getImgList()){
                String path = fileHomeUrl + File.separator + wifiImgImportParam.getLocalDirName() + File.separator + imgName;
                if (!isInsideDir(fileHomeUrl, path)){
                    continue;
                }
                File file = new File(path);
                if (file.exists()){
                    continue;
                }
                FileUtil.saveFile(JschSftpUtil.download(DevImgPathEnum.IMG_ORIGINAL_URL.getValue() + wifiImgImportParam.getDirName(), imgName, channelSftp), fileHomeUrl + File.separator + wifiImgImportParam.getLocalDirName() + File.separator + imgName);
            }
        } catch (Exception e) {
            e.printStackTrace();
            JschSftpUtil.closeChannel(channelSftp);
            StorageData.wifiUDPBO.setChannelSftp(null);
            return JSONObject.toJSON(ResultUtil.fail()).toString();
        }
        return JSONObject.toJSON(ResultUtil.success()).toString();
    }

    /**
     * wifi选择单个本地批次图 同步方式根据本地批次目录补全sdk目录
     */
    @android.webkit.JavascriptInterface
    public String imgWifiOneImport(String param){
        WifiImgOneImportParam wifiImgOneImportParam = JSONObject.parseObject(param, WifiImgOneImportParam.class);
        // The target path is checked before any connection is made; a name outside fileHomeUrl
        // returns fail.
        String path = StorageData.fileHomeUrl + File.separator + wifiImgOneImportParam.getLocalDirName() + File.separator + wifiImgOneImportParam.getImgName();
        if (!isInsideDir(StorageData.fileHomeUrl, path)){
            return JSONObject.toJSON(ResultUtil.fail()).toString();
        }
        File file = new File(path);
        // A connection is opened only when the file is missing; an existing file returns its path
        // at once.
        if (!file.exists()){
            ChannelSftp channelSftp = null;
            if(StorageData.wifiUDPBO.getChannelSftp() != null) {
                channelSftp = StorageData.wifiUDPBO.getChannelSftp();
            } else {
                channelSftp = JschSftpUtil.connect(StorageData.wifiUDPBO.getIp(),22,"root","");
                StorageData.wifiUDPBO.setChannelSftp(channelSftp);
            }
            try {
                FileUtil.saveFile(JschSftpUtil.download(DevImgPathEnum.IMG_ORIGINAL_URL.getValue() + wifiImgOneImportParam.getDirName(), wifiImgOneImportParam.getImgName(), channelSftp), path);
            } catch (Exception e) {
                e.printStackTrace();
                JschSftpUtil.closeChannel(channelSftp);
                StorageData.wifiUDPBO.setChannelSftp(null);
                return JSONObject.toJSON(ResultUtil.fail()).toString();
            }
        }
        // Returns the local path with '#' escaped as "%23" so the page can use it as a URL.
        return JSONObject.toJSON(ResultUtil.success(path.replaceAll("#", "%23"))).toString();
    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved before the prefix
     * test. Because the prefix ends with a separator, base "/a/b" rejects "/a/bc/x". An
     * IOException returns false, and callers then skip or fail that file.
     */
    private static boolean isInsideDir(String base, String path) {
        try {
            String basePath = new File(base + File.separator).getCanonicalPath();
            String targetPath = new File(path).getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }
}
