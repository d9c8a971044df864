/*
 * Holds one drawable panel entry: its payload, type, packed parameters and offset.
 */
package kip.world;

class GamePanelItemData {

	Object data;
	byte type;
	int subData;
	public boolean isCycle;
	int subData2;
	int x;
	int y;
	

}
