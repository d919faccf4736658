/*
 * Stand-in for the meeting engine libamProtocolJni_2.2.so that ActiveMeeting7Activity loads.
 * No media and no real meeting server: it plays a small meeting server from a data file
 * (rooms.txt beside this file) and answers the app the way the engine does, with UDP datagrams
 * to 127.0.0.1 at the port handed to nativeConnectServer (UDPServer's port):
 *   [BE int 40][BE int status][payload, ints little-endian]
 * Names go out in the server charset: GBK, or UTF-8 when the login parameters say serverutf8=1.
 *
 * Data file: system property am.engine.data, else environment AM_ENGINE_DATA, else
 * stubs/engine/rooms.txt under the working directory (the project root for tests and the start).
 * Then the rooms that the API stand-in keeps: target/api-rooms.txt, room lines that it writes
 * whenever it creates or changes a room; a later line of a room id replaces the earlier one.
 *
 * What it answers:
 *   nativeConnectServer(params,3,port)  12 RoomList: the room asked for (&roomid=N; from the data file,
 *       else named by &roomname= or "Room N", with &classpwd= as its password); no room asked
 *       (empty or 0): the rooms of the data file. Or 1 LoginFailed [byte code]: 3 without srvip,
 *       a known user's code (2 unless &forceKickout=1), 1 for a known user's wrong password.
 *   nativeLoginRoom(room,pwd,len)  returns 0 when the room has no password or pwd matches it; then
 *       2 LoginInit {myUserID 101, roomType, maxRate}, 16 RoomName {len, name},
 *       14 USERLIST {count, count x USER}, 10 ClassStatus {TUT_ADMIN_MODE, 0} and {TUT_SPEAKFREE_MODE, 1},
 *       and for room type 1: 36 CombineStreamInfo {cur, n, n x (id, w, h, kbps)}.
 *       USER = {userID, nameLen, name, status (ST_ bits), type, utpEx, capCount, capCount x channel};
 *       the own user (type 1, or &usertype=) first, then the guests of the room (a camera: 1 channel)
 *   nativeChatText  the server relays a line to the other attendees: nothing comes back to the sender.
 *   nativeUserStatus(id,bit,b), nativeChangeStatus(bit,flag) (own id), nativeCastUserVoice(id,b)
 *       (ST_VOICECAST), nativeCastUserVideo(id,ch,b) (ST_VIDEOCAST); id 0 with false = everyone:
 *       5 UserStatus {userID, bit, bSet} when the bit changes; the own ST_VOICECAST also gives
 *       6 StartVoice / 7 StopVoice.
 *   nativeChangeClassStatus(code,b)  10 ClassStatus {code, bSet} when it changes.
 *   nativeOpenCloseVideo(src,ch)  toggles the subscription: 13 VideoCast {decoderIndex, start, src, ch}.
 *   nativeSelectCombineStream(id)  35 BandwidthChanged {byte 0, int id}.
 *   nativeCallUserPhone(phone,..)  returns 0; 19 CALLPHONE {0 dialled | 1 not a phone number}.
 *   nativeDownloadFile(name,type)  writes <data dir>/name; 9 EWBFileDown {len, name, byte type}.
 *   room events of the data file: 18 KICKOUT, 1 LoginFailed {3} (network lost), 22 CNT_SEND_FILE
 *       {srcID, dstID, nameLen, name, size, byte 0}, 11 HtmlText (a guest's chat line, in the markup
 *       that the app's sendText builds, UTF-8).
 * Status bits: ST_SPEAKER 0x01, ST_HANDUP 0x02, ST_VOICECAST 0x04, ST_VIDEOCAST 0x08,
 * ST_HAVE_CAMERA 0x10, ST_ASSIS_RUN_COURSE 0x20; class codes TUT_ADMIN_MODE 1, TUT_SPEAKFREE_MODE 2.
 *   nativeSetFileDir creates the two folders; nativeMaxVideo sets the decoder slots (default 9);
 *   nativeNv21ToYv12 / nativeNv21ToNv12 convert the frame in place.
 * Every other native method is accepted and does nothing (no media). Replies leave from one sender
 * thread, in order, after the call has returned; nativeLogoutServer drops what is still pending.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <ctype.h>
#include <time.h>
#include <iconv.h>
#include <unistd.h>
#include <sys/stat.h>
#include <sys/socket.h>
#include <netinet/in.h>
#include <arpa/inet.h>

#define JNI(name) JNIEXPORT Java_com_gallelor_android_ActiveMeeting7_ActiveMeeting7Activity_##name

enum { LoginFailed = 1, LoginInit = 2, UserStatus = 5, StartVoice = 6, StopVoice = 7, EWBFileDown = 9,
	ClassStatus = 10, HtmlText = 11, RoomList = 12, VideoCast = 13, UserListSt = 14, RoomName = 16,
	Kickout = 18, CallPhone = 19, SendFile = 22, BandwidthChanged = 35, CombineStreamInfo = 36 };
enum { ST_VOICECAST = 0x04, ST_VIDEOCAST = 0x08, ST_HAVE_CAMERA = 0x10, TUT_ADMIN_MODE = 1, TUT_SPEAKFREE_MODE = 2 };
#define MY_ID 101
#define MAX_ROOMS 256
#define MAX_USERS 32

typedef struct { int id, type; char pass[64], name[128]; } Room;
typedef struct { int room, id, type, utp, camera; char name[64]; } Guest;	/* room 0 = every room */
typedef struct { char name[64], pass[64]; int code; } Known;
typedef struct { int room, ms, size, user; char what[16], file[128], text[256]; } Event;
typedef struct { int id, type, utp, camera, status; char name[128]; } Member;
typedef struct Pkt { struct Pkt *next; long long due; int gen, port, ends; size_t len; unsigned char data[]; } Pkt;

