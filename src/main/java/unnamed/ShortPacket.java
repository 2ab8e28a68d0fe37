/*
 * Reads a big-endian unsigned 16-bit value from the start of data into the inherited value field,
 * always using type 11 and ignoring packetType; toBytes returns an empty array.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class ShortPacket extends Packet  {

	public ShortPacket(byte packetType, byte[] data) throws IOException {
		super((byte) 11);
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bis);
		// Throws EOFException when data holds fewer than two bytes.
		value = dis.readUnsignedShort();
		dis.close();
	}

	@Override
	public byte[] toBytes() throws ConnectionException {
		return new byte[0];
	}
}
