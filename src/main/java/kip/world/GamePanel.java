/*
 * Keeps a layer-sorted list of panel items that are updated and drawn, filtered by a layer range
 * on each call. The list is static, so every GamePanel instance shares it, while the effect
 * animation and its item id belong to each instance. addItem keeps the list ordered by layer so
 * draw paints lower layers first, and cycle walks the list backwards.
 */
package kip.world;

import com.tordetix.android.opengl.GLGraphics;
import com.tordetix.core.animate.AnimatePlayer;
import com.tordetix.core.world.GameConfig;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

//面板，用于绘制地图以后的层信息，像GUI一样

public class GamePanel {
	public static int touchFunctionId;
	public static int keyFunctionId;
	public static int callFunctionId;
	public static int dragFunctionId;
	private static Vector itemList = new Vector();

	public GamePanel() {
	}
	
	AnimatePlayer effectAp = null;
	int effectId = -1;

	public void cycle(int showLayerA, int showLayerB) {
		boolean effectIsShow = false;
		for (int i = itemList.size() - 1; i >= 0; i--) {
			GamePanelItem gpi = (GamePanelItem) itemList.elementAt(i);
			
			if (gpi.id == effectId) {
				effectIsShow = true;
			}
			
			if (gpi.config[0] >= showLayerA && gpi.config[0] < showLayerB) {
				gpi.cycle();
				// An item's cycle can shrink the list, so i is clamped to stay a valid index.
				if (i >= itemList.size())
					i = itemList.size() - 1;
			}
		}
		
		// The effect plays only while an item with effectId is in the list, whatever that item's
		// layer.
		if (effectIsShow) effectAp.cycle();
	}
	
	public void draw(Graphics g, int showLayerA, int showLayerB) {
		//缩放系数
		if (GameConfig.scale != 1 && Canvas.openglMode) {
			((GLGraphics)g).setScale(GameConfig.scale);
		}
		for (int i = 0; i < itemList.size(); i++) {
			GamePanelItem gpi = (GamePanelItem) itemList.elementAt(i);
			if (gpi.config[0] >= showLayerA && gpi.config[0] < showLayerB)
				gpi.draw(g);
		}
	}
	
	public void addItem(GamePanelItem gpi) {		
		itemList.addElement(gpi);
		gpi.show = true;
		int times = itemList.size();
		int i, j;
		// A selection sort by layer that moves items instead of swapping them, and strict < keeps
		// the first of equal layers, so order among equal layers holds; layers 1,3 plus a new 2
		// become 1,2,3.
		for (i = 0; i < times; i++) {
			GamePanelItem lowest = (GamePanelItem) itemList.elementAt(i);
			for (j = i; j < times; j++) {
				GamePanelItem candidate = (GamePanelItem) itemList.elementAt(j);
				if (candidate.layer < lowest.layer)
					lowest = candidate;
			}

			int lowestIndex = itemList.indexOf(lowest);
			
			if (lowestIndex > i) {				
				itemList.removeElementAt(lowestIndex);
				itemList.insertElementAt(lowest, i);
			}
		}
		
	}

	public void clear() {
		itemList.removeAllElements();
	}
	
	public void removeItem(GamePanelItem gi) {
		itemList.removeElement(gi);
	}
	
	public void removeItem(int id) {
		for (int i = 0; i < itemList.size(); i++) {
			GamePanelItem gpi = (GamePanelItem) itemList.elementAt(i);
			// Removes every match; i-- stops the element that shifts into slot i from being
			// skipped.
			if (gpi.id == id)
				itemList.removeElementAt(i--);
		}
	}
	
	public GamePanelItem getItem(int id) {
		for (int i = 0; i < itemList.size(); i++) {
			GamePanelItem gpi = (GamePanelItem) itemList.elementAt(i);
			if (gpi.id == id)
				return gpi;
		}
		return null;
	}

	public void setItemsVisible(int[] ids, boolean set, boolean isAll) {
		for (int i = 0; i < itemList.size(); i++) {
			GamePanelItem gpi = (GamePanelItem) itemList.elementAt(i);
			// With isAll set, the ids array is not read.
			if (isAll) {
				if (set) {
					gpi.show = true;
				} else {
					gpi.show = false;
				}
			} else {
				for (int j = 0; j < ids.length; j++) {
					if (gpi.id == ids[j]) {						
						if (set) {
							gpi.show = true;
						} else {
							gpi.show = false;
						}
					}
				}
			}
		}
	}

	public void setEffectAp(AnimatePlayer ap, int id) {
		effectAp = ap;
		effectId = id;
	}
	
	public int getEffectId() {
		return effectId;
	}
}
