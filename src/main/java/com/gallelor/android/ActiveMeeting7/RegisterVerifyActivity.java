/*
 * Runs the second step of phone registration. It takes a verification code and a phone number from
 * the starting Intent and checks the user's typed code against that locally held value. It then
 * sends the phone number and password to the server. The "get code" button can ask the server for
 * a fresh code, which replaces the held value when the reply has status 200. A 60-second MyCount
 * timer locks that button, and an SMS content observer is handed the code field. Both are started
 * in processLogic and released in onDestroy. A successful registration writes the user fields to
 * shared preferences and opens JoinRoomActivity.
 */
package com.gallelor.android.ActiveMeeting7;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.lanrator.parser.RegisterParser;
import cn.com.lanrator.parser.StringParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SmsContent;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.RegisterVo;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.StringVo;

import java.util.TreeMap;

public class RegisterVerifyActivity extends BaseActivity {
	private TitleBarView mTitleBarView;
	private Button verify_get_next;
	private EditText et_verifycode;
	private EditText et_loginpass;
	private Button reg_btn;
	private Context mContext;
	/**
	 * verifycode is the value the typed code must equal; it starts as the Intent extra and is
	 * overwritten by each successful code request.
	 */
	private String verifycode,mphone;
	private SharedPreferences sp;
	private SmsContent content;
	/**
	 * Holds the most recently started countdown, which onDestroy cancels.
	 */
	private MyCount count;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.verify_get_next:
			verify_get_next.setText(R.string.get_verify_after_sixth);
			// Disabling the button blocks repeated code requests until MyCount.onFinish turns it
			// back on.
			verify_get_next.setEnabled(false);
			
			//60秒倒数计时器
			count=new MyCount(60000,1000);
			// The 60000 ms total and 1000 ms interval make onTick rewrite the button label about
			// once a second.
			count.start();
			
			//发送获取验证码的请求
			getVerifycode();
			break;
		case R.id.reg_btn:
			String veryfycode_et=et_verifycode.getText().toString().trim();
			String loginpass_et=et_loginpass.getText().toString().trim();
			
			// trim() turns an all-space entry into "", so such input is rejected here as empty.
			if(veryfycode_et==null||"".equals(veryfycode_et)){
				CommonUtil.showToast(mContext,getString(R.string.verify_code_isnull), Toast.LENGTH_LONG);
				return;
			}
			
