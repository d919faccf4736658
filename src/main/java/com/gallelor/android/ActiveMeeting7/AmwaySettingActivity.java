/*
 * Settings screen where each tap on a row moves one meeting option to its next value, changes that
 * row's label and saves the whole ConfigEntity at once through ConfigService. processLogic loads
 * the stored config, then initSettingViews fills every label by using the stored numbers as
 * indexes into string-array resources. It also opens the camera just long enough to match its
 * supported preview sizes against a resource list. Only the last two sizes of the resulting list
 * are ever offered. The camera opened there is released by the title-bar back button or by
 * onDestroy, and processLogic relies on the views that findViewById has bound.
 */
package com.gallelor.android.ActiveMeeting7;

import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.view.TitleBarView;

import com.gallelor.android.domain.ConfigEntity;
import com.gallelor.android.domain.ConfigService;

import java.util.ArrayList;
import java.util.List;

public class AmwaySettingActivity extends BaseActivity 
{
	/**
	 * Loaded in processLogic; onClick changes one field of it per tap and then saves the whole
	 * entity.
	 */
	private ConfigEntity configEntity;
	private LinearLayout imm_linearLayoutset3;
	private TextView imm_setting_camara_size;
	private LinearLayout imm_linearLayoutset1;
	private TextView imm_tv_video_compact;
	private LinearLayout imm_linearLayoutset2_2;
	private TextView imm_tv_audioalgorithm;
	private LinearLayout imm_linearLayoutsethard_solution;
	private TextView imm_tv_setting_hard_solution;
	private LinearLayout imm_linearLayoutsettcpudp;
	private TextView imm_tv_tcpudp;
	private LinearLayout imm_linearLayoutsetshowvideo;
	private TextView imm_tv_showvedioinfo;
	private TextView imm_version;
	private TitleBarView mTitleBarView;
	
	/**
	 * Preview sizes written as "width*height"; onClick and initSettingViews only ever use its last
	 * two entries.
	 */
	private String[] listSize;
	private String[] listCameraSize;
	private String[] listvideo_compact_array;
	private String[] listhardware_expedite_array;
	private String[] listTcpUdp_Array;
	private String[] listShowVideoInfo;
	private String[] listaudioAlgorithm;
	
