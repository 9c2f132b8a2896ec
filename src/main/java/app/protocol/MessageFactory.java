/*
 * Builds a new Packet that carries only the given message id.
 */
package app.protocol;

import app.network.Packet;

public class MessageFactory {
    public static Packet create(int id) {
        Packet packet = new Packet();
        packet.id = id;
        return packet;
    }
}
