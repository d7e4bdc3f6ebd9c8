/*
 * Presents the meeting's video and network settings as a dialog of tappable rows, and each tap
 * moves one setting to its next option. The constructor loads a ConfigEntity through ConfigService
 * and binds the row views and click handling. setData then builds the option lists from string
 * resources, trims them to the resolutions the camera supports and to the activity's maximum
 * bandwidth, and writes the current values into the labels. onClick changes the entity and saves
 * it after every click, but the up/down network and H.265 choices are held in fields and applied
 * only in dismiss. dismiss stores the encode type in the loginInfo preferences and posts message
 * 1066 carrying the entity to the activity's handler.
 */
package com.gallelor.android.ActiveMeeting7;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.lanrator.utils.AppMessage;

import com.gallelor.android.domain.ConfigEntity;
import com.gallelor.android.domain.ConfigService;

import java.util.ArrayList;
import java.util.List;

/**
 * The dialog is its own click listener, so one onClick tells every row and both buttons apart by
 * view id.
 */
public class SettingDialog extends Dialog implements View.OnClickListener{

	private TextView m_tv_showvedioinfo;
	
	/**
	 * Labels indexed directly by protocolsend (0 TCP, 1 UDP) and protocol (0 TCP, 1 UDP, 2 the
	 * multicast string), so those codes must stay within these lengths.
	 */
	private String listTcpUdp_Array[];
	private String listTcpUdp_Arrayrcv[];
	private String listSize[];// 分辨率(从配置文件中加载)
	private String listSizeView[];// 分辨率view(从配置文件中加载)
	private String listFlow[];// 流量(从配置文件中加载)
	private String listVideoFps[];// 视频帧率(从配置文件中加载)
	private String listhardware_expedite_array[];// 硬解加速
	private String listShowVideoInfo[];// 设置是否显示视频信息
	/**
	 * Static, so it outlives the dialog; it is seeded from the activity in the constructor and set
	 * again in dismiss from m_h265.
	 */
	public static boolean m_setisUseEncodeH265 = false;		//增加H265配置参数
	public int m_ncompact_array = 0;
	public int m_nVideoFps = 0;
	public int m_nlistSize = 0;
	public int m_nlistQuality = 0;
	public int m_nlistFlow = 0;
	public int m_expedite_array = 0;

	
	private TextView tv_tcpudp = null;
	private TextView tv_tcpudprcv = null;
	
	public TextView tv_setting_hard_solution = null;
	/**
	 * Index into listhardware_expedite_array; the initial 1 is replaced from the config in
	 * setData.
	 */
	private int m_openhardsolution = 1;

	public TextView imm_tv_setting_opengl = null;
	public int m_opengl = 0;
	/**
	 * A 0 or 1 index into the same on/off labels; onClick cycles it and dismiss turns it into the
	 * stored encode type.
	 */
	public int m_h265 = ActiveMeeting7Activity.m_isUseEncodeH265 ? 1 : 0;

	
	/**
	 * 1 or 0, used as an index into listhardware_expedite_array; copied to configEntity.isupnet
	 * and isdownnet only in dismiss, so taps alone do not change the entity.
	 */
	public int upnet=1;
	public int downnet=1;
	
	private TextView m_imm_tv_upnettv = null;
	private TextView m_imm_tv_downnettv = null;
	public LinearLayout m_linear2 = null;
	public LinearLayout m_linear3 = null;
	public LinearLayout m_linear5 = null;
	
	public LinearLayout linearLayoutsettcpudp = null;
	public LinearLayout linearLayoutsettcpudprcv = null;
	private TextView m_tvVideoFps;
	private TextView m_tvlistSize;
	private TextView m_tvlistFlow;
	public Button m_linear9 = null;
	public Button m_setOK = null;
	public Button m_setCancel = null;
	public LinearLayout linearLayoutsethard_solution = null;
	
