/*
 * Shows the enterprise login form, sends the entered account to the login service on a background
 * task, and on success stores the returned profile in shared preferences and swaps the content
 * area to the screen chosen by type. onCreateView reads type, binds the views, loads the
 * preferences and attaches listeners in that order, since the click handler and the task both
 * write through sp. A filled firm name makes the submitted user name firmName|username, while the
 * plain name is kept in username_orguser for storage. The title bar switches between this form and
 * the personal LoginFragment, and its back action returns to JoinRoomListFragment.
 */
package cn.com.lanrator.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lanrator.parser.LoginParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SOAServiceUtils;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.LoginInfo;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Response;

import com.gallelor.android.ActiveMeeting7.R;

import java.util.TreeMap;

public class FirmLoginFragment extends Fragment {
	// 获取设置管理器
	private SharedPreferences sp;
	private Button firmLogin;
	private EditText et_firm_username;
	private EditText et_firm_password;
	private EditText et_firm_name;
	private String firmName;
	/** 基础View */
	private View firmBaseView;
	private Context firmContext;
	private String username;
	private String password;
	private TableLayout firm_login_body;
	private ProgressDialog progressDialog;

	private String loginname = "";
	private Bundle bundle;
	private LinearLayout reg_ll;
	private LinearLayout forget_pass_ll;
	private TextView tv_reg;
	private TextView tv_login_ts;
	private TextView mTextViewURL;
	// 1、创建房间  2、联系人  3、加入房间
	private int type = 0;

