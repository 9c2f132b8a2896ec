package app.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One message between a host and its viewers. Ids: 1 a viewer joins (extra its colour, text its
 * name), 2 the host has taken it (value its client id), 3 leaving, 4 a viewer asks for hosts, 5 a
 * host answers (text its name).
 */
public class Packet {
    public int id;
    public int value;
    public int extra;
    public String text;

    public void write(DataOutputStream out) throws IOException {
        out.writeInt(this.id);
        out.writeInt(this.value);
        out.writeInt(this.extra);
        out.writeUTF(this.text == null ? "" : this.text);
        out.flush();
    }

    /** The bytes that write sends, taken now: the packet may change afterwards. */
    public byte[] toBytes() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            write(new DataOutputStream(bytes));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    public static Packet read(DataInputStream in) throws IOException {
        Packet packet = new Packet();
        packet.id = in.readInt();
        packet.value = in.readInt();
        packet.extra = in.readInt();
        packet.text = in.readUTF();
        return packet;
    }

    /** A packet from the first length bytes of data, such as a datagram's. */
    public static Packet read(byte[] data, int length) throws IOException {
        return read(new DataInputStream(new ByteArrayInputStream(data, 0, length)));
    }
}
