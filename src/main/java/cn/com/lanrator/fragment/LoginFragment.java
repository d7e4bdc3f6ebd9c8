/*
 * Runs the login screen. It pre-fills the last saved login name and checks that both fields are
 * non-empty. An "name@org" entry is rewritten to "org|name" before sending. The credentials go to
 * the server on a background task. On success the returned user data is saved to shared
 * preferences and the content area is swapped for a fragment chosen by type. Click handlers and
 * LoginTask share the username, password, username_orguser, clientId and sp fields: the click
 * handler writes them before the task starts, and the task reads them. The title bar switches
 * between personal and organization login or goes back to the join-room list.
 */
package cn.com.lanrator.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lanrator.parser.LoginParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.PushUtils;
import cn.com.lanrator.utils.SOAServiceUtils;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.utils.StringUtils;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.LoginInfo;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Response;

import com.gallelor.android.ActiveMeeting7.LoginDynamicActivity;
import com.gallelor.android.ActiveMeeting7.R;
import com.gallelor.android.ActiveMeeting7.RegisterActivity;

import java.util.TreeMap;

public class LoginFragment extends Fragment {

	private Context mContext;

	private View mBaseView;
	private EditText et_username;
	private EditText et_password;
	private Button mLogin;
	private TextView mTextViewURL;
	private TitleBarView mTitleBarView;
	private TextView tv_reg;
	private Button register;
	private LinearLayout forget_pass_ll;
	private LinearLayout reg_ll;
	private TextView tv_login_ts;
	/**
	 * Selects both the hint text and where to go after a successful login: 1 is the create-room
	 * list, 2 is contacts, 3 is the join-room list plus a bar-button reset, and any other value is
	 * the plain join-room list.
	 */
	private int type;
	/**
	 * Assigned in processLogic, then used by the login click handler and by LoginTask to read and
	 * write the stored user fields.
	 */
	private SharedPreferences sp;
	private String loginname = "";
	/**
	 * Written by the login click handler and read by LoginTask; for organization users it holds
	 * the rewritten "org|name" form rather than what was typed.
	 */
	private String username;
	private String password;
	// 机构用户时，保存原始帐号
	private String username_orguser;
	/**
	 * Null whenever no dialog is showing, because closeProgressDialog clears it after dismissing.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Set only when the host activity implements IRoomFragmentListener, so every use checks for
	 * null.
	 */
	private IRoomFragmentListener mIRoomFragmentListener;
	/**
	 * Read from preferences with -1 when nothing was saved; a successful login here stores 0.
	 */
	private int userType;

	private LinearLayout login_body;
	/**
	 * Fetched in doInBackground just before LoginFromServer, which puts it into the request map,
	 * so it must be set first.
	 */
	private String clientId;
	
	private TextView tv_login_version;

