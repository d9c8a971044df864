/*
 * Builds request segments identified by numeric ids and hands them to UAConnector, then decodes
 * the matching responses into the resource manager, sprite commands and game package. Whole-file
 * downloads are tracked by name in currentDownloads. A request for a .pip file is held in
 * pendingDownloads while any download is in flight. Each recvGetFile response clears its name and
 * starts the oldest held request, so held files go out one at a time in request order.
 */
package com.tordetix.core.util;

import com.tordetix.core.entry.GameMIDlet;
import com.tordetix.core.entry.GameMain;
import com.tordetix.core.io.UAConnector;
import com.tordetix.core.io.UASegment;
import com.tordetix.core.sprite.GameSprite;
import com.tordetix.core.world.GameConfig;
import com.tordetix.core.world.GameSpriteManager;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 服务器请求发送与反馈接收用函数定义
 */
public class UAUtil
{
    /**
     * FIFO queue of held .pip names, waiting until currentDownloads is empty.
     */
    protected static Vector pendingDownloads = new Vector();
    /**
     * Names of whole-file requests sent and not yet answered; the name is both key and value.
     */
    protected static Hashtable currentDownloads = new Hashtable();

    public UAUtil()
    {
    }

    public static void clearDownloads()
    {
        pendingDownloads.removeAllElements();
        currentDownloads.clear();
    }

    //-----------------------------------------------------------
    // 收到文件，检测是否有后续下载任务
    protected static void checkPendingDownloads()
    {
        // Starts only one held download. sendGetFile then finds currentDownloads empty and sends
        // it instead of queuing it again.
        if (pendingDownloads.size() > 0 && currentDownloads.size() == 0) {
            String name = (String) pendingDownloads.elementAt(0);
            pendingDownloads.removeElementAt(0);
            sendGetFile(name);
        }
    }

    // ========================================================================
    // 获取
    // ========================================================================

