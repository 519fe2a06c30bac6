package com.velmenia.utracker;

import com.velmenia.utracker.dao.Goal;
import com.velmenia.utracker.dao.UserTable;
import com.velmenia.utracker.interfaces.OnJsonResultListener;
import com.velmenia.utracker.proxy.UserRegisterProxy;
import com.velmenia.utracker.utils.UUtils;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/** Tests' users: the phone switches accounts as the app does, through UserRegisterProxy. */
public final class Accounts {

	private Accounts() {
	}

	/** This phone as a new device: its user row with a new id and no goals, registered as a guest who joined the default goals. */
	public static UserTable newGuest() throws Exception {
		UserTable row = new UserTable();
		row.setUuid(UUID.randomUUID().toString());
		DBHelper.getInstance().createNewUserVo(row);
		DBHelper.getInstance().removeAllGoal();
		UConfig.UUID = row.getUuid();
		UserTable guest = login();
		Await.until(Accounts::onlyDefaultGoals);
		return guest;
	}

	/** Whether this phone stores just the default goals, as a guest's first start leaves it once their joins are answered. */
	public static boolean onlyDefaultGoals() {
		List<Goal> goals = DBHelper.getInstance().getGoals();
		return goals.size() == UConfig.defaultGoals.length
				&& Arrays.stream(UConfig.defaultGoals).allMatch(id -> DBHelper.getInstance().getGoalFromId(id) != null);
	}

	/** Logs in again as a user that newGuest answered. */
	public static UserTable loginAs(UserTable user) throws Exception {
		DBHelper.getInstance().createNewUserVo(UUtils.copyUserVo(user, null));
		return login();
	}

	/** This phone's first start: its user row made, then signed in as a guest, as SplashActivity does. */
	public static UserTable firstStart() throws Exception {
		UUtils.getUUid();
		return login();
	}

	private static UserTable login() throws Exception {
		UConfig.isLogin = false;
		new UserRegisterProxy().userLogin(RuntimeEnvironment.getApplication(), null, false);
		Await.until(() -> UConfig.isLogin);
		return DBHelper.getInstance().getUser();
	}

	/** What a RestHttpClient call answers; fails the test when the call fails. */
	@SuppressWarnings("unchecked")
	public static <T> T answer(Consumer<OnJsonResultListener<T>> call) throws Exception {
		Object outcome = outcome(call);
		if (outcome instanceof Integer) throw new AssertionError("failed with " + outcome);
		return (T) ((Object[]) outcome)[0];
	}

	/** The error code a RestHttpClient call fails with; fails the test when the call succeeds. */
	public static <T> int failure(Consumer<OnJsonResultListener<T>> call) throws Exception {
		Object outcome = outcome(call);
		if (!(outcome instanceof Integer)) throw new AssertionError("succeeded");
		return (Integer) outcome;
	}

	private static <T> Object outcome(Consumer<OnJsonResultListener<T>> call) throws Exception {
		AtomicReference<Object> outcome = new AtomicReference<>();
		call.accept(new OnJsonResultListener<T>() {
			@Override
			public void onSuccess(T input) {
				outcome.set(new Object[] { input });
			}

			@Override
			public void onFailure(int errorCode) {
				outcome.set(errorCode);
			}
		});
		Await.until(() -> outcome.get() != null);
		return outcome.get();
	}
}
