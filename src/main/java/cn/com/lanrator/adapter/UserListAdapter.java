/*
 * Binds a list of meeting users to list rows and picks each row's icons from the user's status bit
 * flags, role type and the admin-mode globals in UserStatus and ActiveMeeting7Activity. getView
 * inflates or reuses a row and tags each status icon with a kind string and its current position.
 * The shared click listener reads those tags back and routes video, audio and speaker clicks to
 * the dialog, the activity's handler or the native calls in setAudio and setSpeaker. Feedback goes
 * through setTipText, which clears the text after three seconds by pairing a Timer with a Handler.
 */
package cn.com.lanrator.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallelor.android.ActiveMeeting7.ActiveMeeting7Activity;
import com.gallelor.android.ActiveMeeting7.Meeting_GridView_Dlg;
import com.gallelor.android.ActiveMeeting7.R;
import com.gallelor.android.ActiveMeeting7.UserList;
import com.gallelor.android.ActiveMeeting7.UserStatus;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Adapter over Meeting_GridView_Dlg.mPageUserList: one row per user with role icon and desk, audio, speaker and
 * video status icons, whose clicks are routed through listener by view tags.
 */
public class UserListAdapter extends BaseAdapter {
	private static final String TAG = "userlistAdapter";
	
	/**
	 * Kind strings stored under R.string.imm_TAG_Status on each icon; onClick matches them with
	 * equals, and a tag with no matching branch does nothing.
	 */
	private static final String TAG_DESK = "tag_desk";
	private static final String TAG_HANDUP = "tag_hand";
	private static final String TAG_AUDIO = "tag_sound";
	private static final String TAG_AUDIO_OUT = "tag_sound_out";
	private static final String TAG_VIDEO = "tag_video";
	private static final String TAG_SPEAKER = "tag_speaker";
		
	/**
	 * The constructor casts the passed Context, so it must be an ActiveMeeting7Activity or
	 * construction throws ClassCastException.
	 */
	private ActiveMeeting7Activity mContext;
	private Meeting_GridView_Dlg meeting_GridView_Dlg;
	/**
	 * Looked up inside the dialog, so the dialog's layout must contain imm_tip_message_text for
	 * setTipText to work.
	 */
	private TextView tip_message_text;

	public static final class UserHolder {
		ImageView imgeIcon;
		ImageView imgeDesk;
		ImageView imgeHand;
		ImageView imgeAudio;
		ImageView imgeVideo;
		ImageView imageSpeaker;
		TextView tvName;
	}
	
	/**
	 * Holds the caller's list reference, so getCount and onClick read its live contents rather
	 * than a snapshot.
	 */
	public List<UserList.UserInfo> mUserList;
	LayoutInflater mLayoutInflater; 
	private int clickTemp = 0;
	
	public UserListAdapter(Context context, List<UserList.UserInfo> userList,
			Meeting_GridView_Dlg _meeting_GridView_Dlg) {
		meeting_GridView_Dlg = _meeting_GridView_Dlg;
		tip_message_text = (TextView)meeting_GridView_Dlg.findViewById(R.id.imm_tip_message_text);
		mContext = (ActiveMeeting7Activity)context;
		mUserList = userList;
		clickTemp = 0;
		
		mLayoutInflater = LayoutInflater.from(mContext); 
	}

	public int getCount() {
		return mUserList.size();
	}

