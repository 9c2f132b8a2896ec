package app.network;

/** A host to connect to: name is its address, type is handed to the callback with its packets. */
public class Peer {
    public String name;
    public int type;
}
