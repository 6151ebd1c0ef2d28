/*
 * Stand-in for the live streams of the camera and of the cloud server: Debian's nginx with its
 * RTMP module on 127.0.0.1:1935 (stubs/rtmp/nginx.conf), and Debian's ffmpeg publishing a
 * generated test picture to rtmp://127.0.0.1/live/<name>.
 */
package com.hk.obvozo.stubs.rtmp;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class RtmpStandIn {

    public static final int PORT = 1935;

    private final List<Process> processes = new ArrayList<>();

    /** Starts the RTMP server and waits until it accepts connections. */
    public void start() throws IOException, InterruptedException {
        try (Socket ignored = new Socket("127.0.0.1", PORT)) {
            throw new IOException("port " + PORT + " is taken");
        } catch (ConnectException e) {
            // free
        }
        File prefix = new File(System.getProperty("user.dir"), "target/rtmp");
        prefix.mkdirs();
        File conf = new File(System.getProperty("user.dir"), "stubs/rtmp/nginx.conf");
        processes.add(new ProcessBuilder("/usr/sbin/nginx", "-p", prefix.getPath(), "-c", conf.getPath())
                .redirectErrorStream(true).redirectOutput(new File(prefix, "nginx.log")).start());
        for (int i = 0; i < 100; i++) {
            try (Socket ignored = new Socket("127.0.0.1", PORT)) {
                return;
            } catch (IOException e) {
                Thread.sleep(50);
            }
        }
        throw new IOException("RTMP server did not start");
    }

    /** Publishes a generated picture, 10 frames a second, as the stream of that name. */
    public String publish(String name) throws IOException {
        String url = "rtmp://127.0.0.1/live/" + name;
        processes.add(new ProcessBuilder("ffmpeg", "-nostdin", "-loglevel", "error", "-re",
                "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10", "-c:v", "flv", "-g", "10", "-f", "flv", url)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start());
        return url;
    }

    public void stop() {
        for (Process process : processes) {
            process.destroy();
        }
        for (Process process : processes) {
            try {
                process.waitFor();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        processes.clear();
    }
}
