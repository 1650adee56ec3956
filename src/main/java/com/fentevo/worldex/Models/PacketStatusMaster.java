/*
 * Plain holder of two public String fields: PACKETSTATUSCODE and PACKETSTATUS.
 */
package com.fentevo.worldex.Models;

public class PacketStatusMaster {
    public String PACKETSTATUSCODE;
    public String PACKETSTATUS;
}
