package com.lorririo.vpn;

import android.content.Context;
import android.os.Handler;

import com.lorririo.lorririo.AppPrefs;

import java.nio.ByteBuffer;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Thread that opens the further TCP connections to the VPN server that the concurrent
 * connections setting allows, one per open request in its queue,
 * and hands each to the selector thread through pendingChannels and to the interface reader
 * through the service's packetDeque. A close request or shutdown() ends it.
 */
public class ConnectionFactory extends Thread {
    public static final int closeRequest = 0;
    static final int openRequest = 1;

    final BlockingQueue queue;
    final VPNProxyServiceNio service;
    final LogCallback callback;
    final Handler handler;
    final ConcurrentLinkedQueue pendingChannels;
    volatile boolean running = true;

    public ConnectionFactory(BlockingQueue queue, VPNProxyServiceNio service, LogCallback callback, Handler handler,
                             ConcurrentLinkedQueue pendingChannels) {
        super("ConnectionFactory");
        this.queue = queue;
        this.service = service;
        this.callback = callback;
        this.handler = handler;
        this.pendingChannels = pendingChannels;

        // A setting that does not parse keeps 1, and 1 or less queues no open request; "3" queues
        // two, since the service already holds the first connection.
        int connections = 1;
        try {
            connections = Integer.parseInt(service.getSharedPreferences(AppPrefs.getCurrentProfileIndex(), Context.MODE_PRIVATE)
                    .getString("pref_connection_count", "1"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // The first connection is the one the service already has.
        for (int i = 1; i < connections; i++)
            queue.add(new ConnectionRequest(openRequest));
    }

    @Override
    public void run() {
        while (running) {
            ConnectionRequest request;
            try {
                // Blocks until a request arrives; the interrupt from shutdown() ends the wait and
                // the thread.
                request = (ConnectionRequest) queue.take();
            } catch (InterruptedException e) {
                break;
            }
            // A close request ends the thread even when open requests are still queued behind it.
            if (request.type == closeRequest)
                break;
            openConnection();
        }
    }

    void openConnection() {
        SocketChannel channel = null;
        try {
            channel = SocketChannel.open();
            channel.configureBlocking(false);
            Selector selector = Selector.open();
            try {
                // The connect and handshake run on this thread with a selector of their own;
                // MODE_EXTRA leaves the service's ipAddress and clientId untouched.
                SelectorFactory.connectAndRun(service, channel, selector, service.serverAddress,
                        ByteBuffer.allocate(4096), SelectorFactory.MODE_EXTRA);
            } finally {
                // Closing the selector deregisters the channel, so the service's selector can take it.
                selector.close();
            }
            // Reached only once the handshake has succeeded.
            pendingChannels.add(channel);
            service.packetDeque.put(channel);
            callback.logMessage("Opened another connection to the VPN server");
        } catch (Exception e) {
            e.printStackTrace();
            // The channel may be open but never connected; it is closed so a failed attempt holds
            // no socket.
            if (channel != null) {
                try {
                    channel.close();
                } catch (Exception closeError) {
                    closeError.printStackTrace();
                }
            }
            // After shutdown() the failure comes from the interrupt, so no toast is shown for it.
            if (running)
                handler.post(new LogMessageTask(service, "Could not open another connection to the VPN server"));
        }
    }

    /**
     * Ends the loop and interrupts a wait in take() or a connect in progress.
     */
    public void shutdown() {
        running = false;
        interrupt();
    }
}