	public TextView imm_tv_setting_encodeh265 = null;

	
	public SettingDialog(Context context, int theme) {
		super(context, theme);
		// The cast requires the dialog to be built from ActiveMeeting7Activity; any other Context
		// throws ClassCastException here.
		m_context = (ActiveMeeting7Activity)context;
		m_setisUseEncodeH265 = ActiveMeeting7Activity.m_isUseEncodeH265;

		// 设置mContentView
		setContentView(R.layout.imm_setting_dialog_main);
		// The entity must be loaded and the views found before setData, which reads the one and
		// writes into the other.
		configEntity = ConfigService.LoadConfig(context);
		// 初始化
		InitTextView();
		InitViewPager();
		// 数据设置
		setData();

	}
	

	/**
	 * camera给的分辨率列表转为String列表
	 * */
	private static List<String> sizeListToStringList(List<Camera.Size> lst) {
		// Formats each size as width*height so it compares by equality with the resource strings;
		// a 640x480 size becomes "640*480".
		ArrayList<String> ret = new ArrayList<String>();
		for (Camera.Size si : lst) {
			ret.add(String.format("%d*%d", si.width, si.height));
		}
		return ret;
	}
	

	/**
	 * 过滤相机不支持的分辨率
	 * @param camSupportedSize
	 *            相机支持的分辨率
	 */
	public void filterUnsupported(List<String> camSupportedSize) {
		// A null or empty camera list leaves the resource list untouched rather than emptying it.
		if (null == camSupportedSize || camSupportedSize.size() <= 0) {
			return;
		}

		ArrayList<CharSequence> lst = new ArrayList<CharSequence>();
		// Keeps resource order and keeps only entries the camera also reports; if none match,
		// listSize ends up empty and the size row's click does nothing.
		for (int i = 0, len = listSize.length; i < len; i++) {
			if (camSupportedSize.indexOf(listSize[i]) >= 0) {
				lst.add(listSize[i]);
			}
		}

		int ninbuffer = lst.size();

		listSize = lst.toArray(new String[ninbuffer]);
	}
	
