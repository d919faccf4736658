/*
 * Shows elapsed seconds as HH:MM:SS in a TextView. A daemon java.util.Timer fires every second off
 * the UI thread and posts message 1 to a Handler, which bumps the counter and sets the text on the
 * thread that created the view. start() resets to zero and schedules a fresh task; stop() cancels
 * the current one.
 */
package com.gallelor.android.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class MyTimer extends TextView {
 Calendar mCalendar; // 日历类
 private long onLine = 0;// 在线时长
 private Handler mHandler;
 TimerTask mTask;

 public MyTimer(Context context) {
  super(context);
  initClock();
 }

 public MyTimer(Context context, AttributeSet attrs) {
  super(context, attrs);
  initClock();
 }

 private void initClock() {
  if (mCalendar == null) {
   mCalendar = Calendar.getInstance();
  }

  // 用于更新时间的 Handler
  mHandler = new Handler() {
   @Override
   public void handleMessage(Message msg) {
    switch (msg.what) {
    case 1:
    	// Counts handled ticks, so the shown time is the number of messages processed rather than
    	// wall-clock time.
    	onLine++;
    	// Hours are not wrapped at 24: 90061 s gives 25:01:01.
    	long hh = onLine/60/60;
    	long mm =  (onLine % 3600)/(60);
        long ss = onLine % 60;
        String strMsg = String.format("%02d:%02d:%02d", hh, mm, ss);
    setText(strMsg);    
    	break;

    default:
     break;
    }
    super.handleMessage(msg);
   }
  };

  mTask = new TimerTask() {

   @Override
   public void run() {
    // 用于定时更新时间的定时器
    Message message = new Message();
    message.what = 1;
    mHandler.sendMessage(message);
   }
  };
  Timer timer = new Timer(true);
  timer.schedule(mTask, 1000, 1000);
 }
 public void start(){
	 onLine = 0;
	 // 停止过的定时任务不能再调度，重新建一个从零开始计时
	 mTask.cancel();
	 initClock();
 }
 public void stop(){
	 mTask.cancel();
 }
}
