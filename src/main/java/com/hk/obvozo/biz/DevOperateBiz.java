/*
 * Controls a device over a TCP link built on CustomNettyClient and reports results to the WebView
 * page. JavaScript calls tcpConnect first, then take_photo, record_start or record_stop, each of
 * which sends a header-only CustomPack carrying a main and a sub command. The client calls back
 * into the TcpBizDataCallback methods here, and tcpData routes replies to the matching status
 * method, which posts a code to the page. When the "fileSaveSetting" preference is "1", a
 * successful photo triggers an SFTP download of the device file, and starting a recording sets
 * LiveBiz.videoSaveSwitch. The customNettyClient field is shared by all of these calls.
 */
package com.hk.obvozo.biz;

import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONObject;
import com.hk.obvozo.cache.StorageData;
import com.hk.obvozo.enums.TcpBizMainCmdEnum;
import com.hk.obvozo.enums.TcpBizResponseEnum;
import com.hk.obvozo.enums.TcpBizViceCmdEnum;
import com.hk.obvozo.netty.callback.TcpBizDataCallback;
import com.hk.obvozo.netty.client.CustomNettyClient;
import com.hk.obvozo.netty.code.CustomProtocolDecoder;
import com.hk.obvozo.netty.pack.CustomPack;
import com.hk.obvozo.utils.FileUtil;
import com.hk.obvozo.utils.JschSftpUtil;
import com.jcraft.jsch.ChannelSftp;

import java.io.File;

public class DevOperateBiz extends TcpBizDataCallback {

    /**
     * Null means there is no link. tcpHeartbeat, take_photo, record_start and record_stop return
     * early in that case, and tcpClose resets the field to null.
     */
    public CustomNettyClient customNettyClient = null;

    @Override
    public void tcpConnectSuccess() {
        // Sends status 1 to the page's msg_tcp_status, while the failure and idle-close callbacks
        // send 0. post queues the call onto the WebView's thread.
        StorageData.webView.post(new Runnable() {
            @Override
            public void run() {
                StorageData.webView.loadUrl("javascript:msg_tcp_status('" + 1 + "')");
            }
        });
    }

    @Override
    public void tcpConnectFailure() {
        StorageData.webView.post(new Runnable() {
            @Override
            public void run() {
                StorageData.webView.loadUrl("javascript:msg_tcp_status('" + 0 + "')");
            }
        });
    }

    /**
     * tcp发送心跳包
     */
    @Override
    public void tcpHeartbeat() {
        if(customNettyClient == null){
            return;
        }
        CustomPack customPack = new CustomPack();
        // A packet with no payload (ui_auc_data_len 0) is as long as its header. The same length
        // is used for every command here.
        customPack.setUi_total_len(CustomProtocolDecoder.PACK_HEAD_LEN);
        customPack.setUc_main_cmd(TcpBizMainCmdEnum.HK_KEEP_ALIVE.getValue());
        customPack.setUc_vice_cmd(TcpBizViceCmdEnum.HK_SET_KEEP_ALIVE.getValue());
        customPack.setUc_response_code(TcpBizResponseEnum.INVALID.getValue());
        // Every request built in this class uses sequence number 0, response code INVALID and no
        // payload.
        customPack.setUi_seq(0);
        customPack.setUi_auc_data_len(0);

        customNettyClient.send(customPack);
    }

    @Override
    public void tcpCloseSuccess() {

    }

    @Override
    public void tcpIdleCloseSuccess() {
        StorageData.webView.post(new Runnable() {
            @Override
            public void run() {
                StorageData.webView.loadUrl("javascript:msg_tcp_status('" + 0 + "')");
            }
        });
    }

