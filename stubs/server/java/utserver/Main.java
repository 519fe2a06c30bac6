/*
 * Starts the replacement of the app's server (Server, with its chat socket) for tests and local
 * runs, and points the app at it through the settings it reads (system properties).
 */
package utserver;

public class Main {
	public static final String SEED = "stubs/server/seed.json";

	/** A running server on free ports, seeded from stubs/server/seed.json. */
	public static Server start() throws Exception {
		return new Server(0, 0, SEED);
	}

	private static Server shared;

	/**
	 * One server for all the tests of a run, started on the first call: the app keeps its socket and
	 * HTTP client (with the session cookie) in statics that outlive a test class. Pointed at on each
	 * call, since a Robolectric sandbox of another graphics mode loads its own copy of this class,
	 * with its own server, and the settings are the whole JVM's.
	 */
	public static synchronized Server shared() throws Exception {
		if (shared == null) shared = start();
		point(shared);
		return shared;
	}

	/** start() and point() in one. */
	public static Server startAndPoint() throws Exception {
		Server server = start();
		point(server);
		return server;
	}

	/** Sets every setting the app (and the Qiniu stand-in, and image fetching) reads to this server. */
	public static void point(Server server) {
		String host = "http://127.0.0.1:" + server.port();
		System.setProperty("utracker.api_url", host + "/api");
		System.setProperty("utracker.update_version_url", host + "/api/version");
		System.setProperty("utracker.socket_url", "ws://127.0.0.1:" + server.socketPort());
		System.setProperty("utracker.image_host", host);
		System.setProperty("qiniu.upload_url", host + "/upload");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	/** Runs the server by itself: optional HTTP and socket ports (default 8080 and 8081). */
	public static void main(String[] args) throws Exception {
		Server server = new Server(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? Integer.parseInt(args[1]) : 8081, SEED);
		point(server);
		System.out.println("UTracker replacement server running; point the app at it with:");
		for (String k : new String[]{"utracker.api_url", "utracker.update_version_url", "utracker.socket_url", "utracker.image_host",
				"qiniu.upload_url", "http.proxyHost", "http.proxyPort"})
			System.out.println("  -D" + k + "=" + System.getProperty(k));
	}
}
