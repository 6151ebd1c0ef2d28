/*
 * A thin layer over JSch for reading files from the camera's SFTP server. connect opens a session
 * and one sftp channel, and listFiles, buildFiles and download then work on that channel.
 * closeChannel must be called last: it reaches the session through the channel and ends both. A
 * stream from download reads over the live channel, so it has to be consumed before the channel is
 * closed.
 */
package com.hk.obvozo.utils;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 设备端 SFTP 工具类
 */
public class JschSftpUtil {

    /**
     * 连接 SFTP, returning an open channel, or null when the connection fails
     */
    public static ChannelSftp connect(String host, int port, String user, String password) {
        try {
            Session session = new JSch().getSession(user, host, port);
            session.setPassword(password);
            session.setConfig("StrictHostKeyChecking", "no");
            // Both timeouts are in milliseconds. A refused login or an unreachable host raises
            // JSchException and yields null, so callers must check for null before use.
            session.connect(5000);
            ChannelSftp channel = (ChannelSftp) session.openChannel("sftp");
            channel.connect(5000);
            return channel;
        } catch (JSchException e) {
            e.printStackTrace();
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public static Vector<ChannelSftp.LsEntry> listFiles(String dir, ChannelSftp channel) throws SftpException {
        return channel.ls(dir);
    }

    /**
     * 目录项的文件名, without "." and ".."
     */
    public static List<String> buildFiles(Vector<ChannelSftp.LsEntry> entries) {
        List<String> names = new ArrayList<>();
        for (ChannelSftp.LsEntry entry : entries) {
            // ls also lists the current and parent entries; filtering them out leaves only real
            // names, so [., .., a.jpg] gives [a.jpg].
            if (!".".equals(entry.getFilename()) && !"..".equals(entry.getFilename())) {
                names.add(entry.getFilename());
            }
        }
        return names;
    }

    public static InputStream download(String dir, String name, ChannelSftp channel) throws SftpException {
        return channel.get(dir + "/" + name);
    }

    /**
     * 关闭通道及其会话
     */
    public static void closeChannel(ChannelSftp channel) {
        if (channel == null) {
            return;
        }
        try {
            Session session = channel.getSession();
            channel.disconnect();
            session.disconnect();
        } catch (JSchException e) {
            e.printStackTrace();
        }
    }
}
