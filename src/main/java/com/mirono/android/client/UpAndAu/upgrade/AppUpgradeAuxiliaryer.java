/*
 * Checks a server for a newer app version and reports the outcome through
 * UpgradeVersionCheckCallBack. A constructor stores the app and device identifiers in the static
 * AuxiliaryConstants and builds the check URL. checkVersion then starts a Timer whose task
 * launches CheckVersionThread, which fetches and parses the URL through MironoData and posts the
 * result to versionHandler. The handler delivers onHasUpgrade or onNOUpgrade and stops the timer.
 * On failure it clears isChecking so a later timer tick retries, and once checkUrlMaxCount retries
 * have failed it delivers onError.
 */
package com.mirono.android.client.UpAndAu.upgrade;

import android.os.Handler;
import android.os.Message;

import com.mirono.android.client.UpAndAu.constants.AuxiliaryConstants;
import com.mirono.android.client.UpAndAu.constants.VersionConstants;
import com.mirono.android.client.UpAndAu.downloader.Utility;
import com.mirono.android.client.UpAndAu.model.DataResult;
import com.mirono.android.client.UpAndAu.model.UpdateInfo;
import com.mirono.android.client.UpAndAu.model.parser.MironoData;
import com.mirono.android.client.UpAndAu.util.Logger;
import com.mirono.android.client.UpAndAu.util.StringUtil;
import com.mirono.android.client.UpAndAu.util.UrlListUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @Description 为调用接口提供辅助方法的类
 */
public class AppUpgradeAuxiliaryer {

	private UpgradeVersionCheckCallBack upgradeVersionCheckCallBack;
	private String checkVersionUrl;
	/**
	 * True from the moment a CheckVersionThread is constructed until a failure or cancelTimerTask
	 * clears it; the timer launches a retry only while it is false.
	 */
	private boolean isChecking = false;
	private static final int FAILED = 0;
	private static final int SUCCESS = 1;
	/**
	 * These are static, so values set through the setters are shared by every instance.
	 */
	public static  int httpConnTimeOut = 20*1000;
	public static  int httpReadTimeOut = 20*1000;
	
	TimerTask task;
	
	/**
	 * Built with the no-argument constructor, the Handler is bound to the Looper of the
	 * constructing thread, which must have one, and all callbacks run on that thread.
	 */
	Handler versionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case SUCCESS:
				UpdateInfo updateInfo = (UpdateInfo) msg.obj;
				if (updateInfo == null) {
					responseError("服务器接口异常");
					isChecking = false;
					break;
				}
				DataResult dataResult = updateInfo.getDataResult();
				if (dataResult != null) {
					String code = dataResult.getResultCode();
					// Result code 0 means an upgrade is available; CheckVersionThread set
					// checkVersionUrlReRequest to the check URL, so it becomes that URL plus the
					// sendtime parameter.
					if ("0".equals(code)) {//有升级
						AuxiliaryConstants.checkVersionUrlReRequest = AuxiliaryConstants.checkVersionUrlReRequest+ "&sendtime="+updateInfo.getSendtime();
						
						String downLoadUrl = updateInfo.getDownloadUrl();
						AuxiliaryConstants.downLoadUrl = downLoadUrl;
						Logger.debug("AppUpgradeAuxiliaryer","AuxiliaryConstants.downLoadUrl is "+AuxiliaryConstants.downLoadUrl);
						Utility.log("YP -->> server apk version :"+(updateInfo.getCurrentVersion()));
						upgradeVersionCheckCallBack.onHasUpgrade(updateInfo);
						cancelTimerTask();
					}else{//无升级
						Utility.log("YP -->> server apk version :"+(updateInfo.getCurrentVersion()));
						upgradeVersionCheckCallBack.onNOUpgrade(updateInfo);
						cancelTimerTask();
					}
				}
				break;
			case FAILED:
				// Clearing isChecking is what lets the next timer tick launch a retry.
				isChecking = false;
				responseError("服务器接口异常");
				break;

