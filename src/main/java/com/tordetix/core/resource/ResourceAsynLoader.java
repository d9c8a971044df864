package com.tordetix.core.resource;

/**
 * Background queue of resource actions (requests, decoding received files, database saves),
 * run in order on the loader's own worker thread.
 */
public class ResourceAsynLoader
{
    public ResourceAsynLoader()
    {
    }

    /**
     * Queues a load action (100 image, 101 body, 102 equipment, 103 request, 6 map package).
     */
    public void addLoad(byte action, String name, byte[] data)
    {
        throw new UnsupportedOperationException("written by issue #5 (Network)");
    }

    /**
     * Queues a database action (110 save file, 111 save index) on db.
     */
    public void addDatabaseAction(byte action, ResourceDatabaseRMS db, String name, byte[] data,
        int value)
    {
        throw new UnsupportedOperationException("written by issue #5 (Network)");
    }

    /**
     * Data of a file still queued for saving, or null.
     */
    public byte[] getResource(String name)
    {
        throw new UnsupportedOperationException("written by issue #5 (Network)");
    }

    /**
     * Drops the queued actions.
     */
    public void clear()
    {
        throw new UnsupportedOperationException("written by issue #5 (Network)");
    }

}