	@SuppressWarnings("deprecation")
	public void setData() {

		listTcpUdp_Array = new String[] { "TCP", "UDP" };
		listTcpUdp_Arrayrcv = new String[] { "TCP", "UDP",m_context.getResources().getString(R.string.imm_protocol_multicast)};
		// 分辨率
		listSize = m_context.getResources().getStringArray(R.array.imm_camara_setting_size_array);
		// Filtering happens only when the encoder window already holds camera parameters;
		// otherwise every resource resolution is offered.
		if (VidEncWindow.mParameters != null) {
			filterUnsupported(sizeListToStringList( VidEncWindow.mParameters.getSupportedPreviewSizes()) ); 
		}
		 
		listFlow = m_context.getResources().getStringArray(R.array.imm_camara_setting_flow_array);   //判断流量控制最大值
		List<String> listKBPS = new ArrayList<String>();
		int m_isize=listFlow.length+1;
		for(int i=0;i<listFlow.length ;i++)
		{
			// Each flow entry must start with its number followed by a space, because the number
			// is cut at the first space and parsed.
			String str =listFlow[i].substring(0, listFlow[i].indexOf(' '));
			int nvalue = Integer.parseInt(str);
			// Keeps entries while they fit the activity's maximum bandwidth (0 means no limit) and
			// stops at the first one above it. If even the first entry is too large, it is kept
			// alone so the list is not empty. With entries of 256, 512 and 1024 kbps and a maximum
			// of 600, the list becomes 256 and 512.
			if(nvalue<=ActiveMeeting7Activity.m_MaxBandWidth || ActiveMeeting7Activity.m_MaxBandWidth==0)
			{
				listKBPS.add(listFlow[i]);
			}
			else
			{
				if(listKBPS.size()==0)
					listKBPS.add(listFlow[i]);
				break;	
			}	
		}
		
		listFlow= new String[listKBPS.size()];
		for(int i=0;i<listKBPS.size();i++)
		{
			listFlow[i] = listKBPS.get(i);
		}
		
		// Clamps a stored flow above the largest kept entry down to that entry and saves at once;
		// with the list above, a stored 1024 becomes 512 before the dialog shows.
		if(configEntity.flow > Integer.parseInt(listFlow[listFlow.length-1].substring(0, listFlow[listFlow.length-1].indexOf(' '))))
		{
			configEntity.flow = Integer.parseInt(listFlow[listFlow.length-1].substring(0, listFlow[listFlow.length-1].indexOf(' ')));
		}
		saveConfig();

		// listSizeView runs parallel to listSize, holding quality labels instead of resolutions.
		listSizeView = new String[listSize.length] ;
		for (int i = 0; i < listSize.length; i++) {
			String info = listSize[i];
			info = getViewBySize( info);
			listSizeView[i]= info;
		}

		listVideoFps = m_context.getResources().getStringArray(R.array.imm_setting_video_fps_array);
		
		listhardware_expedite_array = m_context.getResources().getStringArray(R.array.imm_setting_video_hardware_expedite_array);
		
		m_tvVideoFps.setText(configEntity.frameRate + "");
		m_tvlistSize.setText( getViewBySize(configEntity.previewSize) );
		m_tvlistFlow.setText(configEntity.flow + " kbps");
		// A protocol value outside 0 to 2 leaves the label as the layout set it.
		if (configEntity.protocol == 0)
			tv_tcpudprcv.setText("TCP");
		else if(configEntity.protocol == 1)
			tv_tcpudprcv.setText("UDP");
		else if(configEntity.protocol == 2)
			tv_tcpudprcv.setText(m_context.getResources().getString(R.string.imm_protocol_multicast));
		
		if (configEntity.protocolsend == 0)
			tv_tcpudp.setText("TCP");
		else
			tv_tcpudp.setText("UDP");
		
		listShowVideoInfo=m_context.getResources().getStringArray(R.array.imm_setting_show_video);
		
		m_openhardsolution= configEntity.open_hard_solution;
		// open_hard_solution, open_gl and the up/down flags all index the same on/off label array,
		// so stored values must lie within its length.
		tv_setting_hard_solution.setText(listhardware_expedite_array[m_openhardsolution]);

		if (configEntity.isShowVideoInfo) 
			m_tv_showvedioinfo.setText(listShowVideoInfo[0]);
		else
			m_tv_showvedioinfo.setText(listShowVideoInfo[1]);

		m_opengl = configEntity.open_gl;
		imm_tv_setting_opengl.setText( listhardware_expedite_array[m_opengl]+"");
		
 
	 
		// The H.265 row is hidden when the server uses UTF-8 or the camera flag is off; if both
		// tests pass but the activity cannot encode H.265, the row keeps the visibility the layout
		// gave it.
		if (  !ActiveMeeting7Activity.mbServerUtf8 && UserStatus.bH265Camera  )
		{
			if(ActiveMeeting7Activity.m_isCanEncodeH265)
			{
				imm_linearLayoutencodeh265.setVisibility(View.VISIBLE);
				if (ActiveMeeting7Activity.m_isUseEncodeH265) {
					m_h265 = 1;
				}
				else
				{
					m_h265 = 0;
				}
				imm_tv_setting_encodeh265.setText( listhardware_expedite_array[m_h265]+"");	
			}
		}
		else
		{
			imm_linearLayoutencodeh265.setVisibility(View.GONE);
		}
		
		upnet= configEntity.isupnet?1:0;
		downnet= configEntity.isdownnet?1:0;
		m_imm_tv_upnettv.setText( listhardware_expedite_array[upnet]);
		m_imm_tv_downnettv.setText( listhardware_expedite_array[downnet]);

	}
	
	/**
	 * Maps a resolution to its quality label; 352*288 and 320*240 share one label, and any
	 * unlisted string, such as 1920*1080, gets the super high vision label.
	 */
	public String getViewBySize(String str) {
		String value = null;
		if (str.equals("352*288") || str.equals("320*240"))
			value = m_context.getResources().getString( R.string.imm_set_dlg_standard_definition);
		else if (str.equals("640*480"))
			value =m_context.getResources().getString(R.string.imm_set_dlg_high_definition);
		else if (str.equals("1280*720"))
			value = m_context.getResources().getString(R.string.imm_set_dlg_super_clear);
		else
			value = m_context.getResources().getString(R.string.imm_set_dlg_super_high_vision);
		return value;
	}

