package com.lorririo.dhcp;

/**
 * DHCP server for clients of the shared VPN; the service only holds a reference to one.
 */
public class DhcpServer {
}