static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t cv = PTHREAD_COND_INITIALIZER;
static pthread_t sender;
static int started, sock = -1;
static Pkt *queue;

/* the data file */
static Room rooms[MAX_ROOMS]; static int nrooms;
static Guest guests[MAX_USERS]; static int nguests;
static Known known[MAX_USERS]; static int nknown;
static Event events[MAX_USERS]; static int nevents;

/* the session */
static int gen, port, utf8, logged, modes, maxSlots = 9, stream = 1;
static char dataDir[512];
static Room offered[MAX_ROOMS]; static int noffered;
static Room room;
static Member members[MAX_USERS]; static int nmembers;
static struct { int open, src, ch; } slots[9];

static long long now_ms(void)
{
	struct timespec t;
	clock_gettime(CLOCK_REALTIME, &t);
	return t.tv_sec * 1000LL + t.tv_nsec / 1000000;
}

/* ---- packets ---- */

typedef struct { unsigned char b[65507]; size_t n; } Buf;	/* at most one UDP datagram */

static void put(Buf *b, const void *p, size_t n)
{
	if (b->n + n > sizeof b->b)
		n = sizeof b->b - b->n;
	memcpy(b->b + b->n, p, n);
	b->n += n;
}
static void be32(Buf *b, int v) { unsigned char c[4] = { v >> 24, v >> 16, v >> 8, v }; put(b, c, 4); }
static void le32(Buf *b, int v) { unsigned char c[4] = { v, v >> 8, v >> 16, v >> 24 }; put(b, c, 4); }
static void u8(Buf *b, int v) { unsigned char c = v; put(b, &c, 1); }
static void str(Buf *b, const char *s) { le32(b, strlen(s)); put(b, s, strlen(s)); }
static void status(Buf *b, int st) { b->n = 0; be32(b, 40); be32(b, st); }

static void *send_loop(void *arg)
{
	(void)arg;
	pthread_mutex_lock(&mu);
	for (;;) {
		while (!queue)
			pthread_cond_wait(&cv, &mu);
		if (queue->due > now_ms()) {
			struct timespec t = { queue->due / 1000, queue->due % 1000 * 1000000 };
			pthread_cond_timedwait(&cv, &mu, &t);
			continue;
		}
		Pkt *p = queue;
		queue = p->next;
		if (p->gen == gen) {	/* a packet of an ended session is dropped */
			struct sockaddr_in to = { .sin_family = AF_INET, .sin_port = htons(p->port) };
			to.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
			sendto(sock, p->data, p->len, 0, (struct sockaddr *)&to, sizeof to);
			if (p->ends)
				logged = 0;
		}
		free(p);
	}
	return NULL;
}

