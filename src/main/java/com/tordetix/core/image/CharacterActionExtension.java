/*
 * Extension tagged CACT that parses a byte record into a table from four-character action names to
 * frame sequence indexes.
 */
package com.tordetix.core.image;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;

/**
 * 与角色相关的动作扩展
 */
public class CharacterActionExtension implements PipAnimateSetExtension
{
	public static final String TYPE = "CACT";
	
	// 保存动作名到动作序列帧索引的映射
	public Hashtable actionMap = new Hashtable();
	
	public String getTypeID() {
		return TYPE;
	}

	public void fromByteArray(byte[] data) throws Exception
	{
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
		int i,j;
		
		// The map is cleared first, so each parse replaces earlier entries instead of merging with
		// them.
		actionMap.clear();
		
		// The count and each index are unsigned bytes, so there are at most 255 actions with
		// indexes from 0 to 255. Each name byte becomes one char.
		int size = dis.readByte()&0xff;
		
		for(i=0;i<size;i++)
		{
			char[] arr = new char[4];
			
			for(j=0;j<4;j++)
			{
				arr[j] = (char)(dis.readByte()&0xff);
			}
			
			int index = dis.readByte()&0xff;
			
			actionMap.put(new String(arr), new Integer(index));
		}
		
	}

}