	/** ACTIVITY 集成Activity监听 */
	private IRoomFragmentListener mIRoomFragmentListener;
	private TitleBarView mTitleBarView;
	/** 左侧按钮监听事件 */
	private View.OnClickListener leftBtnOnClickListener = new View.OnClickListener() {
		// Swaps in the personal LoginFragment and passes on type, so a login there still routes to
		// the same next screen.
		public void onClick(View v) {
			mTitleBarView.setCenterBtnSelected(0);
			// 修改页面布局
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			LoginFragment loginFragment = new LoginFragment();
			loginFragment.setType(type);
			ft.replace(R.id.fl_content, loginFragment, "LoginFragment");
			ft.commit();

		}
	};
	/** 右侧按钮监听事件 */
	private View.OnClickListener rightBtnOncClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			mTitleBarView.setCenterBtnSelected(1);
			// 修改页面布局
			FragmentManager fm = getActivity().getSupportFragmentManager();
			// 加载开始fragment
			FragmentTransaction ftaction = fm.beginTransaction();
			// Replaces this form with a fresh instance of itself carrying the same type, which
			// clears anything typed so far.
			FirmLoginFragment firmFragment = new FirmLoginFragment();
			firmFragment.setType(type);
			ftaction.replace(R.id.fl_content, firmFragment, "FirmLoginFragment");
			ftaction.commit();

		}
	};
	/** 返回监听 */
	private View.OnClickListener comeBackClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 修改页面布局
			FragmentManager fm = getActivity().getSupportFragmentManager();
			// 加载开始fragment
			FragmentTransaction ft = fm.beginTransaction();
			JoinRoomListFragment joinRoomListFragment = new JoinRoomListFragment();
			ft.replace(R.id.fl_content, joinRoomListFragment,
					"JoinRoomListFragment");
			ft.commit();
			// The room list is restored regardless of type; the bar buttons are reset only when
			// the host activity implements IRoomFragmentListener.
			if (mIRoomFragmentListener != null) {
				// 设置按钮显示
				mIRoomFragmentListener.setBarButtonView(0);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// When arguments exist, firmType overrides any value given through setType, and a bundle
		// without that key yields 0, which routes to the default join-room branch after login.
		bundle = getArguments();
		if (bundle != null) {
			type = bundle.getInt("firmType");
		}
		firmContext = getActivity();
		firmBaseView = inflater.inflate(R.layout.activity_firm_login, null);
		// Views must be found before listeners attach to them, and sp must be loaded before any
		// click can write through it.
		findViewById();
		processLogic();
		setListener();
		return firmBaseView;
	}

	/** 初始化控件 */
	private void findViewById() {
		
		firm_login_body = (TableLayout) firmBaseView
				.findViewById(R.id.firm_login_body);
		firmLogin = (Button) firmBaseView.findViewById(R.id.firm_login);
		et_firm_name = (EditText) firmBaseView.findViewById(R.id.firmName);
		et_firm_username = (EditText) firmBaseView
				.findViewById(R.id.firmUsername);
		et_firm_password = (EditText) firmBaseView
				.findViewById(R.id.firmPassword);

		// 设置TitleBar
		mTitleBarView = (TitleBarView) firmBaseView.findViewById(R.id.title_bar);
		// 初始化Title
		initTitle();
	}

	/** 逻辑 */
	private void processLogic() {
		sp = SpUtil.getSharePerference(firmContext);
		loginname = sp.getString("loginname", "");
		if (loginname != null && !"".equals(loginname)) {

		}
	}

	/** 初始化Title */
	private void initTitle() {
		mTitleBarView.setVisibility(View.VISIBLE);
		mTitleBarView.setCenterBtn(View.VISIBLE);
		mTitleBarView.setTitleComeBack(View.VISIBLE);
		mTitleBarView.setComeBackOnclickListener(comeBackClickListener);
		mTitleBarView.setCenterLeftBtnText(R.string.setting_login_person);
		mTitleBarView.setCenterRightBtnText(R.string.setting_login_firm);
		mTitleBarView.setCenterLeftBtnOnclickListener(leftBtnOnClickListener);
		mTitleBarView.setCenterRightBtnOnclickListener(rightBtnOncClickListener);
		mTitleBarView.setCenterBtnSelected(1);
	}

	/** 设置监听器 */
	private void setListener() {
		// 登录
		firmLogin.setOnClickListener(new View.OnClickListener() {
			// 登录认证
			public void onClick(View v) {
				// Input is trimmed, so a field of only spaces counts as empty and stops the login
				// with a toast; the firm name is checked first, then the user name, then the
				// password.
				firmName = et_firm_name.getText().toString().trim();
				username = et_firm_username.getText().toString().trim();
				password = et_firm_password.getText().toString().trim();
				
				if (firmName == null || "".equals(firmName)) {
					CommonUtil.showToast(firmContext,getString(R.string.login_firm_name_isnull),Toast.LENGTH_LONG);
					return;
				}
				if (username == null || "".equals(username)) {
					CommonUtil.showToast(firmContext,getString(R.string.login_username_isnull),Toast.LENGTH_LONG);
				} else if (password == null || "".equals(password)) {
					CommonUtil.showToast(firmContext,getString(R.string.login_pass_isnull),Toast.LENGTH_LONG);
				} else {
					//设置公司名
					SharedPreferences.Editor ed = sp.edit();
					 try {
						 
						 String enterprisename = firmName;
						 String strname = username; 

						 if(enterprisename==null||"".equals(enterprisename)){
							 ed.putString("enterprisename", "");
						 }else{
							 // Example: firm acme and user bob send acme|bob to the server, while
							 // bob is kept in username_orguser to be saved as the login name on
							 // success.
							 username_orguser = username; 
							 username = enterprisename+"|"+strname;
							 ed.putString("enterprisename", enterprisename);
						 }
						 
			            } catch (Exception e) {
			            	ed.putString("enterprisename", "");
			            }

					// commit writes the enterprise name synchronously, before the task starts.
					ed.commit();
					//关闭输入键盘
					hiddenInputMode();
					
					// The task reads the username and password fields, so they must already hold
					// the final combined values when execute is called.
					new LoginTask().execute(1);
				}
			}
		});
		
	}

	/***
	 * 从服务器获取数据
	 * 
	 * @param response
	 */
	private void LoginFromServer(String username, String password,
			final Response response) {
		// The parameters go into a TreeMap, so they are kept sorted by key, and LoginParser is set
		// to decode the reply into a LoginInfo.
		Request request = new Request();
		request.context = firmContext;
		TreeMap<String, String> user = new TreeMap<String, String>();
		user.put("username", username);
		user.put("password", password);
		request.requestDataMap = user;
		request.jsonParser = new LoginParser();
		request.requestUrl = R.string.api_method_login;

		SOAServiceUtils soa = new SOAServiceUtils();
		// The callback only copies status, info and result into the caller's Response;
		// doInBackground reads response.result right after this call, so it depends on processData
		// having run before getDataFromServer returns.
		soa.getDataFromServer(request, new SOAServiceUtils.DataCallback<LoginInfo>() {
			@Override
			public void processData(LoginInfo result, int status,
					String info) {
				response.info = info;
				response.status = status;
				response.result = result;
			}
		});
	}

	/**
	 * 后台任务
	 */
	private class LoginTask extends AsyncTask<Integer, Integer, Integer> {
		/**
		 * Set in doInBackground and read in onPostExecute; it stays null when no result came back.
		 */
		LoginInfo loginInfo = null;

		@Override
		protected Integer doInBackground(Integer... params) {
			Response response = new Response();
			LoginFromServer(username, password, response);
			loginInfo = (LoginInfo) response.result;
			// The return value is unused; the outcome travels in loginInfo.
			return 1;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		protected void onPostExecute(Integer result) {
			closeProgressDialog();
			// A null loginInfo leaves resCode at 0, which falls through to the generic
			// fetch-failure toast.
			int resCode = 0;
			if (loginInfo != null) {
				resCode = loginInfo.returnCode;
			}
			if (resCode == 200) {
				// 登录成功
				SharedPreferences.Editor ed = sp.edit();
				ed.putInt("userId", loginInfo.userId);
				ed.putInt("userType", 1);
				// With a plain name kept, the server's login name (e.g. acme|bob) goes to
				// orgloginname and bob becomes loginname and username; otherwise the server's
				// loginname and username are saved as returned.
				if(username_orguser!=null&&!"".equals(username_orguser)){
					ed.putString("orgloginname", loginInfo.loginname);
					ed.putString("loginname", username_orguser);
					ed.putString("username", username_orguser);
				}else{
					ed.putString("loginname", loginInfo.loginname);
					ed.putString("username", loginInfo.username);
				}
				
				ed.putString("password", loginInfo.password);
				ed.putString("nickname", loginInfo.nickname);// 昵称
				ed.putString("email", loginInfo.mailaddr);// 邮箱
				ed.putString("mphone", loginInfo.mphone);// 手机号
				ed.commit();
				FragmentManager fm = getFragmentManager();
				// getFragmentManager returns null once the fragment is detached; then no screen
				// switch happens, but the profile is already saved.
				if (fm != null) {
					FragmentTransaction ft = fm.beginTransaction();
					
					// type picks the next screen: 1 the create-room list, 2 contacts, 3 the
					// join-room list with the bar buttons reset, and any other value, including 0,
					// the join-room list without that reset.
					switch(type){
					case 1:
						//创建房间
						
						CreateRoomListFragment createRoomListFragment = new  CreateRoomListFragment();
						ft.replace(R.id.fl_content, createRoomListFragment, "CreateRoomListFragment");
						
						break;
					case 2:
						// 加载联系人
						
						ConstactFatherFragment constactFatherFragment=new ConstactFatherFragment();
						ft.replace(R.id.fl_content, constactFatherFragment,"ConstactFatherFragment");
						
						break;
					case 3:
						//加入房间
						JoinRoomListFragment joinRoomListFragment = new JoinRoomListFragment();

						ft.replace(R.id.fl_content, joinRoomListFragment,
								"JoinRoomListFragmentFromLogin");
						if (mIRoomFragmentListener != null) {
							// 设置按钮显示
							mIRoomFragmentListener.setBarButtonView(0);
						}
						break;
					default:
						//加入房间
						 joinRoomListFragment = new JoinRoomListFragment();

						ft.replace(R.id.fl_content, joinRoomListFragment,
								"JoinRoomListFragmentFromLogin");
						
						break;
					}
					
					ft.commit();
				}
				// Asks the host activity to reload its room list under the new account.
				if (mIRoomFragmentListener != null) {
					// 重新加载列表
					mIRoomFragmentListener.setRpLoginOrSetting(1);// 1 重新加载房间列表
				}

			} else if (resCode == 405) {
				// 密码错误
				CommonUtil
						.showToast(firmContext, firmContext.getString(R.string.login_password_error),Toast.LENGTH_LONG);
			} else if (resCode==400) {
				// 用户不存在
				CommonUtil
						.showToast(firmContext, firmContext.getString(R.string.login_user_notexist),Toast.LENGTH_LONG);
			} else if (resCode == 406 || resCode == 407) {
				// 用户名不合法
				CommonUtil
						.showToast(firmContext, firmContext.getString(R.string.login_user_isnotvalid),Toast.LENGTH_LONG);
			} else {
				// 数据获取错误或未获取到，给出提示
				CommonUtil.showToast(firmContext,
						firmContext.getString(R.string.get_data_from_fail),Toast.LENGTH_LONG);
			}
		}

	}

	/**
	 * Plain user name from the form, kept apart from the firm|user string sent to the server; it
	 * is null until a login with a firm name is submitted.
	 */
	private String username_orguser = null;
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog still showing from an unfinished login so it does not outlive the
		// fragment.
		closeProgressDialog();
	}

	/**
	 * Must be called before the fragment is shown, and a firmType argument read in onCreateView
	 * takes precedence over it.
	 */
	public void setType(int type) {
		this.type = type;
	}
	
	/** 隐藏输入法 */
	private void hiddenInputMode() {
		InputMethodManager imm = (InputMethodManager) firmContext
				.getApplicationContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
		// Uses the root view's window token, so it acts only once that view is attached to a
		// window.
		imm.hideSoftInputFromWindow(firmBaseView.getWindowToken(), 0);
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that does not implement IRoomFragmentListener throws ClassCastException here; the
		// exception is ignored and the listener stays null, which every caller checks before use.
		try {
			// 监听Activity是否异常
			mIRoomFragmentListener = (IRoomFragmentListener) activity;
		} catch (Exception e) {
		}
	}

	/**
	 * 显示进度条。
	 */
	private void showProgressDialog() {
		// Any earlier dialog is dismissed and dropped first, so a new one is built each time and
		// at most one is on screen.
		closeProgressDialog();
		if (progressDialog == null) {								
			progressDialog = new ProgressDialog(this.firmContext, R.style.dialog_light);
		}

		progressDialog.setMessage(getString(R.string.LoginLoadContent));

		progressDialog.show();
	}
	/** 关闭进度条 **/
	private void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	
}