/* queues b to go out after ms (in order of time, then of queueing); caller holds mu */
static void send_later(Buf *b, int ms, int ends)
{
	if (!started) {
		sock = socket(AF_INET, SOCK_DGRAM, 0);
		pthread_create(&sender, NULL, send_loop, NULL);
		pthread_detach(sender);
		started = 1;
	}
	Pkt *p = malloc(sizeof *p + b->n), **at = &queue;
	p->due = now_ms() + ms;
	p->gen = gen;
	p->port = port;
	p->ends = ends;
	p->len = b->n;
	memcpy(p->data, b->b, b->n);
	while (*at && (*at)->due <= p->due)
		at = &(*at)->next;
	p->next = *at;
	*at = p;
	pthread_cond_signal(&cv);
}
static void send_now(Buf *b) { send_later(b, 0, 0); }

/* ---- text ---- */

static void copy(char *d, size_t n, const char *s, size_t len)
{
	if (len >= n)
		len = n - 1;
	memcpy(d, s, len);
	d[len] = 0;
}

/* value of "&key=" in the parameter string */
static int param(const char *ps, const char *key, char *out, size_t n)
{
	char pat[64];
	snprintf(pat, sizeof pat, "&%s=", key);
	const char *p = strstr(ps, pat);
	if (!p) {
		out[0] = 0;
		return 0;
	}
	p += strlen(pat);
	const char *e = strchr(p, '&');
	copy(out, n, p, e ? (size_t)(e - p) : strlen(p));
	return 1;
}

static void unescape(char *s)
{
	char *d = s;
	for (; *s; s++) {
		if (s[0] == '%' && isxdigit((unsigned char)s[1]) && isxdigit((unsigned char)s[2])) {
			char h[3] = { s[1], s[2], 0 };
			*d++ = (char)strtol(h, NULL, 16);
			s += 2;
		} else
			*d++ = *s;
	}
	*d = 0;
}

/* data-file text (UTF-8) in the server charset */
static void server_text(char *out, size_t n, const char *s)
{
	copy(out, n, s, strlen(s));
	if (utf8)
		return;
	iconv_t cd = iconv_open("GBK", "UTF-8");
	if (cd == (iconv_t)-1)
		return;
	char *in = (char *)s, *o = out;
	size_t il = strlen(s), ol = n - 1;
	if (iconv(cd, &in, &il, &o, &ol) != (size_t)-1)
		*o = 0;
	else
		copy(out, n, s, strlen(s));
	iconv_close(cd);
}

static char *jbytes(JNIEnv *env, jbyteArray a, jsize *len)
{
	jsize n = a ? (*env)->GetArrayLength(env, a) : 0;
	char *s = malloc(n + 1);
	if (n)
		(*env)->GetByteArrayRegion(env, a, 0, n, (jbyte *)s);
	s[n] = 0;
	if (len)
		*len = n;
	return s;
}

static void mkdirs(const char *path)
{
	char p[512];
	copy(p, sizeof p, path, strlen(path));
	for (char *s = p + 1; *s; s++)
		if (*s == '/') {
			*s = 0;
			mkdir(p, 0777);
			*s = '/';
		}
	mkdir(p, 0777);
}

/* ---- the data file ---- */

/* reads one data file into the tables; 0 when there is none */
static int load_file(const char *path)
{
	FILE *f = fopen(path, "r");
	if (!f)
		return 0;
	char line[512], a[128], b[128], c[128];
	int n = 0;
	while (fgets(line, sizeof line, f)) {
		line[strcspn(line, "\r\n")] = 0;
		Room r;
		if (!strncmp(line, "room ", 5)) {
			if (sscanf(line, "room %d %63s %d %n", &r.id, r.pass, &r.type, &n) == 3) {
				if (!strcmp(r.pass, "-"))
					r.pass[0] = 0;
				copy(r.name, sizeof r.name, line + n, strlen(line + n));
				int i = 0;
				while (i < nrooms && rooms[i].id != r.id)
					i++;
				if (i < MAX_ROOMS) {	/* a room read again replaces the earlier one */
					rooms[i] = r;
					nrooms += i == nrooms;
				}
			}
		} else if (!strncmp(line, "guest ", 6) && nguests < MAX_USERS) {
			Guest *g = &guests[nguests];
			if (sscanf(line, "guest %127s %d %d %d %d %n", a, &g->id, &g->type, &g->utp, &g->camera, &n) == 5) {
				g->room = atoi(a);
				copy(g->name, sizeof g->name, line + n, strlen(line + n));
				nguests++;
			}
		} else if (!strncmp(line, "user ", 5) && nknown < MAX_USERS) {
			Known *k = &known[nknown];
			if (sscanf(line, "user %63s %63s %d", k->name, k->pass, &k->code) == 3)
				nknown++;
		} else if (!strncmp(line, "event ", 6) && nevents < MAX_USERS) {
			Event *e = &events[nevents];
			int t = 0;
			b[0] = c[0] = 0;
			if (sscanf(line, "event %d %d %15s %n", &e->room, &e->ms, e->what, &n) == 3) {
				sscanf(line + n, "%127s %127s", b, c);
				copy(e->file, sizeof e->file, b, strlen(b));
				e->size = atoi(c);
				sscanf(line + n, "%d %n", &e->user, &t);	/* chat <user id> <text> */
				copy(e->text, sizeof e->text, line + n + t, t ? strlen(line + n + t) : 0);
				nevents++;
			}
		}
	}
	fclose(f);
	return 1;
}

