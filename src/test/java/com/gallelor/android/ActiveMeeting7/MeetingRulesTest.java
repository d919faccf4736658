/*
 * Feeds hand-built byte records into a running meeting. Room list buffers go straight to
 * ClassList.OnGetRoomListData, and status datagrams go over loopback UDP to UDPServer.PORT; the
 * test then waits for the static user list or the chat strip to change. Payload builds
 * little-endian ints and length-prefixed byte strings, and send puts a big-endian header in front.
 * Setup reuses MeetingTest.server and logs amy into room 1001 before each test, and teardown uses
 * MeetingTest.leave.
 */
package com.gallelor.android.ActiveMeeting7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.gallelor.host.Phone;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The packets the meeting jobs rest on: room list records, and status datagrams through UDPServer. */
@RunWith(RobolectricTestRunner.class)
public class MeetingRulesTest {

	private Phone phone;

	@Before
	public void enter() throws Exception {
		new MeetingTest().server();
		phone = MeetingTest.meeting("&srvip=127.0.0.1&username=amy&password=x&roomid=1001");
		MeetingTest.waitFor(phone, () -> MeetingTest.inMeeting(phone));
	}

	@After
	public void leave() {
		new MeetingTest().leave();
	}

	/** Little-endian payload fields, as the engine writes them. */
	static class Payload {
		/**
		 * Fields accumulate in call order, and bytes() returns everything written so far.
		 */
		final ByteArrayOutputStream out = new ByteArrayOutputStream();

		/**
		 * Each int becomes four little-endian bytes. For example, 2 becomes 02 00 00 00.
		 */
		Payload i(int... values) {
			for (int v : values)
				out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(v).array(), 0, 4);
			return this;
		}

		/**
		 * A four-byte length comes first, then the raw bytes. "abc" takes 7 bytes, and an empty
		 * array writes only a zero length.
		 */
		Payload s(byte[] text) {
			i(text.length);
			out.write(text, 0, text.length);
			return this;
		}

		byte[] bytes() {
			return out.toByteArray();
		}
	}

	/** A datagram to the app's UDP port: big-endian 40 and the status, then the payload. */
	static void send(int status, byte[] payload) throws Exception {
		// ByteBuffer defaults to big-endian, so the two header ints are big-endian, unlike the
		// payload. After the puts, position() is 8 plus the payload length, which is exactly the
		// datagram size.
		ByteBuffer b = ByteBuffer.allocate(8 + payload.length).putInt(40).putInt(status).put(payload);
		DatagramSocket socket = new DatagramSocket();
		socket.send(new DatagramPacket(b.array(), b.position(), InetAddress.getLoopbackAddress(), UDPServer.PORT));
		socket.close();
	}

	@Test
	public void roomListRecordsAreReadInTheServerCharset() throws Exception {
		// A record count of 2 is followed by two records. The second has a zero-length password,
		// which the list must read as null.
		byte[] records = new Payload().i(2)
				.i(7, 3, 50, 3).s("周会".getBytes("GBK")).s("abc".getBytes()).i(0, 0)
				.i(8, 0, 10, 0).s("Open".getBytes()).i(0).i(1, 0).bytes();
		ClassList list = new ClassList(phone.current());
		list.OnGetRoomListData(records, records.length);
		assertEquals(2, list.roomList.size());
		// The name is encoded in GBK here and must come back equal, so the reader decodes names in
		// that charset.
		assertEquals("周会", list.roomList.get(0).roomName);
		assertEquals("abc", list.roomList.get(0).roomPass);
		assertEquals(3, list.roomList.get(0).nOnlineUser);
		assertEquals(8, list.roomList.get(1).roomid);
		assertNull(list.roomList.get(1).roomPass);

		// The count still says 2, but the second record stops after two ints. Only the complete
		// first record is kept.
		byte[] cut = new Payload().i(2).i(7, 3, 50, 3).s("A".getBytes()).i(0).i(0, 0).i(8, 0).bytes();
		list.OnGetRoomListData(cut, cut.length);
		assertEquals(1, list.roomList.size());
	}

	@Test
	public void statusDatagramsReachTheMeeting() throws Exception {
		// login: LoginInit gave the own id, the user list came with the own record first
		assertEquals(101, UserStatus.mMyUserID);
		assertEquals(101, ActiveMeeting7Activity.mUserList.mUserList.get(0).userID);
		assertTrue(UserStatus.bIsAdmin);

		send(14, new Payload().i(2)
				.i(101).s("amy".getBytes()).i(0, 1, 0, 1, 0)
				.i(301).s("张三".getBytes("GBK")).i(UserStatus.ST_HANDUP | UserStatus.ST_HAVE_CAMERA, 0, 51, 1, 5).bytes());
		MeetingTest.waitFor(phone, () -> ActiveMeeting7Activity.mUserList.getUserById(301) != null);
		UserList.UserInfo user = ActiveMeeting7Activity.mUserList.getUserById(301);
		assertEquals("张三", user.nickName);
		assertEquals(51, user.utpEx);
		assertEquals(UserStatus.ST_HANDUP, user.status & UserStatus.ST_HANDUP);
		assertEquals(2, user.getCapCount());
		assertEquals(5, user.getUos().mainVidCap);

		// Status 3 adds user 302, and status 4 carrying 301 removes that user. Both are applied on
		// the listener thread, hence the waits.
		send(3, new Payload().i(302).s("Bob".getBytes()).i(0, 0, 0, 0).bytes());
		MeetingTest.waitFor(phone, () -> ActiveMeeting7Activity.mUserList.getUserById(302) != null);
		send(4, new Payload().i(301).bytes());
		MeetingTest.waitFor(phone, () -> ActiveMeeting7Activity.mUserList.getUserById(301) == null);

		// a status datagram without its status word is dropped; the next one still arrives
		DatagramSocket socket = new DatagramSocket();
		// Only four bytes are sent, with no status word. The following datagram must still be
		// processed, which shows the listener kept running.
		socket.send(new DatagramPacket(new byte[] { 0, 0, 0, 40 }, 4, InetAddress.getLoopbackAddress(), UDPServer.PORT));
		socket.close();
		send(11, ("<span><Font color=228800><a href=\"iapp:userid=302\">Bob:</a>&nbsp;hello<br>  </Font></span>").getBytes());
		// The strip is looked up once, and the lambda rereads its text on each poll.
		TextView strip = (TextView) phone.current().findViewById(R.id.imm_tv_chat);
		// The markup is stripped, so the trimmed text must read exactly "Bob: hello".
		MeetingTest.waitFor(phone, () -> strip.getText().toString().trim().equals("Bob: hello"));
	}
}