			default:
				break;
			}
		}

	};

	Timer timer = new Timer();
	boolean isFirstTime = true;
	int currentCheckCount = 0;
	private int checkUrlMaxCount = 2;
	/**
	 * Timer period in milliseconds, read only when startCheckVersion schedules; the task later
	 * sets it to delayStep times the retry count, which takes effect at the next schedule.
	 */
	int delayTime = 5*1000;
	int delayStep = 5*1000;

	/**
	 * Errors are reported only once the retry budget is used up; before that, the failure waits
	 * silently for the timer's next retry.
	 */
	private void responseError(String errorTip) {
		if (currentCheckCount >= checkUrlMaxCount) {
			cancelTimerTask();
			upgradeVersionCheckCallBack.onError(errorTip);
		}
	}

	public AppUpgradeAuxiliaryer(String host, String oemId,
			String appId, String packagename, String currentVersion, String hid,
			UpgradeVersionCheckCallBack upgradeVersionCheckCallBack) {
		if (StringUtil.isNotNull(host)) {
			AuxiliaryConstants.Host = host;
		}

		// A missing appId is sent as -1.
		if(!StringUtil.isNotNull(appId)){
			appId = "-1";
		}
		Utility.log("YP -->> local apk version :"+(currentVersion));
		this.checkVersionUrl = UrlListUtil.getVersionCheckUrl(oemId,packagename,hid,currentVersion,appId);
		Utility.log("YP -->> checkVersionUrl :"+(checkVersionUrl));
		this.upgradeVersionCheckCallBack = upgradeVersionCheckCallBack;
		AuxiliaryConstants.oemId = oemId;
		AuxiliaryConstants.appId = appId;
		AuxiliaryConstants.packagename = packagename;
		AuxiliaryConstants.hid = hid;
	}
	

	/**
	 * @param currentVersion
	 *            版本号
	 * @param hid
	 *            STB盒子硬件ID，不能重复 ；APP-客户端机器的唯一标识
	 * @param ip
	 *            STB、APP本机IP地址
	 * @param upgradeVersionCheckCallBack
	 */
	public AppUpgradeAuxiliaryer(String host, String oemId,
			String appId, String packagename, String currentVersion, String hid,
			String uid, String ip,
			UpgradeVersionCheckCallBack upgradeVersionCheckCallBack) {
		if (StringUtil.isNotNull(host)) {
			AuxiliaryConstants.Host = host;
		}

		if(!StringUtil.isNotNull(appId)){
			appId = "-1";
		}
		Utility.log("YP -->> local apk version :"+(currentVersion));
		this.checkVersionUrl = UrlListUtil.getVersionCheckUrlForReport(oemId,packagename,hid,currentVersion,appId,uid);
		Utility.log("YP -->> checkVersionUrl :"+(checkVersionUrl));
		this.upgradeVersionCheckCallBack = upgradeVersionCheckCallBack;
		
		
		AuxiliaryConstants.oemId = oemId;
		AuxiliaryConstants.appId = appId;
		AuxiliaryConstants.packagename = packagename;
		AuxiliaryConstants.hid = hid;
		AuxiliaryConstants.uid = uid;
		AuxiliaryConstants.localIp = ip;
	}

	public AppUpgradeAuxiliaryer(String host, String oemId,
			String appId, String packagename, String currentVersion, String hid,
			String uid, String ip, String sn,
			UpgradeVersionCheckCallBack upgradeVersionCheckCallBack) {
		if (StringUtil.isNotNull(host)) {
			AuxiliaryConstants.Host = host;
		}
		
		if(!StringUtil.isNotNull(appId)){
			appId = "-1";
		}

		Utility.log("YP -->> local apk version :"+(currentVersion));
		this.checkVersionUrl = UrlListUtil.getVersionCheckUrlForReport(oemId,packagename,hid,currentVersion,appId,uid);
		Utility.log("YP -->> checkVersionUrl :"+(checkVersionUrl));
		this.upgradeVersionCheckCallBack = upgradeVersionCheckCallBack;

		
		AuxiliaryConstants.oemId = oemId;
		AuxiliaryConstants.appId = appId;
		AuxiliaryConstants.packagename = packagename;
		AuxiliaryConstants.hid = hid;
		AuxiliaryConstants.uid = uid;
		AuxiliaryConstants.localIp = ip;
		AuxiliaryConstants.sn = sn;
	}
	
	
	
	public void setSendTime(UpdateInfo updateInfo){
		if(updateInfo != null){
			AuxiliaryConstants.sendtime = updateInfo.getSendtime();
		}
	}
	
	

	/**
	 * Clears the re-request URL and starts a new round unless one is already running; returns this
	 * for chaining.
	 */
	public AppUpgradeAuxiliaryer checkVersion() {
		AuxiliaryConstants.checkVersionUrlReRequest = "";
		Utility.log("YP -->> upgrade module current version :"+(VersionConstants.currentVersion));
		
		if (!isChecking) {
			startCheckVersion();
		}
		return this;
	}

	
	
	
	public void startCheckVersion() {
		// Cancelling the old Timer before replacing it keeps an earlier round from running
		// alongside the new one, and the counters restart at zero.
		timer.cancel();
		timer = new Timer();
		isFirstTime = true;
		currentCheckCount = 0;
		task = new TimerTask() {
			@Override
			public void run() {	
				// The first tick launches the initial request; the CheckVersionThread constructor
				// sets isChecking, so the retry branch below is skipped on that same tick.
				if (isFirstTime) {
					isFirstTime = false;
					CheckVersionThread checkVersionThread = new CheckVersionThread();
					checkVersionThread.start();
				}
				synchronized (this) {
					// With checkUrlMaxCount 2, a failed first request leads the next tick to set
					// the count to 1 and retry. If that fails, the count goes to 2 and it retries
					// once more. If that fails too, responseError sees 2 >= 2 and calls onError,
					// three requests in all.
					if (currentCheckCount < checkUrlMaxCount) {
						if (!isChecking) {
							currentCheckCount++;
							delayTime = delayStep * currentCheckCount;
							CheckVersionThread checkVersionThread = new CheckVersionThread();
							checkVersionThread.start();
							Utility.log("YP -->>"+("reCheck.........................."));
						}
					} else {

						cancelTimerTask();

					}
				}

			}
		};
		// The first tick comes after 1 ms, then one every delayTime ms.
		timer.schedule(task, 1, delayTime);
	}

	/**
	 * Stops both the Timer and the task and clears isChecking; a cancelled Timer cannot be reused,
	 * which is why startCheckVersion creates a new one.
	 */
	private void cancelTimerTask() {
		timer.cancel();
		task.cancel();
		isChecking = false;
		System.out.println("YP -->>"+("check version restart count:" + currentCheckCount));
	}

	private class CheckVersionThread extends Thread {
		public CheckVersionThread() {
			isChecking = true;
		}

		@Override
		public void run() {

			UpdateInfo updateInfo = null;
			Logger.debug("AppUpgradeAuxiliaryer", "DataAsyncTask");
			Message msg = versionHandler.obtainMessage();
			try {
				// This runs off the Handler's thread, and any exception from fetching or parsing
				// becomes a FAILED message.
				AuxiliaryConstants.checkVersionUrlReRequest = checkVersionUrl;
				Logger.debug("AppUpgradeAuxiliaryer", "YP -->>"+("checkVersionUrl is " + checkVersionUrl));
				
				
				updateInfo = MironoData.getInstance().parseUpdateInfo(
						checkVersionUrl);
				msg.obj = updateInfo;
				msg.what = SUCCESS;
				versionHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				msg.obj = updateInfo;
				msg.what = FAILED;
				versionHandler.sendMessage(msg);
			}
		}

	}
	

	/**
	 * Sets the number of retries after the first request, not the total number of requests.
	 */
	public void setUpgradeCheckTimes(int checkTimes) {
		this.checkUrlMaxCount = checkTimes;
	}
	
	public void setHttpConnTimeOut(int connTimeOut) {
		AppUpgradeAuxiliaryer.httpConnTimeOut = connTimeOut;
	}
	public void setHttpReadTimeOut(int readTimeOut) {
		AppUpgradeAuxiliaryer.httpReadTimeOut = readTimeOut;
	}


	public boolean isChecking() {
		return isChecking;
	}

	public interface UpgradeVersionCheckCallBack {

		public void onHasUpgrade(UpdateInfo updateInfo);

		public void onNOUpgrade(UpdateInfo updateInfo);

		public void onError(String errorTip);
		
	}

}
