package com.tordetix.core.script;

import com.tordetix.android.media.SoundPlayer;
import com.tordetix.android.opengl.GLTextureManager;
import com.tordetix.core.animate.AnimateCache;
import com.tordetix.core.animate.AnimatePlayer;
import com.tordetix.core.animate.IAnimateCallback;
import com.tordetix.core.animate.IAnimateOwner;
import com.tordetix.core.entry.GameMIDlet;
import com.tordetix.core.entry.GameMain;
import com.tordetix.core.gui.Event.GActionEvent;
import com.tordetix.core.gui.Event.GEvent;
import com.tordetix.core.gui.GCheckBox;
import com.tordetix.core.gui.GContainer;
import com.tordetix.core.gui.GGameIcon;
import com.tordetix.core.gui.GGui;
import com.tordetix.core.gui.GIcon;
import com.tordetix.core.gui.GImageNumber;
import com.tordetix.core.gui.GLabel;
import com.tordetix.core.gui.GProgressBar;
import com.tordetix.core.gui.GRadioButton;
import com.tordetix.core.gui.GTextArea;
import com.tordetix.core.gui.GTextField;
import com.tordetix.core.gui.GVMCanvasUnit;
import com.tordetix.core.gui.GWidget;
import com.tordetix.core.gui.Layout.GAdvGridLayout;
import com.tordetix.core.gui.Layout.GBorderLayout;
import com.tordetix.core.gui.Layout.GLayout;
import com.tordetix.core.gui.Layout.GLineLayout;
import com.tordetix.core.image.ImageSet;
import com.tordetix.core.image.PipAnimateSet;
import com.tordetix.core.io.SegmentManager;
import com.tordetix.core.io.UAConnector;
import com.tordetix.core.io.UASegment;
import com.tordetix.core.sprite.GameSprite;
import com.tordetix.core.sprite.GameSpriteVM;
import com.tordetix.core.util.GraphicsUtil;
import com.tordetix.core.util.SysHashtable;
import com.tordetix.core.util.UAUtil;
import com.tordetix.core.world.EventManager;
import com.tordetix.core.world.Quest;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import kip.world.GameWorldEx;

