/*
 * Calls the signed roomVerify API on the local server, once through EvrinoApiCall and once through
 * a hand-built body. The hand-built body can sign one password and send another, or carry an old
 * timestamp, so each kind of refusal can be checked on its own. Server answers are read by their
 * numeric "ret" field, where 0 means accepted.
 */
package net.evrino.api;

import static org.junit.Assert.assertEquals;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import net.evrino.utils.HttpUtil;
import net.evrino.utils.MD5Util;

import com.alibaba.fastjson.JSONObject;
import com.evnolia.android.ActiveMeeting7.R;
import com.gallelor.stub.ApiServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The signed API: the server takes a call signed with the app key and a fresh timestamp, nothing else. */
@RunWith(RobolectricTestRunner.class)
public class EvrinoApiCallTest {

	@BeforeClass
	public static void server() {
		ApiServer.start();
	}

	static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static int ret(String reply) {
		// Parses the reply as JSON and returns its "ret", with 0 for accepted.
		return JSONObject.parseObject(reply).getIntValue("ret");
	}

	static Map<String, String> room(String pass) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("orgname", str(R.string.yp_orgname));
		map.put("roomId", "1002");
		map.put("roomPass", pass);
		return map;
	}

	/** the body as EvrinoApiCall builds it, signed over the password `signed` and sending `sent` */
	static String post(long timestamp, String signed, String sent) throws Exception {
		// The sign is the MD5 of the URL-encoded string: app key, then each name and value in the
		// fixed order orgname, roomId, roomPass, timestamp.
		String sign = MD5Util.MD5(URLEncoder.encode(str(R.string.yp_appkey) + "orgname"
				+ str(R.string.yp_orgname) + "roomId1002roomPass" + signed + "timestamp" + timestamp, "utf-8"));
		String body = "timestamp=" + timestamp + "&orgname=" + str(R.string.yp_orgname)
				+ "&roomId=1002&roomPass=" + sent + "&sign=" + sign;
		return new String(HttpUtil.getDataFromUrl(str(R.string.ypapi_url) + "roomVerify", body), "UTF-8");
	}

	@Test
	public void signedCallIsAnswered() {
		String reply = new EvrinoApiCall().apiCall(str(R.string.ypapi_url), "roomVerify",
				str(R.string.yp_appkey), room("1234"));
		assertEquals(0, ret(reply));
		assertEquals(1002, JSONObject.parseObject(reply).getIntValue("roomId"));
		// a wrong room password gets past the sign to the room check
		assertEquals(6007, ret(new EvrinoApiCall().apiCall(str(R.string.ypapi_url), "roomVerify",
				str(R.string.yp_appkey), room("0000"))));
	}

	@Test
	public void wrongKeyTamperedValueAndOldTimestampAreRefused() throws Exception {
		// Signing with a key other than the app key gives 6001.
		assertEquals(6001, ret(new EvrinoApiCall().apiCall(str(R.string.ypapi_url), "roomVerify",
				"not-the-key", room("1234"))));
		long now = System.currentTimeMillis();
		assertEquals(0, ret(post(now, "1234", "1234")));
		// Signing 0000 but sending 1234 breaks the sign and gives 6001.
		assertEquals(6001, ret(post(now, "0000", "1234")));
		// A timestamp an hour old is refused with 6002 even though the sign matches.
		assertEquals(6002, ret(post(now - 3600 * 1000L, "1234", "1234")));
	}
}