	/**
	 * Reverses getViewBySize for labels; unknown labels fall back to 640*480, and the shared label
	 * always maps back to 352*288, so 320*240 does not survive a round trip.
	 */
	public String getSzieByView(String str) {
		String value = null;
		if (str.equals(m_context.getResources().getString( R.string.imm_set_dlg_standard_definition)))
			value = "352*288";
		else if (str.equals(m_context.getResources().getString( R.string.imm_set_dlg_high_definition)))
			value = "640*480" ;
		else if (str.equals(m_context.getResources().getString( R.string.imm_set_dlg_super_clear)))
			value = "1280*720";
		else if (str.equals(m_context.getResources().getString( R.string.imm_set_dlg_super_high_vision)))
			value = "1920*1080";
		else
			value = "640*480";
		return value;
	}

	@SuppressWarnings("deprecation")
	public void SetStream(int bandwidthKBPS ) {

	}

	LinearLayout imm_setting_context_layout=null;
	LinearLayout imm_linearLayoutsetdownnet=null;
	LinearLayout imm_linearLayoutsetupnet=null;
	LinearLayout imm_linearLayoutopengl=null;
	LinearLayout imm_linearLayoutencodeh265 = null;
	public LinearLayout m_linearshowvideo = null;
 

	@Override
	public void onClick(View v) {
		// Each branch updates one setting, and the saveConfig at the end runs after every click,
		// including OK and Cancel after their dismissal.
		int nID = v.getId();

				if (nID == R.id.imm_linearLayoutsethard_solution) {
					// Tapping cycles through the label array modulo its length (with two labels, 0
					// then 1 then 0) and writes the result straight into the entity.
					m_openhardsolution++;
					m_openhardsolution=m_openhardsolution%listhardware_expedite_array.length;
					tv_setting_hard_solution.setText(listhardware_expedite_array[m_openhardsolution]);
					configEntity.open_hard_solution = m_openhardsolution;
					
				}else if (nID == R.id.imm_linearLayoutsetupnet) {
					upnet++;
					upnet=upnet%listhardware_expedite_array.length;
					m_imm_tv_upnettv.setText(listhardware_expedite_array[upnet]);

				}else if (nID == R.id.imm_linearLayoutsetdownnet) {
					downnet++;
					downnet=downnet%listhardware_expedite_array.length;
					m_imm_tv_downnettv.setText(listhardware_expedite_array[downnet]);

				} else if (nID == R.id.imm_linearLayoutsetshowvideo) {
					// 显示视频信息
					int nindex =0;
					// nindex picks the label for the new state, 0 when turning info on and 1 when
					// turning it off, matching setData.
					if( configEntity.isShowVideoInfo)
					{
						nindex=1;
						configEntity.isShowVideoInfo =false;
					}
					else
					{
						nindex=0;
						configEntity.isShowVideoInfo =true;
					}
					m_tv_showvedioinfo.setText(listShowVideoInfo[nindex]);
				} else if (nID == R.id.imm_linearLayoutopengl) {
					//设置OPENGL
					m_opengl++;
					m_opengl=m_opengl%listhardware_expedite_array.length;
					imm_tv_setting_opengl.setText(listhardware_expedite_array[m_opengl]+"");
					configEntity.open_gl =m_opengl;

				}else if (nID == R.id.imm_linearLayoutencodeh265) {
								// Only m_h265 changes here; it reaches the preferences in dismiss.
								m_h265++;
								m_h265= m_h265%listhardware_expedite_array.length;
								imm_tv_setting_encodeh265.setText(listhardware_expedite_array[m_h265]+"");
					}
				else if (nID == R.id.imm_linearLayoutsettcpudp) {// 发送协议

					if (configEntity.protocolsend == 0)
						configEntity.protocolsend = 1;
					else
						configEntity.protocolsend = 0;
					tv_tcpudp.setText(listTcpUdp_Array[configEntity.protocolsend]);

				} else if (nID == R.id.imm_linearLayoutsettcpudprcv)  {// 传输协议

						// Cycles 0 TCP, then 1 UDP, then 2 multicast, then back to 0.
						if (configEntity.protocol == 0)
							configEntity.protocol = 1;
						else if(configEntity.protocol == 1)
						{
							configEntity.protocol = 2;
						}
						else if(configEntity.protocol == 2)
							configEntity.protocol = 0;
						tv_tcpudprcv.setText(listTcpUdp_Arrayrcv[configEntity.protocol]);

				} else if (nID ==R.id.imm_linearLayoutset2)  {// 帧速
					 
							int ncount = listVideoFps.length;
							for (int i = 0; i < ncount; i++) {
								String str = configEntity.frameRate + "";
								if (str.equals(listVideoFps[i])) {
									break;
								}
							}
							// Finds the current rate and steps to the next entry, wrapping after
							// the last; with 10, 15 and 20, a rate of 20 becomes 10. A rate not in
							// the list stays unchanged.
							for (int i = 0; i < listVideoFps.length; i++) {
								if( configEntity.frameRate == Integer.parseInt(listVideoFps[i]) )
								{
									i++;
									if (i == (listVideoFps.length))
										i = 0;
									configEntity.frameRate = Integer.parseInt(listVideoFps[i]);
									m_tvVideoFps.setText(configEntity.frameRate+"");
								}
							}
		 

				} else if (nID ==R.id.imm_linearLayoutset3)  {// 图像大小

						int ncount = listSize.length;
						for (int i = 0; i < ncount; i++) {
							// A stored 320*240 matches at index 0 and so jumps to listSize[1], or
							// back to index 0 if the list has one entry. Any other size advances
							// to the next one, wrapping, and a size not in the list stays
							// unchanged.
							if (configEntity.previewSize.equals("320*240") || configEntity.previewSize.equals(listSize[i]))  {
								i++;
								if (i == (listSize.length))
									i = 0;

								configEntity.previewSize = listSize[i];
								m_tvlistSize.setText(getViewBySize(configEntity.previewSize));
								break;
							}
						}

		 
				}

				else if (nID ==R.id.imm_linearLayoutset5) {// 带宽流量
							int ncount = listFlow.length;
							for (int i = 0; i < ncount; i++) {
								// Matches by the exact text "<flow> kbps", so list entries must
								// take that form with one space; the next entry's number becomes
								// the flow, wrapping to the first.
								String str =configEntity.flow + " kbps";
								if (str.equals(listFlow[i])) {
									if ((i + 1) == (listFlow.length))
										i = 0;
									else
										i++;
									configEntity.flow = Integer.parseInt(listFlow[i].substring(0, listFlow[i].indexOf(' ')));
									m_tvlistFlow.setText(configEntity.flow + " kbps");
									break;
								}
							}
	 
		 

				} else if (nID == R.id.imm_set_layout1_ok) {// 确定设置
							// OK saves and notifies; Cancel only dismisses, yet the dismiss
							// override still applies the network flags and notifies the activity.
							saveConfig1( );

				} else if (nID ==R.id.imm_set_layout1_cancel)  {// 取消设置
						dismiss();
				}
	

		saveConfig();
	}
		// 保存设置
	public void saveConfig1() {

		saveConfig();
		
		dismiss();
		// dismiss has already posted message 1066 with the same entity, so the handler receives it
		// twice on OK.
		Message msg = AppMessage.GetMessage(ActiveMeeting7Activity.mHandler,
				1066, configEntity);
		ActiveMeeting7Activity.mHandler.sendMessage(msg);
		
		
	}
	
