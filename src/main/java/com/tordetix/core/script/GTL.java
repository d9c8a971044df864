/*
 * Runs one compiled script VM (a VMExcutor built by GameMIDlet) and drives it through numbered
 * execute phases: 1 for the logic cycle, 2 for packets, 3 for input, 4 for paint and 5 for
 * teardown. For UI VMs, each phase is first applied to the canvas units in guiVMCanvasUnits: a
 * unit builds a callee stack of widgets, guiCollectCommonfuncPtr stores it in guiCallStack, and
 * guiProcessCommonFuncCallback invokes each widget's script function from its vmData slot. Input
 * becomes GEvent objects queued in guiEventList and dispatched to widget handlers, which bubble up
 * the parent chain until one returns nonzero. The constructor runs init before link, and destroy
 * runs phase 5, releases the VM, removes it from GTLManager and posts a destroyed event.
 */
package com.tordetix.core.script;

import com.tordetix.android.opengl.GLGraphics;
import com.tordetix.core.entry.GameMIDlet;
import com.tordetix.core.gui.Event.GActionEvent;
import com.tordetix.core.gui.Event.GEvent;
import com.tordetix.core.gui.Event.GFocusEvent;
import com.tordetix.core.gui.Event.GKeyEvent;
import com.tordetix.core.gui.Event.GTouchEvent;
import com.tordetix.core.gui.GContainer;
import com.tordetix.core.gui.GGui;
import com.tordetix.core.gui.GVMCanvasUnit;
import com.tordetix.core.gui.GWidget;
import com.tordetix.core.gui.Input.GInput;
import com.tordetix.core.gui.Input.GInputManager;
import com.tordetix.core.gui.Theme.GTheme;
import com.tordetix.core.gui.Theme.GThemeImpl;
import com.tordetix.core.gui.Utility.GPoint;
import com.tordetix.core.io.UASegment;
import com.tordetix.core.util.Const;
import com.tordetix.core.util.GraphicsUtil;
import com.tordetix.core.world.EventManager;
import com.tordetix.core.world.GameConfig;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.BufferGraphics;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

//负责执行TYPE-GTL，GTP文件等VM
public class GTL {

	/**
	 * Key under which GTLManager holds this instance; destroy passes it to
	 * GTLManager.deleteVMGame.
	 */
	public Integer               vmKey;
	/**
	 * Set by close(); vmCycle, cycleUI, draw, processPacket and the widget callback dispatcher
	 * return early once it is true, while destroy ignores it.
	 */
	public boolean               closed;
	public String                vmId;
	public VMExcutor             gtvm;
	public static final byte     VM_TYPE_LOGIC   = 0;
	public static final byte     VM_TYPE_UI      = 1;
	public static final byte     VM_TYPE_LIB     = 2;
	protected byte               vmType          = VM_TYPE_LOGIC;
	private boolean              isShown         = true;
	public boolean               isSingleton;
	/**
	 * True from construction for UI VMs; isUnTransparent counts it only when its caller asks to
	 * include input capture.
	 */
	private boolean              catchInput;
	/**
	 * True from construction for library VMs; a UI VM that is not transparent always counts as
	 * opaque in isUnTransparent.
	 */
	private boolean              transparent;

	// GUIVM
	public Hashtable guiVMAllWidgetsMap = new Hashtable();
	/**
	 * Canvas units are ordered bottom to top: input and cycle walk from the last element down,
	 * paint walks from the first up, so later units draw over earlier ones and see input first.
	 */
	public Vector    guiVMCanvasUnits   = new Vector();
	/**
	 * FIFO queue: guiPushEvent and guiProcessCycleUI append at the end, guiPumpEvent takes from
	 * index 0.
	 */
	public Vector    guiEventList       = new Vector();
	/**
	 * Filled by guiCollectCommonfuncPtr and reset to null at the end of
	 * guiProcessCommonFuncCallback, so the collect call must come right before each callback pass
	 * for modes 1, 2, 4 and 5.
	 */
	public Vector    guiCallStack       = null;
	/**
	 * Single-slot argument array reused for every widget callback; slot 0 holds the realized
	 * address of the widget's vmData.
	 */
	private int[] paramCache = new int[1];
	private int[] paramCacheEmpty = new int[0];
	/**
	 * Reused event argument array: [0] widget address, [1] event type, then key code and
	 * modifiers, touch x and y, or the realized action id string.
	 */
	private int[] paramCacheEvent = new int[4];

