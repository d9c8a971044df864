package com.tordetix.core.animate;

public interface IAnimateOwner {
    /**
     * Receives an animation file name and the caller object as given.
     */
    void animateReady(String filename, Object caller);
}