    public static void sendGetFile(String name)
    {
        // Only .pip names are held back; other names are sent at once even while downloads are in
        // flight, and they are then tracked too, so they also delay queued .pip files.
        if (name.endsWith(".pip") && currentDownloads.size() > 0) {
            pendingDownloads.addElement(name);
            if (GameMain.debugMode) {
                System.out.println("hold download: " + name);
            }
        }
        else {
            UASegment segment = new UASegment(100);
            try {
                segment.writeString(GameConfig.getUIModel());
                segment.writeString(name);
                // In flight from before the send: the connection's threads may send it and the game
                // thread handle the answer before sendRequest returns here. After an exception in
                // writing it, it is neither tracked nor retried.
                currentDownloads.put(name, name);
                UAConnector.sendRequest(segment);
                if (GameMain.debugMode) {
                    System.out.println("begin download: " + name);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the name, then a version. File bytes follow only when the version is non-zero, so the
     * reads must stay in this order.
     */
    public static void recvGetFile(UASegment segment)
    {
        String name;
        int version;
        byte data[];

        name = segment.readString();
        System.out.println("download return: " + name);
        // Removing the name before the next queued request starts is what lets
        // checkPendingDownloads find the in-flight set empty.
        currentDownloads.remove(name);

        version = segment.readInt();
        if (version == 0) // 文件未找到，检测是否有后续下载任务
        {
            checkPendingDownloads();
        }
        else // 文件找到，放进资源管理器
        {
			data = segment.readBytes();
			GameMain.resourceManager.recvResource(name, version, data);
			
			checkPendingDownloads();
        }
    }

    /**
     * Segmented request with id 98. It is never added to currentDownloads, so it neither waits for
     * nor blocks the .pip queue.
     */
    public static void sendGetFile(String name,int segSize)
    {
    	UASegment segment = new UASegment(98);
    	try{
    		segment.writeString(GameConfig.getUIModel());
    		segment.writeString(name);
    		segment.writeInt(segSize);
    		UAConnector.sendRequest(segment);
    	
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	
    }
    
    public static void recvGetSegFile(UASegment segment){
    	String name;
    	int version, segNum, segNo;
    	byte[] data;
    	
    	name = segment.readString();
    	version = segment.readInt();
    	segNum = segment.readInt();
    	segNo = segment.readInt();
    	data = segment.readBytes();
    	// The segment count and index go to the resource manager as read.
    	GameMain.resourceManager.recvResource(name, version, segNum, segNo, data);
    }
    

    // ========================================================================
    // 加载完成通知
    // ========================================================================
    public static void sendLoadingFinish(int mapId)
    {
        // Any failure in building or sending is dropped without a trace.
        UASegment segment = new UASegment(133);
        try {
            segment.writeInt(mapId);
            UAConnector.sendRequest(segment);
        }
        catch (Exception e) {
        }
    }

    // ========================================================================
    // 同步VM变量
    // ========================================================================
    public static void sendSyncVMVarialbe(int eventId, int dstScriptAddr, int dataValue)
    {
        UASegment segment = new UASegment(162);
        try {
            segment.writeInt(eventId);
            segment.writeInt(dstScriptAddr);
            segment.writeInt(dataValue);
            UAConnector.sendRequest(segment);
        }
        catch (Exception e) {
        }
    }

    // ========================================================================
    // 随从
    // ========================================================================
    public static void recvChaseServer(UASegment segment)
    {
        int destId; // spriteID
        int targetID; // targetID
        int maxDist;
        int originX, originY;
        int maxSpeed;

        destId = segment.readInt();
        targetID = segment.readInt();
        originX = segment.readShort();
        originY = segment.readShort();
        // Coordinates arrive as shorts and are doubled only when the scale is exactly 1.0, so 40
        // becomes 80. The reads of speed and distance that follow must keep this wire order.
        if (GameConfig.scale == 1.0f) {
            originX = originX << 1;
            originY = originY << 1;
        }
        maxSpeed = segment.readUnsignedByte();
        maxDist = segment.readShort();

        segment.handled = true;

        GameSprite gameSprite = GameSpriteManager.getSprite(destId);
        // A sprite id that is not loaded drops the command after the segment has already been
        // marked handled.
        if (gameSprite != null) {
            gameSprite.sendCommand(Const.GAME_COMMAND_SPRITE_START_CHASE,
                                   new int[] {1, destId, targetID, maxDist, originX, originY, maxSpeed});
        }
    }

    // ========================================================================
    // 服务器通知
    // ========================================================================
    public static void sendNotifyServer(int signsId,int dialogueId,int type,int answer)
    {
    	UASegment segment = new UASegment(174);
    	try{
    		segment.writeInt(signsId);
    		// Each of these three values is cut to one byte, so 300 is sent as 44.
    		segment.writeByte((byte)dialogueId);
    		segment.writeByte((byte)type);
    		segment.writeByte((byte)answer);
    		UAConnector.sendRequest(segment);
    	}	catch(Exception e){
    	
    	}
    }
    
    
    // 引用文件请求(带关联TAG)
    @SuppressWarnings("unchecked")
	public static void sendGetFile( Vector keys, Vector reqNames) 
       { 
    	// An empty key list sends nothing. reqNames must have at least as many elements as keys,
    	// and each key must be an Integer for the cast.
    	if(keys.size()>0){
	        UASegment seg = new UASegment( 609 );
	        try {
	            seg.writeString( GameConfig.getUIModel() );
	            seg.writeShort((short)keys.size());
	            for(int i=0; i<keys.size(); i++){
	            	seg.writeInt((Integer)keys.elementAt( i ) );
	            	seg.writeString((String)reqNames.elementAt(i));
		            Log.debug("Send Get File :" + keys.elementAt(i)+"->"+reqNames.elementAt(i)+"<-") ;
	            }
	            UAConnector.sendRequest( seg );
	        }
	        catch (Exception e) { 
	            e.printStackTrace();
	        }
    	}
       } 

       // 引用文件返回
       public static void recvGetFileRef(UASegment segment)
       { 
    	   // Entry count, then one block per entry of ref code, sub-name, version and bytes.
    	   short cnt = segment.readShort();
    	   for(int i=0; i<cnt; i++){
           int refCode = segment.readInt();
           String subName = segment.readString() ;
           int version = segment.readInt() ;
           byte[] data = segment.readBytes();
           Log.debug("RECV File : " + refCode+"->"+subName+"<-" ) ;
           // An empty sub-name stores a plain reference file; any other name is stored as
           // animation data, and an IOException there is printed and the loop moves on to the next
           // entry.
           if( subName.equals( "" ) ) {
            GameMIDlet.inst.getWorld().gamePackage.setRefFile(new Integer(refCode),data);
           } else {
        	   try {
				GameMIDlet.inst.getWorld().gamePackage.setAnimateRefFile( new Integer( refCode ), subName, data );
			} catch (IOException e) {
				e.printStackTrace();
			}
           }
           // Names ending in "pip", with or without a dot, get a "_" prefix in the resource key.
           if( subName.endsWith("pip")){
           	subName = "_" + subName;
           }
           // The key is the hex ref code followed by the sub-name: 255 with "a.pip" gives
           // "ff_a.pip", and an empty sub-name gives "ff".
           GameMain.resourceManager.addDataBaseAction(Integer.toHexString(refCode)+ subName, data, version ) ;
           
    	   }

       } 
}