    //分发返回命令
    @Override
    public void tcpData(Object obj) {
        // A packet whose main command is not HK_CONTROL, or whose sub command is not one of the
        // three handled here, is dropped without any page update.
        CustomPack customPack = (CustomPack) obj;

        if(TcpBizMainCmdEnum.HK_CONTROL.getValue() == customPack.getUc_main_cmd()){
            //拍照
            if(TcpBizViceCmdEnum.HK_TAKE_PHOTO.getValue() == customPack.getUc_vice_cmd()){
                take_photo_status(customPack.getUc_response_code(), customPack.getContent());
                //录像
            }else if(TcpBizViceCmdEnum.HK_RECORD_START.getValue() == customPack.getUc_vice_cmd()){
                record_start_status(customPack.getUc_response_code());
            }else if(TcpBizViceCmdEnum.HK_RECORD_STOP.getValue() == customPack.getUc_vice_cmd()){
                record_stop_status(customPack.getUc_response_code(), customPack.getContent());
            }
        }
    }

    //======================================= 1.基础命令 ===========================================

    @JavascriptInterface
    public void tcpConnect(){
        // Closing first means a repeated tcpConnect replaces the old client instead of leaving it
        // open. The new client connects to the IP held in StorageData.wifiUDPBO on the Wi-Fi TCP
        // port and uses this object as its callback.
        tcpClose();
        customNettyClient = new CustomNettyClient(StorageData.wifiUDPBO.getIp(), StorageData.serverTcpPort_wifi, this);
        customNettyClient.init();
    }

    @JavascriptInterface
    public void tcpClose(){
        if(customNettyClient != null){
            // Setting the field to null is what makes the send methods skip until the next
            // tcpConnect.
            customNettyClient.close();
            customNettyClient = null;
        }
    }

    //===================================== 1.拍录相关 ============================
    @JavascriptInterface
    public void take_photo(){
        if(customNettyClient == null){
            return;
        }
        CustomPack customPack = new CustomPack();
        customPack.setUi_total_len(CustomProtocolDecoder.PACK_HEAD_LEN);
        customPack.setUc_main_cmd(TcpBizMainCmdEnum.HK_CONTROL.getValue());
        customPack.setUc_vice_cmd(TcpBizViceCmdEnum.HK_TAKE_PHOTO.getValue());
        customPack.setUc_response_code(TcpBizResponseEnum.INVALID.getValue());
        customPack.setUi_seq(0);
        customPack.setUi_auc_data_len(0);

        customNettyClient.send(customPack);
    }

    public void take_photo_status(byte uc_response_code, String content){
        StorageData.webView.post(new Runnable() {
            @Override
            public void run() {
                int code = 0;
                // The device code is inverted for the page: device 1 becomes 0, and any other
                // value, including 0, becomes 1.
                if(1 == uc_response_code){
                    code = 0;
                }else{
                    code = 1;
                }
                StorageData.webView.loadUrl("javascript:take_photo_status('" + code + "')");
            }
        });

        String fileSaveSetting = StorageData.sharedPreferences.getString("fileSaveSetting", "0");
        // The download runs only for device code 0, which the page receives as 1, and only when
        // fileSaveSetting is "1". content must be JSON with a file_name field. The download runs
        // on the calling thread after the page update has been queued.
        if(uc_response_code == 0 && "1".equals(fileSaveSetting)){
            wifiDownloadDevFile(JSONObject.parseObject(content).getString("file_name"));
        }
    }

