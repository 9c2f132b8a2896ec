package app.network;

/** A device of the session; the host registers itself as id 1. */
public class DeviceInfo {
    public int id;
    public String name;
    public int screenSize;
}
