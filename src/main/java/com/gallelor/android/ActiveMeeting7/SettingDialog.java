/*
 * A settings dialog loads a persisted ConfigEntity, shows its values on three pages (video, audio,
 * others), and lets the user cycle each value by clicking its row. The constructor sets the layout
 * and loads the config. InitViewPager then inflates the pages and wires the listeners, and setData
 * fills the option arrays and writes the current values into the text views. Every click in
 * onClick changes the one shared configEntity in place and saves it right away. Closing the dialog
 * posts a "Notify_ChangeAudioAlgorithm" message carrying that entity to the activity's static
 * handler. The stream list, current stream id, room type and max rate are static fields read from
 * ActiveMeeting7Activity.
 */
package com.gallelor.android.ActiveMeeting7;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallelor.android.domain.ConfigEntity;
import com.gallelor.android.domain.ConfigService;

import java.util.ArrayList;
import java.util.List;

/**
 * One onClick serves every row registered in InitViewPager and picks its branch by view id; the
 * page titles use the separate imm_setting_title_listener.
 */
public class SettingDialog extends Dialog implements android.view.View.OnClickListener {
	
	ImageView imm_setting_video_title, imm_setting_audio_title, imm_setting_others_title;
	FrameLayout imm_setting_video_title_layout, imm_setting_audio_title_layout, imm_setting_others_title_layout;
	View imm_setting_video_title_bottom_line, imm_setting_audio_title_bottom_line, imm_setting_others_title_bottom_line;
	LinearLayout imm_setting_context_layout;
	
	LayoutInflater inflater;
	LinearLayout imm_setting_context_video, imm_setting_context_audio, imm_setting_context_others;
	
	/**
	 * Tab button highlighted by setButton; it is null until setButton runs the first time.
	 */
	private View currentButton;
	private Button tv_guid1, tv_guid2, tv_guid3;
	
	/**
	 * Option arrays filled by setData; the index fields of configEntity point into these, so their
	 * order sets what each stored index means.
	 */
	private String[] listSize;
	private String[] listQuality;
	private String[] listFlow;
	private String[] listVideoFps;
	private String[] listcheckbox_AEC;	
	private String[] listaudioAlgorithm;	
	private String[] listvideo_compact_array;
	private String[] listhardware_expedite_array;	
	private String[] listTcpUdp_Array;
	private String[] listmaxrcvvideo_Array;
	
	public int m_ncompact_array = 0;
	public int m_nVideoFps = 0;
	public int m_nlistSize = 0;
	public int m_nlistQuality = 0; 
	public int m_nlistFlow = 0;
	public int m_expedite_array = 0;
	
	/**
	 * Copied from configEntity.open_hard_solution in setData, so the initial 1 applies only until
	 * then.
	 */
	private int m_openhardsolution =1; //默认打开硬件加速
	
	/**
	 * Index of the group last shown by SetGUIDShow (0 to 2); setData resets it to 0.
	 */
	private int currIndex = 0;	
	public LinearLayout m_linear1 = null, m_linear2 = null, m_linear3 = null,
						m_linear4 = null, m_linear5 = null, m_linear6 = null,
						m_linear7 = null, m_linear8 = null,
						linearmaxrcvvideo = null, 
                        linearLayoutsettcpudp = null,
                        video_receive_lay = null;
	private TextView video_receive_text = null;
	public LinearLayout m_linearshowvideo = null;
	public Button m_linear9 = null, m_setOK = null, m_setCancel = null;
	public LinearLayout linearLayoutsethard_solution = null;	
	public TextView tv_setting_hard_solution = null;
	
	/**
	 * The single entity loaded in the constructor; clicks change it in place, saveConfig writes
	 * it, and it is sent as msg.obj, so the handler gets this same object.
	 */
	private ConfigEntity configEntity;
	ActiveMeeting7Activity m_context;
	private TextView tv_maxrcvvideo;
	private TextView tv_tcpudp, m_tvVideoFps, m_tv_showvedioinfo, m_tvaudioAlgorithm;
	private TextView m_tvlistSize, m_tvlistQuality, m_tvlistFlow, m_tvhardware_expedite_array;	
	private TextView m_tvcheckbox_AEC, m_tvvideo_compact_array;
		
	/**
	 * The context must be an ActiveMeeting7Activity, or the cast throws ClassCastException. The
	 * order matters: the layout must be set before InitViewPager looks views up, the inflater must
	 * exist before the pages are inflated, and setData needs the text views InitViewPager found.
	 */
	public SettingDialog(Context context, int theme)
	{
		super(context, theme);
		
		m_context = (ActiveMeeting7Activity) context;
		
		this.setContentView(R.layout.imm_setting_dialog_main);
		
		// Loaded before setData, which reads its fields to fill the text views.
		configEntity = ConfigService.LoadConfig(context);
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		
		InitTextView();//初始化
		
		InitViewPager();
		
		setData();
	}
	
