/*
 * Stand-in for the maker's cloud server, which can't be had: it serves, on loopback only, what
 * CloudLibraryBiz and LiveBiz ask of it, from its own data folder (one folder a serial number,
 * images under <sn>/<language>/<name>-small.jpg).
 *
 * HTTP, under apiUrl() (POST, JSON body, answer {"code":1,"data":...}):
 *   CloudGallery    {"sn":"SN1","lang":"en"}  -> data: the image URLs of that device (all languages
 *                   when lang is left out), each http://127.0.0.1:<port>/files/<sn>/<lang>/<name>
 *   deleteRealList  {"sn":"SN1","imgList":[url, ...]} -> deletes the named images; data: how many
 *   GET /files/<sn>/<lang>/<name> serves an image.
 * TCP (the HKSTART packets of com.hk.obvozo.netty): a device status request is answered with
 *   online 1 for each device that has a folder here and 0 otherwise; a keep-alive is acknowledged.
 * RTMP: startStreams() publishes rtmp://127.0.0.1/live/<sn> for each device, through RtmpStandIn.
 * addImage() writes a small JPEG into the data folder; tests make their data with it.
 *
 * Run alone (from the project folder, test classpath):
 *   java com.hk.obvozo.stubs.cloud.CloudStandIn <dataFolder> [httpPort 9999] [tcpPort 63106]
 * then set StorageData.serverDNS to 127.0.0.1 and StorageData.apiUrl to the printed URL.
 */
package com.hk.obvozo.stubs.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hk.obvozo.enums.TcpBizMainCmdEnum;
import com.hk.obvozo.enums.TcpBizViceCmdEnum;
import com.hk.obvozo.netty.code.CustomProtocolDecoder;
import com.hk.obvozo.netty.code.CustomProtocolEncoder;
import com.hk.obvozo.netty.pack.CustomPack;
import com.hk.obvozo.netty.pack.DeviceStatusListRequest;
import com.hk.obvozo.netty.pack.DeviceStatusRequest;
import com.hk.obvozo.stubs.rtmp.RtmpStandIn;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

public class CloudStandIn {

    public static final String API_PATH = "/hk-provider-main/IrAnalysisTools/";

    private final File dataFolder;
    private final int httpPort;
    private final int tcpPort;

    private HttpServer http;
    private NioEventLoopGroup group;
    private Channel tcp;
    private RtmpStandIn rtmp;

    /** Ports 0 take free ones. */
    public CloudStandIn(File dataFolder, int httpPort, int tcpPort) {
        this.dataFolder = dataFolder;
        this.httpPort = httpPort;
        this.tcpPort = tcpPort;
    }

    public static void main(String[] args) throws Exception {
        CloudStandIn cloud = new CloudStandIn(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 9999,
                args.length > 2 ? Integer.parseInt(args[2]) : 63106);
        cloud.start();
        cloud.startStreams();
        System.out.println("apiUrl " + cloud.apiUrl() + ", tcp port " + cloud.tcpPort() + ", rtmp://127.0.0.1/live/<sn>");
        Runtime.getRuntime().addShutdownHook(new Thread(cloud::stop));
    }

    public void start() throws IOException, InterruptedException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext(API_PATH + "CloudGallery", ex -> answer(ex, gallery(body(ex))));
        http.createContext(API_PATH + "deleteRealList", ex -> answer(ex, delete(body(ex))));
        http.createContext("/files/", this::serveFile);
        http.start();

