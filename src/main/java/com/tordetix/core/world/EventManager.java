/*
 * Queues integer events and runs script listeners registered per type. Each cycle appends a marker
 * first, so it publishes only events queued before it began, and events added by listeners wait
 * for the next cycle. While an event is published it stays at the queue head, which is where
 * getEventType, getEventParam and setEventParam read it. removeEvent sets removeType to cut short
 * the remaining listeners of that event.
 */
package com.tordetix.core.world;

import com.tordetix.core.script.GTL;
import com.tordetix.core.script.VM;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class EventManager {
	/**
	 * Holds int triples of type, parameter and auto-free flag, where 1 frees the parameter's heap
	 * object after publishing, plus the cycle marker.
	 */
	private static Vector events = new Vector();
	private static final Byte marker = new Byte((byte) 0);// 事件分界线
	private static Hashtable register = new Hashtable();// 事件注册表
	private static int removeType = -1;// 上次删除的事件类型

	public static void cycle() {
		// 加事件分割线
		events.addElement(marker);
		while (events.size() > 0) {
			Object obj = events.elementAt(0);
			if (obj == marker) {
				events.removeElementAt(0);
				break;
			}
			publishEvent((int[]) obj);
			// The head is removed only after publishing so that listeners can read it; the size
			// check guards against a listener having emptied the queue through clear.
			if (events.size() > 0)
				events.removeElementAt(0);
		}
	}

	/**
	 * Registering the same GTL twice makes it run twice per event, and unreg removes only one copy
	 * per call.
	 */
	public static void regEvent(int type, GTL gtl) {
		Vector listeners = (Vector) register.get(new Integer(type));
		if (listeners == null) {
			listeners = new Vector();
			register.put(new Integer(type), listeners);
		}
		listeners.addElement(gtl);
	}

	private static void publishEvent(int[] evt) {
		int type = evt[0];

		Vector listeners = (Vector) register.get(new Integer(type));
		if (listeners != null) {
			removeType = -1;
			// A copy, so that a listener may unregister itself or another while they run.
			listeners = (Vector) listeners.clone();
			int cnt = listeners.size();
			for (int i = 0; i < cnt; i++) {
				GTL gtl = (GTL) listeners.elementAt(i);
				// This is checked before each listener, so a listener that removes this type
				// finishes its own run and only the later listeners are skipped.
				if (type == removeType) {
					removeType = -1;
					break;
				}
				if (gtl.gtvm == null)
					continue;
				gtl.gtvm.execute(6);
			}
			if (evt[2] == 1) {
				freeObjParam(evt[1]);
			}
		} else {
			if (evt[2] == 1) {
				freeObjParam(evt[1]);
			}
		}

	}

	private static void freeMultiObjParam(int addr) {
		int[] addrs = (int[]) VM.getHeapObj(addr);
		for (int i = 0; i < addrs.length; i++) {
			freeObjParam(addrs[i]);
		}
		freeObjParam(addr);
	}

	private static void freeObjParam(int addr) {
		VM.heapFreeStatic(addr & 0xffff);
	}

	public static void addEvent(int type, int param, boolean autoFree) {
		events.addElement(new int[] { type, param, autoFree ? 1 : 0 });
	}

	public static void removeEvent(int type) {
		// This is set even when no queued event matches, so a listener can cut short the
		// publication of the current type; only the first matching queued event is dropped.
		removeType = type;
		int[] event;
		for (int i = 0; i < events.size(); i++) {
			Object obj = events.elementAt(i);
			if (obj == marker)
				continue;
			event = (int[]) obj;
			if (event[0] == type) {
				// The head that cycle is publishing is left for cycle to remove and free;
				// removeType already stops its remaining listeners.
				if (i == 0 && events.contains(marker))
					return;
				events.removeElementAt(i);
				if (event[2] == 1) {
					freeObjParam(event[1]);
				}
				return;
			}
		}
	}

	// 获得当前事件传递的参数
	public static int getEventParam() {
		if (hasEvent()) {
			int[] evt = (int[]) events.elementAt(0);
			return evt[1];
		}
		return 0;
	}

	public static void setEventParam(int param) {
		if (hasEvent()) {
			int[] evt = (int[]) events.elementAt(0);
			// The old parameter is freed first when auto-free is set; the new one keeps the flag
			// and is freed after publishing.
			if (evt[2] == 1) {
				freeObjParam(evt[1]);
			}
			evt[1] = param;
		}
	}

	private static boolean hasEvent() {
		if (events.size() > 0 && events.elementAt(0) != marker)
			return true;
		return false;
	}

	public static int getEventType() {
		if (hasEvent()) {
			int[] evt = (int[]) events.elementAt(0);
			return evt[0];
		}
		return 123456789;
	}

	public static void unreg(int type, GTL gtl) {
		Vector listeners = (Vector) register.get(new Integer(type));
		if (listeners != null) {
			int cnt = listeners.size();
			for (int i = cnt - 1; i >= 0; i--) {
				if (listeners.elementAt(i) == gtl) {
					listeners.removeElementAt(i);
					return;
				}
			}
		} else
			return;
	}

	public static void unreg(GTL gtl) {
		Enumeration enumer = register.keys();
		while (enumer.hasMoreElements()) {
			int type = ((Integer) enumer.nextElement()).intValue();
			unreg(type, gtl);
		}
	}

	public static void clear() {
		register.clear();
		events.removeAllElements();
	}
}
