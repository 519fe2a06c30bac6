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

	/** The reports, bug reports and store orders that reached the operators, oldest first. */
	public static List<Object> inbox(Server server) {
		synchronized (server) {
			return new ArrayList<Object>(server.inbox);
		}
	}
}
