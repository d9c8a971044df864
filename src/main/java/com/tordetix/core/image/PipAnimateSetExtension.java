/*
 * Contract for the tagged data blocks that load parses from animation definitions.
 */
package com.tordetix.core.image;

public interface PipAnimateSetExtension {
   
    public String getTypeID();
    
    public void fromByteArray(byte[] ba) throws Exception;
}
