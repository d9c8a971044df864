package com.tordetix.core.map;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/** Test-side writer of map packages in the format GamePackage reads. */
public class MapPackageBuilder {
	private final Map<String, Object> entries = new LinkedHashMap<String, Object>();

	/** A plain entry. */
	public MapPackageBuilder add(String name, byte[] data) {
		entries.put(name, data);
		return this;
	}

	/** An entry held on the server under a ref code (flag 1). */
	public MapPackageBuilder addRef(String name, int ref) {
		entries.put(name, Integer.valueOf(ref));
		return this;
	}

	public byte[] build() throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		dos.writeUTF("pkg");
		dos.writeInt(0);
		dos.writeShort(entries.size());
		for (Map.Entry<String, Object> e : entries.entrySet()) {
			dos.writeUTF(e.getKey());
			if (e.getValue() instanceof Integer) {
				dos.writeByte(1);
				dos.writeInt((Integer) e.getValue());
			} else {
				byte[] data = (byte[]) e.getValue();
				dos.writeByte(0);
				dos.writeInt(data.length);
				dos.write(data);
			}
		}
		return bos.toByteArray();
	}

	/** A "n.map" entry: cols x rows tiles of the given cells; objects {animateId, x, y, frame} on layer 0. */
	public static byte[] map(String name, int tile, int cols, int rows, short[] cells, short[]... objects) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		dos.writeUTF(name);
		dos.writeShort(tile);
		dos.writeShort(tile);
		dos.writeShort(cols);
		dos.writeShort(rows);
		for (short c : cells) {
			dos.writeShort(c);
		}
		dos.writeByte(1);
		dos.writeShort(objects.length);
		for (short[] o : objects) {
			for (short v : o) {
				dos.writeShort(v);
			}
		}
		dos.writeShort(0);
		return bos.toByteArray();
	}
}
