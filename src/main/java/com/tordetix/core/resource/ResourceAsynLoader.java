package com.tordetix.core.resource;

import com.tordetix.core.animate.AnimateCache;
import com.tordetix.core.entry.GameMIDlet;
import com.tordetix.core.entry.GameMain;
import com.tordetix.core.image.EquipmentSet;
import com.tordetix.core.image.ImageSet;
import com.tordetix.core.image.PipAnimateSet;
import com.tordetix.core.map.GamePackage;
import com.tordetix.core.world.GameWorld;

import java.util.Vector;

/**
 * Background queue of resource actions (requests, decoding received files, database saves),
 * run in order on the loader's own worker thread, which the constructor starts since nothing
 * else does. A failing action is printed and the worker goes on with the next.
 */
public class ResourceAsynLoader implements Runnable
{
    /** One queued action. */
    private static class Action
    {
        byte action;

        ResourceDatabaseRMS db;

        String name;

        byte[] data;

        int value;
    }

    /** Actions (Action), oldest first; the running one stays until it is done. */
    private Vector queue = new Vector();

    public ResourceAsynLoader()
    {
        Thread worker = new Thread(this, "ResourceAsynLoader");
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * Queues a load action (100 image, 101 body, 102 equipment, 103 request, 6 map package).
     */
    public void addLoad(byte action, String name, byte[] data)
    {
        addDatabaseAction(action, null, name, data, 0);
    }

    /**
     * Queues a database action (110 save file, 111 save index) on db.
     */
    public void addDatabaseAction(byte action, ResourceDatabaseRMS db, String name, byte[] data,
        int value)
    {
        Action a = new Action();
        a.action = action;
        a.db = db;
        a.name = name;
        a.data = data;
        a.value = value;
        synchronized (queue) {
            queue.addElement(a);
            queue.notifyAll();
        }
    }

    /**
     * Data of a file still queued for saving, or null.
     */
    public byte[] getResource(String name)
    {
        synchronized (queue) {
            for (int i = queue.size() - 1; i >= 0; i--) {
                Action a = (Action) queue.elementAt(i);
                if (a.data != null && name.equals(a.name)) {
                    return a.data;
                }
            }
        }
        return null;
    }

    /**
     * Drops the queued actions.
     */
    public void clear()
    {
        synchronized (queue) {
            queue.removeAllElements();
        }
    }

    public void run()
    {
        while (true) {
            Action a;
            synchronized (queue) {
                while (queue.isEmpty()) {
                    try {
                        queue.wait();
                    }
                    catch (InterruptedException e) {
                        return;
                    }
                }
                a = (Action) queue.elementAt(0);
            }
            try {
                perform(a);
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
            queue.removeElement(a);
        }
    }

    private void perform(Action a)
        throws Exception
    {
        switch (a.action) {
        case 6:
            GameWorld world = GameMIDlet.inst.getWorld();
            world.gamePackage = new GamePackage(a.data);
            world.inLoading = true;
            try {
                world.loadMap();
            }
            finally {
                world.inLoading = false;
            }
            break;
        case 100:
            AnimateCache.recvImage(a.name, new ImageSet(a.data));
            break;
        case 101:
            AnimateCache.recvBody(a.name, PipAnimateSet.loadBodyFile(a.name, a.data));
            break;
        case 102:
            EquipmentSet equip = new EquipmentSet();
            equip.load(a.name, a.data);
            AnimateCache.recvEquip(a.name, equip);
            break;
        case 103:
            GameMain.resourceManager.requestResourceImpl(a.name);
            break;
        case 110:
            a.db.saveFile(a.name, a.data, a.value);
            break;
        case 111:
            a.db.saveInformation(a.value == 1);
            break;
        }
    }

}
