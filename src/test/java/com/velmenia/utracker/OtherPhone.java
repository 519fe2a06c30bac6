package com.velmenia.utracker;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A second user on another phone, for tests: registered as a guest on the replacement server and
 * signed in on its chat socket, the way the app's own client does both.
 */
public class OtherPhone extends WebSocketClient {
	public final int userId;
	public final String nickname;
	private final String token;
	/** What the socket has delivered, oldest first. */
	public final List<JsonObject> received = new CopyOnWriteArrayList<>();

	public OtherPhone() throws Exception {
		super(new URI(System.getProperty("utracker.socket_url")));
		JsonObject user = call("POST", "/uuid/register", "uuid=" + UUID.randomUUID()).getAsJsonObject();
		userId = user.get("userId").getAsInt();
		nickname = user.get("nickname").getAsString();
		token = user.get("sessionToken").getAsString();
		connectBlocking();
		send("{\"c\":\"login\",\"userId\":" + userId + ",\"token\":\"" + token + "\"}");
	}

	/** A private message to another user, as the app's ChatActivity sends it. */
	public void say(int to, String text) {
		send("{\"c\":\"private\",\"toid\":" + to + ",\"msg\":\"" + text + "\"}");
	}

	/** An API call in this user's session; answers the envelope's data. */
	public com.google.gson.JsonElement call(String method, String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("utracker.api_url") + path).openConnection();
		c.setRequestMethod(method);
		if (token != null) c.setRequestProperty("Cookie", "UTSESSION=" + token);
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(in).getAsJsonObject().get("data");
		}
	}

	@Override
	public void onMessage(String message) {
		received.add(JsonParser.parseString(message).getAsJsonObject());
	}

	@Override
	public void onOpen(ServerHandshake handshake) {
	}

	@Override
	public void onClose(int code, String reason, boolean remote) {
	}

	@Override
	public void onError(Exception ex) {
	}
}
