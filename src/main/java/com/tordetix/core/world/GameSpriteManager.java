/*
 * Tracks live sprites in a list for per-frame updates and in a table keyed by instance id for
 * lookup, and defers their removal. requestDestorySprite only queues a sprite. Each cycle first
 * destroys the queued sprites whose canRemoved reports true and keeps the rest queued for later,
 * then runs cycle on every remaining sprite.
 */
package com.tordetix.core.world;

import com.tordetix.core.mapview.GameView;
import com.tordetix.core.sprite.GameSprite;

import java.util.Hashtable;
import java.util.Vector;

public class GameSpriteManager {

	public static Vector gameSprites = new Vector();
	public static Vector waitRemoveSprites = new Vector();
	public static Hashtable gsTableByInstId = new Hashtable();

	/**
	 * Pending removal requests in waitRemoveSprites are left in place.
	 */
	public static void clear() {
		gsTableByInstId.clear();
		gameSprites.removeAllElements();
	}

	public static void cycle() {
		int i;

		checkAndRemoveSprite();

		// size is read on each pass, so sprites added during another sprite's cycle are also
		// cycled this frame.
		for (i = 0; i < gameSprites.size(); i++) {
			GameSprite gs = (GameSprite) gameSprites.elementAt(i);
			gs.cycle();
		}
	}

	public static GameSprite getSprite(int instanceId) {
		return (GameSprite) gsTableByInstId.get(new Integer(instanceId));
	}

	public static void requestDestorySprite(GameSprite gameSprite) {
		if (gameSprite != null) {
			waitRemoveSprites.addElement(gameSprite);
		}
	}

	/**
	 * Unlinks follow relations before dropping the sprite from both collections, and refreshes
	 * collision data only for sprites that have an anti-block.
	 */
	public static void doDestorySprite(GameSprite gameSprite) {
		if (gameSprite != null) {
			if (gameSprite.followOwner != null) {
				gameSprite.followOwner.removeFollower(gameSprite);
			}
			gameSprite.removeAllFollowers();
			gameSprites.removeElement(gameSprite);
			gsTableByInstId.remove(new Integer(gameSprite.getInstanceId()));
			if (gameSprite.getAntiBlock() != null) {
				GameView.inst.refreshCollisionData();
			}
			gameSprite.destroy();
		}
	}

	public static void checkAndRemoveSprite() {
		int count = waitRemoveSprites.size();
		if (count != 0) {
			Vector canRemove = new Vector();
			Vector restSprite = new Vector();

			for (int i = 0; i < count; i++) {
				GameSprite gameSprite = (GameSprite) waitRemoveSprites
						.elementAt(i);

				if (gameSprite.canRemoved()) {
					canRemove.addElement(gameSprite);
				} else {
					restSprite.addElement(gameSprite);
				}
			}

			count = canRemove.size();
			for (int i = 0; i < count; i++) {
				GameSprite gameSprite = (GameSprite) canRemove.elementAt(i);
				GameSpriteManager.doDestorySprite(gameSprite);
			}

			waitRemoveSprites = restSprite;
		}
	}

	public static void addSprite(GameSprite gameSprite) {
		gameSprites.addElement(gameSprite);
		gsTableByInstId.put(new Integer(gameSprite.getInstanceId()), gameSprite);
	}
}
