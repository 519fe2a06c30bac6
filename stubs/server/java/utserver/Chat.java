/*
 * The chat socket of the replacement server (tests and local runs only), the one USocket opens:
 * takes {"c":"login","userId","token"}, keeps each private message ({"c":"private","toid","msg"})
 * for /chats/history and /chats/unread and delivers it, as MsgVo, to the addressee's open sockets;
 * answers "leader" (a QR goal's leader) with a fresh "qr/change" code. Java-WebSocket does the protocol.
 */
package utserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;

class Chat extends WebSocketServer {
	private final Server server;
	final CountDownLatch started = new CountDownLatch(1);

	Chat(Server server, int port) {
		super(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		this.server = server;
		setReuseAddr(true);
		setDaemon(true);
	}

	@Override
	public void onMessage(WebSocket socket, String text) {
		JsonObject in = JsonParser.parseString(text).getAsJsonObject();
		String c = in.has("c") ? in.get("c").getAsString() : "";
		int toid = in.has("toid") ? in.get("toid").getAsInt() : 0;
		synchronized (server) {
			if (c.equals("login")) {
				Server.User u = server.users.get(in.has("userId") ? in.get("userId").getAsInt() : 0);
				boolean known = u != null && in.has("token") && in.get("token").getAsString().equals(u.sessionToken);
				socket.setAttachment(known ? u.userId : null);
				if (!known) socket.send("{\"c\":\"need/login\"}");
				return;
			}
			Integer me = socket.getAttachment();
			if (me == null) {
				socket.send("{\"c\":\"need/login\"}");
			} else if (c.equals("private")) {
				Server.Msg m = server.chat(me, toid, in.has("msg") ? in.get("msg").getAsString() : "",
						in.has("chooseIcon") ? in.get("chooseIcon").getAsString() : null);
				String out = Server.GSON.toJson(server.msgJson(m));
				for (WebSocket w : getConnections())
					if (Integer.valueOf(m.to).equals(w.getAttachment())) w.send(out);
			} else if (c.equals("leader")) {
				if (server.goal(toid).creator == me) // the goal's leader shows the code its members scan
					socket.send(Server.GSON.toJson(Server.o("c", "qr/change", "toid", toid, "msg", "utracker:goal:" + toid + ":" + server.token())));
			}
		}
	}

	@Override
	public void onOpen(WebSocket socket, ClientHandshake handshake) {
	}

	@Override
	public void onClose(WebSocket socket, int code, String reason, boolean remote) {
	}

	@Override
	public void onError(WebSocket socket, Exception ex) {
		ex.printStackTrace();
	}

	@Override
	public void onStart() {
		started.countDown();
	}
}
