/*
 * Carries out one network task per instance when run() is called: an HTTP GET or POST that follows
 * temporary redirects and keeps the body, opening the shared socket connection, or sending a text
 * message. postData and requestProperties must be set before run() to take effect. The result goes
 * into state, and a waiting VM is resumed unless the task is async. The static members hold one
 * shared UASocketConnection, which createConnection opens lazily, closeConnection drops and
 * sendRequest writes through.
 */
package com.tordetix.core.io;

import android.telephony.SmsManager;

import com.tordetix.core.script.VM;
import com.tordetix.core.util.ByteStream;
import com.tordetix.core.util.UAUtil;
import com.tordetix.core.util.XHashtable;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;

public class UAConnector implements Runnable {

	public static final int THREAD_HTTP=0;
	public static final int THREAD_UWAP=1;
	public static final int THREAD_SMS=2;

	private String requestURL;
	private int threadMode;
	public boolean async;
	
	public static final int DOWNLOAD_STATE_ERROR=0;
	public static final int DOWNLOAD_STATE_RUNNING=1;
	public static final int DOWNLOAD_STATE_OK=2;
	
	/**
	 * Stays DOWNLOAD_STATE_RUNNING until run() ends with OK or ERROR; async callers poll this
	 * instead of being resumed.
	 */
	public int state;
	public VM listenVM;
	public XHashtable requestProperties;
	public byte[] postData;
	public byte[] lastDownloadData;

	public static UASocketConnection connection=null;
	
	public UAConnector(String pRequestURL,int pThreadMode,VM pListenVM,boolean pAsync){
		requestURL=pRequestURL;
		threadMode=pThreadMode;
		listenVM=pListenVM;
		async=pAsync;
		state=DOWNLOAD_STATE_RUNNING;
	}

	public void run() {
		boolean result=false;
		try{
			if(threadMode==THREAD_HTTP){
				// Each pass opens a fresh connection: a 302 replaces requestURL with the Location
				// header and loops, success breaks out, and any other status throws.
				while(true){
					HttpConnection hc=null;
					try{
						// a leading "p" marks a request that goes through the proxy
						boolean isProxyRequest=false;
						if(requestURL.startsWith("p")){
							isProxyRequest=true;
							hc=UASegment.getConnection(requestURL.substring(1), true);
						}else{
							hc=UASegment.getConnection(requestURL, false);
						}
						
						if(postData!=null){
							hc.setRequestMethod("POST");
						}else{
							hc.setRequestMethod("GET");
						}
						
						if(requestProperties!=null){
							Object[] keys=requestProperties.keys();
							for(int i=0;i<keys.length;i++){
								String key=(String)keys[i];
								String value=(String)requestProperties.get(key);
								hc.setRequestProperty(key, value);
							}
						}
						
						if(postData!=null){
							OutputStream os=hc.openOutputStream();
							os.write(postData);
							os.close();
						}
						
						int code=hc.getResponseCode();
						if(code>=200&&code<300){
							DataInputStream dis=hc.openDataInputStream();
							lastDownloadData=ByteStream.getBytesFromInput(dis);
							dis.close();
						}else if(code==HttpConnection.HTTP_MOVED_TEMP){
							requestURL=hc.getHeaderField("Location");
							if(isProxyRequest){
								// Re-adds the prefix so the redirected request still takes the
								// proxy path.
								requestURL="p"+requestURL;
							}
							continue;
						}else{
							throw new IOException();
						}
						break;
					}finally{
						if(hc!=null){
							try{
								hc.close();
							}catch(IOException ioe){
							}
						}
					}
				}
			}else if(threadMode==THREAD_UWAP){
				createConnection(requestURL);
			}else if(threadMode==THREAD_SMS){
				// request is "number\ncontent"
				int pos=requestURL.indexOf(10);
				// With no newline, indexOf gives -1 and substring throws, which ends in
				// DOWNLOAD_STATE_ERROR.
				String number=requestURL.substring(0,pos);
				String content=requestURL.substring(pos+1);
				
				SmsManager sms=SmsManager.getDefault();
				sms.sendTextMessage(number, null, content, null, null);
			}
			state=DOWNLOAD_STATE_OK;
			result=true;
		}catch(Throwable e){
			e.printStackTrace();
			System.out.println(requestURL);
			state=DOWNLOAD_STATE_ERROR;
		}
		if(listenVM!=null&&(!async)){
			listenVM.continueProcess(result?1:0);
		}
	}
	
	/*WAP连接处理部分*/
	public static synchronized UASocketConnection createConnection(String httpURL) throws Exception{
		// Only the first call creates and starts a connection; later calls return the existing one
		// and ignore httpURL.
		if(connection == null){
			connection= new UASocketConnection(httpURL);
			connection.start();
		}
		return connection;
	}
	public static void tryReconnect() {
		closeConnection();
	}
	public static void closeConnection() {
		if(connection != null) {
			try {
				UASocketConnection temp = connection;
				// The field is cleared before close, so a later createConnection builds a new
				// connection even if close throws.
				connection = null;
				temp.close();
				Thread.sleep(1);
			}
			catch(Exception ex){}
			UAUtil.clearDownloads();
		}
		System.gc();
	}
	public static int sendRequest(UASegment pSeg){
		if(connection!=null){
			UASocketConnection.writeSegment(pSeg);
		}
		// The serial is returned even when there is no connection and nothing was written.
		return pSeg.serial;
	}
}
