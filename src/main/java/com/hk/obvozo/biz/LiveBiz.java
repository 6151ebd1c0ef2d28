/*
 * Streams RTMP video frames to a web page and relays TCP device status, acting as the page's
 * JavaScript bridge. live() and live4G() each start one reader thread that opens an FFmpeg
 * grabber, turns every grabbed frame into JPEG bytes and appends them to jpgList. A page thread,
 * started by the reader once the grabber is open, takes the oldest entry, Base64-encodes it and
 * hands it to the page's msg_video_ir function. In live() the reader also records frames to an MP4
 * while the static videoSaveSwitch is on. liveClose() stops both threads, and the TCP callbacks
 * turn connection state and device lists into page calls.
 */
package com.hk.obvozo.biz;

import android.graphics.Bitmap;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hk.obvozo.cache.StorageData;
import com.hk.obvozo.enums.TcpBizMainCmdEnum;
import com.hk.obvozo.enums.TcpBizResponseEnum;
import com.hk.obvozo.enums.TcpBizViceCmdEnum;
import com.hk.obvozo.netty.callback.TcpBizDataCallback;
import com.hk.obvozo.netty.client.CustomNettyClient;
import com.hk.obvozo.netty.code.CustomProtocolDecoder;
import com.hk.obvozo.netty.pack.CustomPack;
import com.hk.obvozo.netty.pack.DeviceStatusListRequest;
import com.hk.obvozo.netty.pack.DeviceStatusRequest;
import com.hk.obvozo.request.SNParam;
import com.hk.obvozo.result.ResultUtil;
import com.hk.obvozo.utils.FileUtil;
import com.hk.obvozo.utils.IPUtils;
import com.hk.obvozo.utils.MyObjectUtil;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacv.AndroidFrameConverter;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameGrabber;
import org.bytedeco.javacv.FrameRecorder;

/**
 * Passed as the callback to the CustomNettyClient built in tcpConnect(), which is how the tcp*
 * overrides below get invoked.
 */
public class LiveBiz extends TcpBizDataCallback {

    /**
     * Checked by live()'s reader on every frame: true opens a recorder if none exists and records
     * the frame, false closes any open recorder. Within this class it is only written when a
     * recorder fails to start.
     */
    public static Boolean videoSaveSwitch = false;
    //开始录像时间
    public static long startRecordTime = 0L;
    /**
     * Static, so it outlives one reader; it is created lazily on the first frame after recording
     * is switched on, and the reader's finally block closes it.
     */
    public static FFmpegFrameRecorder recorder;

    /**
     * Shared by the reader and the page thread: the page loop runs only while this is non-null, so
     * the reader's finally, which closes and nulls it, also ends the page thread.
     */
    private FFmpegFrameGrabber grabber = null;
    private Bitmap bitmap = null;
    /**
     * Works as a FIFO queue: the reader appends at the end and the page thread reads and removes
     * index 0, trimming it once it holds more than 25 frames.
     */
    private List<byte[]> jpgList = Collections.synchronizedList(new ArrayList<>());
    /**
     * Non-null while a reader runs; it is the guard that makes a second live() or live4G() call
     * start nothing, and liveClose() clears it.
     */
    private Thread threadReader = null;
    /**
     * Assigned by the page thread itself, so liveClose() can interrupt it.
     */
    private Thread threadPage = null;
    /**
     * Counts consecutive empty grabs in live4G(); it is reset on a good frame and in liveClose(),
     * and the tenth empty grab triggers a reconnect.
     */
    private int nullFrame = 0;

    /**
     * Null while no TCP connection is set up; tcpHeartbeat() and TCPListDeviceStatusRequest()
     * return early in that case.
     */
    public CustomNettyClient customNettyClient = null;