static void load(JNIEnv *env)
{
	char path[512] = "stubs/engine/rooms.txt";
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring v = (*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, "am.engine.data"));
	if (v) {
		const char *s = (*env)->GetStringUTFChars(env, v, NULL);
		copy(path, sizeof path, s, strlen(s));
		(*env)->ReleaseStringUTFChars(env, v, s);
	} else if (getenv("AM_ENGINE_DATA"))
		copy(path, sizeof path, getenv("AM_ENGINE_DATA"), strlen(getenv("AM_ENGINE_DATA")));

	nrooms = nguests = nknown = nevents = 0;
	if (!load_file(path))
		fprintf(stderr, "am_engine: no data file %s\n", path);
	load_file("target/api-rooms.txt");	/* the rooms of the API stand-in */
}

/* ---- the meeting ---- */

static Member *member(int id)
{
	for (int i = 0; i < nmembers; i++)
		if (members[i].id == id)
			return &members[i];
	return NULL;
}

static void put_user(Buf *b, Member *m)
{
	le32(b, m->id);
	str(b, m->name);
	le32(b, m->status);
	le32(b, m->type);
	le32(b, m->utp);
	le32(b, m->camera);	/* capture channels: channel 0 for a camera */
	if (m->camera)
		le32(b, 0);
}

/* sets or clears a status bit of a member and tells the app when it changes; caller holds mu */
static void set_status(int id, int bit, int on)
{
	Buf b;
	for (int i = 0; i < nmembers; i++) {
		Member *m = &members[i];
		if (m->id != id && !(id == 0 && !on))
			continue;
		int old = m->status;
		m->status = on ? old | bit : old & ~bit;
		if (m->status == old)
			continue;
		status(&b, UserStatus);
		le32(&b, m->id);
		le32(&b, bit);
		le32(&b, on);
		send_now(&b);
		if (m->id == MY_ID && bit == ST_VOICECAST) {
			status(&b, on ? StartVoice : StopVoice);
			send_now(&b);
		}
	}
}

static void set_mode(int code, int on)
{
	int old = modes;
	modes = on ? old | 1 << code : old & ~(1 << code);
	if (modes == old)
		return;
	Buf b;
	status(&b, ClassStatus);
	le32(&b, code);
	le32(&b, on);
	send_now(&b);
}

static void end_session(void)
{
	gen++;
	logged = 0;
	nmembers = 0;
	memset(slots, 0, sizeof slots);
}

