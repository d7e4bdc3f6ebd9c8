package com.gallelor.android.ActiveMeeting7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.lanrator.parser.BaseParser;
import cn.com.lanrator.parser.CreateRoomParser;
import cn.com.lanrator.parser.LoginParser;
import cn.com.lanrator.parser.RechargeParser;
import cn.com.lanrator.parser.RoomParser;
import cn.com.lanrator.utils.SOAServiceUtils;
import cn.com.lanrator.vo.LoginInfo;
import cn.com.lanrator.vo.RechargeVo;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Room;

/** 传输层和服务端替身：经第一版的解析器，按应用拼请求的方式调用 */
@RunWith(RobolectricTestRunner.class)
public class ServerTransportTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	@SuppressWarnings("unchecked")
	private static <T> T call(int method, BaseParser<T> parser, String... keyValues) {
		Request request = new Request();
		request.context = RuntimeEnvironment.getApplication();
		request.requestUrl = method;
		request.jsonParser = parser;
		request.requestDataMap = new TreeMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2) {
			request.requestDataMap.put(keyValues[i], keyValues[i + 1]);
		}
		final Object[] result = new Object[1];
		int status = new SOAServiceUtils().getDataFromServer(request, new SOAServiceUtils.DataCallback<T>() {
			@Override
			public void processData(T paramObject, int status, String info) {
				result[0] = paramObject;
			}
		});
		assertEquals(200, status);
		return (T) result[0];
	}

	@Test
	public void loginChecksUserAndPassword() {
		LoginInfo ok = call(R.string.api_method_login, new LoginParser(), "username", "13800000001", "password", "abc123");
		assertEquals(200, ok.requestCode);
		assertEquals(101, ok.userId);
		assertEquals(405, call(R.string.api_method_login, new LoginParser(), "username", "13800000001", "password",
				"wrong1").requestCode);
		assertEquals(400, call(R.string.api_method_login, new LoginParser(), "username", "13899999999", "password",
				"abc123").requestCode);
	}

	@Test
	public void createdRoomIsListedAsHosted() {
		Room created = call(R.string.api_method_room_create, new CreateRoomParser(), "userId", "101", "roomName",
				"季度总结", "startTime", "2099-12-20 09:00", "endTime", "2099-12-20 10:00", "roomType", "null", "roomStd",
				"1", "roomUCount", "5", "roomSubject", "", "roomInvites", "");
		assertEquals(200, created.retunrCode);
		List<Room> hosted = call(R.string.api_method_host_room_get, new RoomParser(), "userId", "101");
		boolean listed = false;
		for (Room room : hosted) {
			listed |= room.roomId == created.roomId && "季度总结".equals(room.roomName);
		}
		assertTrue(listed);
	}

	@Test
	public void usedCardIsRefused() {
		RechargeVo used = call(R.string.api_method_user_fee_recharge, new RechargeParser(), "userId", "101", "sid",
				"20240002", "pass", "666666");
		assertEquals(406, used.status);
	}
}
