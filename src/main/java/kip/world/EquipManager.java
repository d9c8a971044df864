package kip.world;

import com.tordetix.core.animate.AnimateCache;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import kip.sprite.GameSpriteEx;

/**
 * 挂件管理类
 * 主要用来控制挂件的上限，避免挂件过多导致占用过多资源
 */
public class EquipManager {
	/**
	 * cacheCount must track the number of keys in cache, since fullness is judged by it and not by
	 * the table size.
	 */
	public static int cacheMax = 100;
	public static int cacheCount = 0;
	private static Hashtable cache = new Hashtable(cacheMax);

	/**
	 * 向缓存中添加挂件，缓存已满时替换级别最低的挂件
	 * 
	 * @param animateKey
	 * @param level
	 * @return 是否添加成功
	 */
	public static boolean add(String animateKey, int level) {
		boolean rB = true;
		Integer ii = (Integer)cache.get(animateKey);
		if (ii != null) {
			//存在则算出新的优先级别
			int i = ((ii.intValue() >= level) ? ii.intValue() + 1 : level);
			cache.put(animateKey, new Integer(i));
		} else {
			if (cacheCount < cacheMax) {
				cache.put(animateKey, new Integer(level));
				cacheCount++;
			} else {
				String smallKey = null;
				Enumeration e = cache.keys();
				int smallI = 1000;
				while (e.hasMoreElements()) {
					String key = (String) e.nextElement();
					Integer tmpII = (Integer)cache.get(key);
					if (tmpII.intValue() < smallI) {
						smallKey = key;
						smallI = tmpII;
					}
				}
				
				// Eviction needs a strictly higher level. An equal level is rejected and returns
				// false.
				if (level > smallI) {//当前的新增挂件级别高
					Vector vc = AnimateCache.getResourceOwner(smallKey);
					
					// Every sprite owning the evicted animation unequips it before the entry is
					// dropped. An animation not loaded yet (or released) has no owners. unequip
					// takes the sprite out of vc, so the walk goes from the end.
					for (int i = vc == null ? -1 : vc.size() - 1; i >= 0; i = Math.min(i, vc.size()) - 1) {
						Object obj = vc.elementAt(i);
						
						if (obj instanceof GameSpriteEx) {
							GameSpriteEx gs = (GameSpriteEx)obj;
							String pName = gs.getPartName(smallKey);
							gs.unequip(pName);
						}
					}
					
					if (cacheCount >= cacheMax) {
						cache.remove(smallKey);
						cacheCount--;
					}
					
					cache.put(animateKey, new Integer(level));
					cacheCount++;
				} else {
					rB = false;
				}
			}
		}
		
		return rB;
	}
	
	/**
	 * The entry is dropped only when at most one owner remains. With no owner vector at all it is
	 * kept.
	 */
	public static void remove(String animateKey) {
		Integer ii = (Integer)cache.get(animateKey);
		if (ii != null) {
			Vector oV = AnimateCache.getResourceOwner(animateKey);
			if (oV != null) {
				if (oV.size() <= 1) {
					cache.remove(animateKey);
					cacheCount--;
				}
			}
		}
	}
	
}