	/**
	 * Flags are set from the type before the executor exists, and a library VM is named and
	 * registered with VM before init and link run on the image data.
	 */
	public GTL(String aVmId, byte[] imageData, byte[] etdData, byte aVmType) throws Exception {
		vmId = aVmId;
		vmType = aVmType;
		if(aVmType == VM_TYPE_UI){
			catchInput = true;
		}else if(aVmType == VM_TYPE_LIB){
			isShown = false;
			transparent = true;
		}
		gtvm = GameMIDlet.inst.createVMExcutor(this);
		if (aVmType == VM_TYPE_LIB) {
			gtvm.gtlName = aVmId;
			VM.registerLibrary(gtvm);
		}
		isSingleton = true;
		gtvm.init(imageData);
		gtvm.link();
	}

	public byte getType() {
		return vmType;
	}

	public boolean isShown() {
		return isShown;
	}

	/**
	 * GTLManager.unTransparentCount changes only on a real change of visibility, and only for a VM
	 * that isUnTransparent(true) accepts at that moment; the flags are read at call time, so
	 * changing transparency or input capture while shown is not reflected in the counter.
	 */
	public void setShown(boolean shown) {
		if (shown != isShown) {
			isShown = shown;
			if(isUnTransparent(true)){
				if (shown) {
					GTLManager.unTransparentCount++;
				} else {
					GTLManager.unTransparentCount--;
				}
			}
		}
	}

	public String getName() {
		return vmId;
	}

	public String toString() {
		return vmId;
	}

	// LOGIC
	void vmCycle() {
		if (closed || gtvm == null) {
			return;
		}
		if (vmType == VM_TYPE_UI) {
			guiProcessCycle();
		}
		gtvm.execute(1);
	}

	// 该函数用来处理输入事件
	public void cycleUI() {
		if (closed || gtvm == null) {
			return;
		}
		guiProcessCycleUI();
		gtvm.execute(3);
	}

	public VM getVM() {
		return gtvm;
	}

	/**
	 * Widgets paint first, through GGui's graphic context, then the script's phase 4 draws on top;
	 * hidden, closed or destroyed VMs draw nothing.
	 */
	public void draw(Graphics g) {
		if (closed || gtvm == null || !isShown)return;
		guiProcessPaint();
		gtvm.execute(4);
	}

	/**
	 * Only marks the VM closed so the per-frame calls stop; the executor and widgets stay alive
	 * until destroy.
	 */
	public void close() {
		closed = true;
	}

	// 判断实例是否被关闭
	public boolean isClosed() {
		return closed;
	}

	// 是否透明
	public boolean isTransparent() {
		return transparent;
	}

	// 是否为非透明
	public boolean isUnTransparent(boolean catchinput) {
		// Example: a UI VM with transparent true and catchInput true gives true for catchinput
		// true and false for catchinput false; a logic or library VM always gives false.
		return vmType == VM_TYPE_UI && (!transparent || (catchinput && catchInput));
	}

	// 设置透明
	public void setTransparent(boolean transparent) {
		this.transparent = transparent;
	}

	// 设置GV单例
	public void setSingleton(boolean set) {
		isSingleton = set;
	}

	// 是否获取了GV单例
	public boolean getSingleton() {
		return isSingleton;
	}

	// 是否获取了全屏输入
	public boolean isCatchInput() {
		return catchInput;
	}

	// 设置全屏输入
	public void setCatchInput(boolean catchinput) {
		catchInput = catchinput;
	}

	
	/**
	 * 通知游戏中某个GTL
	 * 
	 * @param gameId
	 *            游戏Id
	 * @param notifyType
	 *            通知类型
	 * @param notifyContent
	 *            通知内容
	 */
	public static void gameNotify(String gameId, int notifyType, Object notifyContent) {
		// Does nothing when GTLManager has no VM for gameId; otherwise calls the script function
		// named GameNotify with the type as a raw int and the content as a temporary object.
		GTL vg = GTLManager.getVMGame(gameId);
		if (vg != null) {
			vg.callback("GameNotify", new Object[] { new Integer(notifyType), notifyContent });
		}
	}