	/**
	 * Stores the id in the activity's static field, then scans the stream list for a matching
	 * m_StreamID and keeps its position. If nothing matches, m_curStreamIDIndex keeps its old
	 * value, and any exception (for example a null list) is swallowed.
	 */
	public void SetCurStream(int ncurStreamID) 
	{
		
		try
		{
			
			ActiveMeeting7Activity.m_nCurStreamID = ncurStreamID;
		
            for (int i=0; i < ActiveMeeting7Activity.m_StreamIDclsList.size(); i++)
               {
                  if (ncurStreamID == ActiveMeeting7Activity.m_StreamIDclsList.get(i).m_StreamID) 
                  {
                	  m_curStreamIDIndex = i;
                	  return;
                  } 
           }
		}catch(Exception e)
		{
			
		}
		
	}
	
	/**
	 * Runs only when a current stream id is set (not -1). In room type 1 it hides the
	 * receive-quality row and still refreshes its label through SetStream. For any other room type
	 * it returns before SetStream, so the label is left as it was.
	 */
	public void SetData1()
	{
		
		try
		{
			if (ActiveMeeting7Activity.m_nCurStreamID != -1)
			{
				
				SetCurStream(ActiveMeeting7Activity.m_nCurStreamID);
				
				//多视频情况
				if (ActiveMeeting7Activity.m_roomtype == 1)
				{
					video_receive_lay.setVisibility(View.GONE);
				}else return;//屏蔽不让正常设置
				
				SetStream(m_curStreamIDIndex);
					
			}
				
		}catch(Exception e)
		{
			
		}		
       
	}
	
	/**
	 * Turns each camera size into "width*height", for example 640 and 480 into "640*480", the same
	 * form used by the size array and configEntity.previewSize.
	 */
	private static List<String> sizeListToStringList(List<Camera.Size> sizes){
	    List<String> strList = new ArrayList<String>();
	    for (Camera.Size size : sizes) {
	    	strList.add(String.format("%d*%d", size.width,size.height));
		}
	    return strList;
	}
	
	/**
	 * Keeps only the entries of listSize that appear in the given list, in listSize's own order.
	 * For example {"320*240","640*480","1280*720"} filtered by a camera that supports 640*480 and
	 * 1280*720 gives {"640*480","1280*720"}. A null or empty list leaves listSize untouched.
	 */
	public void filterUnsupported(List<String> list){
	    if (list != null && list.size() >0){
	        List<CharSequence> arrayList = new ArrayList<CharSequence>();
	        for (int i = 0, len = listSize.length; i < len; i++){
	            CharSequence item = listSize[i];
	            if (list.indexOf(item) >= 0)
	            {
	                //保留允许存在的设置
	                arrayList.add(item);
	            }
	        }
	        listSize = arrayList.toArray(new String[arrayList.size()]);
	    }
	}

