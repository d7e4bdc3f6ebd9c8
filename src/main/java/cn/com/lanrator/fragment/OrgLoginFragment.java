/*
 * Provides the organisation login screen: the user enters an organisation name, user name and
 * password, and a background task sends them to the login service. onCreateView binds the views,
 * reads the preferences and attaches the listeners. The login button checks the inputs, stores the
 * organisation name, and starts LoginTask, which calls LoginFromServer off the main thread. On
 * code 200 the task saves the returned account into the shared preferences and swaps in the
 * fragment chosen by type; other codes show a toast. The title bar switches between this screen
 * and the personal LoginFragment, passing type along.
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

import com.gallelor.android.ActiveMeeting7.R;

import java.util.TreeMap;

public class OrgLoginFragment extends Fragment {
	/**
	 * The hosting activity, captured in onCreateView and used for toasts, dialogs, strings and
	 * preferences.
	 */
	private Context firmContext;
	private View firmBaseView;
	private Button firmLogin;
	private TitleBarView mTitleBarView;
	private EditText et_firm_name;
	private EditText et_firm_username;
	private EditText et_firm_password;
	private ProgressDialog progressDialog;
	private TextView tv_login_version;

	private String firmName;
	private String username;
	/**
	 * The bare user name as typed, kept apart because username is overwritten with the combined
	 * organisation and user value before the request.
	 */
	private String username_orguser;
	private String password;
	/**
	 * Assigned in processLogic and later used by the click handler and onPostExecute, so
	 * processLogic must run before any login.
	 */
	private SharedPreferences sp;
	private String loginname = "";

	/**
	 * Chooses which fragment replaces this one after a successful login; stays 0, which takes the
	 * default branch, unless setType is called.
	 */
	private int type = 0;

	private String clientId;
	/**
	 * Set in onAttach only if the activity implements the interface; every use checks for null.
	 */
	private IRoomFragmentListener mIRoomFragmentListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		firmContext = this.getActivity();
		firmBaseView = inflater.inflate(R.layout.activity_org_login, null);

		// Order matters: views must be bound before processLogic writes the version text and
		// before setListener attaches to the login button.
		findViewById();
		processLogic();
		setListener();
		return firmBaseView;
	}

	private void findViewById() {
		firmLogin = (Button) firmBaseView.findViewById(R.id.firm_login);
		et_firm_name = (EditText) firmBaseView.findViewById(R.id.firmName);
		et_firm_username = (EditText) firmBaseView
				.findViewById(R.id.firmUsername);
		et_firm_password = (EditText) firmBaseView
				.findViewById(R.id.firmPassword);
		mTitleBarView = (TitleBarView) firmBaseView
				.findViewById(R.id.title_bar);
		tv_login_version = (TextView) firmBaseView
				.findViewById(R.id.tv_login_version);
		// Runs here because it needs mTitleBarView, which is bound just above.
		initTitle();
	}

	private void processLogic() {
		sp = SpUtil.getSharePerference(firmContext);
		loginname = sp.getString("loginname", "");
		if (loginname != null) {
			if ("".equals(loginname)) {
			}
		}

		// Builds the label as the setting_version string followed by the app version name.
		String versionName = firmContext.getString(R.string.setting_version)
				+ CommonUtil.getAppVersionName(firmContext);
		tv_login_version.setText(versionName);

	}

	private void initTitle() {
		mTitleBarView.setVisibility(View.VISIBLE);
		mTitleBarView.setCenterBtn(View.VISIBLE);
		mTitleBarView.setTitleComeBack(View.VISIBLE);
		mTitleBarView.setComeBackOnclickListener(comeBackClickListener);
		mTitleBarView.setCenterLeftBtnText(R.string.setting_login_person);
		mTitleBarView.setCenterRightBtnText(R.string.setting_login_firm);
		mTitleBarView.setCenterLeftBtnOnclickListener(leftBtnOnClickListener);
		mTitleBarView.setCenterRightBtnOnclickListener(rightBtnOncClickListener);
		// Index 1 marks the organisation tab as selected; the left button selects 0.
		mTitleBarView.setCenterBtnSelected(1);
	}

	private void setListener() {
		firmLogin
				.setOnClickListener(new Button.OnClickListener() {

					@Override
					public void onClick(View v) {
						firmName = et_firm_name.getText().toString().trim();
						username = et_firm_username.getText().toString()
								.trim();
						password = et_firm_password.getText().toString()
								.trim();

						// The organisation name is checked first; a blank name stops the login
						// before the user name and password are checked.
						if (StringUtils.isBlank(firmName)) {
							CommonUtil.showToast(firmContext, getString(R.string.login_firm_name_isnull),
									Toast.LENGTH_LONG);
							return;
						}
						if (username != null && !"".equals(username)) {
							if (password != null && !"".equals(password)) {
								SharedPreferences.Editor ed = sp.edit();
								try {
									String enterprisename = firmName;
									String strname = username;
									// For example, organisation "acme" and user "bob" give
									// username "acme|bob" for the request, while username_orguser
									// keeps "bob".
									if (enterprisename != null && !"".equals(enterprisename)) {
										username_orguser=username;
										username = enterprisename+"|"+strname;
										ed.putString("enterprisename",enterprisename);
									} else {
										ed.putString("enterprisename","");
									}
								} catch (Exception e) {
									ed.putString("enterprisename","");
								}
								// The organisation name is committed before the request starts, so
								// it is saved even if the login then fails.
								ed.commit();
								hiddenInputMode();
								// The argument is passed to doInBackground but not read there.
								new LoginTask().execute(1);
							} else{
								CommonUtil.showToast(firmContext, getString(R.string.login_pass_isnull),
										Toast.LENGTH_LONG);
							}
						}else {
							CommonUtil.showToast(firmContext, getString(R.string.login_firm_username_hint),
									Toast.LENGTH_LONG);
						}
					}

				});
	}

	/**
	 * 显示进度条
	 */
	private void showProgressDialog() {
		// Any open dialog is dismissed and the field set to null, so a fresh dialog is built for
		// each login.
		closeProgressDialog();
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(firmContext, R.style.dialog_light);
		}
		progressDialog.setMessage(getString(R.string.LoginLoadContent));
		progressDialog.show();
	}

	/**
	 * 关闭进度条
	 */
	private void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private class LoginTask extends AsyncTask<Integer, Integer, Integer> {

		/**
		 * Read in onPostExecute; it stays null if the response carried no result.
		 */
		LoginInfo loginInfo = null;

		@Override
		protected Integer doInBackground(Integer... params) {
			Response response = new Response();
			// Fetches the push client id here so LoginFromServer can send it with the credentials.
			clientId = PushUtils.getClientId(firmContext);
			LoginFromServer(username, password, response);
			// Takes whatever the callback stored in response by the time LoginFromServer returns;
			// a missing result leaves loginInfo null, which onPostExecute treats as code 0.
			loginInfo = (LoginInfo) response.result;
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
			// Starts at 0 so that a null loginInfo falls through to the generic get_data_from_fail
			// toast.
			int resCode = 0;
			if (loginInfo != null) {
				resCode = loginInfo.returnCode;
			}
			if (resCode == 200) {
				SharedPreferences.Editor ed = sp.edit();
				
				ed.putInt("userId", loginInfo.userId);
				// userType 1 is written on every successful login from this screen.
				ed.putInt("userType", 1);
				ed.putString("orgnumber", loginInfo.orgnumber);
				ed.putString("usernumber", loginInfo.usernumber);
				// If an organisation user name was kept, it is stored as loginname and username,
				// and the server's login name goes to orgloginname; otherwise both come from the
				// server's reply.
				if(username_orguser!=null&&!"".equals(username_orguser)){
					ed.putString("orgloginname", loginInfo.loginname);
					ed.putString("loginname", username_orguser);
					ed.putString("username", username_orguser);
				}else{
					ed.putString("loginname", loginInfo.loginname);
					ed.putString("username", loginInfo.username);
				}
				
				ed.putString("password", loginInfo.password);
				ed.putString("nickname", loginInfo.nickname);
				ed.putString("email", loginInfo.mailaddr);
				ed.putString("mphone", loginInfo.mphone);
				ed.commit();
				FragmentManager fm = getFragmentManager();
				// getFragmentManager can return null once the fragment is detached, so the swap is
				// skipped in that case while the preferences are still saved.
				if (fm != null) {
					FragmentTransaction ft = fm.beginTransaction();
					switch (type) {
					case 1:
						CreateOrgRoomListFragment createOrgRoomListFragment = new CreateOrgRoomListFragment();
						ft.replace(R.id.fl_content, createOrgRoomListFragment,
								"CreateOrgRoomListFragment");
						break;
					case 2:
						OrgContactFatherFragment orgContactFatherFragment = new OrgContactFatherFragment();
						ft.replace(R.id.fl_content, orgContactFatherFragment,
								"OrgContactFatherFragment");
						break;
					case 3:
						JoinRoomListFragment joinRoomListFragment = new JoinRoomListFragment();
						ft.replace(R.id.fl_content, joinRoomListFragment,
								"JoinRoomListFragmentFromLogin");
						// Only the type 3 branch resets the bar buttons here; the default branch
						// also shows JoinRoomListFragment but leaves them unchanged.
						if (mIRoomFragmentListener != null) {
							mIRoomFragmentListener.setBarButtonView(0);
						}
						break;
					default:
						JoinRoomListFragment joinRoomListFragmentDefault = new JoinRoomListFragment();
						ft.replace(R.id.fl_content, joinRoomListFragmentDefault,
								"JoinRoomListFragmentFromLogin");
						break;
					}
					ft.commit();
				}
				if (mIRoomFragmentListener != null) {
					// Sent after every successful login, whether or not the fragment swap ran.
					mIRoomFragmentListener.setRpLoginOrSetting(1);
				}

			} else if (resCode == 405) {
				CommonUtil.showToast(firmContext, firmContext.getString(R.string.login_password_error),
						Toast.LENGTH_LONG);
			} else if (resCode == 400) {
				CommonUtil.showToast(firmContext, firmContext.getString(R.string.login_org_user_notexist), Toast.LENGTH_LONG);
			}  else if (resCode == 406 || resCode == 407) {
				CommonUtil.showToast(firmContext, firmContext.getString(R.string.login_user_isnotvalid),
						Toast.LENGTH_LONG);
			}else {
				CommonUtil.showToast(firmContext, firmContext.getString(R.string.get_data_from_fail), Toast.LENGTH_LONG);
			}
		}
	}
	
	/**
	 * Packs the user name, password and push client id into a sorted map and sends it to the
	 * api_method_login endpoint, with LoginParser turning the reply into a LoginInfo. Results come
	 * back only through the callback, which copies info, status and result into the caller's
	 * response.
	 */
	private void LoginFromServer(String username, String password,
			final Response response) {
		Request request = new Request();
		request.context = firmContext;
		TreeMap<String, String> user = new TreeMap<String, String>();
		user.put("username", username);
		user.put("password", password);
		user.put("clientId", clientId);
		request.requestDataMap = user;
		request.jsonParser = new LoginParser();
		request.requestUrl = R.string.api_method_login;
		SOAServiceUtils soa = new SOAServiceUtils();
		soa.getDataFromServer(request,
				new SOAServiceUtils.DataCallback<LoginInfo>() {
					@Override
					public void processData(LoginInfo result, int status,
							String info) {
							response.info = info;
							response.status = status;
							response.result = result;
					}
				});
	}

	private View.OnClickListener leftBtnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mTitleBarView.setCenterBtnSelected(0);
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			LoginFragment loginFragment = new LoginFragment();
			// Passes type along so the personal login screen sends the user to the same fragment
			// after logging in.
			loginFragment.setType(type);
			ft.replace(R.id.fl_content, loginFragment,"LoginFragment");
			ft.commit();
		}
	};

	private View.OnClickListener rightBtnOncClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mTitleBarView.setCenterBtnSelected(1);
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction ftaction = fm.beginTransaction();
			// Replaces this screen with a new instance of itself that keeps the same type.
			OrgLoginFragment firmFragment = new OrgLoginFragment();
			firmFragment.setType(type);
			ftaction.replace(R.id.fl_content, firmFragment,"FirmLoginFragment");
			ftaction.commit();
		}
	};

	private View.OnClickListener comeBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			JoinRoomListFragment joinRoomListFragment = new JoinRoomListFragment();
			// Leaves the login flow for the room list and, when the listener is present, resets
			// the bar buttons to state 0.
			ft.replace(R.id.fl_content, joinRoomListFragment,"JoinRoomListFragment");
			ft.commit();
			if (mIRoomFragmentListener != null) {
				mIRoomFragmentListener.setBarButtonView(0);
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses any dialog still showing, so none is left open after the fragment is
		// destroyed.
		closeProgressDialog();
	}

	/**
	 * Must be called before the fragment is shown to take effect on the post-login navigation.
	 */
	public void setType(int type) {
		this.type = type;
	}

	private void hiddenInputMode() {
		InputMethodManager imm = (InputMethodManager) (firmContext
				.getApplicationContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE));
		// Uses the root view's window token; this is called from the click handler, when that view
		// is on screen.
		imm.hideSoftInputFromWindow(firmBaseView.getWindowToken(), 0);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A failed cast is ignored, leaving the listener null, so an activity without the
		// interface still works without the bar callbacks.
		try {
			mIRoomFragmentListener = (IRoomFragmentListener) activity;
		} catch (Exception e) {
		}
	}
}
