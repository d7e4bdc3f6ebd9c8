package com.gallelor.android.domain;

import java.io.Serializable;

/**
 * 本地设置(会议音视频参数与邀请通知方式), 字段初值即默认值
 */
public class ConfigEntity implements Serializable {

	public int agree_type = 1;// 收到邀请: 0 只记录, 1 弹出选择入会界面
	public int flow = 256;// 带宽 kbps
	public int frameRate = 15;// 帧速
	public String previewSize = "320*240";// 图像大小 宽*高
	public int protocol = 0;// 接收协议 0 TCP, 1 UDP, 2 组播
	public int protocolsend = 0;// 发送协议 0 TCP, 1 UDP
	public int open_hard_solution = 0;// 硬解 0 关, 1 开
	public int open_gl = 0;// OpenGL 0 关, 1 开
	public boolean isShowVideoInfo = false;
	public boolean isupnet = false;
	public boolean isdownnet = false;
}