void JNI(nativeConnectServer)(JNIEnv *env, jclass cls, jbyteArray params, jint flag, jint udpPort)
{
	char *ps = jbytes(env, params, NULL), srv[128], user[128], pass[128], roomid[32], name[128], classpwd[64], v[16];
	pthread_mutex_lock(&mu);
	end_session();
	load(env);
	port = udpPort;
	utf8 = param(ps, "serverutf8", v, sizeof v) && atoi(v) == 1;
	param(ps, "srvip", srv, sizeof srv);
	param(ps, "username", user, sizeof user);
	param(ps, "password", pass, sizeof pass);
	param(ps, "roomid", roomid, sizeof roomid);
	param(ps, "classpwd", classpwd, sizeof classpwd);
	int anonymous = param(ps, "anonymoususer", v, sizeof v) && atoi(v) == 1;
	int force = param(ps, "forceKickout", v, sizeof v) && atoi(v) == 1;
	char *shown = strrchr(user, '|') ? strrchr(user, '|') + 1 : user;	/* "enterprise|user" */

	Buf b;
	int code = srv[0] ? 0 : 3;
	for (int i = 0; i < nknown && !code; i++) {
		Known *k = &known[i];
		if (strcmp(k->name, shown))
			continue;
		if (k->code == 2 && !force)
			code = 2;
		else if (k->code && k->code != 2)
			code = k->code;
		else if (!anonymous && strcmp(k->pass, "-") && strcmp(k->pass, pass))
			code = 1;
	}
	if (code) {
		status(&b, LoginFailed);
		u8(&b, code);
		send_now(&b);
		pthread_mutex_unlock(&mu);
		free(ps);
		return;
	}

	/* the user joins as member 0 once a room is entered */
	Member *me = &members[0];
	memset(me, 0, sizeof *me);
	me->id = MY_ID;
	me->type = param(ps, "usertype", v, sizeof v) ? atoi(v) : 1;
	me->camera = 1;
	if (shown[0])
		copy(me->name, sizeof me->name, shown, strlen(shown));
	else
		snprintf(me->name, sizeof me->name, "user%d", MY_ID);

	noffered = 0;
	int asked = atoi(roomid);
	param(ps, "roomname", name, sizeof name);
	unescape(name);
	for (int i = 0; i < nrooms; i++)
		if (asked ? rooms[i].id == asked : !name[0] || !strcmp(rooms[i].name, name))
			offered[noffered++] = rooms[i];
	if (asked && !noffered) {	/* a room of the app's own server: known by its id alone */
		Room *r = &offered[noffered++];
		memset(r, 0, sizeof *r);
		r->id = asked;
		copy(r->pass, sizeof r->pass, classpwd, strlen(classpwd));
		if (name[0])
			copy(r->name, sizeof r->name, name, strlen(name));
		else
			snprintf(r->name, sizeof r->name, "Room %d", asked);
	} else if (!asked && roomid[0] && strcmp(roomid, "0"))
		noffered = 0;	/* not a room number: no such room */
	else if (!asked && !noffered)
		for (int i = 0; i < nrooms; i++)
			offered[noffered++] = rooms[i];

	status(&b, RoomList);
	le32(&b, noffered);
	for (int i = 0; i < noffered; i++) {
		Room *r = &offered[i];
		int online = 0;
		for (int j = 0; j < nguests; j++)
			online += guests[j].room == 0 || guests[j].room == r->id;
		char text[256];
		le32(&b, r->id);
		le32(&b, online);
		le32(&b, 100);
		le32(&b, online);
		if (r->id == asked && !strcmp(r->name, name))
			copy(text, sizeof text, r->name, strlen(r->name));	/* given by the app: already in the server charset */
		else
			server_text(text, sizeof text, r->name);
		copy(r->name, sizeof r->name, text, strlen(text));
		str(&b, r->name);
		str(&b, r->pass);
		le32(&b, r->type);
		le32(&b, 0);
	}
	send_now(&b);
	pthread_mutex_unlock(&mu);
	free(ps);
}