        group = new NioEventLoopGroup(1);
        tcp = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new CustomProtocolDecoder(), new CustomProtocolEncoder(), new PackHandler());
                    }
                }).bind("127.0.0.1", tcpPort).sync().channel();
    }

    /** Publishes a live stream for each device held, and returns once each can be played. */
    public void startStreams() throws IOException, InterruptedException {
        rtmp = new RtmpStandIn();
        rtmp.start();
        for (File device : devices()) {
            String url = rtmp.publish(device.getName());
            for (int i = 0; i < 20 && !playable(url); i++) {
                Thread.sleep(100);
            }
        }
    }

    private static boolean playable(String url) throws IOException, InterruptedException {
        return new ProcessBuilder("ffprobe", "-v", "quiet", "-rw_timeout", "1000000",
                "-probesize", "10000", "-analyzeduration", "10000", url)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor() == 0;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (tcp != null) {
            tcp.close().syncUninterruptibly();
            group.shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
            tcp = null;
        }
        if (rtmp != null) {
            rtmp.stop();
            rtmp = null;
        }
    }

    public String apiUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + API_PATH;
    }

    public int tcpPort() {
        return ((InetSocketAddress) tcp.localAddress()).getPort();
    }

    /** Adds a device and a small JPEG of it: <sn>/<lang>/<name>-small.jpg. */
    public File addImage(String sn, String lang, String name) throws IOException {
        File file = new File(dataFolder, sn + File.separator + lang + File.separator + name + "-small.jpg");
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, name.hashCode() | 0xff000000);
        ImageIO.write(image, "jpg", file);
        return file;
    }

    private File[] devices() {
        File[] devices = dataFolder.listFiles(File::isDirectory);
        return devices == null ? new File[0] : devices;
    }

    /** The folder of a device held here, or null; a name must be one path segment. */
    private File device(String sn) {
        if (sn == null || sn.isEmpty() || sn.contains("/") || sn.contains(File.separator) || sn.startsWith(".")) {
            return null;
        }
        File folder = new File(dataFolder, sn);
        return folder.isDirectory() ? folder : null;
    }

    private JSONArray gallery(JSONObject param) {
        JSONArray urls = new JSONArray();
        File device = device(param.getString("sn"));
        if (device == null) {
            return urls;
        }
        String base = "http://127.0.0.1:" + http.getAddress().getPort() + "/files/" + device.getName() + "/";
        File[] langs = device.listFiles(File::isDirectory);
        for (File lang : langs == null ? new File[0] : langs) {
            if (param.getString("lang") != null && !param.getString("lang").equals(lang.getName())) {
                continue;
            }
            String[] names = lang.list();
            Arrays.sort(names);
            for (String name : names) {
                urls.add(base + lang.getName() + "/" + name);
            }
        }
        return urls;
    }

    private int delete(JSONObject param) {
        int deleted = 0;
        JSONArray imgList = param.getJSONArray("imgList");
        for (int i = 0; imgList != null && i < imgList.size(); i++) {
            File file = image(param.getString("sn"), imgList.getString(i));
            if (file != null && file.delete()) {
                deleted++;
            }
        }
        return deleted;
    }

    /** The image file an URL ending in <lang>/<name> names for a device, or null. */
    private File image(String sn, String url) {
        File device = device(sn);
        String[] parts = url.split("/");
        if (device == null || parts.length < 2) {
            return null;
        }
        String lang = parts[parts.length - 2];
        String name = parts[parts.length - 1];
        if (lang.startsWith(".") || name.startsWith(".") || name.contains(File.separator) || lang.contains(File.separator)) {
            return null;
        }
        File file = new File(device, lang + File.separator + name);
        return file.isFile() ? file : null;
    }

    private void serveFile(HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getPath().split("/");
        File file = parts.length == 5 ? image(parts[2], parts[3] + "/" + parts[4]) : null;
        if (file == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        ex.getResponseHeaders().set("Content-Type", "image/jpeg");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject body(HttpExchange ex) throws IOException {
        JSONObject param = JSON.parseObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        return param == null ? new JSONObject() : param;
    }

    private static void answer(HttpExchange ex, Object data) throws IOException {
        JSONObject result = new JSONObject();
        result.put("code", 1);
        result.put("data", data);
        byte[] bytes = result.toJSONString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Answers HKSTART packets: device status requests and keep-alives. */
    private class PackHandler extends SimpleChannelInboundHandler<CustomPack> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, CustomPack pack) {
            String content = null;
            if (pack.getUc_main_cmd() == TcpBizMainCmdEnum.HK_DEVICE_REQUEST.getValue()
                    && pack.getUc_vice_cmd() == TcpBizViceCmdEnum.HK_DEVICE_STATUS_REQUEST.getValue()) {
                DeviceStatusListRequest request = JSON.parseObject(pack.getContent(), DeviceStatusListRequest.class);
                for (DeviceStatusRequest device : request.getDevice_list()) {
                    device.setOnline(device(device.getDevice()) != null ? 1 : 0);
                }
                content = JSON.toJSONString(request);
            } else if (pack.getUc_main_cmd() != TcpBizMainCmdEnum.HK_KEEP_ALIVE.getValue()) {
                return;
            }
            int len = content == null ? 0 : content.getBytes().length;
            CustomPack reply = new CustomPack();
            reply.setUi_total_len(CustomProtocolDecoder.PACK_HEAD_LEN + len);
            reply.setUc_main_cmd(pack.getUc_main_cmd());
            reply.setUc_vice_cmd(pack.getUc_vice_cmd());
            reply.setUc_response_code((byte) 0);
            reply.setUi_seq(pack.getUi_seq());
            reply.setUi_auc_data_len(len);
            reply.setContent(content);
            ctx.writeAndFlush(reply);
        }
    }
}