    /**
     * Returns fail JSON only when no RTMP URL is stored; otherwise it returns success at once,
     * even if a reader is already running or the connection later fails, because all stream work
     * happens on the reader thread.
     */
    @JavascriptInterface
    public String live() {
        // Captured by the page thread; Base64.Encoder instances can be shared across threads.
        final Base64.Encoder encoder = Base64.getEncoder();
        if (MyObjectUtil.isNotEmpty(StorageData.wifiUDPBO.getRtmp_url())) {
            //启动读帧线程
            if (threadReader == null) {
                threadReader = new Thread() {
                    @Override
                    public void run() {
                        AndroidFrameConverter converter = new AndroidFrameConverter();
                        try {
                            grabber = new FFmpegFrameGrabber(StorageData.wifiUDPBO.getRtmp_url());
                            // Small probe size (bytes) and analysis duration (microseconds) so
                            // start() spends little time probing the stream before the first
                            // frame.
                            grabber.setOption("probesize", "10000");
                            grabber.setOption("analyzeduration", "10000");

                            grabber.start();
                            grabber.flush();

                            // The page thread is started only after grabber.start() succeeds, so a
                            // failed connect never starts it.
                            new Thread() {
                                @Override
                                public void run() {
                                    threadPage = currentThread();

                                    long lastPushTime = System.currentTimeMillis();

                                    // Drops frames left over from a previous session before
                                    // pushing starts.
                                    jpgList.clear();

                                    //每隔约47ms把缓存的帧推送到页面
                                    while (!isInterrupted() && grabber != null) {
                                        try {
                                            long currentTime = System.currentTimeMillis();
                                            // Paces output to at most one frame every 47 ms, about
                                            // 21 frames per second.
                                            if (MyObjectUtil.isNotEmpty(jpgList) && (currentTime - lastPushTime) >= 47) {
                                                // An empty entry clears the whole queue rather than
                                                // being sent.
                                                if (MyObjectUtil.isEmpty(jpgList.get(0))) {
                                                    jpgList.clear();
                                                    continue;
                                                }
                                                // Base64 output contains no quote or backslash, so
                                                // it needs no escaping inside the single-quoted
                                                // JavaScript argument.
                                                final String jpgBase64 = encoder.encodeToString(jpgList.get(0));
                                                jpgList.remove(0);

                                                // The next 47 ms gap is measured from this push,
                                                // after encoding, not from the check above.
                                                lastPushTime = System.currentTimeMillis();

                                                // WebView methods must run on the UI thread, so the
                                                // call is handed to it.
                                                StorageData.mainActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        StorageData.webView.loadUrl("javascript:msg_video_ir('" + jpgBase64 + "')");
                                                    }
                                                });

                                            } else if (jpgList.size() > 25) {
                                                jpgList.remove(0);
                                            }

                                        } catch (Exception e) {
                                            // Any failure empties the queue and the loop carries
                                            // on.
                                            e.printStackTrace();
                                            jpgList.clear();
                                        }
                                    }
                                }
                            }.start();

                            // One buffer is reused for every frame's JPEG encoding.
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            Frame grabImage = null;
                            while (!isInterrupted()) {
                                // In live(), empty grabs are retried with no limit; only live4G()
                                // counts them.
                                if ((grabImage = grabber.grabImage()) == null) {
                                    continue;
                                }

                                if (videoSaveSwitch) {
                                    if (recorder == null) {
                                        DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
                                        DateTimeFormatter dayFormatter = DateTimeFormatter.ofPattern("yyyyMMdd");
                                        LocalDateTime now = LocalDateTime.now();
                                        String timeStamp = now.format(dateTimeFormatter);
                                        String dateFolder = now.format(dayFormatter);

                                        // One folder per day (yyyyMMdd) under the device's sn, and
                                        // one file per recording named by its start second with an
                                        // "-ir.mp4" suffix.
                                        String videoUrl = StorageData.fileHomeUrl + File.separator + StorageData.wifiUDPBO.getSn() + File.separator + dateFolder + File.separator
                                                + timeStamp + "-ir.mp4";

                                        FileUtil.existsFile(StorageData.fileHomeUrl + File.separator + StorageData.wifiUDPBO.getSn() + File.separator + dateFolder);

                                        // The frame size is taken from the grabber; 0 audio
                                        // channels makes the file video-only.
                                        recorder = new FFmpegFrameRecorder(videoUrl, grabber.getImageWidth(), grabber.getImageHeight(), 0);
                                        recorder.setFormat("mp4");
                                        recorder.setVideoCodec(avcodec.AV_CODEC_ID_H264);
                                        recorder.setPixelFormat(avutil.AV_PIX_FMT_YUVJ420P);

                                        // A failed start switches recording off, so the next frame
                                        // closes the recorder, and the page is told.
                                        try {
                                            recorder.start();
                                        } catch (FrameRecorder.Exception e) {
                                            e.printStackTrace();
                                            videoSaveSwitch = false;
                                            StorageData.webView.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    StorageData.webView.loadUrl("javascript:record_start_status('0')");
                                                }
                                            });
                                        }
                                    }

                                    // Set on the first recorded frame and used as the base for all
                                    // timestamps.
                                    if (0 == startRecordTime) {
                                        startRecordTime = System.currentTimeMillis();
                                    }

                                    // Recorder timestamps are in microseconds, so elapsed
                                    // milliseconds are multiplied by 1000; 2 s after start gives
                                    // 2,000,000. It is only moved forward, so playback follows
                                    // wall-clock time even when frames arrive unevenly.
                                    if ((System.currentTimeMillis() - startRecordTime) * 1000 > recorder.getTimestamp()) {
                                        recorder.setTimestamp((System.currentTimeMillis() - startRecordTime) * 1000);
                                    }

                                    try {
                                        recorder.record(grabImage);
                                    } catch (FrameRecorder.Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    try {
                                        if (recorder != null) {
                                            // Closing finishes the MP4 file; nulling lets the next
                                            // switch-on create a new file.
                                            recorder.close();
                                            recorder = null;
                                        }
                                    } catch (FrameRecorder.Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Every frame is converted for display whether or not it is being
                                // recorded.
                                bitmap = converter.convert(grabImage);

                                byte[] jpgBytes = FileUtil.writeBytes(baos, bitmap, "jpg");

                                // Consumed by the page thread above.
                                jpgList.add(jpgBytes);
                            }
                        } catch (FrameGrabber.Exception e) {
                            // A FrameGrabber failure, such as a failed start, ends the reader; the
                            // finally block below cleans up.
                            e.printStackTrace();
                        } finally {
                            try {
                                if (grabber != null) {
                                    // Closing the grabber and nulling it also stops the page
                                    // thread's loop.
                                    grabber.close();
                                    grabber = null;
                                }
                            } catch (FrameGrabber.Exception e) {
                                e.printStackTrace();
                            }
                            // A recording still on when the reader ends is finished here.
                            try {
                                if (recorder != null) {
                                    recorder.close();
                                    recorder = null;
                                }
                            } catch (FrameRecorder.Exception e) {
                                e.printStackTrace();
                            }
                            // A reader that ended by itself, e.g. on a failed connect, lets the
                            // next live() start.
                            if (threadReader == this) {
                                threadReader = null;
                            }
                        }
                    }
                };
                threadReader.start();
            }

        } else {
            // No RTMP URL is stored, so nothing starts.
            return JSONObject.toJSON(ResultUtil.fail()).toString();
        }

        return JSONObject.toJSON(ResultUtil.success()).toString();
    }

    @JavascriptInterface
    public String live4G(final String param) {
        // Parsing runs on the caller's thread, so malformed JSON fails here before any thread
        // starts.
        final SNParam snParam = JSON.parseObject(param).toJavaObject(SNParam.class);
        final Base64.Encoder encoder = Base64.getEncoder();

        //启动读帧线程
        if (threadReader == null) {
            threadReader = new Thread() {
                @Override
                public void run() {
                    AndroidFrameConverter converter = new AndroidFrameConverter();
                    try {
                        grabber = new FFmpegFrameGrabber("rtmp://" + StorageData.serverDNS + "/live/" + snParam.getSn());
                        // Read timeout (1 s, in µs) so a stalled server does not hold the reader forever.
                        grabber.setOption("rw_timeout", "1000000");
                        grabber.setOption("probesize", "10000");
                        grabber.setOption("analyzeduration", "10000");

                        grabber.start();
                        grabber.flush();

                        // Same pacing and trimming rules as the page thread in live().
                        new Thread() {
                            @Override
                            public void run() {
                                threadPage = currentThread();

                                long lastPushTime = System.currentTimeMillis();

                                jpgList.clear();

                                //每隔约47ms把缓存的帧推送到页面
                                while (!isInterrupted() && grabber != null) {
                                    try {
                                        long currentTime = System.currentTimeMillis();
                                        if (MyObjectUtil.isNotEmpty(jpgList) && (currentTime - lastPushTime) >= 47) {
                                            if (MyObjectUtil.isEmpty(jpgList.get(0))) {
                                                jpgList.clear();
                                                continue;
                                            }
                                            final String jpgBase64 = encoder.encodeToString(jpgList.get(0));
                                            jpgList.remove(0);

                                            lastPushTime = System.currentTimeMillis();

                                            StorageData.mainActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    StorageData.webView.loadUrl("javascript:msg_video_ir('" + jpgBase64 + "')");
                                                }
                                            });

                                        } else if (jpgList.size() > 25) {
                                            jpgList.remove(0);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        jpgList.clear();
                                    }
                                }
                            }
                        }.start();

                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        Frame grabImage = null;
                        while (!isInterrupted()) {
                            // Only consecutive empty grabs count; the tenth one in a row ends this
                            // reader and may start a new one.
                            if ((grabImage = grabber.grabImage()) == null) {
                                nullFrame++;
                                if (nullFrame < 10) {
                                    continue;
                                }

                                // Interrupts both threads and clears threadReader, so the relaunched
                                // live4G passes its single-reader guard.
                                liveClose();

                                // A reconnect is tried only while the network is available;
                                // otherwise the stream stops with no page message.
                                if (IPUtils.checkNetworkAvailable(StorageData.mainActivity)) {
                                    // Captured so the relaunch thread can wait for this reader to
                                    // end.
                                    final Thread reader = currentThread();
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            try {
                                                // Waits for the old reader to close its grabber,
                                                // then pauses 200 ms before reconnecting.
                                                reader.join();
                                                Thread.sleep(200);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            // threadReader was nulled by liveClose(), so this call
                                            // starts a fresh reader with the same sn.
                                            live4G(param);
                                        }
                                    }.start();
                                }

                            } else {
                                // A good frame resets the count, so sparse empty grabs never
                                // trigger a reconnect.
                                nullFrame = 0;

                                bitmap = converter.convert(grabImage);

                                byte[] jpgBytes = FileUtil.writeBytes(baos, bitmap, "jpg");

                                jpgList.add(jpgBytes);
                            }
                        }


                    } catch (Exception e) {
                        // Catches any failure, including a failed connect, stops both threads and
                        // tells the page through msg_live_exception.
                        e.printStackTrace();

                        liveClose();

                        StorageData.webView.post(new Runnable() {
                            @Override
                            public void run() {
                                StorageData.webView.loadUrl("javascript:msg_live_exception()");
                            }
                        });
                    } finally {
                        try {
                            // Closing and nulling the grabber also ends the page thread's loop.
                            if (grabber != null) {
                                grabber.close();
                                grabber = null;
                            }
                        } catch (FrameGrabber.Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            threadReader.start();
        }

        return JSONObject.toJSON(ResultUtil.success()).toString();
    }

    @JavascriptInterface
    public void liveClose() {
        try {
            if (threadPage != null) {
                threadPage.interrupt();
                threadPage = null;
            }
            if (threadReader != null) {
                threadReader.interrupt();
                threadReader = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        nullFrame = 0;
        // Emptied so stale frames are never shown when a new session starts.
        jpgList.clear();
    }

    @JavascriptInterface
    public void tcpConnect() {
        // Closes any existing client first, so at most one connection is held.
        tcpClose();
        customNettyClient = new CustomNettyClient(StorageData.serverDNS, StorageData.serverTcpPort, this);
        customNettyClient.init();
    }

    @JavascriptInterface
    public void tcpClose() {
        // Nulling the client makes heartbeats and status requests no-ops until the next
        // tcpConnect().
        if (customNettyClient != null) {
            customNettyClient.close();
            customNettyClient = null;
        }
    }

    @Override
    public void tcpConnectSuccess() {
        // post() queues the page call on the WebView's UI thread; '1' reports connected and
        // tcpConnectFailure() sends '0'.
        StorageData.webView.post(new Runnable() {
            @Override
            public void run() {
                StorageData.webView.loadUrl("javascript:msg_tcp_status('1')");
            }
        });
    }

    @Override
    public void tcpCloseSuccess() {

    }

    @Override
    public void tcpConnectFailure() {
        StorageData.webView.post(new Runnable() {
            @Override
            public void run() {
                StorageData.webView.loadUrl("javascript:msg_tcp_status('0')");
            }
        });
    }

    @Override
    public void tcpIdleCloseSuccess() {

    }

    @Override
    public void tcpHeartbeat() {
        if (customNettyClient == null) {
            return;
        }

        CustomPack pack = new CustomPack();
        // A heartbeat has no payload, so it is as long as the header and the data length is 0.
        pack.setUi_total_len(CustomProtocolDecoder.PACK_HEAD_LEN);
        pack.setUc_main_cmd(TcpBizMainCmdEnum.HK_KEEP_ALIVE.getValue());
        pack.setUc_vice_cmd(TcpBizViceCmdEnum.HK_SET_KEEP_ALIVE.getValue());
        pack.setUc_response_code(TcpBizResponseEnum.INVALID.getValue());
        // Every packet built in this class uses sequence number 0.
        pack.setUi_seq(0);
        pack.setUi_auc_data_len(0);
        customNettyClient.send(pack);
    }

    @Override
    public void tcpData(Object o) {
        CustomPack pack = (CustomPack) o;

        if (TcpBizMainCmdEnum.HK_DEVICE_REQUEST.getValue() == pack.getUc_main_cmd() && TcpBizViceCmdEnum.HK_DEVICE_STATUS_REQUEST.getValue() == pack.getUc_vice_cmd()) {
            DeviceStatusListRequest deviceStatusListRequest = JSON.parseObject(pack.getContent()).toJavaObject(DeviceStatusListRequest.class);
            TCPListDeviceStatusResult(deviceStatusListRequest);
        }
    }

    @JavascriptInterface
    public void TCPListDeviceStatusRequest() {
        if (customNettyClient == null) {
            return;
        }

        List<String> snList = JSONArray.parseArray(StorageData.sharedPreferences.getString("snList", "[]"), String.class);

        // With no bound devices the page gets an empty list straight away and nothing is sent.
        if (MyObjectUtil.isEmpty(snList)) {
            JSONArray jsonArray = new JSONArray();
            StorageData.webView.post(new Runnable() {
                @Override
                public void run() {
                    StorageData.webView.loadUrl("javascript:msg_device_list('" + jsonArray.toString() + "')");
                }
            });
            return;
        }

        DeviceStatusListRequest deviceStatusListRequest = new DeviceStatusListRequest();
        List<DeviceStatusRequest> rList = new ArrayList<>();
        for (String s : snList) {
            DeviceStatusRequest req = new DeviceStatusRequest();
            req.setDevice(s);
            rList.add(req);
        }
        deviceStatusListRequest.setDevice_list(rList);

        JSONObject jsonObject = (JSONObject) JSONObject.toJSON(deviceStatusListRequest);
        CustomPack pack = new CustomPack();
        // Total length is header plus body; a 40-character body gives PACK_HEAD_LEN + 40.
        pack.setUi_total_len(CustomProtocolDecoder.PACK_HEAD_LEN + jsonObject.toString().length());
        pack.setUc_main_cmd(TcpBizMainCmdEnum.HK_DEVICE_REQUEST.getValue());
        pack.setUc_vice_cmd(TcpBizViceCmdEnum.HK_DEVICE_STATUS_REQUEST.getValue());
        pack.setUc_response_code(TcpBizResponseEnum.INVALID.getValue());
        pack.setUi_seq(0);
        pack.setUi_auc_data_len(jsonObject.toString().length());
        pack.setContent(jsonObject.toString());
        customNettyClient.send(pack);
    }

    /**
     * Passes the server's device list to the page's msg_device_list function.
     */
    public void TCPListDeviceStatusResult(final DeviceStatusListRequest deviceStatusListRequest) {
        // 转义后放入 JS 单引号字符串
        String resultString = JSON.toJSONString(deviceStatusListRequest.getDevice_list())
                .replace("\\", "\\\\").replace("'", "\\'");

        StorageData.webView.post(new Runnable() {
            @Override
            public void run() {
                StorageData.webView.loadUrl("javascript:msg_device_list('" + resultString + "')");
            }
        });
    }

    @JavascriptInterface
    public void startScan() {
        ScanUtil.startScan(StorageData.mainActivity, StorageData.REQUEST_CODE_SCAN_ONE,
                new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(HmsScan.QRCODE_SCAN_TYPE).create());
    }

    @JavascriptInterface
    public void bindingRemove(final String sn) {
        List<String> snList = JSONArray.parseArray(StorageData.sharedPreferences.getString("snList", "[]"), String.class);
        snList.remove(sn);
        StorageData.sharedPreferences.edit().putString("snList", JSONObject.toJSON(snList).toString()).commit();
    }

    @JavascriptInterface
    public String getLanguage(){
        return JSONObject.toJSON(ResultUtil.success(Locale.getDefault().getLanguage())).toString();
    }
}