			if(loginpass_et==null||"".equals(loginpass_et)){
				CommonUtil.showToast(mContext,getString(R.string.user_login_pass_isnull), Toast.LENGTH_LONG);
				return;
			}
			//验证验证码是否正确
			if(!veryfycode_et.equals(verifycode)){
				//验证码不正确
				CommonUtil.showToast(mContext,getString(R.string.verify_code_error), Toast.LENGTH_LONG);
				return;
			}
			// Only the phone number from the Intent and the password are sent; the code is not
			// part of the request.
			sendRegToServer(mphone, loginpass_et);
			break;
		}
	}
	
	/**
	 * 获取验证码
	 */
	private void getVerifycode(){
		Request request=new Request();
		request.context=this;
		request.requestUrl=R.string.api_method_verifycode_get;
		request.jsonParser=new StringParser();
		TreeMap<String,String> map=new TreeMap<String,String>();
		map.put("mphone", mphone);
		request.requestDataMap=map;
		getDataFromServer(request, new DataCallback<StringVo>() {
			@Override
			public void processData(final StringVo result, boolean ok) {
				// A null result leaves the screen unchanged, with no message.
				if(result!=null){
					int status=result.status;
					String verifycodeString=result.returnInfo;
					// Only 200 replaces verifycode, so a failed or rejected request keeps the
					// earlier code usable.
					if(status==200){
						verifycode=verifycodeString;
					}else if(400==status){
						//手机号已被注册，提示用户
						CommonUtil.showInfoDialog(mContext,getString(R.string.user_is_reg));
						return;
					}else{
						CommonUtil.showInfoDialog(mContext,getString(R.string.get_data_from_fail));
						return;
					}
				}
			}
		});
	}
	
	/**
	 * 发送注册信息到服务器
	 * @param mphone 手机号
	 * @param password 登入密码
	 */
	private void sendRegToServer(String mphone,String password){
		Request request=new Request();
		request.context=this;
		request.requestUrl=R.string.api_method_user_register_rt;
		request.jsonParser=new RegisterParser();
		TreeMap<String,String> map=new TreeMap<String,String>();
		map.put("mphone", mphone);
		// Email is always sent as an empty string because this flow collects only a phone number.
		map.put("email",  "");
		map.put("password", password);
		request.requestDataMap=map;
		getDataFromServer(request, new DataCallback<RegisterVo>() {
			@Override
			public void processData(final RegisterVo result, boolean ok) {
				if(result!=null){
					int status=result.status;
					long userId=result.userId;
					if(200==status){
						//注册成功后，保存用户数据
						SharedPreferences.Editor ed=sp.edit();
						// The long userId is narrowed to int, so ids outside the int range would
						// be stored as different numbers.
						ed.putInt("userId", (int)userId);
						// The phone number fills the login, user, nick and phone fields alike.
						ed.putString("loginname", mphone);
						ed.putString("username", mphone);
						ed.putString("password", password);
						ed.putString("nickname", mphone);
						ed.putString("email", "");
						ed.putString("mphone", mphone);
						ed.commit();
						
						//进入到选择房间列表界面
						Intent intent=new Intent(mContext,JoinRoomActivity.class); 
						startActivity(intent);
						// Finishing this screen means Back from the room list does not return to
						// verification.
						finish();
					}else{
						CommonUtil.showInfoDialog(mContext,getString(R.string.reg_faild));
						return;
					}
				}
			}
		});
	}

	@Override
	protected void findViewById() {
		mTitleBarView = (TitleBarView) this.findViewById(R.id.title_bar);
		verify_get_next = (Button) this.findViewById(R.id.verify_get_next);
		et_verifycode = (EditText) this.findViewById(R.id.verifycode);
		et_loginpass = (EditText) this.findViewById(R.id.loginpass);
		reg_btn = (Button) this.findViewById(R.id.reg_btn);
		initTitle();
	}
	
	/**
	 * init title
	 */
	private void initTitle() {
		mTitleBarView.setCommonTitle(View.VISIBLE);
		mTitleBarView.setTitleText(R.string.reg_verify_title);
		
		mTitleBarView.setCommonTitle(View.VISIBLE);
		mTitleBarView.setTitleComeBack(View.VISIBLE);
		mTitleBarView.setComeBackOnclickListener(comeBackOnclickListener);
	}
	// titleBar左边  上一步按钮监听
	private View.OnClickListener comeBackOnclickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Back explicitly reopens RegisterActivity and closes this screen instead of relying
			// on the back stack.
			Intent regIntent = new Intent(mContext, RegisterActivity.class);
			startActivity(regIntent);
			finish();
		}
	};
	@Override
	protected void loadViewLayout() {
		this.setContentView(R.layout.activity_register_verify);
		
		mContext=this;
	}

	@Override
	protected void processLogic() {
		//获取传递过来的信息
		verifycode=this.getIntent().getStringExtra("imm.user.verifycode");
		mphone=this.getIntent().getStringExtra("imm.user.reg.mphone");
		
		//60秒倒数计时器
		count=new MyCount(60000,1000);
		count.start();

        sp= SpUtil.getSharePerference(mContext);
        
        //监听短信内容
        content=new SmsContent(this,new Handler(),et_verifycode);
        getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, content);
	}

	@Override
	protected void setListener() {
		verify_get_next.setOnClickListener(this);
		reg_btn.setOnClickListener(this);
	}

	/**
	 * 获取验证码按钮的倒计时，结束后可重新获取
	 */
	class MyCount extends CountDownTimer{

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture,countDownInterval);
		}

		@Override
		public void onFinish() {
			verify_get_next.setText(R.string.get_verify_agin);
			verify_get_next.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the remainder; for example, 30500 ms left shows 30 followed
			// by the suffix string.
			verify_get_next.setText((millisUntilFinished/1000)+getString(R.string.get_verify_after_puffix));
		}
		
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Cancelling stops ticks from touching the button after destroy, and unregistering stops
		// SMS callbacks into this finished screen.
		count.cancel();
		getContentResolver().unregisterContentObserver(content);// 注销监听器
	}
}