jint JNI(nativeLoginRoom)(JNIEnv *env, jclass cls, jint roomId, jbyteArray password, jint length)
{
	jsize n;
	char *pwd = jbytes(env, password, &n);
	int result = 1;
	pthread_mutex_lock(&mu);
	for (int i = 0; i < noffered && result; i++) {
		Room *r = &offered[i];
		if (r->id == roomId && (!r->pass[0] || !strcmp(r->pass, pwd))) {
			room = *r;
			result = 0;
		}
	}
	if (result == 0) {
		Buf b;
		logged = 1;
		modes = 1 << TUT_SPEAKFREE_MODE;
		nmembers = 1;
		for (int i = 0; i < nguests && nmembers < MAX_USERS; i++) {
			Guest *g = &guests[i];
			if (g->room && g->room != room.id)
				continue;
			Member *m = &members[nmembers++];
			memset(m, 0, sizeof *m);
			m->id = g->id;
			m->type = g->type;
			m->utp = g->utp;
			m->camera = g->camera;
			m->status = g->camera ? ST_HAVE_CAMERA : 0;
			server_text(m->name, sizeof m->name, g->name);
		}
		status(&b, LoginInit);
		le32(&b, MY_ID);
		le32(&b, room.type);
		le32(&b, 1024);
		send_now(&b);
		status(&b, RoomName);
		str(&b, room.name);
		send_now(&b);
		status(&b, UserListSt);
		le32(&b, nmembers);
		for (int i = 0; i < nmembers; i++)
			put_user(&b, &members[i]);
		send_now(&b);
		for (int code = TUT_ADMIN_MODE; code <= TUT_SPEAKFREE_MODE; code++) {	/* the room's modes */
			status(&b, ClassStatus);
			le32(&b, code);
			le32(&b, (modes >> code) & 1);
			send_now(&b);
		}
		if (room.type == 1) {
			stream = 1;
			status(&b, CombineStreamInfo);
			le32(&b, stream);
			le32(&b, 2);
			le32(&b, 1); le32(&b, 1280); le32(&b, 720); le32(&b, 1024);
			le32(&b, 2); le32(&b, 640); le32(&b, 360); le32(&b, 256);
			send_now(&b);
		}
		for (int i = 0; i < nevents; i++) {
			Event *e = &events[i];
			if (e->room != room.id)
				continue;
			if (!strcmp(e->what, "kickout")) {
				status(&b, Kickout);
				send_later(&b, e->ms, 1);
			} else if (!strcmp(e->what, "lost")) {
				status(&b, LoginFailed);
				u8(&b, 3);
				send_later(&b, e->ms, 1);
			} else if (!strcmp(e->what, "sendfile")) {
				status(&b, SendFile);
				le32(&b, nmembers > 1 ? members[1].id : 0);
				le32(&b, MY_ID);
				str(&b, e->file);
				le32(&b, e->size);
				u8(&b, 0);
				send_later(&b, e->ms, 0);
			} else if (!strcmp(e->what, "chat")) {
				for (int j = 0; j < nguests; j++)
					if (guests[j].id == e->user && (!guests[j].room || guests[j].room == room.id)) {
						char html[1024];
						snprintf(html, sizeof html, "<span style=\"font-size:10pt;line-height:18pt\">"
							"<Font face=\xe5\xae\x8b\xe4\xbd\x93 color=228800><a href=\"iapp:userid=%d\">%s:</a>"
							"&nbsp;%s<br>  </Font></span>", e->user, guests[j].name, e->text);
						status(&b, HtmlText);
						put(&b, html, strlen(html));
						send_later(&b, e->ms, 0);
						break;
					}
			}
		}
	}
	pthread_mutex_unlock(&mu);
	free(pwd);
	return result;
}

void JNI(nativeLogoutServer)(JNIEnv *env, jobject self)
{
	pthread_mutex_lock(&mu);
	end_session();
	pthread_mutex_unlock(&mu);
}

void JNI(nativeDisconnectServer)(JNIEnv *env, jobject self)
{
	pthread_mutex_lock(&mu);
	end_session();
	pthread_mutex_unlock(&mu);
}

void JNI(nativeUserStatus)(JNIEnv *env, jclass cls, jint id, jint bit, jboolean on)
{
	pthread_mutex_lock(&mu);
	if (logged)
		set_status(id, bit, on);
	pthread_mutex_unlock(&mu);
}

void JNI(nativeChangeStatus)(JNIEnv *env, jclass cls, jint bit, jint flag)
{
	pthread_mutex_lock(&mu);
	if (logged)
		set_status(MY_ID, bit, flag != 0);
	pthread_mutex_unlock(&mu);
}

void JNI(nativeCastUserVoice)(JNIEnv *env, jobject self, jint id, jboolean on)
{
	pthread_mutex_lock(&mu);
	if (logged)
		set_status(id, ST_VOICECAST, on);
	pthread_mutex_unlock(&mu);
}

void JNI(nativeCastUserVideo)(JNIEnv *env, jobject self, jint id, jint channel, jboolean on)
{
	pthread_mutex_lock(&mu);
	if (logged)
		set_status(id, ST_VIDEOCAST, on);
	pthread_mutex_unlock(&mu);
}

void JNI(nativeChangeClassStatus)(JNIEnv *env, jobject self, jint code, jboolean on)
{
	pthread_mutex_lock(&mu);
	if (logged && code >= 0 && code < 31)
		set_mode(code, on);
	pthread_mutex_unlock(&mu);
}

jint JNI(nativeOpenCloseVideo)(JNIEnv *env, jobject self, jint src, jint channel)
{
	int index = -1, free_slot = -1;
	pthread_mutex_lock(&mu);
	if (logged && member(src)) {
		for (int i = 0; i < maxSlots; i++) {
			if (slots[i].open && slots[i].src == src && slots[i].ch == channel)
				index = i;
			else if (!slots[i].open && free_slot < 0)
				free_slot = i;
		}
		int start = index < 0;
		if (start)
			index = free_slot;
		if (index >= 0) {
			slots[index].open = start;
			slots[index].src = src;
			slots[index].ch = channel;
			Buf b;
			status(&b, VideoCast);
			le32(&b, index);
			le32(&b, start);
			le32(&b, src);
			le32(&b, channel);
			send_now(&b);
		}
	}
	pthread_mutex_unlock(&mu);
	return index < 0 ? -1 : 0;
}