	/**
	 * Set in processLogic; LoginOut uses it to remove the stored login keys.
	 */
	SharedPreferences sp;
	/**
	 * Stays null when every Camera.open attempt fails; initSettingViews then falls back to fixed
	 * sizes.
	 */
	Camera camera = null;
	
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		switch ( id )
		{
		case com.evnolia.android.ActiveMeeting7.R.id.imm_linearLayoutset3:// toggle between the last two supported preview sizes
		{
			if (configEntity.previewSize.equals(listSize[listSize.length - 2]))
			{
				configEntity.previewSize = listSize[listSize.length - 1];
				// flow goes with the chosen size: 512 for the last size, 384 for the
				// second-to-last.
				configEntity.flow = 512;
				// listCameraSize[0] labels the second-to-last size and listCameraSize[1] the last.
				// initSettingViews uses the same mapping.
				imm_setting_camara_size.setText(listCameraSize[1]);
			}
			else
			{
				configEntity.previewSize = listSize[listSize.length - 2];
				configEntity.flow = 384;
				imm_setting_camara_size.setText(listCameraSize[0]);
			}
			break;
		}	
		case com.evnolia.android.ActiveMeeting7.R.id.imm_linearLayoutset1:
		{
			configEntity.videoCompact++;
			// Wraps around the label count: with three labels, 2 becomes 3 and then 0.
			configEntity.videoCompact = configEntity.videoCompact % listvideo_compact_array.length;
			imm_tv_video_compact.setText(listvideo_compact_array[configEntity.videoCompact]);
			break;
		}
		case com.evnolia.android.ActiveMeeting7.R.id.imm_linearLayoutset2_2:
		{
			configEntity.audioAlgorithm = configEntity.audioAlgorithm +1;
			// Same wrap done by comparison: with four labels, 3 becomes 4 and is reset to 0.
			if(configEntity.audioAlgorithm == listaudioAlgorithm.length)
			{
				configEntity.audioAlgorithm = 0;
			}
			imm_tv_audioalgorithm.setText(listaudioAlgorithm[configEntity.audioAlgorithm]);
			break;
		}
		case com.evnolia.android.ActiveMeeting7.R.id.imm_linearLayoutsethard_solution:
		{
			configEntity.open_hard_solution++;
			configEntity.open_hard_solution = configEntity.open_hard_solution % listhardware_expedite_array.length;
			imm_tv_setting_hard_solution.setText(listhardware_expedite_array[configEntity.open_hard_solution]);
			break;
		}
		case com.evnolia.android.ActiveMeeting7.R.id.imm_linearLayoutsettcpudp:
		{
			// protocol and protocolsend are always set to the same value; any non-zero protocol
			// goes back to 0.
			if (configEntity.protocol == 0)
			{
				configEntity.protocol = 1;
				configEntity.protocolsend = 1;
			}
			else
			{
				configEntity.protocol = 0;
				configEntity.protocolsend = 0;
			}	
			// Index 0 is "TCP" and 1 is "UDP", from the array built in initSettingViews.
			imm_tv_tcpudp.setText(listTcpUdp_Array[configEntity.protocol]);
			break;
		}
		case com.evnolia.android.ActiveMeeting7.R.id.imm_linearLayoutsetshowvideo:
		{
			// The label index is the inverse of the flag: 0 when info is shown, 1 when hidden.
			// initSettingViews uses the same mapping.
			int labelIndex = 1;
			if (configEntity.isShowVideoInfo)
			{
				configEntity.isShowVideoInfo = false;
				labelIndex = 1;
			}
			else
			{
				configEntity.isShowVideoInfo = true;
				labelIndex = 0;
			}	
			imm_tv_showvedioinfo.setText(listShowVideoInfo[labelIndex]);
			break;
		}
		default:
			break;
		}