/**
 * A VM bound to its owner (the GTL that runs it) with the base system calls (ids below 0x5000).
 * The game subclasses it to add its own system calls. Arguments that are objects are heap
 * addresses (s = string, a = int[], o = any object); results that are objects are temporaries
 * unless marked "kept" (owned by this VM until FREE or destroy). "self" is the owner GTL.
 * <pre>
 * helpers      0x001 WAIT -> value given to continueProcess   0x002 ARM (drop an early value)
 *              0x003 KEEP(o) -> o   0x004 FREE(o)   0x005 NEWARRAY(n) -> a kept
 *              0x006 AGET(a,i)   0x007 ASET(a,i,v)   0x008 ALEN(a)
 *              0x009 STRCAT(s,s) -> s   0x00A STRINT(v) -> s   0x00B STREQ(s,s)   0x00C STRLEN(s)
 *              0x00D GLOBAL(s name) -> int, or s, 0 unset   0x00E SETGLOBALINT(s,v)
 *              0x00F SETGLOBALSTR(s,s)   0x010 QUEST(id) -> state   0x011 SETQUEST(id,state)
 * events       0x100 REGEVENT(type)   0x101 UNREG(type)   0x102 EVENTTYPE   0x103 EVENTPARAM
 *              0x104 SETEVENTPARAM(v)
 * GTL          0x200 LOADVMGAME(s,type) -> key   0x201 CLOSEVM(key)   0x202 CLOSEVMBYNAME(s)
 *              0x203 REMOVEVMGAME(s)   0x204 SETTOTOP(s)   0x205 HASUI(s)   0x206 GETVMPARAM(s) -> o
 *              0x207 CLOSEALLUI(type) above self   0x208 SETSEEDVM(s)   0x209 SETSHOWN(b)
 *              0x20A SETTRANSPARENT(b)   0x20B SETCATCHINPUT(b)   0x20C SETSINGLETON(b)
 *              0x20D GAMENOTIFY(s,type,o)   0x20E TOPUIVMID -> s   0x20F MAKEKEY
 * widgets      (a = the widget's vmData, >= 66 ints; each creates the widget, registers it with
 *              GGui in self and returns a)  0x300 GContainer(a,s)   0x301 GVMCanvasUnit(a,s)
 *              0x302 GLabel(a,s,s caption)   0x303 GIcon(a,s)   0x304 GGameIcon(a,s,a of o)
 *              0x305 GCheckBox(a,s,s)   0x306 GRadioButton(a,s,s)   0x307 GProgressBar(a,s,o frame,
 *              o con,frameIndex,progressIndex,max,min,orientation,tip)   0x308 GTextArea(a,s)
 *              0x309 GTextField(a,s,multiline)   0x30A GImageNumber(a,s,o)
 *              0x310 UNREGISTER(a)   0x311 ADDCANVASUNIT(a)   0x312 ADD(a container,a,x,y)
 *              0x313 SETCAPTION(a label,s)   0x314 FOCUS(a) (key input goes to the focused widget)
 *              0x315 SETLAYOUT(a container,type,p1,p2): type as GLayout's codes, I_H_LINE 0 /
 *              I_V_LINE 1 (GLineLayout, p1 alignment, p2 gap), I_BORDER 2, I_GRID 3 (p1 cols, p2 rows)
 *              0x316 ADDHINT(a container,a,hint) (hint: the layout's, e.g. GLayout.INorth)
 *              0x317 ACTION(a,s id) queues an action event, handled by the widget's slot 41
 *              0x318 EDIT(a text field) shows its input Form; the result goes to its slot 50
 *              0x319 FIELDTEXT(a) -> s   0x31A SETFIELDTEXT(a,s)   0x31B SETFIELDMAX(a,max)
 * network      0x400 CONNECT(s url,mode,async) -> o kept UAConnector, not started yet
 *              0x401 CONNSTATE(o)   0x402 CONNDATA(o) -> o byte[]   0x403 CONNPOST(o,o byte[] or s)
 *              0x404 CONNPROPERTY(o,s,s)   0x405 CONNECTED   0x406 CONNSTART(o) starts its thread
 *              (after CONNPOST and CONNPROPERTY); not async: pauses, then -> 1 ok / 0 failed
 *              0x410 SEGMENT(type) -> o   0x411 WBYTE(o,v)   0x412 WSHORT(o,v)   0x413 WINT(o,v)
 *              0x414 WSTRING(o,s)   0x415 WBYTES(o,o)   0x416 WBOOLEAN(o,v)   0x417 SEND(o) -> serial
 *              0x420 CURSEGMENT -> o (entry 2), 0 when none   0x421 SEGTYPE(o)   0x422 RBYTE(o)
 *              0x423 RUBYTE(o)   0x424 RSHORT(o)   0x425 RINT(o)   0x426 RSTRING(o) -> s
 *              0x427 RBYTES(o) -> o   0x428 RSHORTS(o) -> o   0x429 HANDLED(o)
 *              0x42A SYNCVMVAR(eventId,dst,value)   0x42B SYNCVERSION(b compress) sends 188
 *              0x42C RECVSYNC(o a 189) -> a, the int[5] of ResourceManager.recvSyncResource
 * sprites      GameSpriteVM: 0x500 setAnimateShow(o,s,b)   0x501 animateReady(o,a of s)
 *              0x502 getPos(o) -> a   0x503 playAttachAnimate(o,o player,anchor,order)
 *              0x504 playStandalone(o player,x,y,type,tick,check)   0x505 playStandalone2(o player,
 *              x,y,index,type,callBackIndex,o callback,o data)   0x506 setWaypointAnimate(o,6 ints)
 *              0x507 addHeadString(o,s,color,o image,a)   0x508 startChasePosition(o,dist,x,y,speed,
 *              a,always)   0x509 startChaseSprite(o,dist,speed,o target,a,always)   0x50A setDir(o,d)
 *              0x50B adjustAnimateDir(o,id,b)   0x50C setAnimateDir(o,d)   0x50D setLeavingPos(o)
 *              0x50E testStatus(o,v)   0x50F addStatus(o,v)   0x510 removeStatus(o,v)
 *              0x511 clearStatus(o)   0x512 setForceWayPoint(o,b,speed,x,y,a)
 *              0x513 clearForceWayPoint(o)   0x514 setShow(o,b)   0x515 setSpeed(o,v)
 *              0x516 getAnimatePlayer(o,s name) -> o, 0 when the sprite has none of that name
 *              0x517 newAnimatePlayer(s file,index) -> o kept, a player of animation index of the
 *              file: pauses until AnimateCache has the file (requested from the server if missing)
 * particles    0x600 LOAD(s)   0x601 PLAY(s,index,x,y) -> id, drawn at x,y on the screen
 *              0x602 STOP(id)   0x603 GETPLAYER(s,index) -> o kept, a player of effect index of
 *              a loaded (or stored) .pec, 0 while it is neither
 * world data   0x700 SETVMDATA(a)   0x701 VMDATA -> a   0x702 HASHDATA(s key) -> int, or o
 * forms        0x800 FORM(s title) -> o kept, this VM listens to its commands (Back included)
 *              0x801 TEXTFIELD(s,s,max,constraints) -> o kept   0x802 APPEND(o form,o item)
 *              0x803 ADDCOMMAND(o,s,type,priority)
 *              0x804 SHOW(o) Display.setCurrent (0: the game canvas); a Command pressed resumes a
 *              WAIT with its type and leaves the form shown (Back up then posts event 20140)
 *              0x805 GETSTRING(o text field) -> s, the text typed in it
 * graphics     0x900 GRAPHICS -> o, the Graphics to draw on (entry 4, paint callbacks)
 * sound        0xA00 SOUNDPLAYER(s name) -> o kept SoundPlayer of the sound resource, written to the
 *              app's files as sound effects are (GameWorldEx.getFile); 0x5000+2305/2306 play it; 0
 *              when the resource is missing or cannot be opened
 * </pre>
 */