void JNI(nativeMaxVideo)(JNIEnv *env, jobject self, jint max)
{
	pthread_mutex_lock(&mu);
	maxSlots = max < 1 ? 1 : max > 9 ? 9 : max;
	pthread_mutex_unlock(&mu);
}

void JNI(nativeSelectCombineStream)(JNIEnv *env, jclass cls, jint id)
{
	pthread_mutex_lock(&mu);
	if (logged && room.type == 1 && (id == 1 || id == 2) && id != stream) {
		Buf b;
		stream = id;
		status(&b, BandwidthChanged);
		u8(&b, 0);
		le32(&b, id);
		send_now(&b);
	}
	pthread_mutex_unlock(&mu);
}

jint JNI(nativeCallUserPhone)(JNIEnv *env, jclass cls, jbyteArray phone, jbyteArray other)
{
	char *p = jbytes(env, phone, NULL), *s = p + (p[0] == '+');
	size_t digits = strspn(s, "0123456789");
	pthread_mutex_lock(&mu);
	Buf b;
	status(&b, CallPhone);
	le32(&b, !(digits >= 3 && digits <= 20 && !s[digits]));
	send_now(&b);
	pthread_mutex_unlock(&mu);
	free(p);
	return 0;
}

jint JNI(nativeSetFileDir)(JNIEnv *env, jclass cls, jbyteArray data, jbyteArray video)
{
	char *d = jbytes(env, data, NULL), *v = jbytes(env, video, NULL);
	pthread_mutex_lock(&mu);
	copy(dataDir, sizeof dataDir, d, strlen(d));
	pthread_mutex_unlock(&mu);
	mkdirs(d);
	mkdirs(v);
	free(d);
	free(v);
	return 0;
}

void JNI(nativeDownloadFile)(JNIEnv *env, jclass cls, jbyteArray name, jint type)
{
	char *n = jbytes(env, name, NULL), path[1024];
	pthread_mutex_lock(&mu);
	int size = 64;
	for (int i = 0; i < nevents; i++)
		if (!strcmp(events[i].what, "sendfile") && !strcmp(events[i].file, n))
			size = events[i].size;
	snprintf(path, sizeof path, "%s/%s", dataDir, n);
	FILE *f = dataDir[0] ? (mkdirs(dataDir), fopen(path, "w")) : NULL;
	if (f) {
		const char *text = "File shared in the meeting.\n";
		for (int i = 0; i < size && i < (1 << 20); i++)
			fputc(text[i % strlen(text)], f);
		fclose(f);
		Buf b;
		status(&b, EWBFileDown);
		str(&b, n);
		u8(&b, type);
		send_now(&b);
	}
	pthread_mutex_unlock(&mu);
	free(n);
}

/* camera frames NV21 (Y, then V/U pairs) to YV12 (Y, V plane, U plane) or NV12 (Y, U/V pairs), in place */
void JNI(nativeNv21ToYv12)(JNIEnv *env, jclass cls, jbyteArray buf, jint w, jint h)
{
	jsize n = (*env)->GetArrayLength(env, buf);
	int q = w * h / 4;
	if (w <= 0 || h <= 0 || n < w * h + 2 * q)
		return;
	jbyte *p = (*env)->GetByteArrayElements(env, buf, NULL), *c = p + w * h, *t = malloc(2 * q);
	for (int i = 0; i < q; i++) {
		t[i] = c[2 * i];
		t[q + i] = c[2 * i + 1];
	}
	memcpy(c, t, 2 * q);
	free(t);
	(*env)->ReleaseByteArrayElements(env, buf, p, 0);
}

void JNI(nativeNv21ToNv12)(JNIEnv *env, jclass cls, jbyteArray buf, jint w, jint h)
{
	jsize n = (*env)->GetArrayLength(env, buf);
	int q = w * h / 4;
	if (w <= 0 || h <= 0 || n < w * h + 2 * q)
		return;
	jbyte *p = (*env)->GetByteArrayElements(env, buf, NULL), *c = p + w * h;
	for (int i = 0; i < q; i++) {
		jbyte v = c[2 * i];
		c[2 * i] = c[2 * i + 1];
		c[2 * i + 1] = v;
	}
	(*env)->ReleaseByteArrayElements(env, buf, p, 0);
}