	/**
	 * Integer arguments pass as raw ints and every other object is wrapped with VM.makeTempObject;
	 * for example {5, "abc"} becomes [5, handle of "abc"], and a null array passes null params.
	 * Locking on the VM keeps the call from interleaving with other code synchronized on it, and
	 * -1 is returned once destroy has cleared gtvm.
	 */
	public int callback(String functionName, Object[] objects) {
		VM myVm = gtvm;
		if (myVm != null) {
			synchronized (myVm) {
				int[] vmParams = null;
				if (objects != null) {
					vmParams = new int[objects.length];
					for (int i = 0; i < objects.length; i++) {
						if (objects[i] instanceof Integer) {
							vmParams[i] = ((Integer) objects[i]).intValue();
						} else {
							vmParams[i] = VM.makeTempObject(objects[i]);
						}
					}
				}
				return myVm.callback(functionName, vmParams);
			}
		}
		return -1;
	}

	/**
	 * Fresh collections replace the old ones, so any code still holding the previous Vector or
	 * Hashtable keeps its contents.
	 */
	public void guiClear() {
		guiVMCanvasUnits = new Vector();
		guiEventList = new Vector();
		guiCallStack = null;
		guiVMAllWidgetsMap = new Hashtable();
	}

	/**
	 * UI VMs unregister every canvas unit before phase 5 and clear GUI state after it, logic VMs
	 * run phase 5 alone, and library VMs skip phase 5. Clearing gtvm makes a second call a no-op
	 * and turns the per-frame methods into no-ops.
	 */
	public void destroy() {
		if (gtvm != null) {
			if (vmType == VM_TYPE_UI) {
				guiProcessDestroy();
				gtvm.execute(5);
				guiClear();
			}else if(vmType != VM_TYPE_LIB){
				gtvm.execute(5);
			}
			gtvm.destroy();
			gtvm = null;
			GTLManager.deleteVMGame(vmKey);
			// EVENT_GTL_DESTROYED carries the VM id, posted once the VM is removed from the manager.
			EventManager.addEvent(Const.EVENT_GTL_DESTROYED, VM.realize(null, vmId),true);
		}
		
	}
	
	//
	// GUI VM
	//
	public void guiPushEvent(GEvent event) {
		// Only UI VMs queue events, and null events are dropped.
		if (vmType == VM_TYPE_UI) {
			if (event != null) {
				guiEventList.addElement(event);
			}
		}
	}

	// 查找第一个激活的CanvasUnit
	int findStartCanvasunitIndex(int stage) {
		int cnt = -1;
		if (guiVMCanvasUnits.size() > 0) {
			switch (stage) {
				case 1:
				case 3:
				case 4: {
					int end = guiVMCanvasUnits.size();
					for (cnt = end - 1; cnt >= 0; cnt--) {
						GVMCanvasUnit cu = (GVMCanvasUnit) guiVMCanvasUnits.elementAt(cnt);
						if (cu.isVisible()) {
							if ((stage == 3) && cu.isModal()) {
								break;
							}
						}
					}
					if (cnt < 0) {
						cnt = 0;
					}
				}
				break;
				case 2:
				case 5: {
					cnt = 0;
				}
				break;
				default:
					break;
			}
		}
		return cnt;
	}

	// 收集事件函数指针
	void guiCollectCommonfuncPtr(GVMCanvasUnit gCu, int mode) {
		gCu.collectVMCalleeStack(mode);
		guiCallStack = gCu.getVMCalleeStack(mode);
	}