	/**
	 * Stored indices such as videoCompact, quality, hardware_expedite and audioAlgorithm are used
	 * directly as array positions, so a stored index outside its array's range throws here.
	 */
	private void setData() 
	{
		//tcp udp 选择初始化
		listTcpUdp_Array = new String[] { 
					"TCP", "UDP", 
									};
		//视频接收选择初始化
		listmaxrcvvideo_Array = new String[] { 
					"4",  "6",
					"9",
									};
		
		//视频大小选择初始化
		listSize = m_context.getResources().getStringArray(R.array.imm_camara_setting_size_array);
		// Camera parameters exist only when VidEncWindow set them; without them the full resource
		// size list is offered.
		if (VidEncWindow.mParameters != null){
		    List<Camera.Size> preViewsize = VidEncWindow.mParameters.getSupportedPreviewSizes();
		    filterUnsupported(sizeListToStringList(preViewsize));
		}
		
		//视频质量选择初始化
		listQuality = m_context.getResources().getStringArray(R.array.imm_camara_setting_quality_array);
		
		//视频流量
		listFlow = m_context.getResources().getStringArray(R.array.imm_camara_setting_flow_array);
		// Each flow entry must be a number followed by a space, as in "512 kbps"; substring up to
		// indexOf(' ') gives "512". An entry without a space, or with a non-numeric prefix,
		// throws.
		for(int i = 0; i<listFlow.length;i++){
			int rate = Integer.parseInt((listFlow[i].substring(0, listFlow[i].indexOf(' '))));
			if(rate > ActiveMeeting7Activity.m_MaxRate){
				break;
			}
		}
		
		//视频帧率
		listVideoFps = m_context.getResources().getStringArray(R.array.imm_setting_video_fps_array);
		
		//视频压缩
		listvideo_compact_array = m_context.getResources().getStringArray(R.array.imm_setting_video_compact_array);		
		
		//硬件加速
		listhardware_expedite_array = m_context.getResources().getStringArray(R.array.imm_setting_video_hardware_expedite_array);		
				
		//音频算法选择初始化
		listaudioAlgorithm = m_context.getResources().getStringArray(R.array.imm_setting_audio_algorithm_array);
		
		//声音处理是否开启初始化
		listcheckbox_AEC = m_context.getResources().getStringArray(R.array.imm_setting_checkbox_AEC);
				
		//显示视频信息初始化
		listShowVideoInfo = m_context.getResources().getStringArray(R.array.imm_setting_show_video);
		
		m_tvvideo_compact_array.setText(listvideo_compact_array[configEntity.videoCompact]);
		// The frame rate is stored as the number itself, not as an index into listVideoFps.
		m_tvVideoFps.setText(configEntity.frameRate+"");
		
		// The stored size string is shown as it is, even if filtering removed it from listSize.
		m_tvlistSize.setText(configEntity.previewSize);
		m_tvlistQuality.setText(listQuality[configEntity.quality]);
		// Flow is stored as a plain integer and shown rebuilt as "N kbps", the same text the flow
		// branch of onClick matches against listFlow.
		m_tvlistFlow.setText(configEntity.flow + " kbps");
	    m_tvhardware_expedite_array.setText(listhardware_expedite_array[configEntity.hardware_expedite]);	//硬解p
		// Any value below 1 shows entry 0 and any value of 1 or more shows entry 1; the
		// echo-cancellation branch in onClick stores 0 or 2.
		if((configEntity.isAECEnable <1))
		{
			m_tvcheckbox_AEC.setText((listcheckbox_AEC[0]) );
		}else
		{
			m_tvcheckbox_AEC.setText((listcheckbox_AEC[1]) );
		}
		
		// true shows entry 0 and false shows entry 1; the click branch and the reset use the same
		// mapping.
		if(configEntity.isShowVideoInfo){
			m_tv_showvedioinfo.setText(listShowVideoInfo[0]);
		}else{
			m_tv_showvedioinfo.setText(listShowVideoInfo[1]);
		}
		m_tvaudioAlgorithm.setText(listaudioAlgorithm[configEntity.audioAlgorithm]);		
			// 0 means TCP and anything else UDP, matching the order of listTcpUdp_Array used by
			// the toggle.
			if(configEntity.protocol == 0)
			{
				tv_tcpudp.setText("TCP");
			}else
			{
		        tv_tcpudp.setText("UDP");
			}
			
		tv_maxrcvvideo.setText(configEntity.max_rcvvideo+"");	
		
		m_openhardsolution = configEntity.open_hard_solution;
		tv_setting_hard_solution.setText(listhardware_expedite_array[m_openhardsolution]);
		
		currIndex = 0;//初始化当前页识
	}
	
	
	/**
	 * Picks the label by stream width: above 720 gives the first label, 353 to 720 the second, and
	 * 352 or less the third. Each label is followed by "W*H)", so a 640x480 stream gets the second
	 * label plus "640*480)". A bad index or empty list throws inside the try and leaves the text
	 * unchanged.
	 */
	public void SetStream(int index) 
	{
		try
		{
			int width = ActiveMeeting7Activity.m_StreamIDclsList.get(index).m_StreamWidth;
			
			if (width > 720) {
				video_receive_text.setText(m_context.getString(R.string.imm_super_clear) 
						+ ActiveMeeting7Activity.m_StreamIDclsList.get(index).m_StreamWidth + "*" 
						+ ActiveMeeting7Activity.m_StreamIDclsList.get(index).m_StreamHeight + ")");
			} else if (width > 352) {
				video_receive_text.setText(m_context.getString(R.string.imm_high_definition) 
						+ ActiveMeeting7Activity.m_StreamIDclsList.get(index).m_StreamWidth + "*" 
						+ ActiveMeeting7Activity.m_StreamIDclsList.get(index).m_StreamHeight + ")");
			} else {
				
				video_receive_text.setText(m_context.getString(R.string.imm_standard_definition) 
						+ ActiveMeeting7Activity.m_StreamIDclsList.get(index).m_StreamWidth + "*" 
						+ ActiveMeeting7Activity.m_StreamIDclsList.get(index).m_StreamHeight + ")");
			}
		}catch(Exception e)
		{
			
		}
		
	}
	