/* no media: the encoder gives a handle and produces nothing */
jlong JNI(nativeCompressBegin)(JNIEnv *env, jobject self, jint w, jint h, jint wr, jint hr, jint kbps, jint fps, jbyteArray buf, jboolean hard) { return 1; }
jint JNI(nativeCompressBuffer)(JNIEnv *env, jobject self, jlong c, jint fps, jint w, jint h, jboolean key) { return 0; }
jint JNI(nativeCompressEnd)(JNIEnv *env, jobject self, jlong c) { return 0; }
jint JNI(nativeSendCmpVideo)(JNIEnv *env, jobject self, jint size, jint key, jbyteArray buf, jint index) { return 0; }
jint JNI(nativeEWBData)(JNIEnv *env, jclass cls, jbyteArray data, jint len) { return 0; }

/* accepted, nothing to do (a chat line goes to the other attendees only) */
void JNI(nativeChatText)(JNIEnv *env, jobject self, jbyteArray text, jint size) {}
void JNI(nativeShowBitmap)(JNIEnv *env, jclass cls, jbyteArray px, jint w, jint h) {}
void JNI(nativeCreateVidBitmap)(JNIEnv *env, jobject self, jobject bitmap, jint index) {}
void JNI(nativeDestroyVidBitmap)(JNIEnv *env, jobject self, jint index) {}
void JNI(nativeSetDrawMode)(JNIEnv *env, jclass cls, jint mode) {}
void JNI(nativeSetSmartNetBWCtrl)(JNIEnv *env, jobject self, jboolean on, jboolean sdk) {}
void JNI(nativeSetDisplayPos)(JNIEnv *env, jobject self, jint ch, jint rate, jint x, jint y, jint fps) {}
void JNI(nativeFrame)(JNIEnv *env, jclass cls, jint rotate) {}
void JNI(nativeIsSendVoice)(JNIEnv *env, jclass cls, jboolean on) {}
void JNI(nativeCastVoice)(JNIEnv *env, jobject self, jint src, jint rate) {}
void JNI(nativeRawVoiceCaptured)(JNIEnv *env, jobject self, jbyteArray pcm, jint len) {}
void JNI(nativeSetVideoSurface)(JNIEnv *env, jclass cls, jobject surface, jboolean win, jint rotate) {}
void JNI(nativeClearVideoItem)(JNIEnv *env, jclass cls, jint index) {}
void JNI(nativeChange)(JNIEnv *env, jclass cls, jint n, jint w, jint h) {}
void JNI(nativeChangeProtocol)(JNIEnv *env, jclass cls, jint mode, jint protocol) {}
void JNI(nativeEnableAEC)(JNIEnv *env, jobject self, jint on, jint rate, jint echo) {}
void JNI(nativeSetSurpportMediaCodecDecoder)(JNIEnv *env, jclass cls, jint w, jint h, jint flag) {}
void JNI(nativeSetStopVideoCast)(JNIEnv *env, jclass cls, jint src, jint ch) {}
void JNI(nativeSetChangeSurfaceIndex)(JNIEnv *env, jclass cls, jint a, jint b) {}
void JNI(nativeSetAudioAlgorithm)(JNIEnv *env, jclass cls, jint alg) {}
void JNI(nativeSetIPVersion)(JNIEnv *env, jclass cls, jbyteArray ip, jbyteArray version) {}
void JNI(nativeAndroidSDKINT)(JNIEnv *env, jclass cls, jboolean on) {}
void JNI(nativeStopContentStream)(JNIEnv *env, jclass cls) {}
void JNI(nativeRequestKeyFrame)(JNIEnv *env, jclass cls, jlong src, jint ch) {}
void JNI(nativeSetVoiceAgcRatio)(JNIEnv *env, jclass cls, jfloat ratio) {}
void JNI(nativeSetVideoBuffer)(JNIEnv *env, jclass cls, jbyteArray buf, jint w, jint h, jint index) {}
void JNI(nativeInit)(JNIEnv *env, jclass cls, jint a) {}
void JNI(nativeSetNickNameBitmap)(JNIEnv *env, jclass cls, jbyteArray argb, jint w, jint h) {}
void JNI(nativeSetChangeorientation)(JNIEnv *env, jclass cls, jboolean hard) {}