	public Object getItem(int position) {
		return mUserList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	
	
	/**
	 * Rows are recycled: a fresh row gets its views and kind tags once, while a reused row takes
	 * its holder from the view tag, and everything below is rebound on every call.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		UserHolder holder = new UserHolder();

		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.imm_list_user_item, null);
			holder.imgeIcon = (ImageView) convertView.findViewById(R.id.imm_userIcon);
			holder.tvName = (TextView) convertView.findViewById(R.id.imm_userName);

			holder.imgeDesk = (ImageView) convertView.findViewById(R.id.imm_imageDesk);
			holder.imgeHand = (ImageView) convertView.findViewById(R.id.imm_imageHand);
			holder.imgeAudio = (ImageView) convertView.findViewById(R.id.imm_imageAudio);
			holder.imgeVideo = (ImageView) convertView.findViewById(R.id.imm_imageVideo);
			holder.imageSpeaker = (ImageView) convertView.findViewById(R.id.imm_imageSpeaker);

			// The listener dispatches by comparing these tags against TAG_VIDEO, TAG_AUDIO and TAG_SPEAKER.
			holder.imgeDesk.setTag(R.string.imm_TAG_Status, TAG_DESK);
			holder.imgeHand.setTag(R.string.imm_TAG_Status, TAG_HANDUP);
			holder.imgeAudio.setTag(R.string.imm_TAG_Status, TAG_AUDIO);
			holder.imgeVideo.setTag(R.string.imm_TAG_Status, TAG_VIDEO);
			holder.imageSpeaker.setTag(R.string.imm_TAG_Status, TAG_SPEAKER);
			
			convertView.setTag(holder);
		} else {
			holder = (UserHolder) convertView.getTag();
		}

		UserList.UserInfo user;
		try {
			if (position > getCount()-1) {
				return convertView; // 用户退出时数据可能尚未更新,position 会越界
			}

			user = mUserList.get(position);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		// The local user's own row is told apart by a red name.
		if (user.userID == UserStatus.mMyUserID) {
			holder.tvName.setTextColor(Color.RED);
		} else {
			holder.tvName.setTextColor(Color.WHITE);
		}
		
		// Stored as a String and parsed back with Integer.valueOf in onClick; rebinding it here
		// keeps a recycled row pointing at its current position rather than the one it was first
		// built for.
		holder.imgeDesk.setTag(R.string.imm_TAG_Position,position+"");
		holder.imgeHand.setTag(R.string.imm_TAG_Position,position+"");
		holder.imgeAudio.setTag(R.string.imm_TAG_Position,position+"");
		holder.imgeVideo.setTag(R.string.imm_TAG_Position,position+"");
		holder.imageSpeaker.setTag(R.string.imm_TAG_Position,position+"");

		// Alternates row backgrounds by parity, e.g. position 3 gets imm_ditu1 while positions 0
		// and 4 get imm_ditu2.
		if(position%2!=0 && position>0){
        	convertView.setBackgroundResource(R.drawable.imm_ditu1);
        }else{	
        	convertView.setBackgroundResource(R.drawable.imm_ditu2);
        }

		holder.tvName.setText(user.nickName);

		// Type 1 and type 3 get fixed role icons; any other type shows the speaker icon only while
		// ST_SPEAKER is set.
		if (user.type == 1) {
			holder.imgeIcon.setBackgroundResource(R.drawable.imm_user_type_teacher);
		} else if (user.type == 3) {
			holder.imgeIcon.setBackgroundResource(R.drawable.imm_user_type_assistant);
		} else {
			if((user.status & UserStatus.ST_SPEAKER) == UserStatus.ST_SPEAKER){
				holder.imgeIcon.setBackgroundResource(R.drawable.imm_user_type_speaker);
			}else{
				holder.imgeIcon.setBackgroundResource(R.drawable.imm_user_type_student);
			}
		}

		if ( ( user.status & UserStatus.ST_SCREENCAST ) == UserStatus.ST_SCREENCAST) {
			holder.imgeDesk.setVisibility(View.VISIBLE);
			holder.imgeDesk.setBackgroundResource(R.drawable.imm_user_status_desk);
			holder.imgeDesk.setOnClickListener(listener);
		} else {
			holder.imgeDesk.setVisibility(View.INVISIBLE);
		}

		// 语音的显示 及 监听 的处理
		if (( user.status & UserStatus.ST_HANDUP ) == UserStatus.ST_HANDUP &&
				(user.status & UserStatus.ST_VOICECAST) != UserStatus.ST_VOICECAST) {
			holder.imgeAudio.setVisibility(View.VISIBLE);
			holder.imgeAudio.setImageResource(R.drawable.imm_audio_handup);
			holder.imgeAudio.setOnClickListener(listener);
		} else if ((user.status & UserStatus.ST_VOICECAST) == UserStatus.ST_VOICECAST) {
			holder.imgeAudio.setVisibility(View.VISIBLE);
			holder.imgeAudio.setImageResource(R.drawable.imm_audio_open);
			holder.imgeAudio.setOnClickListener(listener);
		} else {
			holder.imgeAudio.setImageResource(R.drawable.imm_audio_close);
			holder.imgeAudio.setOnClickListener(listener);
		}
		
		if ((user.status & UserStatus.ST_SPEAKER) == UserStatus.ST_SPEAKER) {
			holder.imageSpeaker.setImageResource(R.drawable.imm_speaker_set);
			holder.imageSpeaker.setOnClickListener(listener);
		} else {
			holder.imageSpeaker.setImageResource(R.drawable.imm_speaker_display);
			holder.imageSpeaker.setOnClickListener(listener);
		} 
		
		// 视频的显示 及 监听 的处理
		if (UserStatus.bAdminMode) {
			if ((user.status & UserStatus.ST_VIDEOCAST) == UserStatus.ST_VIDEOCAST) {
				if (user.isShowing) {
					holder.imgeVideo.setImageResource(R.drawable.imm_video_open);	
				} else {
					holder.imgeVideo.setImageResource(R.drawable.imm_video_close);
				}
				holder.imgeVideo.setOnClickListener(listener);
			} else {
				holder.imgeVideo.setImageResource(R.drawable.imm_video_close);
				holder.imgeVideo.setOnClickListener(listener);
			}
			holder.imgeVideo.setVisibility(View.VISIBLE);
			try {
				if (user.getCapArray()!= null && user.getCapArray().size() > 1) {
					for (int j = 1; j < user.getCapArray().size(); j++) {
						if(user.getCapArray().get(j).isShowing()){
							holder.imgeVideo.setVisibility(View.VISIBLE);
							holder.imgeVideo.setImageResource(R.drawable.imm_video_open);
							break;
						}	
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Outside admin mode the icon depends on ST_HAVE_CAMERA instead of the cast bit.
			if ( ( user.status & UserStatus.ST_HAVE_CAMERA ) == UserStatus.ST_HAVE_CAMERA) {
				holder.imgeVideo.setVisibility(View.VISIBLE); 
				if (user.isShowing) {
					holder.imgeVideo.setImageResource(R.drawable.imm_video_open);
				} else {
					holder.imgeVideo.setImageResource(R.drawable.imm_video_close);
				}
				holder.imgeVideo.setOnClickListener(listener);
			} else {
				holder.imgeVideo.setImageResource(R.drawable.imm_video_close);
				holder.imgeVideo.setOnClickListener(listener);
			}
		}
		
		// 在非管理模式下,也要提供本用户的视频按钮
		if (user.userID == UserStatus.mMyUserID) {
			// Runs last so the activity's own-video flag overrides whatever the branches above
			// chose for the local user.
			if (ActiveMeeting7Activity.m_ShowMyVideoCloseBtn) {
				holder.imgeVideo.setVisibility(View.VISIBLE);
				holder.imgeVideo.setImageResource(R.drawable.imm_video_open);
			} else {
				holder.imgeVideo.setImageResource(R.drawable.imm_video_close);
			}
		}
		
		return convertView;
	}
	
	/**
	 * Shared by every icon in every row; it fetches the user from mUserList at click time using
	 * the position tag, so a stale tag beyond the list size would throw.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			int position = Integer.valueOf((String)v.getTag(R.string.imm_TAG_Position));
			String who = (String) v.getTag(R.string.imm_TAG_Status);
			UserList.UserInfo user = mUserList.get(position);
			if (who.equals(TAG_VIDEO) ) {
				// Room type 1 and user type 9 block every action here, for video, audio and
				// speaker alike.
				if (ActiveMeeting7Activity.m_roomtype != 1) {
					if (user.type != 9) {
						if (user.userID != UserStatus.mMyUserID) {
							// An admin in admin mode may toggle any other user's video; everyone
							// else only when that user is casting video (admin mode) or has a
							// camera (otherwise).
							if (UserStatus.bIsAdmin && UserStatus.bAdminMode) {
								meeting_GridView_Dlg.SetAdminMode(user);
							} else {
								if( 
									( UserStatus.bAdminMode && (user.status & UserStatus.ST_VIDEOCAST) != 0  )
									 ||
									( !UserStatus.bAdminMode && (user.status & UserStatus.ST_HAVE_CAMERA)!=0 )
								  )
								{
									meeting_GridView_Dlg.SetAdminMode(user);
								}
								
							}
						} else if (user.userID == UserStatus.mMyUserID) {
							// The tip describes the state before the toggle: a checked box yields
							// the close message, then the box flips to unchecked.
							if (mContext.check_video_bottom.isChecked()) {
								setTipText(user.nickName
										+ mContext.getString(R.string.imm_att_video_close));
							} else {
								setTipText(user.nickName
										+ mContext.getString(R.string.imm_att_video_open));
							}
							mContext.check_video_bottom.setChecked(!mContext.check_video_bottom.isChecked());

							// The command travels as the "CMD" string in the bundle, leaving what
							// at its default 0, so the activity's handler must dispatch on that
							// string.
							Bundle bd = new Bundle();
							Message msg = new Message();
							bd.putString("CMD", "OPEN_CLOSE_VIDEO");
							msg.setData(bd);
							ActiveMeeting7Activity.mHandler.sendMessage(msg);
						}
					}
				}
			} else if (who.equals(TAG_AUDIO)) {
				if (ActiveMeeting7Activity.m_roomtype != 1) {
					if (user.type != 9) {
						setAudio(user, position);
					}
				}
			}else if (who.equals(TAG_SPEAKER)) {
				if (ActiveMeeting7Activity.m_roomtype != 1) {
					if (user.type != 9) {
						setSpeaker(user, position);
					}
				}
			}
		}
	};

	/**
	 * Needs admin mode; only an admin in room type 0 may assign the speaker.
	 */
	public void setSpeaker(UserList.UserInfo user, int position) {
		if (!UserStatus.bAdminMode) {
			setTipText(mContext.getString(R.string.imm_att_adminmode_setspeaker));
		}else{
			if ( ActiveMeeting7Activity.m_roomtype == 0 && UserStatus.bIsAdmin) {
				// Clears ST_SPEAKER on every user who holds it, the target included, before
				// setting it on the target, so at most one speaker is assigned per call.
				for (int i = 0; i < mUserList.size(); i++) {
					UserList.UserInfo user_find = mUserList.get(i);
					if ((user_find.status & UserStatus.ST_SPEAKER) != 0) {
						ActiveMeeting7Activity.nativeUserStatus(user_find.userID, UserStatus.ST_SPEAKER, false);
					}
				}
				ActiveMeeting7Activity.nativeUserStatus(user.userID, UserStatus.ST_SPEAKER, true);
				setTipText(user.nickName + mContext.getString(R.string.imm_att_setspeaker_success));
			} else {
				setTipText(mContext.getString(R.string.imm_att_isadmin_setspeaker));
			}
		}
	}
	
	
	/**
	 * The local user cannot toggle their own voice here; for others, an admin in room type 0 flips
	 * voice casting based on the current ST_VOICECAST bit.
	 */
	public void setAudio(UserList.UserInfo user, int position) {
		if (user.userID == UserStatus.mMyUserID) {
			setTipText(mContext.getString(R.string.imm_att_setvoice_main));
		} else {
			if ( (ActiveMeeting7Activity.m_roomtype == 0) && (UserStatus.bIsAdmin) ) {
				
				if ((user.status & UserStatus.ST_VOICECAST) != 0) {
					setTipText(user.nickName + mContext.getString(R.string.imm_att_voice_close));
					mContext.nativeCastUserVoice(user.userID, false);
				} else {
					setTipText(user.nickName + mContext.getString(R.string.imm_att_voice_open));
					mContext.nativeCastUserVoice(user.userID, true);
				}
				
			} else {
				setTipText(mContext.getString(R.string.imm_att_isadmin_open_voice));
			}
		}
	}
	
	// 设置管理模式
	public void SetAdminMode(UserList.UserInfo user,int position) {

		if (user.getCapCount() > 2) {
			// With more than two captures, position 0 toggles every capture from index 1 upward,
			// e.g. count 3 toggles the channels of entries 1 and 2; any other position toggles
			// only mainVidCap.
			if (position == 0) {
				for (int j = 1; j < user.getCapCount(); j++){
					boolean sent = SetCastUserVideo(user, user.userID, user.getCapArray().get(j).getChannel(), true);
					if (!sent) {
						mContext.nativeOpenCloseVideo(user.userID, user.getCapArray().get(j).getChannel());
						if (user.isShowing) {
							setTipText(user.nickName + mContext.getString(R.string.imm_att_video_close));
						} else {
							setTipText(user.nickName + mContext.getString(R.string.imm_att_video_open));
						}
					}
				}
			} else {
				boolean sent = SetCastUserVideo(user, user.userID, user.getUos().mainVidCap, true);
				if (!sent) {
					int channel = user.getUos().mainVidCap;
					mContext.nativeOpenCloseVideo(user.userID, channel);
					if (user.isShowing) {
						setTipText(user.nickName + mContext.getString(R.string.imm_att_video_close));
					} else {
						setTipText(user.nickName + mContext.getString(R.string.imm_att_video_open));
					}
					Log.i("meetinggridview", "user.userID="+user.userID+"   cannel="+channel);
				}
			}
		} else if (user.getCapCount() == 2) {
			int channel = user.getUos().mainVidCap;
			boolean sent = SetCastUserVideo(user, user.userID, channel, true);
			if (!sent) {
				mContext.nativeOpenCloseVideo(user.userID, channel);
				if (user.isShowing) {
					setTipText(user.nickName + mContext.getString(R.string.imm_att_video_close));
				} else {
					setTipText(user.nickName + mContext.getString(R.string.imm_att_video_open));
				}
			}
		} else {
			// With fewer than two captures, channel 0 is used and isMoreInfo is false, so the
			// toggle goes by the ST_VIDEOCAST bit rather than by a capture entry.
			boolean sent = SetCastUserVideo(user, user.userID, 0, false);
			if (!sent) {
				mContext.nativeOpenCloseVideo(user.userID, 0);
				if (user.isShowing) {
					setTipText(user.nickName + mContext.getString(R.string.imm_att_video_close));
				} else {
					setTipText(user.nickName + mContext.getString(R.string.imm_att_video_open));
				}
			}
		}
	}
	
	/**
	 * Returns false with no side effects unless the room type is 0, admin mode is on and the user
	 * is an admin. Otherwise it toggles video and voice together and returns true, even when no
	 * capture matched userchannel.
	 */
	public boolean SetCastUserVideo(UserList.UserInfo user, int userID, int userchannel, boolean isMoreInfo) {
		boolean sent = false;
		if (ActiveMeeting7Activity.m_roomtype != 0 || UserStatus.bAdminMode == false || !UserStatus.bIsAdmin) {
			sent = false;
		} else {
			if (isMoreInfo) {
				// Finds the capture at the requested channel and inverts its cast state, judged
				// from the entry at the same index in user.uos.arrVidCap.
				for (int i = 0; i < user.getCapArray().size(); i++) {
					if (user.getCapArray().get(i).getChannel() == userchannel) {
						if ((user.uos.arrVidCap.get(i).isShowing())) {
							mContext.nativeCastUserVideo(userID, userchannel, false);
							mContext.nativeCastUserVoice(userID, false);
						} else {
							mContext.nativeCastUserVideo(userID, userchannel, true);
							mContext.nativeCastUserVoice(userID, true);
						}
					}
				}
			} else {
				if ((user.status & UserStatus.ST_VIDEOCAST) != 0) {
					mContext.nativeCastUserVideo(userID, userchannel, false);
					mContext.nativeCastUserVoice(userID, false);
				} else {
					mContext.nativeCastUserVideo(userID, userchannel, true);
					mContext.nativeCastUserVoice(userID, true);
				}
			}
			sent = true;
		}
		return sent;
	}

	
	/**
	 * Overridden only to catch and print any exception an observer throws during the refresh, so
	 * it never reaches the caller.
	 */
	public void notifyDataSetChanged() {
		try {
			super.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	Timer timer = null;
	/**
	 * Cancelling the previous timer means each new message restarts the 3000 ms countdown, so a
	 * newer tip is not cleared early by an older one.
	 */
	public void setTipText(String text) {
		tip_message_text.setText(text);
		if(timer!=null)
			timer.cancel();
		timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// TimerTask runs on the Timer's own thread, so clearing goes through timerHandler
				// and is not done on the view directly.
				Message message = new Message();
				message.what = 1;
				timerHandler.sendMessage(message);
			}
		};
		
		timer.schedule(task, 3000);
		
	}
	
	/**
	 * Built with the no-argument Handler constructor, so it handles messages on the thread that
	 * created the adapter; what 1 clears the tip and drops the timer.
	 */
	Handler timerHandler = new Handler() {  
        public void handleMessage(android.os.Message msg) { 
        	switch ( msg.what ) {
        	case 1:
        		tip_message_text.setText("");
        		if(timer!=null){
            		timer.cancel();
                	timer = null;
            	}
        		break;
        	}
        	super.handleMessage(msg);
        }
	 };
}
