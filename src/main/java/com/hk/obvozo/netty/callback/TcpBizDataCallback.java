/*
 * Receives the TCP client's events: CustomNettyClient reports decoded messages, heartbeats,
 * connects, failures and closes through these methods.
 */
package com.hk.obvozo.netty.callback;

public abstract class TcpBizDataCallback {
    public abstract void tcpData(Object object);

    public abstract void tcpCloseSuccess();

    public abstract void tcpIdleCloseSuccess();

    public abstract void tcpHeartbeat();

    public abstract void tcpConnectSuccess();

    public abstract void tcpConnectFailure();
}