	// 调用用户GUI函数(Cycle,Packet,Paint,Destroy)
	void guiProcessCommonFuncCallback(int mode) {
		if (closed)return;
		if(mode == 3){
			gui_processCycleUICallBack();
			return;
		}
		// vmData中对应用户函数的位置
		int vmfunctionId;
		switch (mode) {
			case 1: {
				vmfunctionId = GWidget.GW_FUNC_CYCLE;
			}
			break;
			case 2: {
				vmfunctionId = GWidget.GW_FUNC_PACKET;
			}
			break;
			case 4: {
				vmfunctionId = GWidget.GW_FUNC_PAINT;
			}
			break;
			case 5: {
				vmfunctionId = GWidget.GW_FUNC_DESTROY;
			}
			break;
			default:
				return;
		}
		GContainer currentContainer = null;
		int calleeSize = guiCallStack.size();
		Graphics graphics = null;
		int clipx = 0, clipy = 0, clipw = 0, cliph = 0;
		// The current clip is saved so it can be restored for parentless widgets and after the
		// loop.
		if(mode == 4){
			graphics = GGui.getInstance().getGraphicContext();
			clipx = graphics.getClipX();
			clipy = graphics.getClipY();
			clipw = graphics.getClipWidth();
			cliph = graphics.getClipHeight();
		}
		GPoint tmpPoint = new GPoint();
		for (int i = 0; i < calleeSize; i++) {
			GWidget calleeWidget = (GWidget) guiCallStack.elementAt(i);
			if(mode == 4){
				// The clip changes only when the parent differs from the previous widget's, so
				// consecutive siblings share one setClip to their container's clip area.
				if(calleeWidget.getParent() != currentContainer){
					currentContainer = calleeWidget.getParent();
					if(currentContainer == null){
						graphics.setClip(clipx, clipy, clipw, cliph);
					}else{
						currentContainer.getClipArea(GWidget.bufferRect);
						graphics.setClip(GWidget.bufferRect.x, GWidget.bufferRect.y, GWidget.bufferRect.w, GWidget.bufferRect.h);
					}
				}
			}
			// With OpenGL and buffering on, a widget not marked auto-dirty is re-rendered only
			// when dirty or when its absolute position no longer matches the buffered offset;
			// otherwise its recorded batch is replayed.
			if(Canvas.openglMode && GameConfig.bufferUIComponents && !calleeWidget.isAutoDirty()){
				//GLGraphics
				calleeWidget.getAbsolutePosition(tmpPoint);
				if(calleeWidget.isDirty() || calleeWidget.bufferOffsetX!=tmpPoint.x || calleeWidget.bufferOffsetY!=tmpPoint.y){
					GLGraphics oldg = (GLGraphics)GraphicsUtil.graphics;
					// Both GraphicsUtil.graphics and GGui's context are pointed at the new
					// permanent buffer, so the script callback and native draw both record into
					// it, and both are restored afterwards.
					GLGraphics newg = new GLGraphics(oldg);
					newg.permanent = true;
					GraphicsUtil.graphics = newg;
					GGui.instance.setGraphicContext(newg);
					// A slot value of -1 means no script function; then only paint mode falls back
					// to the widget's native draw.
					boolean hasuserfunction = calleeWidget.vmData[vmfunctionId] != -1;
					if(hasuserfunction){
						// The widget's vmData is realized as a VM object, passed as the only
						// argument and freed once the callback returns.
						paramCache[0] = VM.realize(gtvm,calleeWidget.vmData);
						gtvm.callback(calleeWidget.vmData[vmfunctionId],paramCache);
						gtvm.free(paramCache[0]);
					}else{
						if(mode == 4){
							calleeWidget.draw(GGui.getInstance().getGraphicContext());
						}
					}
					// The previous GL buffer is destroyed before the new one replaces it.
					if(calleeWidget.bufferPaint != null){
						calleeWidget.bufferPaint.destroy();
					}
					// Clearing dirty and storing the position makes the next pass reuse this
					// buffer unless the widget changes or moves.
					calleeWidget.setDirty(false,false);
					calleeWidget.bufferPaint = newg;
					calleeWidget.bufferOffsetX = tmpPoint.x;
					calleeWidget.bufferOffsetY = tmpPoint.y;
					
					GraphicsUtil.graphics = oldg;
					GGui.instance.setGraphicContext(oldg);
				}
				((GLGraphics)GraphicsUtil.graphics).drawBatch2(calleeWidget.bufferPaint,0,0);
			}else{
				// Without OpenGL the same caching uses a BufferGraphics kept in bufferPaint2 and
				// applied to the current graphics at 0,0.
				if(GameConfig.bufferUIComponents && !calleeWidget.isAutoDirty()){
					//BufferGraphics
					calleeWidget.getAbsolutePosition(tmpPoint);
					if(calleeWidget.isDirty() || calleeWidget.bufferOffsetX!=tmpPoint.x || calleeWidget.bufferOffsetY!=tmpPoint.y){
						Graphics oldg = GraphicsUtil.graphics;
						BufferGraphics newg = new BufferGraphics(oldg);
						GraphicsUtil.graphics = newg;
						GGui.instance.setGraphicContext(newg);
						boolean hasuserfunction = calleeWidget.vmData[vmfunctionId] != -1;
						if(hasuserfunction){
							paramCache[0] = VM.realize(gtvm,calleeWidget.vmData);
							gtvm.callback(calleeWidget.vmData[vmfunctionId],paramCache);
							gtvm.free(paramCache[0]);
						}else{
							if(mode == 4){
								calleeWidget.draw(GGui.getInstance().getGraphicContext());
							}
						}
						calleeWidget.setDirty(false,false);
						calleeWidget.bufferPaint2 = newg;
						calleeWidget.bufferOffsetX = tmpPoint.x;
						calleeWidget.bufferOffsetY = tmpPoint.y;
						
						GraphicsUtil.graphics = oldg;
						GGui.instance.setGraphicContext(oldg);
					}
					calleeWidget.bufferPaint2.apply(GraphicsUtil.graphics, 0, 0);
				}else{
					// Unbuffered path: the script function or native draw runs directly on the
					// current context every pass.
					boolean hasuserfunction = calleeWidget.vmData[vmfunctionId] != -1;
					if(hasuserfunction){
						paramCache[0] = VM.realize(gtvm,calleeWidget.vmData);
						gtvm.callback(calleeWidget.vmData[vmfunctionId],paramCache);
						gtvm.free(paramCache[0]);
					}else{
						if(mode == 4){
							calleeWidget.draw(GGui.getInstance().getGraphicContext());
						}
					}
				}
			}
		}
		if(mode == 4){
			graphics.setClip(clipx, clipy, clipw, cliph);
		}
		// Clearing the stack forces a fresh collect before the next dispatch.
		guiCallStack = null;
	}

