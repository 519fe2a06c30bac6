package utserver;

import java.util.ArrayList;
import java.util.List;

/** For tests: what the replacement server's operators see or do by hand, which no app call does. */
public final class Operators {

	private Operators() {
	}

	/** Lists the user among those who applied to a money activity while its applications were open. */
	public static void appliedEarlier(Server server, int activityId, int userId) {
		synchronized (server) {
			server.activity(activityId).joined.add(userId);
		}
	}

	/** Adds a money activity as the operators would: a copy of that one, for no goal, under another name; answers its id. */
	public static int copyActivity(Server server, int activityId, String name) {
		synchronized (server) {
			Server.Activity a = Server.GSON.fromJson(Server.GSON.toJson(server.activity(activityId)), Server.Activity.class);
			a.id = ++server.seq;
			a.gid = 0;
			a.aName = name;
			a.joined.clear();
			server.activities.put(a.id, a);
			return a.id;
		}
	}

	/** Takes a money activity away. */
	public static void removeActivity(Server server, int activityId) {
		synchronized (server) {
			server.activities.remove(activityId);
		}
	}

	/** The reports, bug reports and store orders that reached the operators, oldest first. */
	public static List<Object> inbox(Server server) {
		synchronized (server) {
			return new ArrayList<Object>(server.inbox);
		}
	}
}