    @JavascriptInterface
    public void record_start(){
        if(customNettyClient == null){
            return;
        }
        CustomPack customPack = new CustomPack();
        customPack.setUi_total_len(CustomProtocolDecoder.PACK_HEAD_LEN);
        customPack.setUc_main_cmd(TcpBizMainCmdEnum.HK_CONTROL.getValue());
        customPack.setUc_vice_cmd(TcpBizViceCmdEnum.HK_RECORD_START.getValue());
        customPack.setUc_response_code(TcpBizResponseEnum.INVALID.getValue());
        customPack.setUi_seq(0);
        customPack.setUi_auc_data_len(0);

        // videoSaveSwitch is set right after sending, before any reply arrives, so it does not
        // depend on the code that record_start_status later reports.
        customNettyClient.send(customPack);

        //是否保存录像
        try {
            // Any exception while reading the preference is only printed, so the command already
            // sent is not affected.
            String fileSaveSetting = StorageData.sharedPreferences.getString("fileSaveSetting", "0");
            if("1".equals(fileSaveSetting)){
                LiveBiz.videoSaveSwitch = true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void record_start_status(byte uc_response_code){
        StorageData.webView.post(new Runnable() {
            @Override
            public void run() {
                int code = 0;
                // Uses the same inversion as take_photo_status: device 1 becomes 0 for the page,
                // and anything else becomes 1.
                if(1 == uc_response_code){
                    code = 0;
                }else{
                    code = 1;
                }
                StorageData.webView.loadUrl("javascript:record_start_status('" + code + "')");
            }
        });
    }

    @JavascriptInterface
    public void record_stop(){
        if(customNettyClient == null){
            return;
        }
        CustomPack customPack = new CustomPack();
        customPack.setUi_total_len(CustomProtocolDecoder.PACK_HEAD_LEN);
        customPack.setUc_main_cmd(TcpBizMainCmdEnum.HK_CONTROL.getValue());
        customPack.setUc_vice_cmd(TcpBizViceCmdEnum.HK_RECORD_STOP.getValue());
        customPack.setUc_response_code(TcpBizResponseEnum.INVALID.getValue());
        customPack.setUi_seq(0);
        customPack.setUi_auc_data_len(0);

        // Saving is switched off and startRecordTime is reset to 0 as soon as the stop is sent,
        // whatever the device replies.
        customNettyClient.send(customPack);

        //停止录像
        LiveBiz.videoSaveSwitch = false;
        //清空时间
        LiveBiz.startRecordTime = 0L;
    }

    public void record_stop_status(byte uc_response_code, String content){
        StorageData.webView.post(new Runnable() {
            @Override
            public void run() {
                int code = 0;
                if(1 == uc_response_code){
                    code = 0;
                }else{
                    code = 1;
                }
                StorageData.webView.loadUrl("javascript:record_stop_status('" + code + "')");
            }
        });
    }

    /**
     * wifi下载设备端文件
     */
    public void wifiDownloadDevFile(String filePath){
        // Splits on the platform separator. For "/mnt/sd/photo/a.jpg", fileName is "a.jpg" and
        // folderName is "photo". The remote directory passed to the download is everything before
        // the last separator, "/mnt/sd/photo".
        String[] strArr = filePath.split(File.separator);
        String fileName = strArr[strArr.length-1];
        String folderName = strArr[strArr.length-2];
        // Returns before any network use if the serial or either name is not a single path level.
        if (!isPathSegment(StorageData.wifiUDPBO.getSn()) || !isPathSegment(folderName) || !isPathSegment(fileName)) {
            return;
        }

        File file = new File(StorageData.fileHomeUrl + File.separator + StorageData.wifiUDPBO.getSn() + File.separator + folderName + File.separator + fileName);
        // A file that is already saved locally is not downloaded again.
        if (file.exists()) {
            return;
        }

        ChannelSftp channelSftp;
        // The SFTP channel is cached on wifiUDPBO and reused across downloads. A new one is opened
        // on port 22 only when none is cached.
        if(StorageData.wifiUDPBO.getChannelSftp() != null){
            channelSftp = StorageData.wifiUDPBO.getChannelSftp();
        }else{
            channelSftp = JschSftpUtil.connect(StorageData.wifiUDPBO.getIp(), 22, "root", "");
            StorageData.wifiUDPBO.setChannelSftp(channelSftp);
        }

        try {
            FileUtil.saveFile(JschSftpUtil.download(filePath.substring(0, filePath.lastIndexOf(File.separator)), fileName, channelSftp), StorageData.fileHomeUrl +
                    File.separator + StorageData.wifiUDPBO.getSn() + File.separator +
                    folderName + File.separator +
                    fileName
            );
        } catch (Exception e) {
            // On any failure the cached channel is closed and cleared, so the next download opens
            // a fresh connection instead of reusing a broken one.
            e.printStackTrace();
            JschSftpUtil.closeChannel(channelSftp);
            StorageData.wifiUDPBO.setChannelSftp(null);
        }
    }

    /**
     * 判断是否为单级目录名或文件名
     */
    private static boolean isPathSegment(String name) {
        // Same rule as in CloudLibraryBiz: rejects null, either separator, and the names "." and
        // "..".
        return name != null && !name.contains(File.separator) && !name.contains("/")
                && !".".equals(name) && !"..".equals(name);
    }
}
