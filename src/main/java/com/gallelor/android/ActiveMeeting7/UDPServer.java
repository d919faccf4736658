/*
 * Receives UDP datagrams on its own thread and dispatches each one by a 4-byte big-endian type tag
 * to static callbacks on ActiveMeeting7Activity. Video tags carry a width, height and index; voice
 * tags carry a length-prefixed byte block; screen tags carry a width and height; status tag 40
 * carries a status code and trailing bytes. create() must be called before start() so that
 * dataSocket exists. The loop stops when mActive is cleared or ActiveMeeting7Activity.m_isExit is
 * false, and it re-checks these only after a packet arrives. The static helpers turn byte arrays
 * into short or int values in either byte order.
 */
package com.gallelor.android.ActiveMeeting7;

import android.content.Context;
import android.os.Process;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class UDPServer extends Thread {
	/**
	 * Static and shared by every instance. create() raises it on each failed bind, so later
	 * searches start from the last port reached.
	 */
	public static int PORT = 8000; //服务器监听端口号
	private DatagramSocket dataSocket;
	private DatagramPacket dataPacket;
	private byte[] receiveByte;
	private static int mPackIndex=-1; // 包序号
	boolean mActive=true;
	static boolean isRcvVideo=false;
	static int TUT_EWB=1;      // 电子白板数据
	static int TUT_VID=2;      // 图像数据
	static int TUT_VOC=3;      // 语音数据
	static int TUT_SCR=5;      // 屏幕数据
    static int TUT_H264=6;     // H.264图像数据

	ActiveMeeting7Activity mContext;
	private final String TAG = "UDPServer";
	public UDPServer(Context context) {
		mContext=(ActiveMeeting7Activity)context;
	}

	public void ClearUDPServerData() {
		dataSocket							= null;		
		dataPacket							= null;
		receiveByte							= null;
		mContext							= null;
		mActive								= true;
	}

	// 创建服务器的Socket监听
	public int create() {
      // Returns only once a bind succeeds. For example, if 8000 is busy and 8001 is free, PORT
      // becomes 8001 and 8001 is returned.
      while(true)
      {
       try {
		      dataSocket = new DatagramSocket(PORT);
		      if(dataSocket != null)
		      {
		    	  return PORT;		    	  
		      }		    
	   } 
      catch (Exception e) {
		  PORT++;
		  e.printStackTrace(); 
	   }
    } 
	}
	// 返回Socket的端口
	public int getPort()
	{
		// Requires create() to have succeeded, since dataSocket is only set there.
		return dataSocket.getLocalPort(); // 获取监听Socket的端口号
	}
	
	public void end()
	{
		mActive=false;
	}
	/**
	 * Little-endian: b[0] is the low byte, so {0x34, 0x12} gives 0x1234.
	 */
	public static short toShort(byte[] b) {
		short s0 = (short) (b[1] & 0xff);

		s0 = (short) (s0 << 8);

		short s1 = (short) (b[0] & 0xff);

		return (short) (s0 | s1);
	}
      
	public static short toShort2(byte[] b, int nOff) {
		short s0 = (short) (b[nOff+1] & 0xff);

		s0 = (short) (s0 << 8);

		short s1 = (short) (b[nOff+0] & 0xff);

		return (short) (s0 | s1);
	}	

	//开启线程
	public void run() 
	{
		
		try {
			
			// A single 256 KiB buffer is reused for every datagram. Each branch of
			// callbackParseCmd copies what it needs before the next receive overwrites it.
			receiveByte=new byte[1024 * 256];
			dataPacket=new DatagramPacket(receiveByte, receiveByte.length);
			// setThreadPriority affects the calling thread, so it has to run here rather than in
			// the constructor.
			Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO); // 设置优先级音频线程
			while (mActive)// 只要线程不关闭，就一直运行接收数据
			{                                     
				// A false m_isExit ends the thread. callbackParseCmd repeats the same check.
				if (ActiveMeeting7Activity.m_isExit == false)
				{
					mActive = false;
					return;
				}

				// receive() shrinks the packet length to the last datagram's size, so it is reset
				// to full capacity each time.
				dataPacket.setLength(receiveByte.length); // 设置一帧的数据长度
				dataSocket.receive(dataPacket);

				int nRcvLen = dataPacket.getLength();
				if (nRcvLen > 0)
				{
					callbackParseCmd(receiveByte, nRcvLen); // 将包中的命令解析及调用
				}
				else
				{
					sleep(10); // 间隔10毫秒
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}      
		// Runs after both a normal stop and an exception, so the port is released either way.
		if(dataSocket != null){  
		        dataSocket.close();  
		}     
	}
	/**
	 * Big-endian: {0, 0, 0, 2} gives 2.
	 */
	public static int toInteger(byte[] b) {
		int i0 = b[0] & 0xff;
		i0 = i0 << 8;

		int i1 = b[1] & 0xff;
		i1 = i1 | i0;
		i1 = i1 << 8;

		int i2 = b[2] & 0xff;
		i2 = i2 | i1;
		i2 = i2 << 8;

		int i3 = b[3] & 0xff;
		i3 = i3 | i2;

		return i3;
	}
	/**
	 * Little-endian: {2, 0, 0, 0} gives 2.
	 */
	public static int toIntegerLE(byte[] b) {
		int i0 = b[3] & 0xff;
		i0 = i0 << 8;

		int i1 = b[2] & 0xff;
		i1 = i1 | i0;
		i1 = i1 << 8;

		int i2 = b[1] & 0xff;
		i2 = i2 | i1;
		i2 = i2 << 8;

		int i3 = b[0] & 0xff;
		i3 = i3 | i2;

		return i3;
	}
	public static int toIntegerLE2(byte[] b, int nOffset) {
		int i0 = b[nOffset+3] & 0xff;
		i0 = i0 << 8;

		int i1 = b[nOffset+2] & 0xff;
		i1 = i1 | i0;
		i1 = i1 << 8;

		int i2 = b[nOffset+1] & 0xff;
		i2 = i2 | i1;
		i2 = i2 << 8;

		int i3 = b[nOffset+0] & 0xff;
		i3 = i3 | i2;

		return i3;
	}
	/**
	 * Returns the first byte as an unsigned value from 0 to 255.
	 */
	public static int tobyte(byte[] b) {
		return b[0] & 0xff;
	}

	// 附带数据的命令调用
	public void callbackParseCmd(byte[] buf, int nRcvLen)
	{
		if (!ActiveMeeting7Activity.m_isExit)
		{
			return;
		}

		int nTUT = toInteger(buf); // 获取数据类型
		int nOff = 4;		
		if (nTUT == TUT_VID) // 视频
		{
			// Needs 16 bytes in total: the tag, width, height and index, each 4 bytes.
			if (nRcvLen < nOff + 12)
			{
				return;
			}
			byte[] c = new byte[nRcvLen];
			System.arraycopy(buf, nOff, c, 0, 4);
			int cx = toInteger(c);
			nOff += 4;

			System.arraycopy(buf, nOff, c, 0, 4);
			int cy = toInteger(c);
			nOff += 4;
			System.arraycopy(buf, nOff, c, 0, 4);
			int nIndex = toInteger(c);
			nOff += 4;
			ActiveMeeting7Activity.callbackVideoData(cx,cy,nIndex);
		}
		else if (nTUT == TUT_VOC) // 语音
		{
			if (nRcvLen < nOff + 4)
			{
				return;
			}
			byte[] c = new byte[4];

			System.arraycopy(buf, nOff, c, 0, 4);
			int nLen = toInteger(c);
			nOff += 4;
			// Rejects negative or overlong lengths. For example, with nRcvLen 100 and nOff 8, nLen
			// may be at most 92.
			if (nLen < 0 || nLen > nRcvLen - nOff)
			{
				return;
			}

			byte[] data = new byte[nLen];
			System.arraycopy(buf, nOff, data, 0, nLen);
			ActiveMeeting7Activity.callbackVocData(data,nLen);
		}
		else if (nTUT == TUT_SCR) // 屏幕
		{
			if (nRcvLen < nOff + 8)
			{
				return;
			}
			byte[] c = new byte[nRcvLen];
			System.arraycopy(buf, nOff, c, 0, 4);
			int cx = toInteger(c);
			nOff += 4;

			System.arraycopy(buf, nOff, c, 0, 4);
			int cy = toInteger(c);
			nOff += 4;
			
			ActiveMeeting7Activity.callbackScrData(cx,cy);
		}
		else if (nTUT == TUT_EWB)
		{
			
		}
		else if (nTUT == 40) // 状态
		{
			if (nRcvLen < nOff + 4)
			{
				return;
			}
	    	byte[] c = new byte[nRcvLen];
			System.arraycopy(buf, nOff, c, 0, 4);
			int nStatus = toInteger(c);
			nOff += 4;
			
			// Copies everything after the tag and status code. For example, a 20-byte datagram
			// gives 12 bytes, which fit because c is nRcvLen long.
			System.arraycopy(buf, nOff, c, 0, nRcvLen-8);
			ActiveMeeting7Activity.callbackStatus(c,nRcvLen-8,nStatus);  
		}		
	}
}
