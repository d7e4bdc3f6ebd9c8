/*
 * Shows a list of rooms fetched for the stored user id, but only after the server reports whether
 * this user may create rooms in the organization. onCreateView finds the views, reads the user id
 * and credentials from preferences, wires the listeners, then starts UserRuleAsyncTask. On HTTP
 * 200 that task updates the footer through setCreateRoomRule and chains RoomAsyncTask, which fills
 * the shared roomList behind CreateRoomAdapter; pull-to-refresh runs AsyncRefresh against the same
 * request. Tapping a room builds a MeetingInfo from preferences and the room and hands it to
 * StartMeeting, while tapping the footer opens CreateOrgRoomActivity.
 */
package cn.com.lanrator.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.lanrator.adapter.CreateRoomAdapter;
import cn.com.lanrator.parser.IntegerParser;
import cn.com.lanrator.parser.RoomParser;
import cn.com.lanrator.parser.UserRuleParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SOAServiceUtils;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.utils.StartMeeting;
import cn.com.lanrator.utils.StringUtils;
import cn.com.lanrator.view.CustomListView;
import cn.com.lanrator.view.LoadingView;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.MeetingInfo;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Response;
import cn.com.lanrator.vo.Room;
import cn.com.lanrator.vo.UserRule;

import com.gallelor.android.ActiveMeeting7.CreateOrgRoomActivity;
import com.gallelor.android.ActiveMeeting7.CreateRoomActivity;
import com.gallelor.android.ActiveMeeting7.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class CreateOrgRoomListFragment extends Fragment {
    private static final String TAG = "CreateRoomOrgListFragment";
    private View mBaseView;
    private LoadingView mLoadingView;
    private TitleBarView mTitleBarView;
    /**
     * Inflated once in onCreateView and attached to the list by addFooter; its inner layout
     * receives the footer click.
     */
    private View create_list_item_footer;
    private View create_list_item_textviewfooter;
    private LinearLayout join_list_item_footer_layout;

    private Context mContext;
    private SharedPreferences sp;
    private String username;

    /**
     * Defaults to 0 when no id is stored, and every request sends it as a string, so 42 goes out
     * as "42".
     */
    private int userId;
    private String userpass;
    private String enterprisename;
    /* 数据列表对象 */
    private List<Room> roomList = new ArrayList<>();
    /**
     * The adapter is built on the same roomList instance, so the tasks must change roomList in
     * place (clear and addAll) and then notify; assigning a new list to the field would leave the
     * adapter showing the old one.
     */
    private CreateRoomAdapter createRoomAdapter;
    /**
     * Starts as a fresh UserRule so setCreateRoomRule has an object to read, and getUserRule
     * replaces it only when the server returns a parsed rule.
     */
    private UserRule userRule = new UserRule();

    private CustomListView mCustomListView;
    private TextView create_more_room;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        mBaseView = inflater.inflate(R.layout.fragment_join_list, null);
        //可加载更多的底部
        create_list_item_footer = inflater.inflate(R.layout.create_list_item_footer, null);
        //无限加载更多的底部
        create_list_item_textviewfooter = inflater.inflate(R.layout.create_list_item_textviewfooter, null);
        // findView must run first because the three later steps use the views and preference
        // values it loads; processLogic comes last because it starts the network tasks.
        findView();
        initTitle();
        setListener();
        processLogic();
        return mBaseView;
    }

    private void findView() {
        mCustomListView = (CustomListView) mBaseView.findViewById(R.id.join_list_listview);
        mLoadingView = (LoadingView) mBaseView.findViewById(R.id.loading_view);
        mTitleBarView = (TitleBarView) mBaseView.findViewById(R.id.title_bar);
        //可加载更多的底部
        join_list_item_footer_layout = (LinearLayout) create_list_item_footer.findViewById(R.id.create_list_item_footer_layout);
        create_more_room = (TextView) create_list_item_footer.findViewById(R.id.create_list_item_others_info);
        // The id, enterprise name and credentials are read once per view creation; startMeeting
        // rereads only the nickname and org login name.
        sp = SpUtil.getSharePerference(mContext);
        userId = sp.getInt("userId", 0);
        enterprisename = sp.getString("enterprisename", "");
        username = sp.getString("loginname", "");
        userpass = sp.getString("password", "");
    }

    private void addFooter() {
        /** listview 增加底部 */
        mCustomListView.addFooterView(create_list_item_footer, null, true);
        mCustomListView.addFooterView(create_list_item_textviewfooter);
    }

    private void initTitle() {
        mTitleBarView.setCommonTitle(View.VISIBLE);
        mTitleBarView.setTitleText(R.string.create_room_title);
    }

    private void setListener() {
        /** 可加载更多的底部 */
        join_list_item_footer_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CreateOrgRoomActivity.class);
                startActivity(intent);
                // Finishing the host activity removes this list from the back stack, so the create
                // screen does not return here.
                getActivity().finish();
            }
        });
        mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Footer rows report id -1, so taps on them are ignored here; for real rows the id
                // is used directly as an index into roomList.
                if (id != -1) {
                    Room room = roomList.get((int) id);
                    startMeeting(room);
                }
            }
        });
    }

    private void processLogic() {
        createRoomAdapter = new CreateRoomAdapter(mContext, roomList);
        if (createRoomAdapter != null) {
            createRoomAdapter.setFragmentManager(getActivity().getSupportFragmentManager());
        }
        mCustomListView.setAdapter(createRoomAdapter);

        mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A new AsyncRefresh is built for each pull because an AsyncTask instance can
                // execute only once.
                new AsyncRefresh().execute(0);
            }
        });


        // This default text stays until the permission answer arrives and setCreateRoomRule may
        // replace it.
        create_more_room.setText(R.string.create_room_profile);//设置底部加载更多的默认文案
        // Paging is off; the list shows exactly what one room request returns.
        mCustomListView.setCanLoadMore(false);
        //检测创建权限后加载房间列表
        new UserRuleAsyncTask().execute(0);
    }


    /**
     * Sends the user id to the room endpoint; the callback copies status and info into the
     * caller's Response and appends any parsed rooms to the caller's list. Both callers read
     * response.status as soon as this method returns, so they rely on processData having run by
     * then.
     */
    private void getData(final List<Room> recentRoomList, final Response response) {
        Request request = new Request();
        request.context = mContext;
        request.requestUrl = R.string.api_method_host_room_get;
        request.jsonParser = new RoomParser();
        TreeMap room = new TreeMap();
        request.requestDataMap = room;
        room.put("userId", userId + "");

        SOAServiceUtils soa = new SOAServiceUtils();
        soa.getDataFromServer(request, new SOAServiceUtils.DataCallback<List<Room>>() {

            @Override
            public void processData(List<Room> result, int status, String info) {
                response.info = info;
                response.status = status;
                if (result != null) {
                    recentRoomList.addAll(result);
                }
            }
        });
    }

    /**
     * Asks the server about the user's permissions and stores the HTTP status in both
     * response.result and response.status, because UserRuleAsyncTask reads the status back from
     * result.
     */
    private void getUserRule(final Response response) {
        Request request = new Request();
        request.context = mContext;
        request.requestUrl = R.string.api_method_org_user_cancmt;
        request.jsonParser = new UserRuleParser();
        TreeMap room = new TreeMap();
        request.requestDataMap = room;
        room.put("userId", userId + "");

        SOAServiceUtils soa = new SOAServiceUtils();
        soa.getDataFromServer(request, new SOAServiceUtils.DataCallback<UserRule>() {
            @Override
            public void processData(UserRule result, int status, String info) {
                response.result = status;
                response.status = status;
                response.info = info;
                // For example, a 200 with no parsable body sets result to 200 but leaves the
                // earlier userRule in place.
                if (result != null) {
                    userRule = result;
                }
            }
        });
    }

    private void checkExistCourseFromServer(final Response response) {
        Request request = new Request();
        request.context = mContext;
        request.requestUrl = R.string.api_method_room_exists_course;
        request.jsonParser = new IntegerParser();
        TreeMap user = new TreeMap();
        user.put("userId", userId + "");
        request.requestDataMap = user;

        SOAServiceUtils soa = new SOAServiceUtils();
        soa.getDataFromServer(request, new SOAServiceUtils.DataCallback<Integer>() {

            @Override
            public void processData(Integer result, int status, String info) {
                int res = 500;
                if (result != null) {
                    res = result;
                }
                response.result = res;
                response.status = status;
                response.info = info;
            }
        });
    }

    /**
     * A canMt of 0 disables the create footer and shows the no-permission text; any other value,
     * or a null rule, keeps the normal text. It runs after setListener, and because
     * setOnClickListener marks a view clickable, this later setClickable(false) is the one that
     * sticks.
     */
    public void setCreateRoomRule() {
        if (userRule != null && userRule.getCanMt() == 0) {
            join_list_item_footer_layout.setClickable(false);
            create_more_room.setText(R.string.create_room_no_perm);
        } else {
            create_more_room.setText(R.string.create_room_profile);
        }
    }

    /**
     * 异步加载数据
     */
    private class RoomAsyncTask extends AsyncTaskBase {
        /**
         * Per-task buffer that getData fills on the worker thread; it is copied into roomList only
         * on the main thread in onPostExecute.
         */
        List<Room> recentRoomList = new ArrayList<>();

        public RoomAsyncTask(LoadingView loadingView) {
            super(loadingView);
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            Response response = new Response();
            getData(recentRoomList, response);
            // The returned Integer is the HTTP-style status from the callback, with -1 meaning a
            // network error, as onPostExecute shows.
            return response.status;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Only -1 gets a dialog; other non-200 statuses leave the list unchanged with no message.
         * On 200 the rooms replace the list, so an earlier refresh is not doubled.
         */
        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (result == -1) {
                CommonUtil.showInfoDialog(mContext, mContext.getString(R.string.net_error));
            }
            if (result == 200) {
                roomList.clear();
                roomList.addAll(recentRoomList);
                createRoomAdapter.notifyDataSetChanged();
                // The footers appear only after the first successful load, so a failed first load
                // leaves the list with no create entry until it is shown again.
                addFooter();
            }
        }
    }

    /**
     * 刷新数据
     */
    private class AsyncRefresh extends AsyncTask<Integer, Integer, List<Room>> {
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the worker's writes
         * visible to the main thread between these two steps.
         */
        private int status;
        private List<Room> recentRoomList = new ArrayList<>();

        @Override
        protected List<Room> doInBackground(Integer... params) {
            Response response = new Response();
            getData(recentRoomList, response);
            status = response.status;
            return recentRoomList;
        }

        @Override
        protected void onPostExecute(List<Room> result) {
            super.onPostExecute(result);
            if (status == -1) {
                CommonUtil.showInfoDialog(mContext, mContext.getString(R.string.net_error));
            }
            // A failed refresh keeps the rooms already shown instead of clearing them.
            if (result !=null && status == 200) {
                roomList.clear();
                roomList.addAll(result);
            }
            // These run on every outcome, so the pull-to-refresh header always resets and the
            // loading view is hidden even after an error.
            createRoomAdapter.notifyDataSetChanged();
            mCustomListView.onRefreshComplete();
            mLoadingView.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * 检验课程
     */
    private class CheckRoomExistCourseTask extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {
            Response response = new Response();
            checkExistCourseFromServer(response);
            return (Integer) response.result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (HttpURLConnection.HTTP_OK == result) {
                CommonUtil.showInfoDialog(mContext, getString(R.string.create_room_preroom));
            } else if (405 == result) {
                Intent intent = new Intent(mContext, CreateRoomActivity.class);
                startActivity(intent);
            } else {
                CommonUtil.showInfoDialog(mContext, getString(R.string.get_data_from_fail));
            }
        }
    }

    /**
     * 检测个人创建权限
     */
    private class UserRuleAsyncTask extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected Integer doInBackground(Integer... params) {
            Response response = new Response();
            getUserRule(response);
            // The value is the HTTP status that getUserRule copied into result, not the permission
            // itself.
            return (Integer) response.result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Only a 200 applies the rule and loads the rooms; on any other status a failure
            // dialog shows and the list stays empty until the user pulls to refresh.
            if (HttpURLConnection.HTTP_OK == result) {
                setCreateRoomRule();
                new RoomAsyncTask(mLoadingView).execute(0);
            } else {
                CommonUtil.showInfoDialog(mContext, getString(R.string.get_data_from_fail));
            }
        }
    }

    /**
     * 启动会议
     */
    private void startMeeting(Room room) {
        StartMeeting startMeeting = new StartMeeting();
        MeetingInfo meetingInfo = new MeetingInfo();
        meetingInfo.roomId = room.roomId;
        meetingInfo.roompass = room.roomPass;
        // Read on every tap, so a nickname saved after the list opened is still used.
        String nickname = sp.getString("nickname", "");
        //进入企业视讯
        if (StringUtils.isNotBlank(enterprisename)) {
            meetingInfo.enterprisename = enterprisename;
            // This overwrites the username field, so once an enterprise name is set, this and
            // every later meeting from this view use the org login name.
            username = sp.getString("orgloginname", "");
        }
        meetingInfo.isAnonymous = 0;
        meetingInfo.username = username;
        meetingInfo.userpass = userpass;

        // For example, with no stored nickname ("") the room's hostName is used as the display
        // name.
        if (nickname == null || "".equals(nickname)) {
            nickname = room.hostName;
        }
        meetingInfo.nickname = nickname;
        // The role comes from the room row, so the same user can join different rooms with
        // different roles.
        meetingInfo.userType = room.userRole;
        startMeeting.start(mContext, meetingInfo);
    }

}
