/*
 * Stand-in for the thermal camera that the app reaches over the camera's own Wi-Fi (it replaces
 * the device): on 127.0.0.1 it answers "HK_DISCOVERY_PLUS" on UDP 64100, serves its storage
 * folder over SFTP on port 22 (user root, empty password; Apache MINA SSHD), speaks the HKSTART
 * protocol on TCP 63103 with the app's own netty codec (take photo, record start/stop,
 * keep-alive), and publishes its live stream through the RTMP stand-in (stubs/rtmp).
 * Its storage is a temp folder filled at start with two batches of thumbnails and IR originals.
 * Run alone: java -cp <test classpath> com.hk.obvozo.stubs.camera.CameraStandIn [sn] [nosd]
 */
package com.hk.obvozo.stubs.camera;

import com.alibaba.fastjson.JSONObject;
import com.hk.obvozo.enums.TcpBizMainCmdEnum;
import com.hk.obvozo.enums.TcpBizViceCmdEnum;
import com.hk.obvozo.netty.code.CustomProtocolDecoder;
import com.hk.obvozo.netty.code.CustomProtocolEncoder;
import com.hk.obvozo.netty.pack.CustomPack;
import com.hk.obvozo.stubs.ir.IrImageFile;
import com.hk.obvozo.stubs.rtmp.RtmpStandIn;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;

public class CameraStandIn {

    public static final String HOST = "127.0.0.1";
    public static final String THUMBNAIL_PATH = "/thumbnail";
    public static final String ORIGINAL_PATH = "/images";

    public final String sn;
    public final boolean haveSdcard;
    public Path storage;
    public String rtmpUrl;
    public boolean recording;
    public int keepAlives;

    private DatagramSocket udp;
    private Thread udpThread;
    private SshServer sshd;
    private NioEventLoopGroup tcpGroup;
    private final RtmpStandIn rtmp = new RtmpStandIn();

    public CameraStandIn(String sn, boolean haveSdcard) {
        this.sn = sn;
        this.haveSdcard = haveSdcard;
    }

    public void start() throws Exception {
        storage = Files.createTempDirectory("camera");
        if (haveSdcard) {
            for (String batch : new String[]{"20240501", "20240502"}) {
                // Unlike a real camera's card, the storage starts with fixed sample content: the
                // batch whose name ends in 1 gets three images and the other batch gets two, so
                // five originals and five thumbnails. Each image's index also picks where its hot
                // square sits.
                for (int i = 1; i <= (batch.endsWith("1") ? 3 : 2); i++) {
                    writeImage(batch, "IMG_" + batch + "_000" + i + ".jpg", i);
                }
            }
        }
        rtmp.start();
        rtmpUrl = rtmp.publish(sn);
        startUdp();
        startSftp();
        startTcp();
    }

