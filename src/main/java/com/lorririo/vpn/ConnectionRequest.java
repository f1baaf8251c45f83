package com.lorririo.vpn;

/**
 * One request to the ConnectionFactory thread: ConnectionFactory.openRequest or closeRequest.
 */
public class ConnectionRequest {
    /**
     * Only ConnectionFactory.closeRequest ends the factory; any other value opens a connection.
     */
    final int type;

    public ConnectionRequest(int type) {
        this.type = type;
    }
}