	/**
	 * Each branch falls through to the saveConfig at the end, so every change is persisted at
	 * once. Cancel therefore closes without undoing earlier clicks.
	 */
	@Override
	public void onClick(View view) {	
		int id = view.getId();
		if (id == R.id.imm_linearLayoutsethard_solution) {
				// Wraps modulo the array length; with two entries the value alternates 0, 1, 0.
				m_openhardsolution++;
		        m_openhardsolution = m_openhardsolution % listhardware_expedite_array.length;
		        tv_setting_hard_solution.setText(listhardware_expedite_array[m_openhardsolution] + "");		
				configEntity.open_hard_solution = m_openhardsolution;
			
		} else if (id == R.id.imm_linearLayoutsettcpudp) { //接收共用协议
			// Receive and send protocols are switched together, so both end up 0 (TCP) or both 1
			// (UDP).
			if(configEntity.protocol ==0){
				configEntity.protocol = 1;//设置为UDP
				configEntity.protocolsend = 1;//同时设置发送数据协议也为UDP			
			}else{
				configEntity.protocol = 0;	
				configEntity.protocolsend = 0;
			}
			
			tv_tcpudp.setText(listTcpUdp_Array[configEntity.protocol]);		
			
		} else if (id == R.id.imm_linearmaxrcvvideo) { //最大可以接收的视频路数修改

			// 未找到当前值时索引等于数组长度，即不选中任何项
			int nCurrentIndex = 0;
			try
			{
				for(; nCurrentIndex<listmaxrcvvideo_Array.length;nCurrentIndex++)						
				{			
	                if ((listmaxrcvvideo_Array[nCurrentIndex].equals(configEntity.max_rcvvideo+"")))
	                {
	                	 break;
	                }
				}
			}
			catch(Exception e)
			{
				
			}
							
			// The choice dialog opens with nCurrentIndex checked and returns at once; the listener
			// below runs later, when an item is picked.
			new AlertDialog.Builder(m_context).
            setTitle("请选择(重启生效)").
            setSingleChoiceItems(listmaxrcvvideo_Array, nCurrentIndex, new DialogInterface.OnClickListener() 
            {             
                  public void onClick(DialogInterface dialog, int which) 
                  {                			              	            		   
           				   // The new value is saved here: the saveConfig at the end of onClick ran
           				   // before the choice. The title says it takes effect only after a restart.
           				   configEntity.max_rcvvideo = Integer.parseInt(listmaxrcvvideo_Array[which]);			
           				   saveConfig();
           				   tv_maxrcvvideo.setText(listmaxrcvvideo_Array[which]);				           			        		 							
                         dialog.dismiss();                                                                                                                                                                          
                   }                                       
                }                                                                
          ).
          show();  
			
		} else if (id == R.id.imm_linearLayoutsettcpudpsend) { //发送协议，暂时没用
			// Changes only the send protocol; no text view shows this value.
			if(configEntity.protocolsend ==0){
				configEntity.protocolsend = 1;					//设置发送数据协议
			}else
			{
				configEntity.protocolsend = 0;
			}
		} else if (id == R.id.imm_linearLayoutset1) { //压缩		
				configEntity.videoCompact++;
				// Wraps modulo the array length, the same as the hardware-solution row.
				configEntity.videoCompact = configEntity.videoCompact % listvideo_compact_array.length;
				m_tvvideo_compact_array.setText(listvideo_compact_array[configEntity.videoCompact]+"");	
				
		} else if (id == R.id.imm_linearLayoutset2) { //帧率		
				int nCurrentIndex2 = 0;
				for(; nCurrentIndex2<listVideoFps.length;nCurrentIndex2++)						
				{			
	                if ((listVideoFps[nCurrentIndex2].equals(configEntity.frameRate+"")))
	                {		                   
	                	 break;
	                }
				}
				
				// Finds the entry equal to the current rate and moves to the next one, wrapping to
				// the first. For example, with {"10","15","20"}, 15 becomes 20 and 20 becomes 10.
				// Entries must be distinct integers, and a rate not in the list is left unchanged.
				for(int i = 0; i<listVideoFps.length;i++){
					if(configEntity.frameRate == Integer.parseInt(listVideoFps[i])){
						i++;
						if(i == listVideoFps.length){
							i = 0;
						}
						configEntity.frameRate = Integer.parseInt(listVideoFps[i]);
						m_tvVideoFps.setText(configEntity.frameRate+"");	
									
					}
				}
				
		} else if (id == R.id.imm_linearvideomodelid) { //视频接收质量
			
				try //防止没有视频返回错误
				{										
					// Moves to the next stream and wraps by the list size; an empty list makes the
					// modulo throw ArithmeticException, which is caught, and SetStream then fails
					// quietly too.
					m_curStreamIDIndex++;
					
					m_curStreamIDIndex = m_curStreamIDIndex % ActiveMeeting7Activity.m_StreamIDclsList.size();
				}catch(Exception e)
				{
					
				}								 	
				
				SetStream(m_curStreamIDIndex);
		} else if (id == R.id.imm_linearLayoutset3) { //尺寸		
		        // Moves to the size after the current one, wrapping to the first; the break stops
		        // the loop once a change is made. A stored size missing from listSize, for example
		        // after filtering, is left unchanged.
		        for(int i = 0; i<listSize.length;i++){
		        	if(configEntity.previewSize.equals(listSize[i])){
		        		i++;
		        		if(i == listSize.length){
		        			i = 0;//当前非0超过数组范围，把数组下标设置为0
		        		}
		        		configEntity.previewSize = listSize[i];
		        		m_tvlistSize.setText(configEntity.previewSize);
		        		break;
		        	}
		        }
		} else if (id == R.id.imm_linearLayoutset4) { //码率		
				// Goes past the last entry back to 0, so the index always stays within
				// listQuality.
				configEntity.quality = configEntity.quality + 1;
				if(configEntity.quality > listQuality.length -1) configEntity.quality = 0;
				m_tvlistQuality.setText(listQuality[configEntity.quality]+"");	
				
		} else if (id == R.id.imm_linearLayoutset5) { //流量
	        	// Matches the stored value as "N kbps" against each entry, then parses the next
	        	// entry's number, wrapping at the end. For example, with {"256 kbps","512 kbps"},
	        	// 512 becomes 256. Entries with any other suffix never match, so nothing changes.
	        	for(int i = 0; i<listFlow.length;i++){
	        		if(listFlow[i].equals(configEntity.flow+" kbps")){
	        			i++;
	        			if(i == listFlow.length){
	        				i = 0;
	        			}
	        			configEntity.flow = Integer.parseInt(listFlow[i].substring(0, listFlow[i].indexOf(' ')));
	            		m_tvlistFlow.setText(configEntity.flow + " kbps");
	            		break;
	        		}
	        	}
				
		} else if (id == R.id.imm_linearLayoutset6) { //硬解P
			if(configEntity.hardware_expedite == 0)
			{
				configEntity.hardware_expedite = 1;
			}else{
				configEntity.hardware_expedite = 0;
			}
			m_tvhardware_expedite_array.setText(listhardware_expedite_array[configEntity.hardware_expedite]);	
		
		} else if (id == R.id.imm_linearLayoutset2_1) { //回声消除
			// Steps by 2 and resets to 0 once past the array length. With two entries: 0 becomes 2
			// (at most 2, shown as entry 1), and 2 becomes 4, which exceeds 2 and resets to 0
			// (entry 0).
			configEntity.isAECEnable = configEntity.isAECEnable + 2;	 				
			if(configEntity.isAECEnable > listcheckbox_AEC.length) configEntity.isAECEnable = 0;
			if((configEntity.isAECEnable >= 1))
			{
				m_tvcheckbox_AEC.setText((listcheckbox_AEC[1]));
			}else
			{
				m_tvcheckbox_AEC.setText((listcheckbox_AEC[0]) );
			}					
		} else if (id == R.id.imm_linearLayoutset2_2) { //声音算法1
			// Wraps to 0 when it reaches the array length.
			configEntity.audioAlgorithm++;
			if(configEntity.audioAlgorithm == listaudioAlgorithm.length) configEntity.audioAlgorithm = 0;				
			m_tvaudioAlgorithm.setText(listaudioAlgorithm[configEntity.audioAlgorithm]);						
		} else if (id == R.id.imm_linearLayoutsetshowvideo) { //显示视频信息
			// Flips the flag; index 1 names the off state and 0 the on state, the same mapping as
			// setData.
			int index = 0;
			if(configEntity.isShowVideoInfo){
				configEntity.isShowVideoInfo = false;
				index = 1;
			}else{
				configEntity.isShowVideoInfo = true;
			}
			m_tv_showvedioinfo.setText(listShowVideoInfo[index]);						
		} else if (id == R.id.imm_linearLayoutset2_3) { //恢复默认设置，华为单独优化
			// Resets every setting to fixed defaults. The hardware solution defaults to 0 when the
			// manufacturer string contains one particular name in either of the two casings
			// checked, and to 1 otherwise.
			if (Build.MANUFACTURER.contains("HUAWEI") 
					|| Build.MANUFACTURER.contains("huawei")) 
			{
				m_openhardsolution = 0;
				
			}else
			{
				m_openhardsolution = 1;
			}
			tv_setting_hard_solution.setText(listhardware_expedite_array[m_openhardsolution] + "");				
			configEntity.open_hard_solution = m_openhardsolution;
			configEntity.videoCompact = 1;
			m_tvvideo_compact_array.setText(listvideo_compact_array[configEntity.videoCompact] + "");	
			// Takes the third fps entry, so listVideoFps needs at least three items; the flow
			// default below needs at least four.
			configEntity.frameRate = Integer.parseInt(listVideoFps[2]);
			
			m_tvVideoFps.setText(configEntity.frameRate+"");	
									
			tv_tcpudp.setText("UDP");
			// Unlike the protocol toggle, the reset sets receive to UDP but send to TCP.
			configEntity.protocol = 1;
			configEntity.protocolsend = 0;
			configEntity.previewSize = "640*480";
			configEntity.max_rcvvideo = 4;
			tv_maxrcvvideo.setText(configEntity.max_rcvvideo+"");				
			
			// Looks for "640*480" in listSize. If the last entry is reached without a match, i
			// falls back to 0. For example, {"320*240","1280*720"} ends with "320*240". The equals
			// test runs before the last-entry test, so a match in the last slot is still kept.
			int i;
			for(i=0;i<listSize.length;i++){
				if(configEntity.previewSize.equals(listSize[i])){					
					break;
				}
				if(i == listSize.length-1){
					i = 0;
					break;
				}
			}
			configEntity.previewSize = listSize[i];

			m_tvlistSize.setText(configEntity.previewSize);	
			configEntity.quality = 1;  
			m_tvlistQuality.setText(listQuality[configEntity.quality]);	
			configEntity.flow = Integer.parseInt(listFlow[3].substring(0, listFlow[3].indexOf(' ')));
        		m_tvlistFlow.setText(configEntity.flow + " kbps");
			
		    
			configEntity.hardware_expedite = 1;
			m_tvhardware_expedite_array.setText(listhardware_expedite_array[configEntity.hardware_expedite]);	
			configEntity.isAECEnable = 0;
			m_tvcheckbox_AEC.setText((listcheckbox_AEC[configEntity.isAECEnable]) );
			configEntity.audioAlgorithm = 1;
			m_tvaudioAlgorithm.setText(listaudioAlgorithm[configEntity.audioAlgorithm]);
			configEntity.isShowVideoInfo = false;
			m_tv_showvedioinfo.setText(listShowVideoInfo[1]);		
			
		} else if (id == R.id.imm_set_layout1_ok) {
			saveConfig();
			dismiss();
			
			Message msg = new Message();
		    Bundle b = new Bundle();

		    b.putString("CMD", "Notify_ChangeAudioAlgorithm");
	        
			msg.setData(b);
			msg.obj = configEntity;
		    
		    ActiveMeeting7Activity.mHandler.sendMessage(msg);
			
		} else if (id == R.id.imm_set_layout1_cancel) {
			dismiss();
		} else if (id == R.id.imm_tv_guid1) {
			SetGUIDShow(0);
		} else if (id == R.id.imm_tv_guid2) {
			SetGUIDShow(1);
		} else if (id == R.id.imm_tv_guid3) {
			SetGUIDShow(2);
		}
		// Runs after every branch, including the tab and cancel clicks. For the max-receive row it
		// runs before the user has chosen.
		saveConfig();
	}
	
