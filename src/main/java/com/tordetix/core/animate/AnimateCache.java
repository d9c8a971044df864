/*
 * Keeps a process-wide, name-keyed cache of loaded animations, images, equipment sets and body
 * animations, and tracks which owners use each one. An asynchronous request queues the owner under
 * the name, and only the first waiter asks the resource manager. The recv methods store the data
 * that arrives, register its textures when GameMain.openglMode is set, and pass waiting owners to
 * resourceReady. resourceReady posts ready messages, which processAnimateReadyQueue delivers
 * later. An animation waits for its images as an owner in its own right and is announced when its
 * last image arrives. Releasing removes owners and frees a resource once none remain, either at
 * once or later through pendingReleaseResource; names in keepResources stay cached.
 */
package com.tordetix.core.animate;

import com.tordetix.android.opengl.GLTextureManager;
import com.tordetix.core.entry.GameMain;
import com.tordetix.core.image.EquipmentSet;
import com.tordetix.core.image.ImageSet;
import com.tordetix.core.image.PipAnimateSet;
import com.tordetix.core.resource.ResourceManager;
import com.tordetix.core.world.GameConfig;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 对资源的加载，控制缓存和释放
 * 
 */
public class AnimateCache {
	/**
	 * Maps a name to a loaded PipAnimateSet, ImageSet or EquipmentSet. A PipAnimateSet can be
	 * stored here before all its images have arrived.
	 */
	private static Hashtable resourceCache = new Hashtable();
	
	/**
	 * Maps a name to the Vector of owners waiting for it; an entry exists only between the first
	 * request and resourceReady.
	 */
	private static Hashtable requestingResources = new Hashtable();
	/**
	 * Maps a name to the Vector of current users, each either an IAnimateOwner or a PipAnimateSet
	 * that uses the image.
	 */
	private static Hashtable resourceOwner = new Hashtable();
	
	/**
	 * [ owner , resourceName , resource ] 
	 */
	private static Vector readyMessageQueue = new Vector();

	/**
	 * Names whose last owner left under delayed release and that wait for
	 * clearPendingReleaseAnimate; the key and value are the same string.
	 */
	private static Hashtable pendingReleaseResource = new Hashtable();
	/**
	 * Names that release calls never remove from resourceCache; clear still drops them.
	 */
	private static Hashtable keepResources = new Hashtable();

	/**
	 * With instant set, releaseAnimate never writes to pendingReleaseResource, so walking its keys
	 * here is not disturbed. Names that regained an owner were already taken off the table by
	 * addResourceOwner.
	 */
	public static void clearPendingReleaseAnimate() {
		synchronized (pendingReleaseResource) {
			Enumeration enu = pendingReleaseResource.keys();
			while (enu.hasMoreElements()) {
				String res = (String) enu.nextElement();
				releaseAnimate(null, res, true);
			}
			pendingReleaseResource.clear();
		}
	}
	
	/**
	 * Body animations bind each source image under role as name_i.pip. Equipment sets bind under
	 * name_i_j.pip for hook unit i and image j. A non-body PipAnimateSet binds nothing here.
	 * unregisterTexture must build the same keys.
	 */
	private static void registerTexture(String name, Object data) {
		if(data instanceof ImageSet) {
			((ImageSet) data).bindTexture("misc", name);
		}
		else if(data instanceof PipAnimateSet) {
			PipAnimateSet pas = (PipAnimateSet)data;
			if(pas.isBody) {
				String[] pipNames = pas.getAllImageName();

				for(int i = 0; i < pipNames.length; i++) {
					pas.getSourceImage(i).bindTexture("role", name + "_" + i + ".pip");
				}
			}
		}
		else if(data instanceof EquipmentSet) {
			EquipmentSet eqs = (EquipmentSet)data;
			if(eqs.hookUnits != null) {
				for(int i = 0; i < eqs.hookUnits.length; i++) {
					String[] pipNames = eqs.hookUnits[i].equipAniSet.getAllImageName();
					for(int j = 0; j < pipNames.length; j++) {
						eqs.hookUnits[i].equipAniSet.getSourceImage(j).bindTexture("role", name + "_" + i + "_" + j + ".pip");
					}
				}
			}
		}
	}
	
