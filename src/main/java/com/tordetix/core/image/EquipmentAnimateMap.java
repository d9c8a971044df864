/*
 * Links one equipment animation set to a body. A table with one entry per body frame chooses which
 * equipment animation to draw or measure at a hook.
 */
package com.tordetix.core.image;

import com.tordetix.core.entry.GameMain;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class EquipmentAnimateMap
{
	private byte[] equip4frame; // 保存装备序列帧到本体帧的映射

	public PipAnimateSet equipAniSet; // 装备的动画集合

	public void load(PipAnimateSet ani, DataInputStream dis) throws IOException
	{
		int frameCount;

		equipAniSet = ani;
		// Reads an unsigned short count, then one byte per body frame.
		frameCount = dis.readShort() & 0xffff;
		equip4frame = new byte[frameCount];
		dis.readFully(equip4frame);
	}

	/**
	 * 钩子绘制
	 * 
	 * @param g
	 * @param frameId
	 * @param x
	 * @param y
	 */
	public void paintHook(Graphics g, int frameId, int x, int y, boolean isMirror)
	{
		int index = equip4frame[frameId];
		// A byte of -1 means no equipment for that frame. Any other byte is masked to 0-255, so -2
		// selects animation 254.
		if (index != -1)
		{
			index &= 0xff;
			// Taking the tick modulo the animation length loops the animation.
			int time = GameMain.tick % equipAniSet.getAnimateLength(index);
			equipAniSet.setMirror(isMirror);
			equipAniSet.drawAnimateFrame(g, index, time, x, y);
		}
	}

	public void getBox(int frameId, int[] box)
	{
		int index = equip4frame[frameId];
		if (index != -1)
		{
			index &= 0xff;
			equipAniSet.getAnimateBox(box, index);
		}
	}
}
