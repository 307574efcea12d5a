/*
 * Runs Utils.sendNotification against a local FCM-like HTTP server that is started on a free port
 * before each test and stopped after it. The fcm.url system property points at that server. The
 * first test checks that the token and data arrive and that the server's JSON reply is logged
 * under the tag response. The second expects an IOException.
 */
package com.galtatra.helper;

import static org.junit.Assert.assertEquals;

import fcm.FcmServer;

import java.io.IOException;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SendNotificationTest {

	private FcmServer server;

	@Before
	public void setUp() throws IOException {
		server = FcmServer.start(0);
		System.setProperty("fcm.url", "http://127.0.0.1:" + server.getPort() + "/fcm/send");
	}

	@After
	public void tearDown() {
		server.stop();
		// Clearing the property keeps a port from a stopped server from leaking into later tests.
		System.clearProperty("fcm.url");
	}

	@Test
	public void messageReachesTheServerAndItsAnswerIsLogged() throws Exception {
		Utils.sendNotification("token-1", new JSONObject().put("title", "Hello"));

		FcmServer.Message message = server.getMessages().get(0);
		assertEquals("token-1", message.token);
		assertEquals("Hello", ((Map<?, ?>) message.data).get("title"));
		JSONObject answer = new JSONObject(ShadowLog.getLogsForTag("response").get(0).msg);
		assertEquals(1, answer.getInt("success"));
		assertEquals(0, answer.getInt("failure"));
	}

	@Test(expected = IOException.class)
	public void refusedRequestThrows() throws Exception {
		// The JDK server answers paths without a handler with 404, which the call is expected to
		// turn into an IOException.
		System.setProperty("fcm.url", "http://127.0.0.1:" + server.getPort() + "/not/served");
		Utils.sendNotification("token-1", new JSONObject());
	}
}
