/*
 * Parses an equipment package made of embedded files. Each .pip image feeds the next .ctn
 * animation set, and every other file is a hook table with, per body name and hook id, an
 * EquipmentAnimateMap bound to the latest animation set. The results go into three parallel arrays
 * that share one index.
 */
package com.tordetix.core.image;

import com.tordetix.core.util.ByteStream;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class EquipmentSet
{

	public String fileName;

	public String bodyNames[];

	public int hookIds[];

	public EquipmentAnimateMap hookUnits[]; // 用来保存对于的EquipmentAnimateMap

	public EquipmentSet()
	{
		super();
	}

	public void load(String name, byte buffer[]) throws IOException
	{
		// 从装备文件中读取数据
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(buffer));

		// The header string and int are read and discarded.
		ByteStream.readUTF(in);
		in.readInt();

		int fileCount = in.readShort();
		// Capacity is ten hook entries per file, and all tables together must fit in it. For
		// example, 3 files allow 30 entries, and afterwards the arrays are trimmed to the real
		// count.
		String tmpNames[] = new String[fileCount * 10];
		int tmpHookIds[] = new int[fileCount * 10];
		EquipmentAnimateMap tmpHookUnits[] = new EquipmentAnimateMap[fileCount * 10];
		int hookCount = 0;
		ImageSet img = null;
		PipAnimateSet pas = null;

		for (int i = 0; i < fileCount; i++)
		{
			String fname = ByteStream.readUTF(in);
			// Order matters: a .ctn uses the last .pip read, and a hook table uses the last .ctn,
			// so each file must come before the files that use it.
			if (fname.endsWith(".pip"))
			{
				img = new ImageSet(readFile(in));
			}
			else if (fname.endsWith(".ctn"))
			{
				pas = new PipAnimateSet(new ImageSet[] { img }, readFile(in));
			}
			else
			{
				hookCount = readEQPC(readFile(in), pas, tmpNames, tmpHookIds, tmpHookUnits, hookCount);
			}
		}

		this.bodyNames = new String[hookCount];
		this.hookIds = new int[hookCount];
		this.hookUnits = new EquipmentAnimateMap[hookCount];
		System.arraycopy(tmpNames, 0, this.bodyNames, 0, hookCount);
		System.arraycopy(tmpHookIds, 0, this.hookIds, 0, hookCount);
		System.arraycopy(tmpHookUnits, 0, this.hookUnits, 0, hookCount);

		this.fileName = name;
	}

	private byte[] readFile(DataInputStream in) throws IOException
	{
		in.readByte();
		int length = in.readInt();
		byte[] buffer = new byte[length];
		in.readFully(buffer);
		return buffer;
	}

	private int readEQPC(byte buffer[], PipAnimateSet ani, String tmpNames[], int tmpHookIds[],
			EquipmentAnimateMap tmpHookUnits[], int pos) throws IOException
	{
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(buffer));
		// Each entry is a body name, an unsigned-byte hook id and a frame map, written from pos
		// onward. The method returns the next free position.
		int count = in.readByte() & 0xff;

		for (int i = 0; i < count; i++)
		{
			tmpNames[pos] = ByteStream.readUTF(in);
			tmpHookIds[pos] = in.readByte() & 0xff;
			tmpHookUnits[pos] = new EquipmentAnimateMap();
			tmpHookUnits[pos].load(ani, in);
			pos++;
		}
		return pos;
	}
}