	// 添加GUI
	public void addWidget(GWidget ownedWidget) {
		if (ownedWidget != null) {
			guiVMAllWidgetsMap.put(new Integer(ownedWidget.getId()), ownedWidget);
		}
	}

	// 移出GUI
	public void removeWidget(GWidget toRemoveWidget){
		int vmDestructor = toRemoveWidget.getVMData(GWidget.GW_FUNC_DESTROY);
		int selfObj = VM.realize(gtvm, toRemoveWidget.vmData);
		if (vmDestructor != 0 && selfObj != 0) {
			int[] params = new int[1];
			params[0] = selfObj;
			toRemoveWidget.setVMData(GWidget.GW_FUNC_DESTROY, 0);
			gtvm.callback(vmDestructor,params);
		}
		gtvm.free(selfObj);
		if (toRemoveWidget != null) {
			guiVMCanvasUnits.removeElement(toRemoveWidget);
			guiVMAllWidgetsMap.remove(new Integer(toRemoveWidget.getId()));
			if(toRemoveWidget.bufferPaint != null){
				toRemoveWidget.bufferPaint.destroy();
				toRemoveWidget.bufferPaint = null;
			}
		}
	}

	/**
	 * Returns null for address 0, for a pointer that does not resolve, or for an id not in the
	 * map.
	 */
	public GWidget getWidgetByVmaddr(int vmAddr) {
		if (vmAddr != 0) {
			int[] vmWidgetData = (int[]) gtvm.followPointer(vmAddr);
			if (vmWidgetData != null) {
				// Widgets are keyed by getId(), so GO_CLIENTID of the widget's VM data must hold
				// that id for this lookup to succeed.
				return (GWidget) guiVMAllWidgetsMap.get(new Integer(vmWidgetData[GWidget.GO_CLIENTID]));
			}
		}
		return null;
	}

	/*********** VM Process **********/
	void guiProcessCycle() {
		if (guiVMCanvasUnits == null || guiVMCanvasUnits.size() <= 0) {
			return;
		}
		int cuStartIndex = findStartCanvasunitIndex(1);
		if (cuStartIndex != -1) {
			int cuSize = guiVMCanvasUnits.size();
			for (int n = cuSize - 1; n >= cuStartIndex; n--) {
				GVMCanvasUnit gCu = (GVMCanvasUnit) guiVMCanvasUnits.elementAt(n);
				if (gCu.isVisible()) {
					guiCollectCommonfuncPtr(gCu, 1);
					guiProcessCommonFuncCallback(1);
					if (!gCu.getValid()) {
						gCu.validate();
					}
				}
			}
		}
	}

