/*
 * Keeps every open script instance in openedGTLs under an integer key, loads each one's .etf data
 * from the cache, local resources or a download, and runs, draws and feeds them each frame.
 * loadVMGame returns a key at once. When the data is absent, the load waits in loadingVMID and
 * state becomes STATE_REQUESTING_VMUI. Later, recvEtfData buffers the bytes, and cycle passes them
 * to recvEtfDataImpl, which builds the instance under the key already returned. Entries nearer the
 * end of openedGTLs are treated as topmost. unTransparentCount is adjusted wherever instances are
 * added, moved or removed.
 */
package com.tordetix.core.script;

import com.tordetix.core.entry.GameMIDlet;
import com.tordetix.core.entry.GameMain;
import com.tordetix.core.gui.GGui;
import com.tordetix.core.io.UASegment;
import com.tordetix.core.util.Const;
import com.tordetix.core.util.KeyMaker;
import com.tordetix.core.util.SortHashtable;
import com.tordetix.core.util.UserAction;
import com.tordetix.core.util.Zip;
import com.tordetix.core.world.EventManager;
import com.tordetix.core.world.GameConfig;
import com.tordetix.core.world.Quest;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public class GTLManager {
	
	public static final byte STATE_IDLE = -1;
	public static final byte STATE_REQUESTING_VMUI = 1;
	/**
	 * Counted incrementally so isAllTransparent(true) can answer without scanning; every path that
	 * adds or removes an instance must adjust it under the same condition.
	 */
	public static int unTransparentCount = 0;
	/**
	 * Keyed by the Integer vmKey; code here treats later values() entries as lying above earlier
	 * ones.
	 */
	public static SortHashtable openedGTLs = new SortHashtable();
	public static byte state = STATE_IDLE;
	/**
	 * Maps a script name to its pending LoadingGTLParam, so a second request for a name still
	 * loading replaces the first one's key.
	 */
	private static Hashtable loadingVMID = new Hashtable();
	/**
	 * Holds a parameter per script id until getVMParam takes it out.
	 */
	private static Hashtable vmparams = new Hashtable();
	/**
	 * Holds already inflated bytes for ids listed in GameConfig.needCacheVm, which loadVMGame
	 * reuses without unzipping.
	 */
	private static Hashtable vmCache = new Hashtable();
	private static KeyMaker keyMaker = new KeyMaker();
	private static String seedVM = null;
	
	/**
	 * Destroys non-library instances other than seedVM first and library instances second. Then it
	 * empties the tables, so the seedVM instance leaves openedGTLs without destroy being called.
	 */
	public static void clear() {
		Object[] vgs = openedGTLs.values();
		if (vgs != null) {
			for (int i = 0; i < vgs.length; i++) {
				GTL gtl = ((GTL) vgs[i]);
				if (!gtl.vmId.equals(seedVM)&&gtl.vmType!=GTL.VM_TYPE_LIB) {
					gtl.destroy();
				}
			}
			for (int i = 0; i < vgs.length; i++) {
				GTL gtl = ((GTL) vgs[i]);
				if (gtl.vmType==GTL.VM_TYPE_LIB) {
					gtl.destroy();
					openedGTLs.remove(gtl.vmKey);
				}
			}
		}
		loadingVMID.clear();

		openedGTLs.clear();
		GTLManager.unTransparentCount = 0;
		vmCache.clear();
		VM.clearLibrary();
	}

	public static void setSeedVM(String vmName) {
		seedVM = vmName;
	}

	/**
	 * Moves the last instance with this id to the end by removing and re-putting it. deleteVMGame
	 * decrements the count and the re-add increments it under the same test, so the count stays
	 * balanced.
	 */
	public static void setToTop(String vmId) {
		GTL vg = getLastVMGame(vmId);
		if (vg != null) {
			GTLManager.deleteVMGame(vg.vmKey);
			GTLManager.openedGTLs.put(vg.vmKey, vg);
			if (vg.isUnTransparent(true) == true && vg.isShown()) {
				GTLManager.unTransparentCount++;
			}
		}
	}

	/**
	 * Returns false only if a non-transparent instance comes after who; if who is not present, the
	 * result is true.
	 */
	public static boolean isTopUI(GTL who){
		int cnt = openedGTLs.size();
		boolean check = false;
		for (int i=0; i<cnt; i++){
			GTL gtl = (GTL)openedGTLs.getValue(i);
			if (gtl == who){
				check = true;
				continue;
			} else {
				if (check && !gtl.isTransparent()){
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * The key must be present, since a null lookup result throws NullPointerException at the
	 * isUnTransparent call.
	 */
	static void deleteVMGame(Integer vmKey) {
		GTL gtl = (GTL) openedGTLs.get(vmKey);
		if (gtl.isUnTransparent(true) && gtl.isShown()) {
			GTLManager.unTransparentCount--;
		}
		GTLManager.openedGTLs.remove(vmKey);
	}

	/**
	 * Downloaded data is processed first, so a load that finishes this frame can return state to
	 * idle before the check below.
	 */
	public static void cycle() {
		checkDownloadedETFs();
		if (GTLManager.state == GTLManager.STATE_REQUESTING_VMUI) {
			cycleLoading();
		} else {
			int vmcount = GTLManager.openedGTLs.size();
			if (GTLManager.state != GTLManager.STATE_IDLE || vmcount == 0) {
				return;
			}
			Object[] values = GTLManager.openedGTLs.values();
			// Walks from top to bottom. Logic scripts only get vmCycle; a UI script also gets
			// cycleUI when nothing opaque lies above it, and it is destroyed once closed.
			for (int i = vmcount - 1; i >= 0; i--) {
				GTL mn = (GTL) values[i];
				if (!mn.isShown()) {
					continue;
				}
				switch (mn.vmType) {
					case GTL.VM_TYPE_LOGIC :
						mn.vmCycle();
						break;
					case GTL.VM_TYPE_UI :
						mn.vmCycle();
						if (isTopUI(mn)) {
							mn.cycleUI();
							if (mn.isCatchInput() && !GameMain.forbidGUI) {
								// A top UI that catches input consumes the key states, so later
								// code this frame sees none.
								UserAction.clearKeyStates();
								GGui.getInstance().getInputManager().clearInputQueue();
							}
						}
						if (mn.isClosed()) {
							mn.destroy();
						}
						break;
					default :
						break;
				}
			}
			// The input queue is emptied after every frame in which scripts ran, whether or not
			// anything used it.
			GGui.getInstance().getInputManager().clearInputQueue();
		}
	}

	/**
	 * Keeps only loads younger than 60 s, for example one started 61000 ms ago is dropped. It
	 * builds a new table rather than removing entries during enumeration. A dropped load's key
	 * never gets an instance.
	 */
	private static void cycleLoading() {
		Enumeration enu = loadingVMID.keys();
		Hashtable rest = new Hashtable();
		while (enu.hasMoreElements()) {
			String id = (String) enu.nextElement();
			LoadingGTLParam param = (LoadingGTLParam) loadingVMID.get(id);
			if ((System.currentTimeMillis() - param.loadingStartTime) < 60 * 1000) {
				rest.put(id, param);
			}
		}
		loadingVMID = rest;
		checkLoading();
	}

	/**
	 * Hands the parameter over once; a second call for the same id returns null.
	 */
	public static Object getVMParam(String vmId) {
		return vmparams.remove(vmId);
	}

	/**
	 * A null param stores nothing, so a parameter left from an earlier call for this id stays in
	 * place.
	 */
	public static int openUI(String vmId, Object param) {
		if (param != null) {
			vmparams.put(vmId, param);
		}
		return loadVMGame(vmId, GTL.VM_TYPE_UI);
	}

	public static GTL getVMGameByVMKey(int vmKey) {
		return (GTL) openedGTLs.get(new Integer(vmKey));
	}

	public static GTL getVMGame(String name) {
		Object[] vgs = GTLManager.openedGTLs.values();
		for (int i = 0; i < vgs.length; i++) {
			if (((GTL) vgs[i]).vmId.equals(name)) {
				return (GTL) vgs[i];
			}
		}
		return null;
	}

	/**
	 * Same as getVMGame but takes the topmost match instead of the first.
	 */
	public static GTL getLastVMGame(String name) {
		Object[] vgs = GTLManager.openedGTLs.values();
		for (int i = vgs.length - 1; i >= 0; i--) {
			if (((GTL) vgs[i]).vmId.equals(name)) {
				return (GTL) vgs[i];
			}
		}
		return null;
	}
	
	public static int loadVMGame(String gtlName, byte vmType) {
		GTL result = getVMGame(gtlName);
		// The key is taken before loading, so it is returned even when loading waits or fails.
		int key = keyMaker.nextKey();
		// Only the first instance with this name is checked. If it is a singleton, it is closed
		// and destroyed before the new one is built.
		if ((result != null) && result.isSingleton) {
			result.close();
			result.destroy();
		}
		byte[] etfData = (byte[])vmCache.get(gtlName);
		boolean needUnzip = false;
		// Cached bytes are already inflated; resource bytes are compressed and need inflating.
		if (etfData == null){
			etfData = GameMain.resourceManager.findResource( gtlName + ".etf");
			needUnzip = true;
		}
		if (etfData == null) {
			loadingVMID.put(gtlName, new LoadingGTLParam(key, vmType, System.currentTimeMillis()));
			GameMain.resourceManager.requestResource(gtlName + ".etf");
			// Only the first pending load switches state and fires EVENT_LOADING_GTL_START. Later
			// loads just join loadingVMID.
			if (state == STATE_IDLE) {
				state = STATE_REQUESTING_VMUI;
                EventManager.addEvent(Const.EVENT_LOADING_GTL_START, VM.realize(null, gtlName), true);
			}
		} else {
			try {
				if (needUnzip){
					etfData = Zip.inflate(etfData);
				}
				// If loading throws, the exception is printed and the key is returned with no GTL
				// under it. Types other than 0 and 1 add nothing.
				switch (vmType) {
					case GTL.VM_TYPE_LOGIC :
						addUI(key, gtlName, etfData, GTL.VM_TYPE_LOGIC);
						break;
					case GTL.VM_TYPE_UI :
						addUI(key, gtlName, etfData, GTL.VM_TYPE_UI);
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return key;
	}	
	
	/**
	 * Buffers downloaded bytes until the next cycle; if the same name arrives twice before then,
	 * only the latest bytes are kept.
	 */
	private static Hashtable downloadedETFs = new Hashtable();
	public static void recvEtfData(String gtlName, byte[] etfData) {
		downloadedETFs.put(gtlName, etfData);
	}	
	
	private static void recvEtfDataImpl(String gtlName, byte[] etfData) {
		LoadingGTLParam param = null;
		try {
			// If the load already timed out, param is null, the exception is swallowed and nothing
			// is added. A load still pending that fails is printed. checkLoading still runs.
			param = (LoadingGTLParam) loadingVMID.remove(gtlName);
			addUI(param.key, gtlName, Zip.inflate(etfData), param.vmType);
            EventManager.addEvent(Const.EVENT_LOADING_GTL_FINISH, param.key, false);
		} catch (Exception e) {
			if (param != null) {
				e.printStackTrace();
			}
		}
		checkLoading();
	}	
	
	/**
	 * Drains the buffer and builds each instance inside the frame cycle rather than when
	 * recvEtfData is called.
	 */
	private static void checkDownloadedETFs() {
		if (downloadedETFs.size()>0) {
			Enumeration keys = downloadedETFs.keys();
			while (keys.hasMoreElements()) {
				String gtlName = (String) keys.nextElement();
				byte[] etfData = (byte[]) downloadedETFs.remove(gtlName);
				
				recvEtfDataImpl(gtlName, etfData);
			}
		}
	}
	
	/**
	 * Fires EVENT_NO_LOADING_GTL whenever it is called with nothing pending, so each processed
	 * download can fire it again even when already idle.
	 */
	private static void checkLoading() {
		if (loadingVMID.size() == 0) {
			GTLManager.state = GTLManager.STATE_IDLE;
			EventManager.addEvent(Const.EVENT_NO_LOADING_GTL, 0, false);
		}
	}
	
	/**
	 * Libraries are registered before this instance executes entry 0. Library instances are
	 * registered but not executed, and the count rises without an isShown test.
	 */
	private static void addUI(int key, String vmId, byte[] etfData, byte vmType) throws Exception {
		if (GameConfig.needCacheVm.containsKey(vmId)) {
			vmCache.put(vmId, etfData);
		}
		loadUsedLib(etfData);
		GTL mn = new GTL(vmId, etfData, null, vmType);
		mn.vmKey = new Integer(key);
		GTLManager.openedGTLs.put(mn.vmKey, mn);
		if (vmType != GTL.VM_TYPE_LIB) {
			mn.gtvm.execute(0);
		}
		if (mn.isUnTransparent(true)) {
			GTLManager.unTransparentCount++;
		}
		if (vmType == GTL.VM_TYPE_UI) {
			Quest.setEventMask(32);
		}
	}

	/**
	 * Parses the data with a throwaway executor only to read libNames. Each library not yet open
	 * by name is read from local resources and added through addUI, which in turn loads that
	 * library's own libraries.
	 */
	private static void loadUsedLib(byte[] etfData) throws IOException, Exception {
		VM tmpVM = GameMIDlet.inst.createVMExcutor(null);
		tmpVM.loadETF(etfData);
		for (int i = 0; i < tmpVM.libNames.length; i++) {
			String libName = tmpVM.libNames[i];
			if (null == GTLManager.getVMGame(libName)) {
				byte[] tmpData = GameMain.resourceManager.findResource(libName + ".etf");
				addUI(keyMaker.nextKey(), libName, Zip.inflate(tmpData), GTL.VM_TYPE_LIB);
			}
		}
	}

	/**
	 * Removes only the topmost instance with this id.
	 */
	public static void removeVMGame(String vmId) {
		GTL vg = getLastVMGame(vmId);
		if (vg != null) {
			if (vg.isUnTransparent(true) && vg.isShown()) {
				GTLManager.unTransparentCount--;
			}
			vg.destroy();
			GTLManager.openedGTLs.remove(vg.vmKey);
		}
	}

	/**
	 * Offers the segment from the top down and stops at the first instance that marks it handled.
	 */
	public static void handleSegment(UASegment segment) {
		Object[] vgs = GTLManager.openedGTLs.values();
		if (vgs == null) {
			return;
		}
		for (int i = vgs.length - 1; i >= 0; i--) {
			GTL vg = (GTL) vgs[i];
			vg.processPacket(segment);
			if (segment.handled) {
				return;
			}
		}
	}

	/**
	 * Scans down to the topmost opaque UI and draws upward from it. For example, with [opaque UI
	 * A, logic B, transparent UI C], drawing starts at A, then B executes entry 4, then C is
	 * drawn. If nothing is opaque, drawing starts at index 0.
	 */
	public static void drawAll(Graphics g) {
		int uiCount = GTLManager.openedGTLs.size();
		int firstIndex = uiCount - 1;
		Object[] values = GTLManager.openedGTLs.values();
		for (; firstIndex >= 0; firstIndex--) {
			GTL visibleUI = (GTL) values[firstIndex];
			if (visibleUI == null) {
				break;
			}
			if (!visibleUI.isTransparent() && visibleUI.vmType == GTL.VM_TYPE_UI) {
				break;
			}
		}
		if (firstIndex < 0) {
			firstIndex = 0;
		}
		for (; firstIndex < uiCount; firstIndex++) {
			GTL mn = (GTL) values[firstIndex];
			if (mn.vmType == GTL.VM_TYPE_UI) {
				mn.draw(g);
			} else if(mn.vmType==GTL.VM_TYPE_LOGIC){
				mn.gtvm.execute(4);
			}
		}
	}

	
	
	/**
	 * Closes UI instances from the top down. Type 1 stops at refUI, leaving it and everything
	 * below it open; any other type closes all of them.
	 */
	public static void closeAllUI(GTL refUI, int type) {
		Object[] vgs = GTLManager.openedGTLs.values();
		if (vgs == null) {
			return;
		}
		for (int i = vgs.length - 1; i >= 0; i--) {
			GTL vg = (GTL) vgs[i];
			if (vg.vmType == GTL.VM_TYPE_UI) {
				if (type == 1 && vg == refUI) {
					return;
				}
				vg.close();
			}
		}
	}

	/**
	 * Only closes the instance; a closed UI instance is destroyed by a later cycle.
	 */
	public static void closeVM(int vmKey) {
		GTL vg = (GTL) GTLManager.openedGTLs.get(new Integer(vmKey));
		if (vg != null) {
			vg.close();
		}
	}

	public static void closeVM(String gtlName) {
		GTL vg = getVMGame(gtlName);
		if (vg != null) {
			vg.close();
		}
	}
	
	/**
	 * Also true while a download for this name is pending.
	 */
	public static boolean hasUI(String gtlName) {
		GTL vg = getVMGame(gtlName);
		return (vg != null && vg.vmId.equals(gtlName) && !vg.isClosed()) || loadingVMID.containsKey(gtlName);
	}

	/**
	 * With true it relies on unTransparentCount; with false it asks each instance through
	 * isUnTransparent(false).
	 */
	public static boolean isAllTransparent(boolean checkCatchInput) {
		boolean isAllTransparent = true;
		if (checkCatchInput) {
			if (GTLManager.unTransparentCount > 0) {
				isAllTransparent = false;
			}
		} else {
			Object[] vgs = GTLManager.openedGTLs.values();
			if (vgs == null) {
				return isAllTransparent;
			}
			for (int i = 0; i < vgs.length; i++) {
				GTL vg = (GTL) vgs[i];
				if (vg.isUnTransparent(checkCatchInput)) {
					isAllTransparent = false;
					break;
				}
			}
		}
		return isAllTransparent;
	}

	/**
	 * Returns the live table itself, so changes made through it affect the manager.
	 */
	public static SortHashtable getVMGames() {
		return openedGTLs;
	}

	/**
	 * Takes the topmost UI instance whether or not it is shown or closed.
	 */
	public static String getTopUIVMId() {
		int vmcount = GTLManager.openedGTLs.size();
		Object[] values = GTLManager.openedGTLs.values();
		for (int i = vmcount - 1; i >= 0; i--) {
			GTL mn = (GTL) values[i];
			if (mn.vmType == GTL.VM_TYPE_UI) {
				return mn.vmId;
			}
		}
		return null;
	}

	/**
	 * Unlike getTopUIVM, this requires the UI instance to be shown and to have at least one canvas
	 * unit.
	 */
	public static boolean isUIVmExisted() {
		boolean ret = false;
		int vmcount = GTLManager.openedGTLs.size();
		Object[] vgs = GTLManager.openedGTLs.values();
		for (int i = vmcount - 1; i >= 0; i--) {
			GTL mn = (GTL) vgs[i];
			if (mn.getType() == GTL.VM_TYPE_UI
					&& mn.guiVMCanvasUnits.size() > 0
					&& mn.isShown()) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	public static GTL getTopUIVM() {
		int vmcount = GTLManager.openedGTLs.size();
		Object[] values = GTLManager.openedGTLs.values();
		for (int i = vmcount - 1; i >= 0; i--) {
			GTL mn = (GTL) values[i];
			if (mn.vmType == GTL.VM_TYPE_UI) {
				return mn;
			}
		}
		return null;
	}
	
	/**
	 * Draws from the same keyMaker that supplies instance keys.
	 */
	public static int makeKey(){
		return keyMaker.nextKey();
	}	
}
