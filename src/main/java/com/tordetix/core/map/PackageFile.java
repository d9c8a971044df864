/*
 * Parses a package byte array into a table keyed by file name. After a leading string and an int
 * are skipped, a short gives the entry count, and each entry holds a name, a flag, and either an
 * int hash code or length-prefixed bytes. getFileFromPackage returns the stored Integer or byte[],
 * or null for an unknown name.
 */
package com.tordetix.core.map;

import com.tordetix.core.util.ByteStream;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

public class PackageFile {
	protected Hashtable fileMap;
	public int landFormCount;
	public PackageFile(byte[] pPackData) throws IOException{
		DataInputStream dis=new DataInputStream(new ByteArrayInputStream(pPackData));
		ByteStream.readUTF(dis);
		dis.readInt();
		int fileCount=dis.readShort();
		fileMap=new Hashtable();
		for(int i=0;i<fileCount;i++){
			String fileName=ByteStream.readUTF(dis);
			if(fileName.endsWith(".ldf")){
				landFormCount++;
			}
			// flag 1: only a hash code is stored, otherwise the file data follows
			if(dis.readByte()==1){
				Integer hashCode=new Integer(dis.readInt());
				fileMap.put(fileName, hashCode);
			}else{
				int dataLength=dis.readInt();
				// A negative length, or one past the remaining bytes, is rejected before
				// allocation; for example, length 5000 with 100 bytes left throws.
				if(dataLength<0||dataLength>dis.available()){
					throw new IOException("Invalid file length: "+dataLength);
				}
				byte[] iData=new byte[dataLength];
				dis.readFully(iData);
				fileMap.put(fileName, iData);
			}
		}
	}
	public Object getFileFromPackage(Object fileName){
		return fileMap.get(fileName);
	}
}