public class VMExcutor
    extends VM
    implements CommandListener
{
    /** The GTL running this VM; null for a throw-away executor. */
    protected Object owner;

    /** Image sets this VM bound as "ui" textures, by name. */
    protected Hashtable localResources = new Hashtable();

    public VMExcutor(Object owner)
    {
        this.owner = owner;
    }

    /**
     * Parses the whole image.
     */
    public void init(byte[] img)
        throws Exception
    {
        load(img);
    }

    /**
     * Resolves the image's imports against the registered libraries.
     */
    public void link()
        throws Exception
    {
        resolveImports();
    }

    /**
     * Runs entry point n (0..6); a missing entry does nothing. Throws nothing. A paused process
     * whose value has come goes on first, except before the destroy entry (5), which ends it.
     */
    public void execute(int entry)
    {
        if (entry != 5) {
            resumeSuspended();
        }
        if (entry < entries.length && entries[entry] != 0) {
            run(entries[entry], null);
        }
    }

    /**
     * The identical object at a heap address; null for 0.
     */
    public Object followPointer(int addr)
    {
        return getHeapObj(addr);
    }

    /**
     * Releases what realize(this, o) returned; 0 is ignored.
     */
    public void free(int addr)
    {
        freeTemp(addr);
    }

    /**
     * Releases the VM; later execute, callback and continueProcess calls do nothing.
     */
    public void destroy()
    {
        release();
        Enumeration names = localResources.keys();
        while (names.hasMoreElements()) {
            GLTextureManager.unregisterDynamicImage("ui", (String) names.nextElement());
        }
        localResources.clear();
    }

    private String str(int addr)
    {
        return (String) followPointer(addr);
    }

    private GTL gtl()
    {
        return (GTL) owner;
    }

    private GWidget widget(int addr)
    {
        return gtl().getWidgetByVmaddr(addr);
    }

    private GameSprite sprite(int addr)
    {
        return (GameSprite) followPointer(addr);
    }

    private int[] ints(int addr)
    {
        return (int[]) followPointer(addr);
    }

    private int register(GWidget w, int addr)
    {
        GGui.getInstance().registerWidget(gtl(), w);
        return addr;
    }

    private int kept(Object o)
    {
        return put(o, (byte) 1, this);
    }

    /**
     * Base system calls. params is a fresh array per call.
     */
    protected int syscall(short func, int[] params)
        throws Exception
    {
        int[] p = params;
        switch (func) {
            // helpers
            case 0x001:
                pauseRequested = true;
                return 0;
            case 0x002:
                arm();
                return 0;
            case 0x003:
                keep(p[0], this);
                return p[0];
            case 0x004:
                freeOwned(p[0], this);
                return 0;
            case 0x005:
                return kept(new int[p[0]]);
            case 0x006:
                return ints(p[0])[p[1]];
            case 0x007:
                ints(p[0])[p[1]] = p[2];
                return 0;
            case 0x008:
                return ints(p[0]).length;
            case 0x009:
                return makeTempObject(str(p[0]) + str(p[1]));
            case 0x00A:
                return makeTempObject(String.valueOf(p[0]));
            case 0x00B:
                return String.valueOf(str(p[0])).equals(str(p[1])) ? 1 : 0;
            case 0x00C:
                return str(p[0]).length();
            case 0x00D: {
                Object v = getGlobal(str(p[0]));
                return v instanceof Integer ? ((Integer) v).intValue() : makeTempObject(v);
            }
            case 0x00E:
                setGlobalValue(str(p[0]), p[1]);
                return 0;
            case 0x00F:
                setGlobalValue(str(p[0]), str(p[1]));
                return 0;
            case 0x010: {
                Quest q = Quest.findQuest((short) p[0], false);
                return q == null ? 0 : q.state;
            }
            case 0x011:
                Quest.findQuest((short) p[0], true).state = p[1];
                return 0;
            // events
            case 0x100:
                EventManager.regEvent(p[0], gtl());
                return 0;
            case 0x101:
                EventManager.unreg(p[0], gtl());
                return 0;
            case 0x102:
                return EventManager.getEventType();
            case 0x103:
                return EventManager.getEventParam();
            case 0x104:
                EventManager.setEventParam(p[0]);
                return 0;
            // GTL and GTLManager
            case 0x200:
                return GTLManager.loadVMGame(str(p[0]), (byte) p[1]);
            case 0x201:
                GTLManager.closeVM(p[0]);
                return 0;
            case 0x202:
                GTLManager.closeVM(str(p[0]));
                return 0;
            case 0x203:
                GTLManager.removeVMGame(str(p[0]));
                return 0;
            case 0x204:
                GTLManager.setToTop(str(p[0]));
                return 0;
            case 0x205:
                return GTLManager.hasUI(str(p[0])) ? 1 : 0;
            case 0x206:
                return makeTempObject(GTLManager.getVMParam(str(p[0])));
            case 0x207:
                GTLManager.closeAllUI(gtl(), p[0]);
                return 0;
            case 0x208:
                GTLManager.setSeedVM(str(p[0]));
                return 0;
            case 0x209:
                gtl().setShown(p[0] != 0);
                return 0;
            case 0x20A:
                gtl().setTransparent(p[0] != 0);
                return 0;
            case 0x20B:
                gtl().setCatchInput(p[0] != 0);
                return 0;
            case 0x20C:
                gtl().setSingleton(p[0] != 0);
                return 0;
            case 0x20D:
                GTL.gameNotify(str(p[0]), p[1], followPointer(p[2]));
                return 0;
            case 0x20E:
                return makeTempObject(GTLManager.getTopUIVMId());
            case 0x20F:
                return GTLManager.makeKey();
            // widgets
            case 0x300:
                return register(new GContainer(gtl(), ints(p[0]), str(p[1])), p[0]);
            case 0x301:
                return register(new GVMCanvasUnit(gtl(), ints(p[0]), str(p[1])), p[0]);
            case 0x302:
                return register(new GLabel(gtl(), ints(p[0]), str(p[1]), str(p[2])), p[0]);
            case 0x303:
                return register(new GIcon(gtl(), ints(p[0]), str(p[1])), p[0]);
            case 0x304: {
                int[] sets = ints(p[2]);
                Object[] list = new Object[sets.length];
                for (int i = 0; i < sets.length; i++) {
                    list[i] = followPointer(sets[i]);
                }
                return register(new GGameIcon(gtl(), ints(p[0]), str(p[1]), list), p[0]);
            }
            case 0x305:
                return register(new GCheckBox(gtl(), ints(p[0]), str(p[1]), str(p[2])), p[0]);
            case 0x306:
                return register(new GRadioButton(gtl(), ints(p[0]), str(p[1]), str(p[2])), p[0]);
            case 0x307:
                return register(new GProgressBar(gtl(), ints(p[0]), str(p[1]), (ImageSet) followPointer(p[2]),
                        (ImageSet) followPointer(p[3]), p[4], p[5], p[6], p[7], p[8], p[9]), p[0]);
            case 0x308:
                return register(new GTextArea(gtl(), ints(p[0]), str(p[1])), p[0]);
            case 0x309:
                return register(new GTextField(gtl(), ints(p[0]), str(p[1]), p[2] != 0), p[0]);
            case 0x30A:
                return register(new GImageNumber(gtl(), ints(p[0]), str(p[1]), (ImageSet) followPointer(p[2])), p[0]);
            case 0x310:
                GGui.getInstance().unregisterWidget(gtl(), widget(p[0]));
                return 0;
            case 0x311:
                gtl().guiVMCanvasUnits.addElement(widget(p[0]));
                return 0;
            case 0x312:
                ((GContainer) widget(p[0])).add(widget(p[1]), p[2], p[3]);
                return 0;
            case 0x313:
                ((GLabel) widget(p[0])).setCaption(str(p[1]));
                return 0;
            case 0x314:
                widget(p[0]).requestFocus();
                return 0;
            case 0x315:
                ((GContainer) widget(p[0])).setLayout(p[1] == GLayout.I_BORDER ? new GBorderLayout()
                        : p[1] == GLayout.I_GRID ? (GLayout) new GAdvGridLayout(p[2], p[3])
                        : new GLineLayout(p[1] == GLayout.I_H_LINE ? GLayout.I_Horizonal : GLayout.I_Vertical, p[2], p[3]));
                return 0;
            case 0x316:
                ((GContainer) widget(p[0])).add(widget(p[1]), p[2]);
                return 0;
            case 0x317:
                gtl().guiPushEvent(new GActionEvent(GEvent.IEventActionPerformed, widget(p[0]), str(p[1])));
                return 0;
            case 0x318:
                ((GTextField) widget(p[0])).show();
                return 0;
            case 0x319:
                return makeTempObject(((GTextField) widget(p[0])).getText());
            case 0x31A:
                ((GTextField) widget(p[0])).setText(str(p[1]));
                return 0;
            case 0x31B:
                ((GTextField) widget(p[0])).setMaxLength(p[1]);
                return 0;
            // network
            case 0x400:
                return kept(new UAConnector(str(p[0]), p[1], this, p[2] != 0));
            case 0x401:
                return ((UAConnector) followPointer(p[0])).state;
            case 0x402:
                return makeTempObject(((UAConnector) followPointer(p[0])).lastDownloadData);
            case 0x403: {
                Object data = followPointer(p[1]);
                ((UAConnector) followPointer(p[0])).postData = data instanceof String ? ((String) data).getBytes("UTF-8") : (byte[]) data;
                return 0;
            }
            case 0x404: {
                UAConnector con = (UAConnector) followPointer(p[0]);
                if (con.requestProperties == null) {
                    con.requestProperties = new SysHashtable();
                }
                con.requestProperties.put(str(p[1]), str(p[2]));
                return 0;
            }
            case 0x405:
                return UAConnector.connection != null ? 1 : 0;
            case 0x406: {
                UAConnector con = (UAConnector) followPointer(p[0]);
                if (!con.async) {
                    arm();
                    pauseRequested = true;
                }
                new Thread(con).start();
                return 0;
            }
            case 0x410:
                return makeTempObject(new UASegment(p[0]));
            case 0x411:
                seg(p[0]).writeByte((byte) p[1]);
                return 0;
            case 0x412:
                seg(p[0]).writeShort((short) p[1]);
                return 0;
            case 0x413:
                seg(p[0]).writeInt(p[1]);
                return 0;
            case 0x414:
                seg(p[0]).writeString(str(p[1]));
                return 0;
            case 0x415:
                seg(p[0]).writeBytes((byte[]) followPointer(p[1]));
                return 0;
            case 0x416:
                seg(p[0]).writeBoolean(p[1] != 0);
                return 0;
            case 0x417:
                return UAConnector.sendRequest(seg(p[0]));
            case 0x420:
                return makeTempObject(SegmentManager.current);
            case 0x421:
                return seg(p[0]).type;
            case 0x422:
                return seg(p[0]).readByte();
            case 0x423:
                return seg(p[0]).readUnsignedByte();
            case 0x424:
                return seg(p[0]).readShort();
            case 0x425:
                return seg(p[0]).readInt();
            case 0x426:
                return makeTempObject(seg(p[0]).readString());
            case 0x427:
                return makeTempObject(seg(p[0]).readBytes());
            case 0x428:
                return makeTempObject(seg(p[0]).readShorts());
            case 0x429:
                seg(p[0]).handled = true;
                return 0;
            case 0x42A:
                UAUtil.sendSyncVMVarialbe(p[0], p[1], p[2]);
                return 0;
            case 0x42B:
                GameMain.resourceManager.syncVersion(p[0] != 0);
                return 0;
            case 0x42C:
                return makeTempObject(GameMain.resourceManager.recvSyncResource(seg(p[0])));
            // GameSpriteVM
            case 0x500:
                GameSpriteVM.setAnimateShow(sprite(p[0]), str(p[1]), p[2] != 0);
                return 0;
            case 0x501: {
                int[] names = ints(p[1]);
                String[] list = new String[names.length];
                for (int i = 0; i < names.length; i++) {
                    list[i] = str(names[i]);
                }
                return GameSpriteVM.animateReady(sprite(p[0]), list) ? 1 : 0;
            }
            case 0x502:
                return makeTempObject(GameSpriteVM.getPos(sprite(p[0])));
            case 0x503:
                return GameSpriteVM.playAttachAnimate(sprite(p[0]), (AnimatePlayer) followPointer(p[1]), p[2], p[3]);
            case 0x504:
                return GameSpriteVM.playStandalone((AnimatePlayer) followPointer(p[0]), p[1], p[2], p[3], p[4], p[5] != 0);
            case 0x505:
                return GameSpriteVM.playStandalone2((AnimatePlayer) followPointer(p[0]), p[1], p[2], p[3], p[4], p[5],
                        (IAnimateCallback) followPointer(p[6]), followPointer(p[7]));
            case 0x506:
                GameSpriteVM.setWaypointAnimate(sprite(p[0]), p[1], p[2], p[3], p[4], p[5], p[6]);
                return 0;
            case 0x507:
                GameSpriteVM.addHeadString(sprite(p[0]), str(p[1]), p[2], followPointer(p[3]), ints(p[4]));
                return 0;
            case 0x508:
                return GameSpriteVM.vm_sprite_start_chase_position(sprite(p[0]), p[1], p[2], p[3], p[4], ints(p[5]), p[6] != 0) ? 1 : 0;
            case 0x509:
                return GameSpriteVM.startChaseSprite(sprite(p[0]), p[1], p[2], sprite(p[3]), ints(p[4]), p[5] != 0) ? 1 : 0;
            case 0x50A:
                GameSpriteVM.setDir(sprite(p[0]), p[1]);
                return 0;
            case 0x50B:
                GameSpriteVM.adjustAnimateDir(sprite(p[0]), p[1], p[2] != 0);
                return 0;
            case 0x50C:
                GameSpriteVM.setAnimateDir(sprite(p[0]), p[1]);
                return 0;
            case 0x50D:
                GameSpriteVM.setLeavingPos(sprite(p[0]));
                return 0;
            case 0x50E:
                return GameSpriteVM.vm_sprite_test_status(sprite(p[0]), p[1]) ? 1 : 0;
            case 0x50F:
                GameSpriteVM.vm_sprite_add_status(sprite(p[0]), p[1]);
                return 0;
            case 0x510:
                GameSpriteVM.vm_sprite_remove_status(sprite(p[0]), p[1]);
                return 0;
            case 0x511:
                GameSpriteVM.vm_sprite_clear_status(sprite(p[0]));
                return 0;
            case 0x512:
                GameSpriteVM.setForceWayPoint(sprite(p[0]), p[1] != 0, p[2], p[3], p[4], ints(p[5]));
                return 0;
            case 0x513:
                GameSpriteVM.clearForceWayPoint(sprite(p[0]));
                return 0;
            case 0x514:
                sprite(p[0]).setShow(p[1] != 0);
                return 0;
            case 0x515:
                sprite(p[0]).setSpeed(p[1]);
                return 0;
            case 0x516:
                return makeTempObject(sprite(p[0]).getAnimatePlayer(str(p[1])));
            case 0x517: {
                final int index = p[1];
                arm();
                pauseRequested = true;
                AnimateCache.requestAnimate(new IAnimateOwner() {
                    public void animateReady(String file, Object res)
                    {
                        AnimatePlayer ap = new AnimatePlayer(file, (PipAnimateSet) res);
                        ap.mandatoryPlayIndex(index);
                        continueProcess(kept(ap));
                    }
                }, str(p[0]));
                return 0;
            }
            // particles
            case 0x600:
                GameMain.particleEffectManager.loadParticleEffect(str(p[0]));
                return 0;
            case 0x601:
                return GameMain.particleEffectManager.play(str(p[0]), p[1], p[2], p[3]);
            case 0x602:
                GameMain.particleEffectManager.stop(p[0]);
                return 0;
            case 0x603:
                return kept(GameMain.particleEffectManager.getPlayer(str(p[0]), p[1]));
            // world data
            case 0x700:
                GameMIDlet.inst.getWorld().setVMData(ints(p[0]));
                return 0;
            case 0x701:
                return makeTempObject(GameMIDlet.inst.getWorld().getVMData());
            case 0x702: {
                Object v = GameMIDlet.inst.getWorld().getHashtableData().get(str(p[0]));
                return v instanceof Integer ? ((Integer) v).intValue() : makeTempObject(v);
            }
            // forms
            case 0x800: {
                Form form = new Form(str(p[0]));
                form.setCommandListener(this);
                return kept(form);
            }
            case 0x801:
                return kept(new TextField(str(p[0]), str(p[1]), p[2], p[3]));
            case 0x802:
                ((Form) followPointer(p[0])).append((Item) followPointer(p[1]));
                return 0;
            case 0x803: {
                Form form = (Form) followPointer(p[0]);
                form.addCommand(new Command(str(p[1]), p[2], p[3]));
                return 0;
            }
            case 0x804:
                GameMIDlet.display.setCurrent(p[0] == 0 ? GameMain.inst : (Displayable) followPointer(p[0]));
                return 0;
            case 0x805:
                return makeTempObject(((TextField) followPointer(p[0])).getString());
            // graphics
            case 0x900:
                return makeTempObject(GraphicsUtil.graphics);
            // sound
            case 0xA00: {
                File file = ((GameWorldEx) GameMIDlet.inst.getWorld()).getFile(str(p[0]));
                try {
                    return file == null ? 0 : kept(new SoundPlayer(file.getPath()));
                }
                catch (IOException e) {
                    return 0;
                }
            }
        }
        return 0;
    }

    private UASegment seg(int addr)
    {
        return (UASegment) followPointer(addr);
    }

    /**
     * A command of a Form or Alert this VM listens to: a script waiting on it goes on with the
     * command's type; the form stays shown until the script shows the canvas (SHOW 0).
     */
    public void commandAction(Command c, Displayable d)
    {
        continueProcess(c.getCommandType());
    }

}