	// 将输入事件放入消息队列中处理
	void guiProcessCycleUI(){
		if (guiVMCanvasUnits == null || guiVMCanvasUnits.size() <= 0) {
			return;
		}
		int cuStartIndex = findStartCanvasunitIndex(3);
		GInputManager inputManager = GGui.getInstance().getInputManager();
		if (cuStartIndex != -1) {
			int inputSize = inputManager.getInputSize();
			int cuSize = guiVMCanvasUnits.size();
			for (int i = 0; i < inputSize; i++) {
				GInput input = inputManager.getInputByIndex(i);
				for (int n = cuSize - 1; n >= cuStartIndex; n--) {
					GVMCanvasUnit gCu = (GVMCanvasUnit) guiVMCanvasUnits.elementAt(n);
					if (gCu.isVisible()) {
						GEvent cuEvent = gCu.makeEventFromInput(input);
						if (cuEvent != null) {
							guiEventList.addElement(cuEvent);
						}
						if (gCu.isModal()) {
							break;
						}
					}
				}
			}
		}
		if(!guiEventList.isEmpty()){
			guiProcessCommonFuncCallback(3);
		}
		GInputManager simulationInputManager = GGui.getInstance().getSimulationInputManager();
		if(simulationInputManager.getInputSize() > 0){
			if (cuStartIndex != -1) {
				int inputSize = simulationInputManager.getInputSize();
				int cuSize = guiVMCanvasUnits.size();
				for (int i = 0; i < inputSize; i++) {
					GInput input = simulationInputManager.getInputByIndex(i);
					for (int n = cuSize - 1; n >= cuStartIndex; n--) {
						GVMCanvasUnit gCu = (GVMCanvasUnit) guiVMCanvasUnits.elementAt(n);
						if (gCu.isVisible()) {
							GEvent cuEvent = gCu.makeEventFromInput(input);
							if (cuEvent != null) {
								guiEventList.addElement(cuEvent);
							}
							if (gCu.isModal()) {
								break;
							}
						}
					}
				}
			}
		}
		if(!guiEventList.isEmpty()){
			guiProcessCommonFuncCallback(3);
		}
		simulationInputManager.clearInputQueue();
	}

	// PACKET
	void guiProcessPacket() {
		if (guiVMCanvasUnits == null || guiVMCanvasUnits.size() <= 0) {
			return;
		}
		int cuStartIndex = findStartCanvasunitIndex(2);
		if (cuStartIndex != -1) {
			int cuSize = guiVMCanvasUnits.size();
			for (int m = cuSize - 1; m >= cuStartIndex; m--) {
				GVMCanvasUnit gCu = (GVMCanvasUnit) guiVMCanvasUnits.elementAt(m);
				guiCollectCommonfuncPtr(gCu, 2);
				guiProcessCommonFuncCallback(2);
			}
		}
	}

	// PAINT
	void guiProcessPaint() {
		if (guiVMCanvasUnits == null || guiVMCanvasUnits.size() <= 0) {
			return;
		}
		int cuStartIndex = findStartCanvasunitIndex(4);
		if (cuStartIndex != -1) {
			int cuSize = guiVMCanvasUnits.size();
			for (int m = cuStartIndex; m < cuSize; m++) {
				GVMCanvasUnit gCu = (GVMCanvasUnit) guiVMCanvasUnits.elementAt(m);
				if (gCu.isVisible()) {
					guiCollectCommonfuncPtr(gCu, 4);
					if (!gCu.getValid()) {
						gCu.validate();
					}
					guiProcessCommonFuncCallback(4);
				}
			}
		}
	}

	// DESTORY
	void guiProcessDestroy() {
		if (guiVMCanvasUnits == null || guiVMCanvasUnits.size() <= 0) {
			return;
		}
		int cuStartIndex = findStartCanvasunitIndex(5);
		if (cuStartIndex != -1) {
			while (guiVMCanvasUnits.size() > 0) {
				GVMCanvasUnit gCu = (GVMCanvasUnit) guiVMCanvasUnits.elementAt(0);
				if (gCu != null) {
					GGui.getInstance().unregisterWidget(this, gCu);
				}
			}
		}
	}

	/**
	 * The segment is reset before the script's phase 2 reads it; if the script marks it handled,
	 * widget packet callbacks are skipped.
	 */
	public void processPacket(UASegment seg) {
		if (vmType == VM_TYPE_LIB)return;
		if (closed)return;
		seg.reset();
		gtvm.execute(2);
		if (!seg.handled) {
			guiProcessPacket();
		}
	}

