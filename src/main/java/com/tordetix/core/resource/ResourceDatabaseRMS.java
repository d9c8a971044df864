package com.tordetix.core.resource;

import java.util.Vector;

/**
 * Persistent store of downloaded resource files with an index of name, version and location.
 * ResourceManager keeps two: client files and downloaded data.
 */
public class ResourceDatabaseRMS
{
    private byte storeCount;

    private int maxBytes;

    private String prefix;

    private boolean keepData;

    /**
     * @param storeCount number of record stores, named prefix + i
     * @param maxBytes size cap of the stored files
     * @param prefix name prefix of the stores
     * @param keepData whether file bytes are kept in memory until saveAllFiles or clearFileData
     */
    public ResourceDatabaseRMS(byte storeCount, int maxBytes, String prefix, boolean keepData)
    {
        this.storeCount = storeCount;
        this.maxBytes = maxBytes;
        this.prefix = prefix;
        this.keepData = keepData;
    }

    public void loadInformation()
    {
        throw new UnsupportedOperationException("written by issue #5 (Network)");
    }

    /**
     * Writes the index; whole also writes pending file data.
     */
    public void saveInformation(boolean whole)
    {
        throw new UnsupportedOperationException("written by issue #5 (Network)");
    }

    /**
     * True when the index changed since it was last saved.
     */
    public boolean isDirty()
    {
        throw new UnsupportedOperationException("written by issue #5 (Network)");
    }

    /**
     * The stored bytes, or null when the file is missing or marked for update.
     */
    public byte[] loadFile(String name)
    {
        throw new UnsupportedOperationException("written by issue #5 (Network)");
    }

    /**
     * Stores a file and its version; kept until saveAllFiles.
     */
    public void saveFile2(String name, byte[] data, int version)
    {
        throw new UnsupportedOperationException("written by issue #5 (Network)");
    }

    public void saveAllFiles()
    {
        throw new UnsupportedOperationException("written by issue #5 (Network)");
    }

    public void clearFileData()
    {
        throw new UnsupportedOperationException("written by issue #5 (Network)");
    }

    /**
     * Marks the file as needing an update, so the next request fetches it again.
     */
    public void updateFile(String name)
    {
        throw new UnsupportedOperationException("written by issue #5 (Network)");
    }

    /**
     * Vector of the stored file names (String).
     */
    public Vector getFileNameList()
    {
        throw new UnsupportedOperationException("written by issue #5 (Network)");
    }

    public int getFileVersion(String name)
    {
        throw new UnsupportedOperationException("written by issue #5 (Network)");
    }

    public void clearDatabase()
    {
        throw new UnsupportedOperationException("written by issue #5 (Network)");
    }

}
