package com.gallelor.android.ActiveMeeting7;

import android.hardware.Camera;

/**
 * 本地视频采集编码窗口
 */
public class VidEncWindow {

	// 摄像头打开后的参数，未打开时为 null
	public static Camera.Parameters mParameters = null;

	// 编码类型，显示在视频信息中 ("H.264 " / "H.265 ")
	public String m_h265 = "";
}
