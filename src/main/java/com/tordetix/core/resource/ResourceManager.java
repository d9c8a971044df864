/*
 * Caches game resources in two record-store databases and a bundled set of local files, and asks
 * the server for anything not found. Lookups go through findResource. A miss sends a server
 * request, and the answer comes back through recvResource, either whole or in numbered segments
 * that segFileTable reassembles. Received data is queued for storage in dataDb and then dispatched
 * by file suffix in notifyGame. syncVersion reports every known name and version to the server,
 * and recvSyncResource applies the replies: replaced client files, invalidations, and a closing
 * step that commits or discards them. loadResourceInfo must run first so that localTable and
 * obsoleteLocalFiles are filled before any lookup.
 */
package com.tordetix.core.resource;

import com.tordetix.core.animate.AnimateCache;
import com.tordetix.core.entry.GameMIDlet;
import com.tordetix.core.entry.GameMain;
import com.tordetix.core.io.UAConnector;
import com.tordetix.core.io.UASegment;
import com.tordetix.core.mapview.MiniMap;
import com.tordetix.core.script.GTL;
import com.tordetix.core.script.GTLManager;
import com.tordetix.core.script.VM;
import com.tordetix.core.util.ByteStream;
import com.tordetix.core.util.LZW;
import com.tordetix.core.util.RmsUtil;
import com.tordetix.core.util.UAUtil;
import com.tordetix.core.world.GameConfig;
import com.tordetix.core.world.GameWorld;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ResourceManager {

    /**
     * Type codes returned by resourceType and switched on in notifyGame; a name matching no suffix
     * gets -1.
     */
    public static final byte TYPE_PKG = 0;
    public static final byte TYPE_CTN = 1;
    public static final byte TYPE_PIP = 2;
    public static final byte TYPE_ETF = 3;
    public static final byte TYPE_PNG = 4;
    public static final byte TYPE_EP = 5;
    public static final byte TYPE_AK = 6;
    public static final byte TYPE_PEC = 7;
    public static final byte TYPE_JPG = 8;

    public static final String POSTFIX_PKG = ".pkg";
    public static final String POSTFIX_CTN = ".ctn";
    public static final String POSTFIX_PIP = ".pip";
    public static final String POSTFIX_ETF = ".etf";

    public static final String POSTFIX_PNG = ".png";
    public static final String POSTFIX_EP = ".ep";
    public static final String POSTFIX_AK = ".ak";

    public static final String POSTFIX_PEC = ".pec";
    public static final String POSTFIX_JPG = ".jpg";


    /**
     * Record-store names; the obsolete store holds bundled file names whose bundled version no
     * longer matches the server's.
     */
    private static final String RES_CLIENT_PREFIX = "mzx_mango_clt_";

    private static final String RES_DATA_PREFIX = "mzx_mango_db_";

    private static final String RES_OBSOLETE_DB = "mzx_mango_obso";

    /**
     * clientFileDb is searched before dataDb in findResource and wins in syncVersion, so for a
     * name held in both, its copy shadows the dataDb one.
     */
    private ResourceDatabaseRMS clientFileDb;
    private ResourceDatabaseRMS dataDb;



    /**
     * Counts client files received with reqType 0 during one sync round; syncVersion resets it,
     * and reqType 2 uses it to choose between saving and clearing the client files.
     */
    int syncClientFileCount;

    /**
     * localTable maps each name bundled in client.data to its Integer version; obsoleteLocalFiles
     * is used as a set (key equals value) of bundled names that lookups and the version report
     * must skip.
     */
    private Hashtable localTable = new Hashtable();
    private Hashtable obsoleteLocalFiles = new Hashtable();



    public ResourceManager() {

        clientFileDb = new ResourceDatabaseRMS((byte) 1,
                Integer.MAX_VALUE,
                RES_CLIENT_PREFIX, true);

        dataDb = new ResourceDatabaseRMS((byte) 16,
                3145728,
                RES_DATA_PREFIX, false);


    }


    /**
     * Wipes both databases but leaves localTable and the persisted obsolete list untouched.
     */
    public void clearWholeData() {
        clientFileDb.clearDatabase();
        dataDb.clearDatabase();
    }

    // 清空数据
    public void clear() {
        // Clears nothing in memory; it only forces a synchronous full save of both database
        // indexes.
        saveResourceInfo(true);
    }

    // load index
    public void loadResourceInfo() {
        // 载入文件数据
        clientFileDb.loadInformation();

        // Loaded between the two databases; this also reloads the obsolete list from its record
        // store.
        loadLocalTable();

        dataDb.loadInformation();
    }

    // 保存索引
    public void saveResourceInfo(boolean saveWholeData) {

        // A full save writes both indexes directly on the caller's thread, while a partial save
        // queues loader action 111 only for dirty databases; in that branch the last argument is
        // always 0.
        if (saveWholeData) {
            clientFileDb.saveInformation(true);
            dataDb.saveInformation(true);
        } else {
            if (clientFileDb.isDirty()) {
                GameMain.resourceAsynLoader.addDatabaseAction((byte) 111, clientFileDb, null, null, saveWholeData ? 1 : 0);
            }
            if (dataDb.isDirty()) {
                GameMain.resourceAsynLoader.addDatabaseAction((byte) 111, dataDb, null, null, saveWholeData ? 1 : 0);
            }
        }
    }


    /**
     * Search order: client store, data store, data still held by the async loader, and finally the
     * bundled file, used only when listed in localTable and not marked obsolete; returns null when
     * every source misses.
     */
    public byte[] findResource(String fn) {
        byte[] ret = clientFileDb.loadFile(fn);
        if (ret == null) {
            ret = dataDb.loadFile(fn);
            if (ret == null) {
                ret = GameMain.resourceAsynLoader.getResource(fn);
                if (ret == null) {
                    if (!obsoleteLocalFiles.containsKey(fn) && localTable.get(fn) != null) {
                        // ETF names are mapped to their bundled form by getLocalName before
                        // loading.
                        ret = Res.loadLocalResource(getLocalName(fn));
                        if (ret != null) {
                            return ret;
                        }
                        ret = clientFileDb.loadFile(fn);
                        if (ret != null) {
                            return ret;
                        }
                    }
                }
            }
        }

        return ret;
    }


    /**
     * 请求读取数据
     * @param fn
     */
    public void requestResource(String fn) {
        // Defers the work to the asynchronous loader as action 103 instead of searching on the
        // caller's thread.
        GameMain.resourceAsynLoader.addLoad((byte) 103, fn, null);
    }

    public void requestResourceImpl(String fn) {

        // A hit is delivered at once with version -1 and is not stored again; a miss sends a
        // server request whose answer arrives through recvResource.
        byte[] data = findResource(fn);
        if (data == null) {
            UAUtil.sendGetFile(fn);
        } else {
            notifyGame(fn, -1, data);
        }
    }

    public void recvResource(String fn, int version, byte[] data) {
        // The data is queued for storage in dataDb, never in clientFileDb, before the game is
        // notified.
        addDataBaseAction(fn, data, version);

        notifyGame(fn, version, data);
    }



    /**
     * Maps a file name to an Object[] of byte[] segments indexed by segNo - 1; an entry lives from
     * segment 1 until the last segment arrives.
     */
    private Hashtable segFileTable = new Hashtable();


    /**
     * Same flow as the single-argument request, but asks the server to split the file into
     * segSize-byte pieces.
     */
    public void requestResource(String fn, int segSize) {
        byte[] data = findResource(fn);
        if (data == null) {
            UAUtil.sendGetFile(fn, segSize);
        } else {
            notifyGame(fn, -1, data);
        }
    }

    public void recvResource(String fn, int version, int segNum, int segNo, byte[] data) {
        // Segment numbers are 1-based; any input out of range, or any null, is dropped without a
        // trace.
        if (fn == null || data == null || segNum < 1 || segNo < 1 || segNo > segNum) {
            return;
        }
        Object valueData[];
        // Segment 1 always starts a fresh buffer and replaces any partial one; a later segment is
        // dropped if no buffer exists or if its segNum differs from the buffer's length.
        if (segNo == 1) {
            valueData = new Object[segNum];
            segFileTable.put(fn, valueData);
        } else {
            valueData = (Object[]) segFileTable.get(fn);
            if (valueData == null || valueData.length != segNum) {
                return;
            }
        }
        valueData[segNo - 1] = data;
        // Only the last-numbered segment triggers assembly. If any slot is still empty, the whole
        // buffer is discarded: with segNum 3 and segments 1 and 3 received, slot 2 is null and the
        // file is lost, and a segment 2 arriving afterwards finds no buffer.
        if (segNo == segNum) {
            int len = 0;
            for (int i = 0; i < valueData.length; i++) {
                if (valueData[i] == null) {
                    segFileTable.remove(fn);
                    return;
                }
                len += ((byte []) valueData[i]).length;
            }

            // Two passes are needed: the first sums the lengths, and the second copies each
            // segment at a running offset. For lengths 4, 4 and 2 the total is 10 and the offsets
            // are 0, 4 and 8.
            byte value[] = new byte[len];
            len = 0;
            for (int i = 0; i < valueData.length; i++) {
                System.arraycopy(valueData[i], 0, value, len, ((byte[]) valueData[i]).length);
                len += ((byte[]) valueData[i]).length;
            }
            segFileTable.remove(fn);
            addDataBaseAction(fn, value, version);
            notifyGame(fn, version, value);

        }
    }


    /**
     * Queues loader action 110 so that dataDb stores the file with its version off the caller's
     * thread.
     */
    public void addDataBaseAction(String fn, byte[] dataB, int version) {
        GameMain.resourceAsynLoader.addDatabaseAction((byte) 110, dataDb, fn, dataB, version);
    }
    
    /**
     * Builds a name-to-version table in which clientFileDb entries win over dataDb, and both win
     * over bundled files; bundled names marked obsolete are left out.
     */
    public void syncVersion(boolean tryCompress) {


        try {
            Hashtable versionTable = new Hashtable();

            byte[] compData = null;
            byte[] verData;
            int version;

            Vector vec = clientFileDb.getFileNameList();
            int i = 0;
            for (i = 0; i < vec.size(); i++) {
                String name = (String) vec.elementAt(i);
                version = clientFileDb.getFileVersion(name);
                versionTable.put(name, new Integer(version));
            }

            vec = dataDb.getFileNameList();
            for (i = 0; i < vec.size(); i++) {
                String name = (String) vec.elementAt(i);
                version = dataDb.getFileVersion(name);

                if (!versionTable.containsKey(name)) {
                    versionTable.put(name, new Integer(version));
                }
            }

            Enumeration keys = localTable.keys();

            while (keys.hasMoreElements()) {
                String name = (String) keys.nextElement();

                if (!obsoleteLocalFiles.containsKey(name) && !versionTable.containsKey(name)) {
                    versionTable.put(name, localTable.get(name));
                }
            }

            // Wire format: a short count, then for each entry a UTF name followed by an int
            // version.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            dos.writeShort((short) versionTable.size());
            keys = versionTable.keys();
            while (keys.hasMoreElements()) {
                String name = (String) keys.nextElement();
                version = ((Integer) versionTable.get(name)).intValue();
                dos.writeUTF(name);
                dos.writeInt(version);
            }
            dos.flush();
            verData = bos.toByteArray();

            boolean compress = false;
            // Compressed data replaces the raw table only when LZW returns non-null, and the flag
            // written below tells the receiver which form follows.
            if (tryCompress) {
                compData = LZW.compress(verData);
                if (compData != null) {
                    compress = true;
                    verData = compData;
                }
            }
            UASegment segment = new UASegment(188);
            segment.writeString(GameConfig.getUIModel());
            segment.writeString(GameConfig.getClientVersion());
            segment.writeString(GameConfig.getModel());
            segment.writeBoolean(compress);

            segment.writeBytes(verData);
    
            // Reset before sending so that the reqType 0 replies to this request are counted from
            // zero.
            syncClientFileCount = 0;
            UAConnector.sendRequest(segment);
        } catch (Exception e) {
        }


    }

    /**
     * Returns five ints; reqType 0 fills all five from the segment, reqType 1 sets ret[0] to 0,
     * and reqType 2 or any other type sets ret[0] to -1. On an exception the array is returned as
     * filled so far, with zeros for the rest.
     */
    public int[] recvSyncResource(UASegment segment) {
        int ret[] = new int[5];
        try {
            byte reqType = segment.readByte();
            if (reqType == 0) {
                String name = segment.readString();
                int version = segment.readInt();
                byte[] data = segment.readBytes();
                // Masked to an unsigned value, 0 to 255.
                ret[0] = segment.readByte() & 0xff;
                ret[1] = segment.readShort();
                ret[2] = segment.readShort();
                ret[3] = segment.readShort();
                ret[4] = segment.readShort();

                // Stores the new client file, then drops and refills the animation cache so a
                // stale decoded copy is not reused.
                clientFileDb.saveFile2(name, data, version);

                AnimateCache.releaseResource(name);
                AnimateCache.updateCache(name, data);

                syncClientFileCount++;

            } else if (reqType == 1) {
                // reqType 1 lists changed names: each is invalidated in both databases and in the
                // animation cache. A bundled file becomes obsolete when the server's version
                // differs from the bundled one and is restored when they match again. For example,
                // bundled "a.png" at version 3 is skipped after the server reports 4, and used
                // again after it reports 3.
                boolean localChanged = false;
                int count = segment.readShort();
                for (int i = 0; i < count; i++) {
                    String name = segment.readString();
                    AnimateCache.releaseResource(name);

                    int version = segment.readInt();
                    dataDb.updateFile(name);

                    clientFileDb.updateFile(name);


                    if (localTable.containsKey(name)) {
                        int oldVersion = ((Integer) localTable.get(name)).intValue();
                        if (oldVersion != version) {
                            if (!obsoleteLocalFiles.containsKey(name)) {
                                obsoleteLocalFiles.put(name, name);
                                localChanged = true;
                            }
                        } else if (obsoleteLocalFiles.containsKey(name)) {
                            obsoleteLocalFiles.remove(name);
                            localChanged = true;
                        }
                    }

                }
                // Persists the obsolete set only when it actually changed.
                if (localChanged) {
                    saveObsoleteLocalFiles();
                }
                ret[0] = 0;
            } else if (reqType == 2) {
                ret[0] = -1;
                // reqType 2 ends the round: files received in it are saved, and if none arrived
                // the client file data is cleared.
                if (syncClientFileCount > 0) {
                    clientFileDb.saveAllFiles();
                } else {
                    clientFileDb.clearFileData();
                }

                syncClientFileCount = 0;
            } else {
                ret[0] = -1;
            }
        } catch (Exception e) {
        }
        return ret;
    }

    public void clearClientFileDb() {
    }



    /**
     * client.data holds an int count, then for each entry a name, an int version and an int size.
     * A read error stops parsing but keeps the entries read so far.
     */
    private void loadLocalTable() {

        localTable.clear();

        byte clientData[] = Res.loadLocalResource("client.data");
        ByteArrayInputStream bis = new ByteArrayInputStream(clientData);
        DataInputStream dis = new DataInputStream(bis);
        try {
            int count = dis.readInt();
            for (int i = 0; i < count; i++) {
                String name = ByteStream.readUTF(dis);
                int version = dis.readInt();
                // size, not used
                dis.readInt();
                localTable.put(name, new Integer(version));
            }
        } catch (Exception e) {
        }

        // load obsolete
        loadObsoleteLocalFiles();
    }

    /**
     * Record format: an int count, then the UTF names. A read error is printed and the entries
     * read so far are kept.
     */
    private void loadObsoleteLocalFiles() {
        obsoleteLocalFiles.clear();
        try {
            byte data[] = RmsUtil.loadRMSFile(RES_OBSOLETE_DB);
            if (data != null) {
                ByteArrayInputStream bis = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bis);
                int count = dis.readInt();
                for (int i = 0; i < count; i++) {
                    String name = dis.readUTF();
                    obsoleteLocalFiles.put(name, name);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the same format that loadObsoleteLocalFiles reads; on failure the error is ignored
     * and the stored list keeps its previous contents.
     */
    private void saveObsoleteLocalFiles() {
        int size = obsoleteLocalFiles.size();

        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            dos.writeInt(size);
            Enumeration keys = obsoleteLocalFiles.keys();
            while (keys.hasMoreElements()) {
                dos.writeUTF((String) keys.nextElement());
            }
            dos.flush();
            byte data[] = bos.toByteArray();
            RmsUtil.saveRMSFile(RES_OBSOLETE_DB, data);

        } catch (Exception e) {
        }
    }



    /**
     * Resource types not handled below, including TYPE_JPG and unknown suffixes (-1), go to the
     * game world script as a "RevcFile" callback.
     */
    private void notifyGame(String name, int version, byte[] data) {
        // Dispatches by suffix. Most types are handed on under getRecvName, so only ETF data
        // reaches its handler without its suffix.
        int type = resourceType(name);


        GameWorld world = GameMIDlet.inst.getWorld();
        switch (type) {
        case TYPE_PKG:
            // Package data is kept on the world object as well as being queued as loader action 6.
            world.pkgData = data;

          try {

              GameMain.resourceAsynLoader.addLoad((byte) 6, getRecvName(name), data);
          } catch (Exception e) {

          }

            break;
        case TYPE_CTN:
          AnimateCache.recvAnimate(getRecvName(name), data);

          break;
        case TYPE_PIP:


            GameMain.resourceAsynLoader.addLoad((byte) 100, getRecvName(name), data);

            break;
        case TYPE_ETF:
          GTLManager.recvEtfData(getRecvName(name), data);

          break;
        case TYPE_PNG:
            // A PNG is applied as the minimap only when its name matches the minimap file and a
            // map is loaded; otherwise it is queued as action 100, like PIP data.
            if (GameMIDlet.inst.getWorld().currentMap != null && name.equals(MiniMap.getMinimapFileName())) {
                MiniMap.setMiniMapFile(data);
            } else {
                GameMain.resourceAsynLoader.addLoad((byte) 100, getRecvName(name), data);
            }

            break;
        case TYPE_EP:
            GameMain.resourceAsynLoader.addLoad((byte) 102, getRecvName(name), data);
            break;
        case TYPE_AK:
            GameMain.resourceAsynLoader.addLoad((byte) 101, getRecvName(name), data);
            break;
        case TYPE_PEC:
            GameMain.particleEffectManager.recvPecData(getRecvName(name), data);
            break;
        default:
            {
                // The script receives the name, the version (-1 for a cache hit) and the data, and
                // the VM is locked so the callback does not run alongside other users of the same
                // VM.
                GTL gameWorld = world.gameWorldGtl;
                if (gameWorld != null) {
                    if (gameWorld.getVM() != null) {
                        VM gwvm = gameWorld.getVM();
                        synchronized(gwvm) {
                            gwvm.callback("RevcFile", new int[] { VM.makeTempObject(name), version, VM.makeTempObject(data) });
                        }
                    }
                }
            }

          break;
        }
    }

    /**
     * Pure suffix test: "x.pec" gives 7, and "x.gif" gives -1.
     */
    public static byte resourceType(String name) {
        byte ret = -1;
        if (name.endsWith(POSTFIX_PKG)) {
            ret = TYPE_PKG;
        } else if (name.endsWith(POSTFIX_CTN)) {
            ret = TYPE_CTN;
        } else if (name.endsWith(POSTFIX_PIP)) {
            ret = TYPE_PIP;
        } else if (name.endsWith(POSTFIX_ETF)) {
            ret = TYPE_ETF;
        } else if (name.endsWith(POSTFIX_PNG)) {
            ret = TYPE_PNG;
        } else if (name.endsWith(POSTFIX_EP)) {
            ret = TYPE_EP;
        } else if (name.endsWith(POSTFIX_AK)) {
            ret = TYPE_AK;
        } else if (name.endsWith(POSTFIX_PEC)) {
            ret = TYPE_PEC;
        } else if (name.endsWith(POSTFIX_JPG)) {
            ret = TYPE_JPG;
        }
        return ret;
    }

    /**
     * Bundled ETF files are stored under a model-specific name: "menu.etf" becomes "menu_" plus
     * the UI model plus Res.postfixGTL. Other names are returned unchanged.
     */
    private static String getLocalName(String name) {
        if (name.endsWith(POSTFIX_ETF)) {
            return name.substring(0, name.length() - POSTFIX_ETF.length()) + "_" + GameConfig.getUIModel() + Res.postfixGTL;
        }
        return name;
    }

    /**
     * Strips only the ETF suffix, so "menu.etf" becomes "menu" and every other name is returned as
     * is.
     */
    private static String getRecvName(String name) {
        if (name.endsWith(POSTFIX_ETF)) {
            return name.substring(0, name.length() - POSTFIX_ETF.length());
        }
        return name;
    }

}