		// Runs after every click, including ids that reach the default branch, so each change is
		// stored at once.
		saveConfig();
	}


	@Override
	protected void findViewById() 
	{
		// The int-argument calls resolve to Activity.findViewById, not to this no-argument
		// override.
		mTitleBarView = (TitleBarView) this.findViewById(com.evnolia.android.ActiveMeeting7.R.id.title_bar);
		imm_linearLayoutset3=(LinearLayout) this.findViewById(com.evnolia.android.ActiveMeeting7.R.id.imm_linearLayoutset3);
		imm_setting_camara_size=(TextView) this.findViewById(com.evnolia.android.ActiveMeeting7.R.id.imm_setting_camara_size);
		imm_linearLayoutset1 = (LinearLayout)findViewById(com.evnolia.android.ActiveMeeting7.R.id.imm_linearLayoutset1);
		imm_tv_video_compact = (TextView)findViewById(com.evnolia.android.ActiveMeeting7.R.id.imm_tv_video_compact);
		imm_linearLayoutset2_2 = (LinearLayout) this.findViewById(com.evnolia.android.ActiveMeeting7.R.id.imm_linearLayoutset2_2);
		imm_tv_audioalgorithm = (TextView)findViewById(com.evnolia.android.ActiveMeeting7.R.id.imm_tv_audioalgorithm);
		imm_linearLayoutsethard_solution = (LinearLayout) this.findViewById(com.evnolia.android.ActiveMeeting7.R.id.imm_linearLayoutsethard_solution);
		imm_tv_setting_hard_solution = (TextView)findViewById(com.evnolia.android.ActiveMeeting7.R.id.imm_tv_setting_hard_solution);
		imm_linearLayoutsettcpudp = (LinearLayout) this.findViewById(com.evnolia.android.ActiveMeeting7.R.id.imm_linearLayoutsettcpudp);
		imm_tv_tcpudp = (TextView)findViewById(com.evnolia.android.ActiveMeeting7.R.id.imm_tv_tcpudp);
		imm_linearLayoutsetshowvideo = (LinearLayout) findViewById(com.evnolia.android.ActiveMeeting7.R.id.imm_linearLayoutsetshowvideo);
		imm_tv_showvedioinfo = (TextView) findViewById(com.evnolia.android.ActiveMeeting7.R.id.imm_tv_showvedioinfo);
		imm_version = (TextView) this.findViewById(com.evnolia.android.ActiveMeeting7.R.id.imm_version_text);
		
		// Only these six rows route taps to onClick; the title bar's back button gets its own
		// listener in initTitle.
		imm_linearLayoutset3.setOnClickListener(this);
		imm_linearLayoutset1.setOnClickListener(this);
		imm_linearLayoutset2_2.setOnClickListener(this);
		imm_linearLayoutsethard_solution.setOnClickListener(this);
		imm_linearLayoutsettcpudp.setOnClickListener(this);
		imm_linearLayoutsetshowvideo.setOnClickListener(this);
	}

	@Override
	protected void loadViewLayout() 
	{
		setContentView(com.evnolia.android.ActiveMeeting7.R.layout.amway_activity_setting);
	}

	@Override
	protected void processLogic() {
		// Must load before initSettingViews, which uses the stored values directly as array indices.
		// An out-of-range stored value throws there.
		configEntity = ConfigService.LoadConfig(AmwaySettingActivity.this);// stored settings
		initSettingViews();
		initTitle();
		sp = SpUtil.getSharePerference(this);
		 sp.getString("loginInfo_mphone", "");
		 // Shows the app version name reported by CommonUtil.
		 imm_version.setText( CommonUtil.getAppVersionName(this));
	}

	@Override
	protected void setListener() {
		
	}
	
	private void initSettingViews()
	{
		// Each stored number is used directly as a label index, so it must lie within its array.
		listvideo_compact_array = getResources().getStringArray(com.evnolia.android.ActiveMeeting7.R.array.imm_setting_video_compact_array);
		imm_tv_video_compact.setText(listvideo_compact_array[configEntity.videoCompact]);

		listaudioAlgorithm = getResources().getStringArray(com.evnolia.android.ActiveMeeting7.R.array.imm_setting_audio_algorithm_array);
		imm_tv_audioalgorithm.setText(listaudioAlgorithm[configEntity.audioAlgorithm]);
		
		listhardware_expedite_array = getResources().getStringArray(com.evnolia.android.ActiveMeeting7.R.array.imm_setting_video_hardware_expedite_array);
		imm_tv_setting_hard_solution.setText(listhardware_expedite_array[configEntity.open_hard_solution]);
		
		// Built inline rather than from resources, so protocol 0 and 1 always match these two
		// labels.
		listTcpUdp_Array = new String[]{"TCP","UDP"};
		imm_tv_tcpudp.setText(listTcpUdp_Array[configEntity.protocol]);
		
		listShowVideoInfo = getResources().getStringArray(com.evnolia.android.ActiveMeeting7.R.array.imm_setting_show_video);
		if (configEntity.isShowVideoInfo)
		{
			imm_tv_showvedioinfo.setText(listShowVideoInfo[0]);
		}
		else
		{
			imm_tv_showvedioinfo.setText(listShowVideoInfo[1]);
		}
		
		
		// The camera is opened only to read its preview sizes. It stays open until the title-bar
		// back button or onDestroy releases it.
		openCamera();
		try
		{
			// A null camera throws here, and the catch below then supplies the fallback sizes.
			Camera.Parameters parameters = camera.getParameters();
			
			List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
			listSize = getResources().getStringArray(com.evnolia.android.ActiveMeeting7.R.array.imm_camara_setting_size_array);
			// Leaves listSize unchanged when fewer than two of its sizes are supported.
			filterUnsupported(sizeListToStringList(sizes));
		} catch (Exception e)
		{
			// Two entries are enough for the length-1 and length-2 indexes used below.
			listSize = new  String[]{"640*480","352*288"};
		}
		listCameraSize = getResources().getStringArray(R.array.imm_camara_setting_quality_array_list);
		// A stored size that is neither of the two offered sizes is replaced by the last one. For
		// example, stored "1280*720" against {"640*480","352*288"} becomes "352*288" with label
		// index 1.
		if (configEntity.previewSize.equals(listSize[listSize.length - 2])) 
		{
			imm_setting_camara_size.setText(listCameraSize[0]);
		} 
		else if (configEntity.previewSize.equals(listSize[listSize.length - 1]))
		{
			imm_setting_camara_size.setText(listCameraSize[1]);
		} 
		else 
		{
			configEntity.previewSize = listSize[listSize.length - 1];
			imm_setting_camara_size.setText(listCameraSize[1]);
		}
		
		// Saves here so that a preview size reset above is kept even if the user taps nothing.
		saveConfig();
	}
	
	/* set up the title bar */
	private void initTitle() 
	{
		mTitleBarView.setCommonTitle(View.VISIBLE);
		mTitleBarView.setTitleText(com.evnolia.android.ActiveMeeting7.R.string.tv_userset_userset1);
		mTitleBarView.setTitleComeBack(View.VISIBLE);
		// Stops the preview and releases the camera before finishing; an exception, such as a null
		// camera, is ignored so that finish still runs.
		mTitleBarView.setComeBackOnclickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				try
				{
					camera.stopPreview();
					camera.setPreviewCallback(null);
					camera.release();
					
				}
				catch (Exception e) {
				}
				AmwaySettingActivity.this.finish();
			}
		});
	}

	/* save settings */
	private void saveConfig()
	{
		ConfigService.SaveConfig(AmwaySettingActivity.this, configEntity);
	}
	
	
	
	/**
	 * Removes the stored login keys, writes them synchronously with commit, then opens the login
	 * screen and closes this one.
	 */
	private void LoginOut()
	{		
		SharedPreferences.Editor ed = sp.edit();
		ed.remove("loginInfo_username");
		ed.remove("loginInfo_mphone");
		ed.remove("loginInfo_userPass");
		ed.remove("loginInfo_nickname");
		ed.remove("loged.room.infos.storage");
		
		ed.commit();
		Intent intent = new Intent();
		intent.setClass(AmwaySettingActivity.this,
				AmwayLoginUser.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Keeps only the listSize entries the camera supports, in listSize order. For example,
	 * {"1280*720","640*480","352*288"} with 1280*720 unsupported gives {"640*480","352*288"}.
	 * listSize stays unchanged when fewer than two entries are left.
	 */
	public void filterUnsupported(List<String> supported)
	{
		// A null or empty supported list leaves listSize as it is.
		if ((supported != null) && (supported.size() > 0))
		{
			ArrayList<CharSequence> entries = new ArrayList<CharSequence>();

			int len = listSize.length;
			for (int i = 0; i < len; ++i)
			{
				// Uses an exact string match, so supported entries must use the same
				// "width*height" form that sizeListToStringList produces.
				int pos = supported.indexOf(listSize[i]);
				if (pos >= 0)
				{
					entries.add(listSize[i]);
				}
			}

			int size = entries.size();
			if (size >= 2)
			{
				listSize = entries.toArray(new String[size]);
			}
		}
	}

	/**
	 * Turns each camera size into "width*height", for example 640 by 480 into "640*480".
	 */
	private static List<String> sizeListToStringList(List<Camera.Size> sizes)
	{
		ArrayList<String> list = new ArrayList<String>();
		for (Camera.Size size : sizes)
		{
			list.add(String.format("%d*%d", size.width, size.height));
		}
		return list;
	}
	@Override
	protected void onDestroy()
	{
		// Frees the camera here too, in case the screen closes without the back button.
		if (camera != null)
		{
			camera.release();
		}
		super.onDestroy();
	}
	 private void openCamera()
	    {
	    	// Camera index 1 is used only when more than one camera exists; otherwise index 0 is
	    	// used, and older platforms use the no-argument open. Failures are printed and leave
	    	// camera null.
	    	int nCameraID = 1;
	    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
	    	{
				if(Camera.getNumberOfCameras()>1)// prefer the second (front) camera when there is one
				{
					try{
						camera=Camera.open(nCameraID);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				else{
					try{
						camera=Camera.open(0);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}

			}else{
				try{
					camera=Camera.open();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
	    }
}