	// 事件处理部分
	GEvent guiPumpEvent() {
		GEvent retEvent = null;
		int eventCnt = guiEventList.size();
		if (eventCnt > 0) {
			retEvent = (GEvent) guiEventList.elementAt(0);
			guiEventList.removeElementAt(0);
		}
		return retEvent;
	}

	GWidget pumpVmWidgetCallee(int type) {
		return null;
	}

	// 改变当前绘图模式的主题
	public void applyTheme(GTheme theme) {
		GThemeImpl tmpTheme = null;
		for (Enumeration e = guiVMAllWidgetsMap.elements(); e.hasMoreElements();) {
			GWidget w = (GWidget) e.nextElement();
			if (theme != null) {
				tmpTheme = theme.getThemeImpl(w.getType());
			}
			w.setTheme(tmpTheme);
			tmpTheme = new GThemeImpl();
		}
	}
	
    /**
     * Drains the whole queue by type; events queued by a handler during the drain are processed in
     * the same loop, and unknown types are dropped.
     */
    private void gui_processCycleUICallBack() {
        for (GEvent vgEvent = guiPumpEvent(); vgEvent != null; vgEvent = guiPumpEvent()) {
            switch (vgEvent.getEventType()) {
                case GEvent.IEventKeyPressed:
                case GEvent.IEventKeyReleased:
                    gui_handleKeyImpl((GKeyEvent)vgEvent);
                    break;
                case GEvent.IEventTouchPressed:
                case GEvent.IEventTouchReleased:
                case GEvent.IEventTouchDragged:
                case GEvent.IEventTouchMoved:
                    gui_handleTouchImpl((GTouchEvent)vgEvent);
                    break;
                case GEvent.IEventFocusGained:
                case GEvent.IEventFocusLost:
                    gui_handleFocusImpl((GFocusEvent)vgEvent);
                    break;
                case GEvent.IEventActionPerformed:
                    gui_handleActionImpl((GActionEvent)vgEvent);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only a positive handler slot is called, with the widget, event type and realized action id;
     * both realized objects are freed afterwards.
     */
    private void gui_handleActionImpl(GActionEvent actionEvent) {
        // Event Source
        GWidget eventSrc = actionEvent.getEventSource();
        int funcHandleAction = eventSrc.vmData[GWidget.GW_FUNC_HANDLEACTION];
        if(funcHandleAction > 0){
            int addr = VM.realize(gtvm, eventSrc.vmData);
            int strAddr = VM.realize(gtvm, actionEvent.getActionId());
            paramCacheEvent[0] = addr;
            paramCacheEvent[1] = actionEvent.getEventType();
            paramCacheEvent[2] = strAddr;
			gtvm.callback(funcHandleAction,paramCacheEvent);
			gtvm.free(addr);
			gtvm.free(strAddr);
        }
    }

    /**
     * A positive focus handler receives the widget and the event type; its realized address is
     * freed after the call.
     */
    private void gui_handleFocusImpl(GFocusEvent focusEvent) {
        // Event Source
        GWidget eventSrc = focusEvent.getEventSource();
        int funcHandleFocus = eventSrc.vmData[GWidget.GW_FUNC_HANDLEFOCUS];
        if(funcHandleFocus > 0){
        	int addr = VM.realize(gtvm, eventSrc.vmData);
            paramCacheEvent[0] = addr;
            paramCacheEvent[1] = focusEvent.getEventType();
			gtvm.callback(funcHandleFocus,paramCacheEvent);
			gtvm.free(addr);
        }
    }

    /**
     * A nonzero return consumes the event. Example: if the source returns 0 and its parent returns
     * 1, the grandparent is never called. Unconsumed key presses on arrow keys move focus to the
     * neighbour widget whose VM address is stored in the source's vmData.
     */
    private void gui_handleKeyImpl(GKeyEvent keyEvent) {
        int eventConsumed = 0;
        // Event Source
        GWidget eventSrc = keyEvent.getEventSource();
        if (eventSrc != null) {
            paramCacheEvent[1] = keyEvent.getEventType();
            paramCacheEvent[2] = keyEvent.getKeyCode();
            paramCacheEvent[3] = keyEvent.getModifierCode();
            // EventSource's Key Handle Function
            int funcHandleKey = eventSrc.vmData[GWidget.GW_FUNC_HANDLEKEY];
            // The GW_FUNC_HANDLE* slots count as set only when positive.
            if(funcHandleKey > 0){
            	int addr = VM.realize(gtvm, eventSrc.vmData);
                paramCacheEvent[0] = addr;
                eventConsumed = gtvm.callback(funcHandleKey,paramCacheEvent);
				gtvm.free(addr);
                // Slot 0 is zeroed after freeing so a freed address is not left in the shared
                // array.
                paramCacheEvent[0] = 0;
            }
            // Treverse Up the Widget Tree, excute the Key Handle Function
            if (0 == eventConsumed) {
                GWidget parent = eventSrc.getParent();
                while (parent != null && 0 == eventConsumed) {
                    int funcParentHandleKey = parent.vmData[GWidget.GW_FUNC_HANDLEKEY];
                    if(funcParentHandleKey > 0){
                    	int addr = VM.realize(gtvm, parent.vmData);
                        paramCacheEvent[0] = addr;
                        eventConsumed = gtvm.callback(funcParentHandleKey,paramCacheEvent);
						gtvm.free(addr);
                        paramCacheEvent[0] = 0;
                    }
                    // next level up
                    parent = parent.getParent();
                }
            }
            // Default use Key Handle Funtion: move focus to the sibling widget
            if (0 == eventConsumed && paramCacheEvent[1] == GEvent.IEventKeyPressed) {
                GWidget nextFocusedWidget = null;
                switch (paramCacheEvent[2]) {
                    case GInput.KEY_UP:
                        nextFocusedWidget = GGui.getInstance().getClientWidgetByVmAddr(this, eventSrc.vmData[GWidget.GW_UPWIDGET]);
                        break;
                    case GInput.KEY_DOWN:
                        nextFocusedWidget = GGui.getInstance().getClientWidgetByVmAddr(this, eventSrc.vmData[GWidget.GW_DOWNWIDGET]);
                        break;
                    case GInput.KEY_LEFT:
                        nextFocusedWidget = GGui.getInstance().getClientWidgetByVmAddr(this, eventSrc.vmData[GWidget.GW_LEFTWIDGET]);
                        break;
                    case GInput.KEY_RIGHT:
                        nextFocusedWidget = GGui.getInstance().getClientWidgetByVmAddr(this, eventSrc.vmData[GWidget.GW_RIGHTWIDGET]);
                        break;
                    default:
                        break;
                }
                if (null != nextFocusedWidget) {
                    nextFocusedWidget.requestFocus();
                }
            }
        }
    }

    /**
     * Touch events bubble up the parent chain the same way as keys, passing x and y in slots 2 and
     * 3, but have no default action when unconsumed.
     */
    private void gui_handleTouchImpl(GTouchEvent touchEvent) {
        int eventConsumed = 0;
        // Event Source
        GWidget eventSrc = touchEvent.getEventSource();
        if (eventSrc != null) {
            paramCacheEvent[1] = touchEvent.getEventType();
            paramCacheEvent[2] = touchEvent.getTouchEventPos().x;
            paramCacheEvent[3] = touchEvent.getTouchEventPos().y;
            // EventSource's Touch Handle Function
            int funcHandleTouch = eventSrc.vmData[GWidget.GW_FUNC_HANDLETOUCH];
            if(funcHandleTouch > 0){
            	int addr = VM.realize(gtvm, eventSrc.vmData);
                paramCacheEvent[0] = addr;
                eventConsumed = gtvm.callback(funcHandleTouch,paramCacheEvent);
				gtvm.free(addr);
                paramCacheEvent[0] = 0;
            }
            // Treverse Up the Widget Tree, excute the Touch Handle Function
            if (0 == eventConsumed) {
                GWidget parent = eventSrc.getParent();
                while (parent != null && 0 == eventConsumed) {
                    int funcParentHandleTouch = parent.vmData[GWidget.GW_FUNC_HANDLETOUCH];
                    if(funcParentHandleTouch > 0){
                    	int addr = VM.realize(gtvm, parent.vmData);
                        paramCacheEvent[0] = addr;
                        eventConsumed = gtvm.callback(funcParentHandleTouch,paramCacheEvent);
						gtvm.free(addr);
                        paramCacheEvent[0] = 0;
                    }
                    // next level up
                    parent = parent.getParent();
                }
            }
        }
    }
}