	/**
	 * Mirrors registerTexture key for key, so any change to one naming scheme must be made in
	 * both.
	 */
	private static void unregisterTexture(String name, Object data) {
		if(data instanceof ImageSet) {
			GLTextureManager.unregisterDynamicImage("misc", name);
		}
		else if(data instanceof PipAnimateSet) {
			PipAnimateSet pas = (PipAnimateSet)data;
			if(pas.isBody) {
				String[] pipNames = pas.getAllImageName();

				for(int i = 0; i < pipNames.length; i++) {
					GLTextureManager.unregisterDynamicImage("role", name + "_" + i + ".pip");
				}
			}
		}
		else if(data instanceof EquipmentSet) {
			EquipmentSet eqs = (EquipmentSet)data;
			if(eqs.hookUnits != null) {
				for(int i = 0; i < eqs.hookUnits.length; i++) {
					String[] pipNames = eqs.hookUnits[i].equipAniSet.getAllImageName();
					for(int j = 0; j < pipNames.length; j++) {
						GLTextureManager.unregisterDynamicImage("role", name + "_" + i + "_" + j + ".pip");
					}
				}
			}
		}
	}
	
	/**
	 * Textures are unregistered before the tables are replaced, because the names are gone
	 * afterwards. Messages still in the old readyMessageQueue are never delivered.
	 */
	public static void clear() {
		if(GameMain.openglMode) {
			Enumeration enu = resourceCache.keys();
			String key;
			Object data;
			while(enu.hasMoreElements()) {
				key = (String)enu.nextElement();
				data = resourceCache.get(key);
				unregisterTexture(key, data);
			}
		}
		
		resourceCache = new Hashtable();
		
		requestingResources = new Hashtable();
		resourceOwner = new Hashtable();
		
		readyMessageQueue = new Vector();

		pendingReleaseResource = new Hashtable();
		keepResources = new Hashtable();
	}

	/**
	 * Copies and empties the queue under its lock, then calls animateReady outside the lock;
	 * messages posted by those callbacks wait for the next call.
	 */
	public static void processAnimateReadyQueue() {
		Object[][] msgList = null;

		synchronized (readyMessageQueue) {
			msgList = new Object[readyMessageQueue.size()][];
			readyMessageQueue.copyInto(msgList);

			readyMessageQueue.removeAllElements();
		}

		for (int i = 0; i < msgList.length; i++) {
			Object[] message = msgList[i];
			IAnimateOwner listener = (IAnimateOwner) message[0];
			String resourceName = (String) message[1];
			listener.animateReady(resourceName, message[2]);
		}
	}

	/**
	 * Only appends when the owner list already exists. resourceReady creates that list, and a
	 * resource waiting for its delayed release gets it back here, leaving the pending table.
	 */
	private static void addResourceOwner(Object owner, String resourceName) {
		Vector owners = (Vector) resourceOwner.get(resourceName);
		if (owners == null && pendingReleaseResource.remove(resourceName) != null) {
			owners = new Vector();
			resourceOwner.put(resourceName, owners);
		}
		if (owners != null) {
			owners.addElement(owner);
		}
	}

	private static void postResourceReadyMessage(IAnimateOwner owner, String resourceName, Object part) {
		readyMessageQueue.addElement(new Object[] { owner, resourceName, part });
	}

	/**
	 * Only the first waiter for a name triggers requestResource; later waiters join the list until
	 * resourceReady answers all of them.
	 */
	private static void addToWaitingQueue(Object owner, String resourceName) {
		Vector waiting = (Vector) requestingResources.get(resourceName);
		if (waiting == null) {
			waiting = new Vector();
			requestingResources.put(resourceName, waiting);
			waiting.addElement(owner);
			GameMain.resourceManager.requestResource(resourceName);
		}
		else {
			waiting.addElement(owner);
		}
	}

	/**
	 * A cached PipAnimateSet that still lacks images counts as not loaded, so the owner waits
	 * along with the animation's other waiters.
	 */
	public static void requestAnimate(IAnimateOwner owner, String resourceName) {
		Object cache = resourceCache.get(resourceName);
		if (cache == null || (cache instanceof PipAnimateSet && !((PipAnimateSet) cache).ready())) {
			addToWaitingQueue(owner, resourceName);
		}
		else {
			// 已经在内存中
			addResourceOwner(owner, resourceName);
			postResourceReadyMessage(owner, resourceName, cache);
		}
	}

	public static Vector getResourceOwner(String resName) {
		return (Vector) resourceOwner.get(resName);
	}