	private ConfigEntity configEntity;
 
	/** 控件初始化 */
	private void InitTextView() {}

	/**
	 * Every row and both buttons get this dialog as their listener; a view id missing from the
	 * layout makes findViewById return null, and setOnClickListener then throws.
	 */
	private void InitViewPager() {
		

		
		imm_linearLayoutsetupnet=(LinearLayout) findViewById(R.id.imm_linearLayoutsetupnet);
		imm_linearLayoutsetdownnet=(LinearLayout) findViewById(R.id.imm_linearLayoutsetdownnet);
		imm_setting_context_layout=(LinearLayout) findViewById(R.id.imm_setting_context_layout);

		imm_linearLayoutopengl=(LinearLayout) findViewById(R.id.imm_linearLayoutopengl);
		
		imm_linearLayoutencodeh265 = (LinearLayout) findViewById(R.id.imm_linearLayoutencodeh265);
				
		m_tvVideoFps =(TextView) findViewById(R.id.imm_tv_camara_fps);
		m_tvlistSize=(TextView) findViewById(R.id.imm_setting_camara_size);
		m_tvlistFlow=(TextView) findViewById(R.id.imm_setting_camara_flow);
		
		imm_tv_setting_opengl = (TextView) findViewById(R.id.imm_tv_setting_opengl);
		
		imm_tv_setting_encodeh265 =  (TextView) findViewById(R.id.imm_tv_setting_encodeh265);
		
		
		m_linear2=(LinearLayout) findViewById(R.id.imm_linearLayoutset2);
		m_linear3=(LinearLayout) findViewById(R.id.imm_linearLayoutset3);
		m_linear5=(LinearLayout) findViewById(R.id.imm_linearLayoutset5);
		m_linearshowvideo = (LinearLayout) findViewById(R.id.imm_linearLayoutsetshowvideo);

		tv_tcpudp= ((TextView)findViewById(R.id.imm_tv_tcpudp));
		tv_tcpudprcv= ((TextView)findViewById(R.id.imm_tv_tcpudprcv));
		
		tv_setting_hard_solution = (TextView) findViewById(R.id.imm_tv_setting_hard_solution);
		m_tv_showvedioinfo = (TextView) findViewById(R.id.imm_tv_showvedioinfo);
		linearLayoutsethard_solution = (LinearLayout) findViewById(R.id.imm_linearLayoutsethard_solution);
		linearLayoutsettcpudp = (LinearLayout) findViewById(R.id.imm_linearLayoutsettcpudp);
	
		linearLayoutsettcpudprcv = (LinearLayout) findViewById(R.id.imm_linearLayoutsettcpudprcv);
		m_imm_tv_upnettv = (TextView) findViewById(R.id.imm_tv_upnettv);
		m_imm_tv_downnettv = (TextView) findViewById(R.id.imm_tv_downnettv);

		linearLayoutsethard_solution.setOnClickListener(this);
		imm_linearLayoutsetupnet.setOnClickListener(this);
		imm_linearLayoutsetdownnet.setOnClickListener(this);
		m_linear2.setOnClickListener(this);
		m_linear3.setOnClickListener(this);
		m_linear5.setOnClickListener(this);
		linearLayoutsettcpudp.setOnClickListener(this);
		m_linearshowvideo.setOnClickListener(this);
		imm_linearLayoutopengl.setOnClickListener(this);
		linearLayoutsettcpudprcv.setOnClickListener(this);
		imm_linearLayoutencodeh265.setOnClickListener(this);
		m_setOK = (Button) findViewById(R.id.imm_set_layout1_ok);
		m_setCancel = (Button) findViewById(R.id.imm_set_layout1_cancel);
		m_setOK.setOnClickListener(this);
		m_setCancel.setOnClickListener(this);
	}