    public void stop() {
        if (udp != null) {
            udp.close();
            try {
                udpThread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (tcpGroup != null) {
            tcpGroup.shutdownGracefully(0, 1, java.util.concurrent.TimeUnit.SECONDS).syncUninterruptibly();
        }
        try {
            if (sshd != null) {
                sshd.stop(true);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        rtmp.stop();
        try (Stream<Path> files = Files.walk(storage)) {
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The discovery answer: the camera's description as JSON, sent back to the asker. */
    private void startUdp() throws IOException {
        udp = new DatagramSocket(new InetSocketAddress(HOST, 64100));
        udpThread = new Thread(() -> {
            byte[] buf = new byte[256];
            while (!udp.isClosed()) {
                try {
                    DatagramPacket request = new DatagramPacket(buf, buf.length);
                    udp.receive(request);
                    if (!"HK_DISCOVERY_PLUS".equals(new String(buf, 0, request.getLength(), StandardCharsets.UTF_8))) {
                        continue;
                    }
                    JSONObject info = new JSONObject();
                    info.put("sn", sn);
                    info.put("rtmp_url", rtmpUrl);
                    info.put("thumbnail_image_path", THUMBNAIL_PATH);
                    info.put("have_sdcard", haveSdcard);
                    byte[] answer = info.toJSONString().getBytes(StandardCharsets.UTF_8);
                    udp.send(new DatagramPacket(answer, answer.length, request.getSocketAddress()));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "camera-udp");
        udpThread.start();
    }

    private void startSftp() throws IOException {
        sshd = SshServer.setUpDefaultServer();
        sshd.setHost(HOST);
        sshd.setPort(22);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        sshd.setPasswordAuthenticator((user, password, session) -> "root".equals(user) && password.isEmpty());
        sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        sshd.setFileSystemFactory(new VirtualFileSystemFactory(storage));
        sshd.start();
    }

    private void startTcp() throws InterruptedException {
        tcpGroup = new NioEventLoopGroup(1);
        new ServerBootstrap().group(tcpGroup).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new CustomProtocolDecoder(), new CustomProtocolEncoder(), new CommandHandler());
                    }
                }).bind(HOST, 63103).sync();
    }

    /** HKSTART commands: each control command is answered with code 0 (done) or 1 (failed). */
    private class CommandHandler extends SimpleChannelInboundHandler<CustomPack> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, CustomPack pack) throws Exception {
            if (pack.getUc_main_cmd() == TcpBizMainCmdEnum.HK_KEEP_ALIVE.getValue()) {
                keepAlives++;
                ctx.writeAndFlush(reply(pack, 0, null));
                return;
            }
            if (pack.getUc_main_cmd() != TcpBizMainCmdEnum.HK_CONTROL.getValue()) {
                return;
            }
            byte vice = pack.getUc_vice_cmd();
            if (vice == TcpBizViceCmdEnum.HK_TAKE_PHOTO.getValue()) {
                String fileName = haveSdcard ? takePhoto() : null;
                ctx.writeAndFlush(reply(pack, fileName == null ? 1 : 0,
                        fileName == null ? null : "{\"file_name\":\"" + fileName + "\"}"));
            } else if (vice == TcpBizViceCmdEnum.HK_RECORD_START.getValue()) {
                boolean ok = haveSdcard && !recording;
                recording |= ok;
                ctx.writeAndFlush(reply(pack, ok ? 0 : 1, null));
            } else if (vice == TcpBizViceCmdEnum.HK_RECORD_STOP.getValue()) {
                ctx.writeAndFlush(reply(pack, recording ? 0 : 1, null));
                recording = false;
            }
        }
    }

    private static CustomPack reply(CustomPack request, int code, String content) {
        CustomPack pack = new CustomPack();
        int len = content == null ? 0 : content.getBytes().length;
        pack.setUi_total_len(CustomProtocolDecoder.PACK_HEAD_LEN + len);
        pack.setUc_main_cmd(request.getUc_main_cmd());
        pack.setUc_vice_cmd(request.getUc_vice_cmd());
        pack.setUc_response_code((byte) code);
        pack.setUi_seq(request.getUi_seq());
        pack.setUi_auc_data_len(len);
        pack.setContent(content);
        return pack;
    }

    /** A new IR image in today's batch; returns its full path on the camera. */
    private synchronized String takePhoto() throws IOException {
        Date now = new Date();
        String batch = new SimpleDateFormat("yyyyMMdd").format(now);
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(now) + ".jpg";
        // The photo is generated rather than taken from a sensor. hotSpot is the current
        // millisecond modulo 5, giving 0 to 4. The 64x48 scene then gets an 8x8 square at x =
        // 8*hotSpot, y = 16, at the AD value of 60 + hotSpot °C. For example, a time ending in 3
        // ms puts the square at x = 24 with the AD of 63 °C.
        writeImage(batch, name, (int) (now.getTime() % 5));
        return ORIGINAL_PATH + "/" + batch + "/" + name;
    }

    /** An IR original (the IR SDK stand-in's format) and its small thumbnail. */
    private void writeImage(String batch, String name, int hotSpot) throws IOException {
        short[] ad = IrImageFile.scene(64, 48, IrImageFile.adOf(25), 8 * hotSpot, 16, 8, IrImageFile.adOf(60 + hotSpot));
        File original = storage.resolve(ORIGINAL_PATH.substring(1)).resolve(batch).resolve(name).toFile();
        original.getParentFile().mkdirs();
        Files.write(original.toPath(), IrImageFile.build(false, 64, 48, ad, 2, "{\"HKAnas\":[]}", "{}"));

        BufferedImage thumb = new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 16 * 12; i++) {
            int g = (ad[(i / 16) * 4 * 64 + (i % 16) * 4] / 128) & 0xFF;
            thumb.setRGB(i % 16, i / 16, g << 16 | g << 8 | g);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(thumb, "jpg", out);
        File thumbnail = storage.resolve(THUMBNAIL_PATH.substring(1)).resolve(batch).resolve(name).toFile();
        thumbnail.getParentFile().mkdirs();
        Files.write(thumbnail.toPath(), out.toByteArray());
    }

    public static void main(String[] args) throws Exception {
        CameraStandIn camera = new CameraStandIn(args.length > 0 ? args[0] : "HK0001",
                !(args.length > 1 && "nosd".equals(args[1])));
        camera.start();
        Runtime.getRuntime().addShutdownHook(new Thread(camera::stop));
        System.out.println("camera " + camera.sn + " on " + HOST + ": storage " + camera.storage + ", stream " + camera.rtmpUrl);
        Thread.currentThread().join();
    }
}
