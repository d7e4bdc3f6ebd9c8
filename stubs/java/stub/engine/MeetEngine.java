// 代替无法获得的视频会议引擎本地库（ActiveMeeting7Activity 的 native 方法）：
// 保存会议室里的用户和他们的状态位，每次变化回调界面，如同库从 JNI 回调。
package stub.engine;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;

public class MeetEngine {

	public static class User {
		public int userID;
		public String nickName;
		public int type;
		public int status;
		public int camCount;// 摄像头数，通道号 0..camCount-1
		public boolean details = false;// 已查询过详情
		public TreeSet<Integer> showing = new TreeSet<Integer>();// 正在显示的视频通道
	}

	public Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	public int classStatus = 0;// 房间模式位
	private int nextUserID = 1;
	private Runnable onChange;

	public MeetEngine(Runnable onChange) {
		this.onChange = onChange;
	}

	// 用户进入会议室，返回分配的用户 ID
	public int enterRoom(String nickName, int type, int status, int camCount) {
		User u = new User();
		u.userID = nextUserID++;
		u.nickName = nickName;
		u.type = type;
		u.status = status;
		u.camCount = camCount;
		users.put(u.userID, u);
		changed();
		return u.userID;
	}

	// 置位或清除状态位，userID 为 0 时对所有用户
	public void setStatus(int userID, int bits, boolean on) {
		for (User u : users.values()) {
			if (userID == 0 || u.userID == userID) {
				u.status = on ? (u.status | bits) : (u.status & ~bits);
			}
		}
		changed();
	}

	// 打开或关闭用户某一通道的视频，userID 为 0 时对所有用户
	public void showVideo(int userID, int channel, boolean on) {
		for (User u : users.values()) {
			if (userID == 0 || u.userID == userID) {
				if (on) {
					u.showing.add(channel);
				} else {
					u.showing.remove(channel);
				}
			}
		}
		changed();
	}

	public boolean isShowing(int userID, int channel) {
		User u = users.get(userID);
		return u != null && u.showing.contains(channel);
	}

	public void askDetails(int userID) {
		User u = users.get(userID);
		if (u != null) {
			u.details = true;
			changed();
		}
	}

	public void changeClassStatus(int mode, boolean on) {
		classStatus = on ? (classStatus | mode) : (classStatus & ~mode);
		changed();
	}

	// NV21 (Y + VU 交错) 原地转为 YV12 (Y + V 平面 + U 平面)
	public static void nv21ToYv12(byte[] data, int width, int height) {
		int ySize = width * height;
		int qSize = ySize / 4;
		byte[] vu = new byte[qSize * 2];
		System.arraycopy(data, ySize, vu, 0, qSize * 2);
		for (int i = 0; i < qSize; i++) {
			data[ySize + i] = vu[i * 2];
			data[ySize + qSize + i] = vu[i * 2 + 1];
		}
	}

	// NV21 (Y + VU 交错) 原地转为 NV12 (Y + UV 交错)
	public static void nv21ToNv12(byte[] data, int width, int height) {
		int ySize = width * height;
		for (int i = ySize; i + 1 < ySize + ySize / 2; i += 2) {
			byte v = data[i];
			data[i] = data[i + 1];
			data[i + 1] = v;
		}
	}

	private void changed() {
		onChange.run();
	}
}
