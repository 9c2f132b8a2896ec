package app.network;

/** Receives the packets that NetController reads, with the client id or the peer's type. */
public interface ScreenCallback {
    void onPacketReceived(Packet packet, int source);
}