	/**
	 * Moves the waiters into the owner list and posts a message to every owner in it, including
	 * owners that were already there. A repeated call for the same name finds no waiting entry and
	 * does nothing.
	 */
	private static void resourceReady(String resourceName, Object part) {
		Object waiting = requestingResources.get(resourceName);
		if (waiting != null) {
			requestingResources.remove(resourceName);

			Vector owners = (Vector) resourceOwner.get(resourceName);
			if (owners == null) {
				owners = new Vector();
				resourceOwner.put(resourceName, owners);
			}

			Vector waitingList = (Vector) waiting;
			int i = 0;
			for (i = 0; i < waitingList.size(); i++) {
				owners.addElement(waitingList.elementAt(i));
			}

			// Checked per element because an image's owners mix IAnimateOwner listeners and
			// animations. Any non-listener is cast to PipAnimateSet and part to ImageSet; once
			// complete, that animation is announced by a nested call under its own file name.
			for (i = 0; i < owners.size(); ++i) {
				Object o = owners.elementAt(i);
				if (o instanceof IAnimateOwner) {
					postResourceReadyMessage((IAnimateOwner) o, resourceName, part);
				}
				else {
					// 其他拥有者是等待这张图片的动画包，需要将图片设置给它
					PipAnimateSet pas = (PipAnimateSet) o;
					ImageSet img = (ImageSet) part;
					pas.setImage(resourceName, img);
					// 这个资源加到了自己的数组中，因此要创造回调。
					if (pas.ready()) {
						resourceReady(pas.fileName, pas);
					}
				}
			}
		}
	}

	/**
	 * Caches the animation at once, before its images are complete, and requestAnimate treats it
	 * as not ready until they are.
	 */
	public static void recvAnimate(String resourceName, byte[] ctnData) {
		PipAnimateSet animate = new PipAnimateSet(ctnData);
		animate.fileName = resourceName;
		resourceCache.put(resourceName, animate);

		if (GameMain.openglMode) {
			registerTexture(resourceName, animate);
		}

		String[] imageList = animate.getMissingImage();

		// Each missing image is either awaited, with the animation as the waiting owner, or taken
		// from the cache and passed to addResourceOwner with the animation as owner.
		for (int i = 0; i < imageList.length; ++i) {
			Object image = resourceCache.get(imageList[i]);
			if (image == null) {
				// 等待该资源就绪
				addToWaitingQueue(animate, imageList[i]);
			}
			else {
				// 资源已经存在
				addResourceOwner(animate, imageList[i]);
				animate.setImage(imageList[i], (ImageSet) image);
			}
		}

		// 如果组成这个动画的所有资源都有了，即在内存中，可以直接使用这个动画了
		if (animate.ready()) {
			resourceReady(resourceName, animate);
		}
	}

	/**
	 * Same path as recvBody and recvEquip: cache the object, register textures in OpenGL mode,
	 * then notify the waiters.
	 */
	public static void recvImage(String resourceName, ImageSet image) {
		resourceCache.put(resourceName, image);
		if (GameMain.openglMode) {
			registerTexture(resourceName, image);
		}

		resourceReady(resourceName, image);
	}

	public static void recvBody(String resourceName, PipAnimateSet bodyAs) {
		resourceCache.put(resourceName, bodyAs);
		if (GameMain.openglMode) {
			registerTexture(resourceName, bodyAs);
		}

		resourceReady(resourceName, bodyAs);
	}
	
	public static void recvEquip(String resourceName, EquipmentSet equSet) {
		resourceCache.put(resourceName, equSet);
		if (GameMain.openglMode) {
			registerTexture(resourceName, equSet);
		}

		resourceReady(resourceName, equSet);
	}

	/**
	 * Removes the animation from the owner list of each of its images, and frees any image left
	 * with no owners unless it is kept. The animation's j-th source image is passed to
	 * unregisterTexture, so that object's type selects the key.
	 */
	private static void releaseImageOfAnimate(PipAnimateSet res) {

		String[] imageNames = res.getAllImageName();

		for (int j = 0; j < imageNames.length; j++) {
			Vector v = (Vector) resourceOwner.get(imageNames[j]);
			if (v != null) {
				for (int i = 0; i < v.size(); i++) {
					Object x = v.elementAt(i);
					// Removes every occurrence; the index steps back so the element that shifts
					// into slot i is checked too.
					if (x == res) {
						v.removeElementAt(i);
						--i;
					}
				}
			}

			if (v == null || v.size() == 0) {
				resourceOwner.remove(imageNames[j]);
				if (keepResources.get(imageNames[j]) == null) {
					resourceCache.remove(imageNames[j]);
					
					if(GameMain.openglMode) {
						unregisterTexture(imageNames[j], res.getSourceImage(j));
					}
				}
			}
		}
	}


	public static int getOwnerCount(String resourceName) {
		synchronized (resourceOwner) {
			Vector v = (Vector) resourceOwner.get(resourceName);
			if (v != null) {
				return v.size();
			}
		}
		return 0;
	}

