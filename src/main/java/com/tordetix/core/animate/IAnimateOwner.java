package com.tordetix.core.animate;

public interface IAnimateOwner {
    /**
     * Receives the requested file name and the loaded resource (a PipAnimateSet, ImageSet or
     * EquipmentSet).
     */
    void animateReady(String filename, Object resource);
}
