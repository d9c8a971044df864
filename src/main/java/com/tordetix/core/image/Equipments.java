/*
 * Dresses one body animation set with equipment and registers itself as the body's hook painter.
 * It keeps named slots that each hold an EquipmentSet or a Sprite, and fills per-hook arrays sized
 * by the body's hook count. paintHook and getBox read those arrays when the body draws each hook.
 * Equipping a slot first removes whatever was in it, and release ends the object's use.
 */
package com.tordetix.core.image;

import com.tordetix.core.animate.AnimateCache;
import com.tordetix.core.animate.IAnimateOwner;
import com.tordetix.core.sprite.Sprite;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * 用于描述动画集合的类,可以在一个已经绘制的PipAnimate上绘制
 * 
 * 
 */
public class Equipments
{
	private EquipmentAnimateMap hookAnimates[]; // 各个钩子对应的装备动画

	private Sprite hookSprites[];

	private Hashtable equiped = new Hashtable();; // 存放当前装备的

	private PipAnimateSet body; // 本体

	public Equipments(PipAnimateSet ani)
	{
		body = ani;
		ani.setHookPainter(this);
	}

	/**
	 * 使用装备到本体,装备身上该装备部位已经装备的物品,前提是有身上并且bodyname = 本体file name
	 * 
	 * @param name
	 *            装备部位名
	 * @param equSet
	 *            装备集合
	 * @return 返回前一个装备
	 */
	public EquipmentSet equip(String name, EquipmentSet equSet)
	{
		EquipmentSet ret = unequip(name); // 先将装备部位的对象脱下

		if (hookAnimates == null)
		{
			// Allocated on first use with one entry per body hook. findHook turns a hook id into
			// an index in this range.
			hookAnimates = new EquipmentAnimateMap[body.hookCount];
		}

		int index, i, size = equSet.bodyNames.length;

		String bodyName = body.fileName;
		for (i = 0; i < size; i++)
		{
			// Only entries made for this body's file name are applied. A negative result from
			// findHook means the body lacks that hook, and the entry is skipped.
			if (equSet.bodyNames[i].equals(bodyName))
			{
				index = body.findHook(equSet.hookIds[i]);
				if (index >= 0)
				{
					hookAnimates[index] = equSet.hookUnits[i];
				}
			}
		}

		equiped.put(name, equSet);

		// Returns the previous set, or null when the slot was empty or held a sprite.
		return ret;
	}

	public EquipmentSet equip(String name, int hookID, Sprite sprite)
	{

		EquipmentSet ret = unequip(name); // 先将装备部位的对象脱下

		if (hookSprites == null)
		{
			hookSprites = new Sprite[body.hookCount];
		}

		int index = body.findHook(hookID);

		if (index >= 0)
		{
			hookSprites[index] = sprite;
		}

		equiped.put(name, sprite);

		return ret;
	}

	/**
	 *
	 * 考察某个装备部位是否已经装备了对象
	 * 
	 * @return boolean 返回当前部位是否已经有对象
	 */
	public boolean isEquiped(String name)
	{
		return equiped.get(name) != null;
	}

	/**
	 * 将之前装备在某个装备部位的装备从相应的部位上脱下，该方法实际上只是将对应的装备部位设置为null
	 * 
	 * @param name
	 *            装备部位名
	 * @return 若之前装备的是EquipmentSet则返回它，否则返回null
	 */
	public EquipmentSet unequip(String name)
	{
		Object obj = equiped.get(name);

		if (obj == null)
		{
			return null;
		}
		else if (obj instanceof EquipmentSet)
		{
			unequip((EquipmentSet) obj);
			equiped.remove(name);
			return (EquipmentSet) obj;
		}
		else
		{
			unequip((Sprite) obj);
			equiped.remove(name);
			return null;
		}

	}

	/**
	 * 钩子绘制
	 * 
	 * @param g
	 * @param frameId
	 * @param x
	 * @param y
	 */
	public void paintHook(Graphics g, int frameId, int hookId, int x, int y, boolean isMirror)
	{
		// Here hookId is the hook index, not the raw id. The equipment animation is drawn first,
		// and a sprite on the same hook is drawn over it.
		if (hookAnimates != null && hookAnimates[hookId] != null)
		{
			hookAnimates[hookId].paintHook(g, frameId, x, y, isMirror);
		}

		if (hookSprites != null && hookSprites[hookId] != null)
		{
			hookSprites[hookId].drawSprite(g, x, y, true);
		}
	}

	public void getBox(int frameId, int hookId, int[] box)
	{

		if (hookAnimates != null && hookAnimates[hookId] != null)
		{
			hookAnimates[hookId].getBox(frameId, box);
		}
		// When both exist, the sprite's box is written last and wins.
		if (hookSprites != null && hookSprites[hookId] != null)
		{
			hookSprites[hookId].getAnimateBox(box);
		}

	}

	/**
	 * 释放动画集合资源
	 */
	public void release(IAnimateOwner owner)
	{
		// 释放所有的装备资源

		Enumeration keys = equiped.keys();

		while (keys.hasMoreElements())
		{
			Object obj = equiped.get(keys.nextElement());
			if (obj instanceof EquipmentSet)
			{
				// Releases each equipped set's cached animation by file name. Sprites are not
				// released here.
				AnimateCache.releaseAnimate(owner, ((EquipmentSet) obj).fileName, false);
			}

		}

		// Every field is nulled, so no other method can be used afterwards.
		body = null;
		hookAnimates = null;
		hookSprites = null;
		equiped = null;
	}

	/**
	 * 传递装备名字得到keyName
	 * 
	 * @param epName
	 *            装备的filename
	 * @return 装备名字的keyName
	 */
	public String getKeyName(String epName)
	{
		// Hashtable order is unspecified, so when several slots hold sets with this file name, any
		// one of their keys may be returned.
		Enumeration keys = equiped.keys();

		while (keys.hasMoreElements())
		{
			String key = (String) keys.nextElement();
			Object obj = equiped.get(key);

			if (obj instanceof EquipmentSet
					&& epName.equals(((EquipmentSet) obj).fileName))
			{
				return key; // found it
			}

		}

		return null; // no found
	}

	private void unequip(EquipmentSet equSet)
	{
		int index, i, size = equSet.bodyNames.length;

		String bodyName = body.fileName;
		for (i = 0; i < size; i++)
		{
			if (equSet.bodyNames[i].equals(bodyName))
			{
				index = body.findHook(equSet.hookIds[i]);
				if (index >= 0)
				{
					// Relies on hookAnimates having been allocated by the equip call that stored
					// this set.
					hookAnimates[index] = null;
				}
			}
		}
	}

	private void unequip(Sprite sprite)
	{
		int size = hookSprites.length;

		for (int i = 0; i < size; i++)
		{
			// Compares by reference and clears every hook that holds this sprite.
			if (hookSprites[i] == sprite)
			{
				hookSprites[i] = null;
			}
		}
	}
}