	/**
	 * The same save, close and notify sequence as the OK branch, callable from outside the dialog.
	 */
	public void saveConfig1(){
		saveConfig();
		dismiss();

		Message msg = new Message();
	    Bundle b = new Bundle();
        
	    b.putString("CMD","Notify_ChangeAudioAlgorithm");
        
		msg.setData(b);
		msg.obj = configEntity;
	    
	    ActiveMeeting7Activity.mHandler.sendMessage(msg);
		
	}
	/**
	 * Shows the rows of one group and hides the rest: 0 shows video rows 1 to 5, 1 shows audio
	 * rows 7 and 8, and 2 shows the others rows and refreshes stream data. Any other value changes
	 * nothing. The rows belong to different inflated pages, so visibility only shows on whichever
	 * page is attached.
	 */
	public void SetGUIDShow(int ncurrIndex)
	{
		
		
		switch (ncurrIndex)
		{
		    case 0:
		    	currIndex = 0;
		    	m_linear1.setVisibility(View.VISIBLE);
		    	m_linear2.setVisibility(View.VISIBLE);
		    	m_linear3.setVisibility(View.VISIBLE);
		    	m_linear4.setVisibility(View.VISIBLE);
		    	m_linear5.setVisibility(View.VISIBLE);		    	
		    	m_linear6.setVisibility(View.GONE);
		    	m_linear7.setVisibility(View.GONE);
		    	m_linear8.setVisibility(View.GONE);
		    			    			    				    		
		    	linearmaxrcvvideo.setVisibility(View.GONE);
		    	m_linearshowvideo.setVisibility(View.GONE);
		    	linearLayoutsettcpudp.setVisibility(View.GONE);
		    	linearLayoutsethard_solution.setVisibility(View.GONE); 
		    	video_receive_lay.setVisibility(View.GONE);
		    	setButton(tv_guid1);
		    	
		        break;
		    case 1:
		    	currIndex = 1;
		    	m_linear1.setVisibility(View.GONE);
		    	m_linear2.setVisibility(View.GONE);
		    	m_linear3.setVisibility(View.GONE);
		    	m_linear4.setVisibility(View.GONE);
		    	m_linear5.setVisibility(View.GONE);		    	
		    	m_linear6.setVisibility(View.GONE);
		    	m_linear7.setVisibility(View.VISIBLE);
		    	m_linear8.setVisibility(View.VISIBLE);
		    			    	
		    	linearmaxrcvvideo.setVisibility(View.GONE);
		    	m_linearshowvideo.setVisibility(View.GONE);
		    	linearLayoutsettcpudp.setVisibility(View.GONE);	
		    	linearLayoutsethard_solution.setVisibility(View.GONE);
		    	video_receive_lay.setVisibility(View.GONE);
		    	setButton(tv_guid2);
		        break;

		    case 2:
		    	currIndex = 2;
		        m_linear1.setVisibility(View.GONE);
		        m_linear2.setVisibility(View.GONE);
		        m_linear3.setVisibility(View.GONE);
		        m_linear4.setVisibility(View.GONE);
		        m_linear5.setVisibility(View.GONE);		    	
		        m_linear6.setVisibility(View.VISIBLE);
		        m_linear7.setVisibility(View.GONE);
		        m_linear8.setVisibility(View.GONE);
		    			    			    				    		
		    	linearmaxrcvvideo.setVisibility(View.VISIBLE);
		    	m_linearshowvideo.setVisibility(View.VISIBLE);
		    	linearLayoutsettcpudp.setVisibility(View.VISIBLE);			
		    	linearLayoutsethard_solution.setVisibility(View.VISIBLE);
		    	//初始化配置值
		    	SetData1();			
		    	setButton(tv_guid3);  
		    	break;
		    default:
		    	break;
		}	
	}
	
