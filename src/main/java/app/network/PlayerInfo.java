package app.network;

import java.net.InetAddress;

/** A viewer that has joined the host: frames go to its address. */
public class PlayerInfo {
    public int clientId;
    public int color;
    public String name;
    public InetAddress address;
}