	/**
	 * Frees the resource whatever its owner count, unless it is kept, and a non-body animation
	 * also gives up its images. The owner entry is removed even for kept resources.
	 */
	public static void releaseResource(String resourceName) {
		Object res = resourceCache.get(resourceName);
		if (res != null) {
			resourceOwner.remove(resourceName);
			
			if (keepResources.get(resourceName) == null) {
				resourceCache.remove(resourceName);
				
				if(GameMain.openglMode) {
					unregisterTexture(resourceName, res);
				}	

				if (res instanceof PipAnimateSet && !((PipAnimateSet) res).isBody) {
					releaseImageOfAnimate((PipAnimateSet) res);
				}
			}
		}
	}

	/**
	 * Removes every occurrence of listener from the owner list; a null listener, as
	 * clearPendingReleaseAnimate passes, removes nothing.
	 */
	public static void releaseAnimate(IAnimateOwner listener, String resourceName, boolean instant) {
		Object resAnimate = resourceCache.get(resourceName);
		if (resAnimate != null) {
			Vector animateList = (Vector) resourceOwner.get(resourceName);
			if (animateList != null) {
				for (int i = 0; i < animateList.size(); ++i) {
					Object item = animateList.elementAt(i);
					if (item == listener) {
						animateList.removeElementAt(i);
						--i;
					}
				}
			}

			if (animateList == null || animateList.size() == 0) {
				// 完全没有人引用了
				resourceOwner.remove(resourceName);

				
				// With animateCacheType other than 2, the last owner leaving only adds the name to
				// pendingReleaseResource, and the object stays cached. A later requestAnimate
				// finds it there, and addResourceOwner takes it off the pending table. With type 2
				// or instant, the resource is freed now unless it is kept. A name already pending
				// is skipped unless instant is set.
				if (instant || !pendingReleaseResource.containsKey(resourceName)) {
					if(!instant && GameConfig.animateCacheType != 2) {
						// 需要延迟释放
						pendingReleaseResource.put(resourceName, resourceName);
					}
					else if (keepResources.get(resourceName) == null) {
						// 直接释放掉
						resourceCache.remove(resourceName);
						
						if (GameMain.openglMode) {
							unregisterTexture(resourceName, resAnimate);
						}

						if (resAnimate instanceof PipAnimateSet && !((PipAnimateSet) resAnimate).isBody) {
							releaseImageOfAnimate((PipAnimateSet) resAnimate);
						}
					}
				}
			}
		}
	}

	public static void registerKeepResource(String name) {
		keepResources.put(name, name);
	}

	/**
	 * Synchronous load that bypasses the request queue and ready messages. The result is cached
	 * only when keep is set; otherwise each call builds a new object.
	 */
	public static Object loadAnimate(String name, boolean keep) {
		Object res = resourceCache.get(name);
		if (res == null) {
			byte[] data = GameMain.resourceManager.findResource(name);
			res = loadDataToAnimate(name, data, keep);
		}

		return res;
	}

	private static Object loadDataToAnimate(String name, byte[] data, boolean keep) {
		Object resource = null;

		switch (ResourceManager.resourceType(name)) {
		case ResourceManager.TYPE_CTN:
			PipAnimateSet as = new PipAnimateSet(data);
			as.fileName = name;
			String[] imgs = as.getAllImageName();
			// Images of a container animation are loaded the same way, with the same keep flag,
			// and set into it before it is returned.
			for (int i = 0; i < imgs.length; i++) {
				as.setImage(imgs[i], ((ImageSet) loadAnimate(imgs[i], keep)));
			}
			resource = as;
			break;
		case ResourceManager.TYPE_PIP:
		case ResourceManager.TYPE_PNG:
		case ResourceManager.TYPE_JPG:
			try {
				resource = new ImageSet(data);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case ResourceManager.TYPE_EP:
			EquipmentSet es = new EquipmentSet();
			try {
				es.load(name, data);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			
			resource = es;
			break;
		case ResourceManager.TYPE_AK:
			try {
				resource = PipAnimateSet.loadBodyFile(name, data);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case ResourceManager.TYPE_PEC:
			try {
				GameMain.particleEffectManager.getPlayer(name, 0);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

		// A kept resource is cached, registered for OpenGL and marked as kept, so release calls
		// will not remove it.
		if (resource == null) {
			System.out.println("[ERROR] " + name + " is not found.");
			resource = null;
		}
		else if (keep) {
			resourceCache.put(name, resource);

			if (GameMain.openglMode) {
				registerTexture(name, resource);
			}

			registerKeepResource(name);
		}

		return resource;
	}

	public static boolean isResourceCached(String resourceName) {
		return resourceCache.containsKey(resourceName);
	}

	/**
	 * Only names already cached are rebuilt; the rebuilt object replaces the old entry and becomes
	 * a kept resource.
	 */
	public static void updateCache(String resourceName, byte[] data) {
		if(resourceCache.containsKey(resourceName)) {
			loadDataToAnimate(resourceName, data, true);
		}
	}
}