	private void InitTextView() {		
	}
	
	/**
	 * Title views are found in the dialog layout. The row views are looked up on each inflated
	 * page, because the audio and others pages are not attached yet and the dialog's findViewById
	 * would not reach them.
	 */
	private void InitViewPager() {
				
		imm_setting_video_title = (ImageView) findViewById(R.id.imm_setting_video_title);
		imm_setting_audio_title = (ImageView) findViewById(R.id.imm_setting_audio_title);
		imm_setting_others_title = (ImageView) findViewById(R.id.imm_setting_others_title);
		
		imm_setting_video_title_layout = (FrameLayout) findViewById(R.id.imm_setting_video_title_layout);
		imm_setting_audio_title_layout = (FrameLayout) findViewById(R.id.imm_setting_audio_title_layout);
		imm_setting_others_title_layout = (FrameLayout) findViewById(R.id.imm_setting_others_title_layout);
		
		imm_setting_video_title_bottom_line = findViewById(R.id.imm_setting_video_title_bottom_line);
		imm_setting_audio_title_bottom_line = findViewById(R.id.imm_setting_audio_title_bottom_line);
		imm_setting_others_title_bottom_line = findViewById(R.id.imm_setting_others_title_bottom_line);
		
		imm_setting_context_layout = (LinearLayout) findViewById(R.id.imm_setting_context_layout);
		
		// Inflated with a null parent so the title listener can later add and remove them from the
		// content layout.
		imm_setting_context_video = (LinearLayout) inflater.inflate(R.layout.imm_setting_dialog_video, null);
		imm_setting_context_audio = (LinearLayout) inflater.inflate(R.layout.imm_setting_dialog_audio, null);
		imm_setting_context_others = (LinearLayout) inflater.inflate(R.layout.imm_setting_dialog_others, null);
		
		// Only the video page is attached at first; the others are added when their title is
		// clicked.
		imm_setting_context_layout.addView(imm_setting_context_video);
		
		m_tvVideoFps = (TextView) imm_setting_context_video.findViewById(R.id.imm_tv_camara_fps);
		m_tvvideo_compact_array = (TextView) imm_setting_context_video.findViewById(R.id.imm_tv_video_compact);
		m_tvlistSize = (TextView) imm_setting_context_video.findViewById(R.id.imm_setting_camara_size);
		m_tvlistQuality = (TextView) imm_setting_context_video.findViewById(R.id.imm_setting_camara_quality);
		m_tvlistFlow = (TextView) imm_setting_context_video.findViewById(R.id.imm_setting_camara_flow);

		m_linear1 = (LinearLayout) imm_setting_context_video.findViewById(R.id.imm_linearLayoutset1);
		m_linear2 = (LinearLayout) imm_setting_context_video.findViewById(R.id.imm_linearLayoutset2);
		m_linear3 = (LinearLayout) imm_setting_context_video.findViewById(R.id.imm_linearLayoutset3);
		m_linear4 = (LinearLayout) imm_setting_context_video.findViewById(R.id.imm_linearLayoutset4);
		m_linear5 = (LinearLayout) imm_setting_context_video.findViewById(R.id.imm_linearLayoutset5);
	
		
		m_tvcheckbox_AEC = (TextView) imm_setting_context_audio.findViewById(R.id.imm_tv_checkbox_aec);
		m_tvaudioAlgorithm = (TextView) imm_setting_context_audio.findViewById(R.id.imm_tv_audioalgorithm);
		m_linear7 = (LinearLayout) imm_setting_context_audio.findViewById(R.id.imm_linearLayoutset2_1);
		m_linear8 = (LinearLayout) imm_setting_context_audio.findViewById(R.id.imm_linearLayoutset2_2);
				
		m_tvhardware_expedite_array = (TextView) imm_setting_context_others.findViewById(R.id.imm_setting_camara_hardware_expedite);
		m_tv_showvedioinfo = (TextView) imm_setting_context_others.findViewById(R.id.imm_tv_showvedioinfo);
		tv_tcpudp = (TextView) imm_setting_context_others.findViewById(R.id.imm_tv_tcpudp);
		tv_maxrcvvideo = (TextView) imm_setting_context_others.findViewById(R.id.imm_tv_maxrcvvideo);
		tv_setting_hard_solution = (TextView) imm_setting_context_others.findViewById(R.id.imm_tv_setting_hard_solution);
		linearLayoutsethard_solution = (LinearLayout) imm_setting_context_others.findViewById(R.id.imm_linearLayoutsethard_solution); 
        linearLayoutsettcpudp = (LinearLayout) imm_setting_context_others.findViewById(R.id.imm_linearLayoutsettcpudp);    
        m_linearshowvideo = (LinearLayout) imm_setting_context_others.findViewById(R.id.imm_linearLayoutsetshowvideo);    	
        m_linear6 = (LinearLayout) imm_setting_context_others.findViewById(R.id.imm_linearLayoutset6);
		linearmaxrcvvideo = (LinearLayout) imm_setting_context_others.findViewById(R.id.imm_linearmaxrcvvideo);
		
		video_receive_lay = (LinearLayout) imm_setting_context_others.findViewById(R.id.imm_linearvideomodelid); //视频接收质量
		video_receive_text = (TextView) imm_setting_context_others.findViewById(R.id.imm_tv_rcv_quality_choose);
		
		
		// The field initializers, including imm_setting_title_listener and the TAG constants, run
		// before the constructor body, so they are already set here.
		linearLayoutsethard_solution.setOnClickListener(this);	
		video_receive_lay.setOnClickListener(this);	
		
		m_linear1.setOnClickListener(this);
		m_linear2.setOnClickListener(this);
		m_linear3.setOnClickListener(this);
		m_linear4.setOnClickListener(this);
		m_linear5.setOnClickListener(this);		
    	m_linear6.setOnClickListener(this);
	    m_linear7.setOnClickListener(this);
	    m_linear8.setOnClickListener(this);
    	linearLayoutsettcpudp.setOnClickListener(this);    	
    	linearmaxrcvvideo.setOnClickListener(this);
    	m_linearshowvideo.setOnClickListener(this);
    	
		imm_setting_audio_title_layout.setOnClickListener(imm_setting_title_listener);
		imm_setting_video_title_layout.setOnClickListener(imm_setting_title_listener);
		imm_setting_others_title_layout.setOnClickListener(imm_setting_title_listener);	
		
	}

