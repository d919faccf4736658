/*
 * Checks what the JSON parsers return for the reply status. The login request goes through
 * SOAServiceUtils to ApiServer, and its status must reach both the callback and the parsed
 * LoginInfo. The other parsers are fed reply strings directly, to pin their results for an error
 * status, an empty reply and an empty result list.
 */
package cn.com.lanrator.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.TreeMap;

import cn.com.lanrator.utils.SOAServiceUtils;
import cn.com.lanrator.vo.LoginInfo;
import cn.com.lanrator.vo.Request;

import com.evnolia.android.ActiveMeeting7.R;
import com.gallelor.stub.ApiServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the parsers make of the reply status, which the screens test. */
@RunWith(RobolectricTestRunner.class)
public class ParserStatusTest {

	/**
	 * ApiServer is started once for the whole class; only the first test sends a request to it.
	 */
	@BeforeClass
	public static void server() {
		ApiServer.start();
	}

	@Test
	public void replyStatusReachesTheCallbackAndTheResult() {
		// The request names the login method by its string resource and has the reply parsed by
		// LoginParser.
		Request request = new Request();
		request.context = RuntimeEnvironment.getApplication();
		request.requestUrl = R.string.api_method_login;
		request.jsonParser = new LoginParser();
		request.requestDataMap = new TreeMap<String, String>();
		request.requestDataMap.put("username", "alice");
		request.requestDataMap.put("password", "wrong");
		// A two-slot array lets the anonymous callback hand back the result and the status, as it
		// can only capture effectively final locals.
		final Object[] got = new Object[2];
		new SOAServiceUtils().getDataFromServer(request, new SOAServiceUtils.DataCallback<LoginInfo>() {
			public void processData(LoginInfo result, int status, String info) {
				got[0] = result;
				got[1] = status;
			}
		});
		// the callback has run by the time the call returns
		assertEquals(405, got[1]);
		// The parsed LoginInfo carries the same status in requestCode.
		assertEquals(405, ((LoginInfo) got[0]).requestCode);
	}

	@Test
	public void missingRepliesGiveNullOrZero() {
		assertEquals(Integer.valueOf(400), new IntegerParser().parseJSON("{\"status\":400,\"info\":\"\",\"result\":null}"));
		// An empty reply gives null from IntegerParser but 0 from OrgUserCancmtParser.
		assertNull(new IntegerParser().parseJSON(""));
		// callers unbox the org rule, so it is never null
		assertEquals(Integer.valueOf(0), new OrgUserCancmtParser().parseJSON(""));
		// RoomParser returns null for the status-400 reply but an empty list, not null, for a
		// status-200 reply whose result array is empty.
		assertNull(new RoomParser().parseJSON("{\"status\":400,\"info\":\"no such user\",\"result\":null}"));
		assertTrue(new RoomParser().parseJSON("{\"status\":200,\"info\":\"ok\",\"result\":[]}").isEmpty());
	}
}
