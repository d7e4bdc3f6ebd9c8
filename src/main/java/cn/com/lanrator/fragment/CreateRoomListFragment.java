/*
 * Lists the rooms fetched for the stored user id in a pull-to-refresh list and lets the user
 * either start one of them or begin creating a room. onCreateView reads the user id and
 * credentials from preferences, wires the listeners and starts RoomAsyncTask; onResume and every
 * pull start AsyncRefresh. Both tasks write into the shared roomList behind CreateRoomAdapter and
 * call addFooter, which adds the footers only the first time. The footer click runs
 * CheckRoomExistCourseTask, whose server answer decides between showing a message and opening
 * CreateRoomActivity, and tapping a room builds a MeetingInfo for StartMeeting.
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

import cn.com.lanrator.adapter.CreateRoomAdapter;
import cn.com.lanrator.parser.IntegerParser;
import cn.com.lanrator.parser.RoomParser;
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

import com.gallelor.android.ActiveMeeting7.CreateRoomActivity;
import com.gallelor.android.ActiveMeeting7.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class CreateRoomListFragment extends Fragment {

    private static final String TAG = "CreateRoomListFragment";
    public static final String START_ROOM_CONTACT_LIMIT = "imm.contact.start.room.limit";
    public static final String START_ROOM_INFO = "imm.contact.start.room";

    private View mBaseView;
    private LoadingView mLoadingView;
    private TitleBarView mTitleBarView;
    private View create_list_item_footer;
    private View create_list_item_textviewfooter;
    private LinearLayout create_list_item_footer_layout;

    private Context mContext;
    private SharedPreferences sp;
    private String username;// 用户名
    private int userId;
    private String userpass;
    private String enterprisename;
    /* 数据列表对象 */
    private List<Room> roomList = new ArrayList<Room>();
    /**
     * Holds the same roomList instance, so every task updates roomList in place and then calls
     * notifyDataSetChanged.
     */
    private CreateRoomAdapter createRoomAdapter;
    
    private CustomListView mCustomListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mContext = getActivity();
        mBaseView = inflater.inflate(R.layout.fragment_join_list, null);
        //可加载更多的底部
        create_list_item_footer = inflater.inflate(R.layout.create_list_item_footer, null);
        //无限加载更多的底部
        create_list_item_textviewfooter = inflater.inflate(R.layout.create_list_item_textviewfooter, null);
        findView();
        initTitle();
        setListener();
        processLogic();
        return mBaseView;
    }

    private void findView() {
        mCustomListView = (CustomListView)mBaseView.findViewById(R.id.join_list_listview);
        // The selector is set before the adapter, so every row uses this pressed-state drawable.
        mCustomListView.setSelector(mContext.getResources().getDrawable(R.drawable.custome_listview_item_seletor));
        mLoadingView = (LoadingView)mBaseView.findViewById(R.id.loading_view);
        mTitleBarView = (TitleBarView) mBaseView.findViewById(R.id.title_bar);
        //可加载更多的底部
        create_list_item_footer_layout = (LinearLayout)create_list_item_footer.findViewById(R.id.create_list_item_footer_layout);
        sp = SpUtil.getSharePerference(mContext);
        // A missing id falls back to 0, and it is sent to the server as the string "0".
        userId = sp.getInt("userId", 0);
        username = sp.getString("loginname", "");
        userpass = sp.getString("password", "");
        enterprisename = sp.getString("enterprisename","");
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume follows onCreateView, so on first display both RoomAsyncTask and this refresh
        // fetch the rooms and either may finish first; both replace roomList rather than append,
        // so the list is not doubled.
        new AsyncRefresh().execute(0);
    }
    /**
     * RoomAsyncTask and AsyncRefresh call this after a 200; the footers are added only once.
     */
    private void addFooter(){
        /** listview 增加底部 */
        if (mCustomListView.getFooterViewsCount() > 0) {
            // Once both footers are attached the count is 2, so a second successful load returns
            // here instead of adding them again.
            return;
        }
        mCustomListView.addFooterView(create_list_item_footer, null, true);
        mCustomListView.addFooterView(create_list_item_textviewfooter);
    }
    
    private void initTitle(){
        mTitleBarView.setCommonTitle(View.VISIBLE);
        mTitleBarView.setTitleText(R.string.create_room_title);
    }
    
    private void setListener(){
        /** 可加载更多的底部 */
        create_list_item_footer_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // No room is created here; the server check decides what happens next.
                new CheckRoomExistCourseTask().execute(0);
            }
        });
        mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Footer rows report id -1 and are ignored; for room rows the id is used directly
                // as an index into roomList.
                if(id != -1){
                    Room room = roomList.get((int)id);
                    startMeeting(room);
                }
            }
        });
    }
    
    private void processLogic(){
        createRoomAdapter = new CreateRoomAdapter(mContext, roomList);
        if (createRoomAdapter != null) {
            createRoomAdapter.setFragmentManager(getActivity().getSupportFragmentManager());
        }
        mCustomListView.setAdapter(createRoomAdapter);
        
        mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
            
            @Override
            public void onRefresh() {
                new AsyncRefresh().execute(0);
            }
        });
        // Paging is off, so the footer is only an entry point for creating a room and never loads
        // more rows.
        mCustomListView.setCanLoadMore(false);
        new RoomAsyncTask(mLoadingView).execute(0);
    }
    
    
    /**
     * Sends the user id to the room endpoint; the callback copies status and info into the
     * caller's Response and appends parsed rooms to the caller's list. Callers read
     * response.status right after this returns, so they rely on processData having run by then.
     */
    private void getData(final List<Room> recentRoomList, final Response response){
        Request request = new Request();
        request.context = mContext;
        request.requestUrl = R.string.api_method_host_room_get;
        request.jsonParser = new RoomParser();
        TreeMap room = new TreeMap();
        request.requestDataMap = room;
        room.put("userId", userId+"");
        
        SOAServiceUtils soa = new SOAServiceUtils();
        soa.getDataFromServer(request, new SOAServiceUtils.DataCallback<List<Room>>() {
            @Override
            public void processData(List<Room> result, int status,String info) {
                response.info = info;
                response.status = status;
                if (result != null) {
                    recentRoomList.addAll(result);
                }
            }
        });
    }
    
    
    private void checkExistCourseFromServer(final Response response){
        Request request = new Request();
        request.context = mContext;
        request.requestUrl = R.string.api_method_room_exists_course;
        request.jsonParser = new IntegerParser();
        TreeMap user = new TreeMap();
        user.put("userId", userId+"");
        request.requestDataMap = user;
        
        SOAServiceUtils soa = new SOAServiceUtils();
        soa.getDataFromServer(request, new SOAServiceUtils.DataCallback<Integer>() {
            
            @Override
            public void processData(Integer result, int status, String info) {
                // When the parser yields no number, 500 is stored, so CheckRoomExistCourseTask
                // treats it as a failed lookup rather than as one of its two known answers.
                int res = 500;
                if(result != null){
                    res = result;
                }
                response.result = res;
                response.status = status;
                response.info = info;
            }
        });
    }
    
    /**
     * 异步加载数据
     *
     */
    private class RoomAsyncTask extends AsyncTaskBase {
        /**
         * Per-task buffer filled on the worker thread and copied into roomList on the main thread.
         */
        List<Room> recentRoomList = new ArrayList<Room>();
        public RoomAsyncTask(LoadingView loadingView) {
            super(loadingView);
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            Response response = new Response();
            getData(recentRoomList, response);
            return response.status;
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if(result == -1){
                CommonUtil.showInfoDialog(mContext,mContext.getString(R.string.net_error));
            }else if(result == 200){
                roomList.clear();
                roomList.addAll(recentRoomList);
                createRoomAdapter.notifyDataSetChanged();
                addFooter();
            }else{
                CommonUtil.showInfoDialog(mContext, mContext.getString(R.string.net_error));
            }
        }
    }
    
    /**
     * 刷新数据
     *
     */
    private class AsyncRefresh extends AsyncTask<Integer, Integer, List<Room>> {
        private int status;
        private List<Room> recentRoomList = new ArrayList<Room>();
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
            if(status == -1){
                CommonUtil.showInfoDialog(mContext,mContext.getString(R.string.net_error));
            }
            // On success the loading view is hidden and the footers are ensured here too, since
            // this refresh may finish before RoomAsyncTask.
            if(result !=null && status == 200){
                roomList.clear();
                roomList.addAll(result);
                mLoadingView.setVisibility(View.GONE);
                addFooter();
            }
            // These run on every outcome, so the pull-to-refresh header resets even after a failed
            // request.
            createRoomAdapter.notifyDataSetChanged();
            mCustomListView.onRefreshComplete();
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
    
    
    /**
     * 检测创建
     *
     */
    private class CheckRoomExistCourseTask extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {
            Response response = new Response();
            checkExistCourseFromServer(response);
            // The value is the number from the server, or 500 if none was parsed.
            return (Integer) response.result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // A 200 shows the create_room_preroom message, a 405 opens CreateRoomActivity, and
            // anything else, including the 500 default, shows the failure message.
            if(HttpURLConnection.HTTP_OK == result){
                CommonUtil.showInfoDialog(mContext, getString(R.string.create_room_preroom));
            }else if(405 == result){
                Intent intent = new Intent(mContext,CreateRoomActivity.class);
                startActivity(intent);
                // Finishing the host activity takes this list off the back stack; onResume
                // refreshes it if the list is shown again.
                getActivity().finish();
            }else{
                CommonUtil.showInfoDialog(mContext, getString(R.string.get_data_from_fail));
            }
        }
    }
    
    /**
     * 启动会议
     */
    private void startMeeting(Room room){
        StartMeeting startMeeting = new StartMeeting();
        MeetingInfo meetingInfo = new MeetingInfo();
        meetingInfo.roomId = room.roomId;
        meetingInfo.roompass = room.roomPass;
        String nickname = sp.getString("nickname", "");
        //进入企业视讯
        if(StringUtils.isNotBlank(enterprisename)){
            meetingInfo.enterprisename = enterprisename;
            // This overwrites the username field, so this and every later meeting from this view
            // use the org login name once an enterprise name is set.
            username = sp.getString("orgloginname", "");
        }
        meetingInfo.isAnonymous = 0;
        meetingInfo.username = username;
        meetingInfo.userpass = userpass;
        
        // For example, with no stored nickname ("") the room's hostName becomes the display name.
        if(nickname==null || "".equals(nickname)){
            nickname = room.hostName;
        }
        meetingInfo.nickname = nickname;
        meetingInfo.userType = room.userRole;
        startMeeting.start(mContext, meetingInfo);
    }

}