	/**
	 * Restores the default background on the previously highlighted button unless it has the same
	 * id, then marks v with the highlight color and remembers it; v must be non-null.
	 */
	private void setButton(View v) {
		if (currentButton != null) {
			if (currentButton.getId() != v.getId()) {
				currentButton.setBackgroundDrawable(m_context.getResources().getDrawable(R.drawable.imm_set_btnitem1));
			}
		}
		
		v.setBackgroundColor(m_context.getResources().getColor(R.color.imm_xiala_color));
		currentButton = v;
	}

	/**
	 * Writes the whole entity at once, so every field changed so far is persisted together.
	 */
	private void saveConfig() {
		ConfigService.SaveConfig(m_context, configEntity);
	}
	/**
	 * Replaces the content area with the page for the clicked title, then updates the title icons.
	 * An unknown id leaves the tag at 0, which changeTitleIcon ignores.
	 */
	private View.OnClickListener imm_setting_title_listener = new View.OnClickListener() {
		public void onClick(View v) {
			int tag = 0;
			int id = v.getId();
			if (id == R.id.imm_setting_video_title_layout) {
				imm_setting_context_layout.removeAllViews();
				imm_setting_context_layout.addView(imm_setting_context_video);
				tag = TAG_TITLE_VIDEO;
			} else if (id == R.id.imm_setting_audio_title_layout) {
				imm_setting_context_layout.removeAllViews();
				imm_setting_context_layout.addView(imm_setting_context_audio);
				tag = TAG_TITLE_AUDIO;
			} else if (id == R.id.imm_setting_others_title_layout) {
				imm_setting_context_layout.removeAllViews();
				imm_setting_context_layout.addView(imm_setting_context_others);
				tag = TAG_TITLE_OTHERS;
			}
			changeTitleIcon(tag);
		}
	};
	/**
	 * Distinct tag values 1 to 3; 0 means no title matched.
	 */
	private int TAG_TITLE_VIDEO = 1;
	private int TAG_TITLE_AUDIO = 2;
	private int TAG_TITLE_OTHERS = 3;
	/**
	 * The selected title gets its checked icon and a blue underline, and the other two get plain
	 * icons and gray lines.
	 */
	private void changeTitleIcon(int tag) {
		if (tag == TAG_TITLE_VIDEO) {
			imm_setting_video_title
					.setImageResource(R.drawable.imm_setting_video_checked);
			imm_setting_audio_title
					.setImageResource(R.drawable.imm_setting_audio);
			imm_setting_others_title
					.setImageResource(R.drawable.imm_setting_others);

			imm_setting_video_title_bottom_line.setBackgroundResource(R.color.imm_blue);
			imm_setting_audio_title_bottom_line.setBackgroundResource(R.color.imm_gray_line);
			imm_setting_others_title_bottom_line.setBackgroundResource(R.color.imm_gray_line);

		} else if (tag == TAG_TITLE_AUDIO) {
			imm_setting_video_title
					.setImageResource(R.drawable.imm_setting_video);
			imm_setting_audio_title
					.setImageResource(R.drawable.imm_setting_audio_checked);
			imm_setting_others_title
					.setImageResource(R.drawable.imm_setting_others);

			imm_setting_video_title_bottom_line.setBackgroundResource(R.color.imm_gray_line);
			imm_setting_audio_title_bottom_line.setBackgroundResource(R.color.imm_blue);
			imm_setting_others_title_bottom_line.setBackgroundResource(R.color.imm_gray_line);

		} else if (tag == TAG_TITLE_OTHERS) {
			imm_setting_video_title
					.setImageResource(R.drawable.imm_setting_video);
			imm_setting_audio_title
					.setImageResource(R.drawable.imm_setting_audio);
			imm_setting_others_title
					.setImageResource(R.drawable.imm_setting_others_checked);

			imm_setting_video_title_bottom_line.setBackgroundResource(R.color.imm_gray_line);
			imm_setting_audio_title_bottom_line.setBackgroundResource(R.color.imm_gray_line);
			imm_setting_others_title_bottom_line.setBackgroundResource(R.color.imm_blue);
		}
	}
	
	/**
	 * Position in the static stream list, set by SetCurStream and advanced by the receive-quality
	 * row.
	 */
	private int m_curStreamIDIndex = 0;
	/**
	 * Entry 0 labels the on state and entry 1 the off state.
	 */
	private String[] listShowVideoInfo;
	/**
	 * Every close goes through here, including cancel and OK, so each one posts the command with
	 * the current configEntity after the dialog is dismissed.
	 */
	@Override
	public void dismiss(){
		super.dismiss();
		Message msg = new Message();
	    Bundle b = new Bundle();
	    b.putString("CMD", "Notify_ChangeAudioAlgorithm");
		msg.setData(b);
		msg.obj = configEntity;
	    ActiveMeeting7Activity.mHandler.sendMessage(msg);
	}
}
