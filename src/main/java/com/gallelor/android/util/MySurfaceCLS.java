/*
 * Groups the objects and numbers tied to one video display slot: a SurfaceView, its text label,
 * the video data record and three rendering helpers (VideoRender, VidDecWindow, GLRenderer). It
 * holds state only; every member is a plain getter/setter pair with no checks, so callers set and
 * read each value directly. Integer fields start at -1 and flags at false, so a fresh instance
 * reads as unassigned until a caller fills it in.
 */
package com.gallelor.android.util;

import android.view.SurfaceView;
import android.widget.TextView;

import com.gallelor.android.ActiveMeeting7.ActiveMeeting7Activity;
import com.gallelor.android.ActiveMeeting7.GLRenderer;
import com.gallelor.android.ActiveMeeting7.VidDecWindow;
import com.gallelor.android.ActiveMeeting7.VideoRender;

public class MySurfaceCLS {
	public SurfaceView m_mySurface = null;
	/**
	 * Starts at -1, the same sentinel the channel, user and index fields use.
	 */
	private int m_mySurfaceID = -1;
	private int m_mySurfaceRect = -1;
	public int m_nChannel = -1;			//通道号
	public int m_nSrcID = -1 ;          //用户ID
	private int m_nindex = -1;		//布局索引
	/**
	 * Only setOpen changes this; nothing in the class sets it on its own.
	 */
	private boolean m_isOpen = false;
	/**
	 * The setter keeps the caller's object by reference, so changes made elsewhere to that record
	 * show up here.
	 */
	public ActiveMeeting7Activity.videoData m_videoData = null;
	public TextView m_ShowVideoInfo = null;	
	public VideoRender m_videoRender = null;
	public VidDecWindow m_VidDecWindow = null;
	public GLRenderer m_GLRenderer = null;
	/**
	 * Public as well as reachable through isShow/setShow, so code can change it directly without
	 * the setter.
	 */
	public boolean isShow = false;
	
	
	
	public boolean isShow() {
		return isShow;
	}
	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}
	public int getM_nSrcID() {
		return m_nSrcID;
	}
	public void setM_nSrcID(int m_nSrcID) {
		this.m_nSrcID = m_nSrcID;
	}
	public VidDecWindow getM_VidDecWindow() {
		return m_VidDecWindow;
	}
	public void setM_VidDecWindow(VidDecWindow m_VidDecWindow) {
		this.m_VidDecWindow = m_VidDecWindow;
	}
	public GLRenderer getM_GLRenderer() {
		return m_GLRenderer;
	}
	public void setM_GLRenderer(GLRenderer m_GLRenderer) {
		this.m_GLRenderer = m_GLRenderer;
	}
	public VideoRender getM_videoRender() {
		return m_videoRender;
	}
	public void setM_videoRender(VideoRender m_videoRender) {
		this.m_videoRender = m_videoRender;
	}
	public SurfaceView getM_mySurface() {
		return m_mySurface;
	}
	public void setM_mySurface(SurfaceView m_mySurface) {
		this.m_mySurface = m_mySurface;
	}
	public int getM_mySurfaceID() {
		return m_mySurfaceID;
	}
	public void setM_mySurfaceID(int m_mySurfaceID) {
		this.m_mySurfaceID = m_mySurfaceID;
	}
	public int getM_mySurfaceRect() {
		return m_mySurfaceRect;
	}
	public void setM_mySurfaceRect(int m_mySurfaceRect) {
		this.m_mySurfaceRect = m_mySurfaceRect;
	}
	public int getnIndex() {
		return m_nindex;
	}
	/**
	 * Stores the value as given; no range check against the layout is made here.
	 */
	public void setnIndex(int index) {
		this.m_nindex = index;
	}
	public int getnChannel() {
		return m_nChannel;
	}
	public void setnChannel(int channel) {
		this.m_nChannel = channel;
	}
	public boolean isOpen() {
		return m_isOpen;
	}
	public void setOpen(boolean m_isOpen) {
		this.m_isOpen = m_isOpen;
	}
	public ActiveMeeting7Activity.videoData getM_videoData() {
		return m_videoData;
	}
	public void setM_videoData(ActiveMeeting7Activity.videoData m_videoData) {
		this.m_videoData = m_videoData;
	}
	public TextView getM_ShowVideoInfo() {
		return m_ShowVideoInfo;
	}
	public void setM_ShowVideoInfo(TextView m_ShowVideoInfo) {
		this.m_ShowVideoInfo = m_ShowVideoInfo;
	}
	
}