	/**
	 * findViewById must run before processLogic and setListener because both use the views it
	 * looks up. initTextTS reads type inside findViewById, so setType has to be called before the
	 * view is created.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		mBaseView = inflater.inflate(R.layout.activity_login, null);
		findViewById();
		processLogic();
		setListener();
		return mBaseView;
	}

	private void gotoReg() {
		Intent regIntent = new Intent(mContext, RegisterActivity.class);
		startActivity(regIntent);
	}

	private void findViewById() {
		login_body = (LinearLayout) mBaseView.findViewById(R.id.login_body);
		mLogin = (Button) mBaseView.findViewById(R.id.login);
		et_username = (EditText) mBaseView.findViewById(R.id.username);
		et_username.requestFocus();
		et_password = (EditText) mBaseView.findViewById(R.id.password);
		mTextViewURL = (TextView) mBaseView
				.findViewById(R.id.tv_forget_password);
		tv_reg = (TextView) mBaseView.findViewById(R.id.tv_reg);
		mTitleBarView = (TitleBarView) mBaseView.findViewById(R.id.title_bar);
		register = (Button) mTitleBarView.findViewById(R.id.title_cfm_btn);
		forget_pass_ll = (LinearLayout) mBaseView
				.findViewById(R.id.forget_pass_ll);
		reg_ll = (LinearLayout) mBaseView.findViewById(R.id.reg_ll);
		tv_login_ts = (TextView) mBaseView.findViewById(R.id.tv_login_ts);
		tv_login_version = (TextView) mBaseView.findViewById(R.id.tv_login_version);
		initTitle();
		initTextTS();
	}

	private void processLogic() {
		sp = SpUtil.getSharePerference(mContext);
		// The saved name is shown only when the last successful login came from this personal
		// screen (userType 0) and the name is not blank.
		loginname = sp.getString("loginname", "");
		userType = sp.getInt("userType", -1);

		if (userType == 0 && !StringUtils.isBlank(loginname)) {
			et_username.setText(loginname);
		}
		
		tv_login_version.setText(mContext.getString(R.string.setting_version) +
				CommonUtil.getAppVersionName(mContext));
	}

	private void setListener() {

		mLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both values are trimmed, so input made only of spaces is treated as empty and
				// produces the matching toast.
				username = et_username.getText().toString().trim();
				password = et_password.getText().toString().trim();
				if (username != null && !"".equals(username)) {
					if (password != null && !"".equals(password)) {
						username_orguser = null;

						// 检查用户名中，是否有机构名
						int nIndexFindStr = username.indexOf("@");
						// An ASCII '@' is looked for first, then the full-width '＠', so either
						// separator marks an organization name.
						if (nIndexFindStr < 0) {
							nIndexFindStr = username.indexOf("＠");
						}
						SharedPreferences.Editor ed = sp.edit();
						if (nIndexFindStr >= 0) {
							// 存在企业名称nIndexFindStr
							try {
								String enterprisename = username
										.substring(nIndexFindStr + 1);
								String strname = username.substring(0,
										nIndexFindStr);
								if (enterprisename != null
										&& !"".equals(enterprisename)
										&& !enterprisename.contains(".")) {
									// 企业名称，不能含有(.)
									username_orguser = username;
									username = enterprisename + "|"
											+ strname;
									ed.putString("enterprisename",
											enterprisename);
								}
							} catch (Exception e) {
								ed.putString("enterprisename", "");
							}
							ed.commit();
						} else {
							ed.putString("enterprisename", "");
							ed.commit();
						}

						// The keyboard is dealt with before the task shows its progress dialog;
						// the request itself runs off the UI thread.
						hiddenInputMode();
						new LoginTask().execute(1);
					} else {

						CommonUtil.showToast(mContext,
								getString(R.string.login_pass_isnull), Toast.LENGTH_LONG);
					}
				} else {
					CommonUtil.showToast(mContext,
							getString(R.string.login_username_isnull), Toast.LENGTH_LONG);
				}
			}
		});

		register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoReg();
			}
		});

		tv_reg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoReg();
			}
		});

		reg_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoReg();
			}
		});

		forget_pass_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(mContext,
						LoginDynamicActivity.class);
				startActivity(intent);
			}
		});

	}

	/**
	 * Any earlier dialog is dismissed first, so at most one is showing and a new one is always
	 * built.
	 */
	private void showProgressDialog() {
		closeProgressDialog();
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(mContext, R.style.dialog_light);
		}
		progressDialog.setMessage(getString(R.string.LoginLoadContent));
		progressDialog.show();
	}

	private void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Dismissing here keeps the dialog from staying attached to a window that is being torn down.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		closeProgressDialog();
	}

	/**
	 * Index 0 is the personal tab, which matches this fragment; the right button leads to the
	 * organization login.
	 */
	private void initTitle() {
		mTitleBarView.setTitleComeBack(View.VISIBLE);
		mTitleBarView.setCenterBtnSelected(0);
		mTitleBarView.setVisibility(View.VISIBLE);
		mTitleBarView.setCenterBtn(View.VISIBLE);
		mTitleBarView.setComeBackOnclickListener(comeBackClickListener);
		mTitleBarView.setCenterLeftBtnText(R.string.setting_login_person);
		mTitleBarView.setCenterRightBtnText(R.string.setting_login_firm);
		mTitleBarView.setCenterLeftBtnOnclickListener(leftBtnOnClickListener);
		mTitleBarView.setCenterRightBtnOnclickListener(rightBtnOncClickListener);

	}

	/**
	 * Replaces this screen with a fresh LoginFragment of the same type, which re-reads the saved
	 * login name.
	 */
	private View.OnClickListener leftBtnOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mTitleBarView.setCenterBtnSelected(0);
			// 创建fragment事务
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			LoginFragment loginFragment = new LoginFragment();
			loginFragment.setType(type);
			ft.replace(R.id.fl_content, loginFragment, "LoginFragment");
			ft.commit();
		}
	};

	/**
	 * Passes the same type on so the organization login ends at the same destination.
	 */
	private View.OnClickListener rightBtnOncClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mTitleBarView.setCenterBtnSelected(1);
			// 创建fragment事务
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction ftaction = fm.beginTransaction();
			OrgLoginFragment orgFragment = new OrgLoginFragment();
			orgFragment.setType(type);
			ftaction.replace(R.id.fl_content, orgFragment, "OrgLoginFragment");
			ftaction.commit();
		}
	};

	/**
	 * Leaves the login flow for the join-room list and resets the host's bar button to index 0.
	 */
	private View.OnClickListener comeBackClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 创建fragment事务
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			JoinRoomListFragment joinRoomListFragment = new JoinRoomListFragment();
			ft.replace(R.id.fl_content, joinRoomListFragment,
					"JoinRoomListFragment");
			ft.commit();
			if (mIRoomFragmentListener != null) {
				mIRoomFragmentListener.setBarButtonView(0);
			}
		}
	};

	/**
	 * 异步加载登录请求
	 */
	private class LoginTask extends AsyncTask<Integer, Integer, Integer> {

		/**
		 * Written in doInBackground and read in onPostExecute on the UI thread, which AsyncTask
		 * runs after the background step finishes.
		 */
		LoginInfo loginInfo = null;

		@Override
		protected Integer doInBackground(Integer... params) {
			Response response = new Response();
			clientId = PushUtils.getClientId(mContext);
			LoginFromServer(username, password, response);
			loginInfo = (LoginInfo) response.result;

			return 1;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		/**
		 * A null loginInfo gives resCode 0, which falls to the default branch and shows the
		 * generic failure text with "--0" appended.
		 */
		protected void onPostExecute(Integer result) {
			closeProgressDialog();
			int resCode = 0;
			if (loginInfo != null) {
				resCode = loginInfo.returnCode;
			}
			switch (resCode) {
			case 200:
				SharedPreferences.Editor ed = sp.edit();
				ed.putInt("userId", loginInfo.userId);
				ed.putInt("userType", 0);
				// For organization users the typed "name@org" is saved as loginname and username,
				// and the server's login name goes under orgloginname. This way the next pre-fill
				// shows what the user typed.
				if (username_orguser != null && !"".equals(username_orguser)) {
					ed.putString("orgloginname", loginInfo.loginname);
					ed.putString("loginname", username_orguser);
					ed.putString("username", username_orguser);
				} else {
					ed.putString("loginname", loginInfo.loginname);
					ed.putString("username", loginInfo.username);
				}

				ed.putString("password", loginInfo.password);
				ed.putString("nickname", loginInfo.nickname);
				ed.putString("email", loginInfo.mailaddr);
				ed.putString("mphone", loginInfo.mphone);
				ed.commit();

				// The fragment may have been detached while the request ran. In that case
				// navigation is skipped, but preferences are still saved and the host is still
				// notified.
				FragmentManager fm = getFragmentManager();
				if (fm != null) {
					FragmentTransaction ft = fm.beginTransaction();
					switch (type) {
					case 1: {
						CreateRoomListFragment createRoomListFragment = new CreateRoomListFragment();
						ft.replace(R.id.fl_content, createRoomListFragment,
								"CreateRoomListFragment");
						break;
					}
					case 2: {
						ConstactFatherFragment constactFatherFragment = new ConstactFatherFragment();
						ft.replace(R.id.fl_content, constactFatherFragment,
								"ConstactFatherFragment");
						break;
					}
					case 3: {
						JoinRoomListFragment joinRoomListFragment = new JoinRoomListFragment();
						ft.replace(R.id.fl_content, joinRoomListFragment,
								"JoinRoomListFragmentFromLogin");
						// 登录后，更改按钮状态
						if (mIRoomFragmentListener != null) {
							mIRoomFragmentListener.setBarButtonView(0);
						}
						break;
					}
					default:
						JoinRoomListFragment joinRoomListFragment = new JoinRoomListFragment();
						ft.replace(R.id.fl_content, joinRoomListFragment,
								"JoinRoomListFragmentFromLogin");
						break;
					}
					ft.commit();
				}
				// 更改按钮状态
				if (mIRoomFragmentListener != null) {
					mIRoomFragmentListener.setRpLoginOrSetting(1);
				}

				break;

			case 405:

				CommonUtil.showToast(mContext,
						getString(R.string.login_password_error), Toast.LENGTH_LONG);
				break;
			case 400:

				CommonUtil.showToast(mContext,
						getString(R.string.login_org_user_notexist), Toast.LENGTH_LONG);
				break;
			case 406:
			// Codes 406 and 407 share the same "user not valid" message.
			case 407:

				CommonUtil.showToast(mContext,
						getString(R.string.login_user_isnotvalid), Toast.LENGTH_LONG);
				break;
			default:

				CommonUtil.showToast(mContext,
						getString(R.string.get_data_from_fail) + "--"
								+ resCode, Toast.LENGTH_LONG);
				break;
			}
		}
	}

	/**
	 * Fills a TreeMap with username, password and clientId, so the keys come out sorted. It
	 * attaches LoginParser and the login method's string resource id. The callback copies the
	 * parsed result, status and info into the caller's response.
	 */
	private void LoginFromServer(String username, String password,
			final Response response) {

		Request request = new Request();
		request.context = mContext;
		TreeMap<String, String> user = new TreeMap<String, String>();
		user.put("username", username);
		user.put("password", password);
		
		user.put("clientId", clientId);
		
		request.requestDataMap = user;
		request.jsonParser = new LoginParser();
		// This is a string resource id naming the server method, not the address text itself.
		request.requestUrl = R.string.api_method_login;
		Log.i("info", "clientId===" + clientId);

		SOAServiceUtils soa = new SOAServiceUtils();
		soa.getDataFromServer(request,
				new SOAServiceUtils.DataCallback<LoginInfo>() {

					@Override
					public void processData(LoginInfo result,
							int status, String info) {
						response.info = info;
						response.status = status;
						response.result = result;
					}
				});

	}

	/**
	 * Must be called before the fragment is shown, since onCreateView and the post-login
	 * navigation both read type.
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * 隐藏输入法
	 */
	private void hiddenInputMode() {
		InputMethodManager imm = (InputMethodManager) mContext
				.getApplicationContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
		// Toggles the soft keyboard with the HIDE_NOT_ALWAYS flag.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void setInputMode() {
		InputMethodManager imm = (InputMethodManager) mContext
				.getApplicationContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 提示语句
	 */
	private void initTextTS() {
		// Any type other than 1 to 3 leaves the hint text from the layout unchanged.
		switch (type) {
		case 1:
			tv_login_ts.setText(R.string.login_ts_create);
			break;

		case 2:
			tv_login_ts.setText(R.string.login_ts_contact);
			break;

		case 3:
			tv_login_ts.setText(R.string.login_ts_setting);
			break;

		default:
			break;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host activity that does not implement IRoomFragmentListener makes the cast fail. The
		// exception is swallowed, the listener stays null, and callbacks to the host are skipped.
		try {
			mIRoomFragmentListener = (IRoomFragmentListener) activity;
		} catch (Exception e) {
		}
	}

}