	ActiveMeeting7Activity m_context;
	public SharedPreferences sp;
	
	private void saveConfig() {
		// Persists the whole entity through ConfigService; called at the end of setData and of
		// every click.
		ConfigService.SaveConfig(m_context, configEntity);
	}

	// 对话框窗体关闭事件
	
	@Override
	public void dismiss() {
		// The base dismissal runs first, so the settings below are applied after the window is
		// closed.
		super.dismiss();

	
		// The encode type is written only when the activity can encode H.265: 10 when m_h265 is 1
		// and 3 otherwise, with the static flag set to match.
		if(ActiveMeeting7Activity.m_isCanEncodeH265)
		{
			sp = m_context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			if (m_h265 == 1) {
				m_setisUseEncodeH265 = true;
				editor.putInt("encodeCodeType", 10);
				editor.commit();
			} 
			else {
				m_setisUseEncodeH265 = false;
				editor.putInt("encodeCodeType", 3);
				editor.commit();
			}
		}
			
		
		// The up/down flags reach the entity only here; for OK and Cancel, the saveConfig that
		// ends onClick runs after this, so they are persisted then.
		configEntity.isupnet =  upnet==1;
		configEntity.isdownnet =  downnet==1;
		
		
		// Posts message 1066 with the entity to the activity's static handler, which must already
		// exist when the dialog closes.
		Message msg = AppMessage.GetMessage(ActiveMeeting7Activity.mHandler, 1066, configEntity);
		ActiveMeeting7Activity.mHandler.sendMessage(msg);
	}
}
