/*
 * Shows an incoming meeting invitation with the inviter's name. While shown it either plays a
 * looping ringtone or vibrates, depending on the ringer mode. A timer closes the prompt after one
 * minute if nobody answers. Accepting flags the room list for refresh and starts the meeting
 * through a service. Declining records the room id in a JSON store of notified rooms. Each exit
 * cancels the timer and stops the alert, and onDestroy does both again.
 */
package com.gallelor.android.ActiveMeeting7;

import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.utils.StartMeeting;
import cn.com.lanrator.vo.MeetingInfo;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 邀请提示对话框
 * 
 */
public class JoinMeetingSelectActivity extends BaseActivity {
	Button ok;
	Button cancel;
	TextView invite_username;
	MediaPlayer mMediaPlayer = null;
	MeetingInfo meetingInfo = new MeetingInfo();
	Vibrator vibrator = null;
	private SharedPreferences sp;
	AudioManager audioManager;
	Timer timer = new Timer();
    /**
     * paly sets this value, and stop reads it to choose between stopping sound and stopping
     * vibration. Before paly runs, the default makes stop try the media player.
     */
    int ringerMode = AudioManager.RINGER_MODE_NORMAL;
	
	//退出时停止铃声或震动
	@Override
	protected void onDestroy()
	{
		// Stopping here as well ends the ringing and the timeout timer however the activity closes.
		timer.cancel();
		stop();
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		// The timer is cancelled first so the timeout task cannot finish the activity while a
		// button is being handled.
		timer.cancel();
		switch (v.getId()) {
		case R.id.ok:
			stop();
			updateRoomList();
			StartMeeting startMeeting = new StartMeeting();
			startMeeting.startByService(context, meetingInfo);
			finish();
			break;
		case R.id.cancel:
			stop();
			saveRoomNotify(meetingInfo);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void findViewById() {
		ok=(Button)findViewById(R.id.ok);
		cancel=(Button)findViewById(R.id.cancel);
		invite_username=(TextView)findViewById(R.id.invite_username);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_join_meeting_select);
	}

	@Override
	protected void processLogic() {
		sp = SpUtil.getSharePerference(this);
		sp.getString("enterprisename", "");
		int userId = sp.getInt("userId", 0);
		String nickname = sp.getString("nickname", "");

		if(nickname==null||"".equals(nickname)){
			nickname = "guest" + CommonUtil.getRandomCode(4);
		}

		// This replaces the default MeetingInfo and is null if the "data" extra is absent.
		meetingInfo = (MeetingInfo)getIntent().getSerializableExtra("data");
		try {
			invite_username.setText(getIntent().getStringExtra("invite_nickname"));
			//定时时间为1分钟
			timer.schedule(task, 60*1000, 10*60*1000);
			paly();
		}catch (Exception e){}
	}

	@Override
	protected void setListener() {
		cancel.setOnClickListener(this);
		ok.setOnClickListener(this);
	}
	
	/**
	 * 敲门TimerTask
	 */
	TimerTask task = new TimerTask() {
	    @Override
	    public void run() {
	    	stop();
	    	timer.cancel();
	    	finish();
	    	}
	};
	
	private void paly(){
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);  
	    ringerMode = audioManager.getRingerMode();    
		if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {    
		    startVoice();
		} else{    
		    startVibrate();
		} 
	}
	
	private void stop(){
		if(ringerMode == AudioManager.RINGER_MODE_NORMAL){
			stopVoice();
		}else{
			stopViberate();
		}
	}
	
	/**
	 * 播放铃声
	 */
	private void startVoice(){
		if (mMediaPlayer == null)
		{
			// The player is created once and reused for later starts.
			mMediaPlayer = MediaPlayer.create(this, R.raw.music);
		}
		try {
			mMediaPlayer.setLooping(true);
			mMediaPlayer.start();
		} catch (IllegalArgumentException e) {e.printStackTrace();
		} catch (SecurityException e) {e.printStackTrace();
		} catch (IllegalStateException e) {e.printStackTrace();}
	}

	/**
	 * 关闭铃声
	 */
	private void stopVoice(){
		try {
			// Any exception here, including a null player when ringing never started, is caught
			// and ignored.
			mMediaPlayer.stop();
			mMediaPlayer.release();
		} catch (Exception e) {}
	}

	/**
	 * 震动
	 */
	private void startVibrate(){
		if(vibrator == null){
			vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
		}
		// Waits 1 s, then alternates 1 s on and 1 s off. A repeat index of 0 loops the whole
		// pattern until cancel is called.
		long[] pattern = { 1000, 1000, 1000, 1000, 1000, 1000};
		vibrator.vibrate(pattern, 0);
	}
	/**
	 * 取消震动
	 */
	private void stopViberate(){
		if(vibrator != null){
			vibrator.cancel();
		}
	}
	
	/**
	 * 保存邀请进入这房间的信息
	 * @param meetingInfo
	 */
	private void saveRoomNotify(MeetingInfo meetingInfo)
	{
		JSONObject rooms_info;
		String logedRoomInfos = sp.getString("loged.notify.room.infos.storage.json", "");
		SharedPreferences.Editor editor = sp.edit();
		try {
			if(logedRoomInfos != null && !logedRoomInfos.equals(""))
			{
				rooms_info = new JSONObject(logedRoomInfos);
			} else {
				rooms_info = new JSONObject();
			}
			// Only the first decline for a room adds it, for example {"88":88}, and raises the
			// update flag. Later declines rewrite the same JSON unchanged.
			if (rooms_info.isNull(meetingInfo.roomId + ""))
			{
				rooms_info.put(meetingInfo.roomId + "", meetingInfo.roomId);
				editor.putBoolean("loged.notify.room.infos.update", true);//更新房间显示列表
			}
			editor.putString("loged.notify.room.infos.storage.json", rooms_info.toString());
			editor.commit();
		} catch (JSONException e) {e.printStackTrace();}
	}
	
	private void updateRoomList()
	{
		SharedPreferences.Editor editor = sp.edit();
		// Accepting only raises the refresh flag and adds nothing to the stored notify list.
		editor.putBoolean("loged.notify.room.infos.update", true);
		editor.commit();
	}

}
