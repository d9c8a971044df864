package com.tordetix.core.resource;

import com.tordetix.android.GameActivity;
import com.tordetix.core.util.ByteStream;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Persistent store of downloaded resource files with an index of name, version and location.
 * ResourceManager keeps two: client files and downloaded data.
 * <p>
 * On Android a store is the folder GameActivity.baseDir/prefix: one file per resource, named by
 * the hex of its UTF-8 name, and a file "index" (int count, then per entry UTF name and int
 * version, oldest first), written through a temporary file and a rename. Over maxBytes the oldest
 * files are dropped.
 */
public class ResourceDatabaseRMS
{
    private int maxBytes;

    private String prefix;

    /** Entries (DatabaseFile), oldest first; data holds bytes not yet written. */
    private Vector files = new Vector();

    private boolean dirty;

    /**
     * @param storeCount number of MIDP record stores; one folder serves here
     * @param maxBytes size cap of the stored files
     * @param prefix name of the folder
     * @param keepData unused: saveFile2 always keeps the bytes until saveAllFiles or clearFileData
     */
    public ResourceDatabaseRMS(byte storeCount, int maxBytes, String prefix, boolean keepData)
    {
        this.maxBytes = maxBytes;
        this.prefix = prefix;
    }

    private File dir()
    {
        return new File(GameActivity.baseDir, prefix);
    }

    private File fileOf(String name)
    {
        StringBuffer sb = new StringBuffer();
        try {
            byte[] b = name.getBytes("UTF-8");
            for (int i = 0; i < b.length; i++) {
                sb.append(Integer.toHexString((b[i] & 0xFF) | 0x100).substring(1));
            }
        }
        catch (IOException e) {
            // UTF-8 is always supported
        }
        return new File(dir(), sb.toString());
    }

    private DatabaseFile find(String name)
    {
        for (int i = 0; i < files.size(); i++) {
            DatabaseFile f = (DatabaseFile) files.elementAt(i);
            if (f.name.equals(name)) {
                return f;
            }
        }
        return null;
    }

    /**
     * Makes name the newest entry with the given version.
     */
    private DatabaseFile put(String name, int version)
    {
        DatabaseFile f = find(name);
        if (f == null) {
            f = new DatabaseFile();
            f.name = name;
        }
        else {
            files.removeElement(f);
        }
        f.version = version;
        files.addElement(f);
        dirty = true;
        return f;
    }

    private void write(String name, byte[] data)
        throws IOException
    {
        dir().mkdirs();
        OutputStream out = new FileOutputStream(fileOf(name));
        try {
            out.write(data);
        }
        finally {
            out.close();
        }
    }

    public synchronized void loadInformation()
    {
        files.removeAllElements();
        dirty = false;
        try {
            DataInputStream dis = new DataInputStream(new FileInputStream(new File(dir(), "index")));
            try {
                int count = dis.readInt();
                for (int i = 0; i < count; i++) {
                    DatabaseFile f = new DatabaseFile();
                    f.name = dis.readUTF();
                    f.version = dis.readInt();
                    files.addElement(f);
                }
            }
            finally {
                dis.close();
            }
        }
        catch (IOException e) {
            // no index yet
        }
    }

    /**
     * Writes the index; whole also writes pending file data.
     */
    public synchronized void saveInformation(boolean whole)
    {
        if (whole) {
            saveAllFiles();
        }
        try {
            dir().mkdirs();
            File tmp = new File(dir(), "index.tmp");
            DataOutputStream dos = new DataOutputStream(new FileOutputStream(tmp));
            try {
                dos.writeInt(files.size());
                for (int i = 0; i < files.size(); i++) {
                    DatabaseFile f = (DatabaseFile) files.elementAt(i);
                    dos.writeUTF(f.name);
                    dos.writeInt(f.version);
                }
            }
            finally {
                dos.close();
            }
            if (!tmp.renameTo(new File(dir(), "index"))) {
                throw new IOException("cannot replace the index of " + prefix);
            }
            dirty = false;
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the index changed since it was last saved.
     */
    public synchronized boolean isDirty()
    {
        return dirty;
    }

    /**
     * The stored bytes, or null when the file is missing or marked for update.
     */
    public synchronized byte[] loadFile(String name)
    {
        DatabaseFile f = find(name);
        if (f == null) {
            return null;
        }
        if (f.data != null) {
            return f.data;
        }
        try {
            InputStream in = new FileInputStream(fileOf(name));
            try {
                return ByteStream.getBytesFromInput(in);
            }
            finally {
                in.close();
            }
        }
        catch (IOException e) {
            return null;
        }
    }

    /**
     * Stores a downloaded file at once (loader action 110); the oldest files go while the store
     * is over its size cap.
     */
    public synchronized void saveFile(String name, byte[] data, int version)
    {
        put(name, version);
        try {
            write(name, data);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        long total = 0;
        for (int i = 0; i < files.size(); i++) {
            total += fileOf(((DatabaseFile) files.elementAt(i)).name).length();
        }
        while (total > maxBytes && files.size() > 1) {
            DatabaseFile oldest = (DatabaseFile) files.elementAt(0);
            File file = fileOf(oldest.name);
            total -= file.length();
            file.delete();
            files.removeElementAt(0);
        }
    }

    /**
     * Stores a file and its version; kept until saveAllFiles.
     */
    public synchronized void saveFile2(String name, byte[] data, int version)
    {
        put(name, version).data = data;
    }

    public synchronized void saveAllFiles()
    {
        for (int i = 0; i < files.size(); i++) {
            DatabaseFile f = (DatabaseFile) files.elementAt(i);
            if (f.data != null) {
                try {
                    write(f.name, f.data);
                    f.data = null;
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Drops the files saved with saveFile2 and not yet written.
     */
    public synchronized void clearFileData()
    {
        for (int i = files.size() - 1; i >= 0; i--) {
            DatabaseFile f = (DatabaseFile) files.elementAt(i);
            if (f.data != null) {
                fileOf(f.name).delete();
                files.removeElementAt(i);
                dirty = true;
            }
        }
    }

    /**
     * Marks the file as needing an update, so the next request fetches it again: the entry and
     * its file are dropped.
     */
    public synchronized void updateFile(String name)
    {
        DatabaseFile f = find(name);
        if (f != null) {
            files.removeElement(f);
            fileOf(name).delete();
            dirty = true;
        }
    }

    /**
     * Vector of the stored file names (String).
     */
    public synchronized Vector getFileNameList()
    {
        Vector ret = new Vector();
        for (int i = 0; i < files.size(); i++) {
            ret.addElement(((DatabaseFile) files.elementAt(i)).name);
        }
        return ret;
    }

    public synchronized int getFileVersion(String name)
    {
        DatabaseFile f = find(name);
        return f == null ? 0 : f.version;
    }

    public synchronized void clearDatabase()
    {
        File[] all = dir().listFiles();
        if (all != null) {
            for (int i = 0; i < all.length; i++) {
                all[i].delete();
            }
        }
        files.removeAllElements();
        dirty = false;
    }

}
