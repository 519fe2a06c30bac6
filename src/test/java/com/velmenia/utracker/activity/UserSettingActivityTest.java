package com.velmenia.utracker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmenia.utracker.Accounts;
import com.velmenia.utracker.Await;
import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.ErrorCode;
import com.velmenia.utracker.R;
import com.velmenia.utracker.RestHttpClient;
import com.velmenia.utracker.UConfig;
import com.velmenia.utracker.dao.UserTable;
import com.velmenia.utracker.proxy.UserRegisterProxy;
import com.velmenia.utracker.vo.UserInfoVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

import utserver.Main;
import utserver.Server;

/** The profile's settings, reached from the myself tab. */
@RunWith(RobolectricTestRunner.class)
public class UserSettingActivityTest {

	private Server server;
	private int me;
	private ActivityController<UserSettingActivity> controller;

	@Before
	public void start() throws Exception {
		server = Main.shared();
		me = Accounts.firstStart().getUserId();
	}

	/** The settings screen, as the myself tab's settings button opens it. */
	private UserSettingActivity openSettings() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewGroup) main.findViewById(R.id.tabBar)).getChildAt(4).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.getSupportFragmentManager().findFragmentByTag("tab4").getView().findViewById(R.id.tv_image).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		controller = Robolectric.buildActivity(UserSettingActivity.class, next).setup().visible();
		return controller.get();
	}

	/** The user as the server keeps it, through the app's own call. */
	private static UserTable onServer(int userId) throws Exception {
		return Accounts.<UserInfoVo>answer(l -> RestHttpClient.getUserInfo(Integer.toString(userId), l)).user;
	}

	@Test
	public void aPhoneIsBoundWithTheSmsCode() throws Exception {
		UserSettingActivity settings = openSettings();
		settings.findViewById(R.id.user_req).performClick();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		String phone = String.format("139%08d", me);
		((EditText) register.findViewById(R.id.login_user_edit)).setText(phone);
		register.findViewById(R.id.codeBtn).performClick();
		Await.until(() -> server.smsCode(phone) != null);
		((EditText) register.findViewById(R.id.login_passwd_edit)).setText("secret1");

		// A wrong code is refused and binds nothing.
		((EditText) register.findViewById(R.id.codeTxt)).setText("wrong");
		register.findViewById(R.id.login_btn).performClick();
		Await.until(() -> ShadowToast.showedToast(ErrorCode.getCodeMsg(ErrorCode.BINDING_PHONE_NOT_VERIFIED)));
		assertEquals(0, (int) DBHelper.getInstance().getUser().getActive());

		((EditText) register.findViewById(R.id.codeTxt)).setText(server.smsCode(phone));
		register.findViewById(R.id.login_btn).performClick();
		Await.until(register::isFinishing);
		assertEquals(1, (int) DBHelper.getInstance().getUser().getActive());
		assertEquals(phone, onServer(me).getPhone());
	}

	/** Binds the guest account, as RegisterActivity does: only a bound user may edit the profile. */
	private void bindAccount() throws Exception {
		new UserRegisterProxy().userBind(RuntimeEnvironment.getApplication(), "user" + me, "secret1");
		Await.until(() -> DBHelper.getInstance().getUser().getActive() == 1);
	}

	/** Opens a row's edit dialog, types the value into its field and confirms. */
	private static void edit(UserSettingActivity settings, int row, String value) {
		settings.findViewById(row).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		View field = shadowOf(dialog).getView();
		((EditText) (field instanceof EditText ? field : field.findViewById(R.id.xml_edit_txt))).setText(value);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void profileEditsAreSavedLocallyAndOnTheServer() throws Exception {
		bindAccount();
		UserSettingActivity settings = openSettings();
		edit(settings, R.id.r_nickename, "小明_2");
		settings.findViewById(R.id.r_sex).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		edit(settings, R.id.r_height, "175");
		edit(settings, R.id.r_weight, "65");
		settings.findViewById(R.id.user_save).performClick();
		Await.until(() -> ShadowToast.showedToast("数据修改成功!"));

		for (UserTable user : new UserTable[] { DBHelper.getInstance().getUser(), onServer(me) }) {
			assertEquals("小明_2", user.getNickname());
			assertEquals("female", user.getGender());
			assertEquals(175, (int) user.getHeight());
			assertEquals(65, (int) user.getWeight());
		}
	}

	@Test
	public void badInputIsRefusedInPlace() throws Exception {
		bindAccount();
		UserSettingActivity settings = openSettings();
		TextView nickname = (TextView) settings.findViewById(R.id.user_name);
		String before = nickname.getText().toString();
		edit(settings, R.id.r_nickename, "小 明!");
		assertTrue(ShadowToast.showedToast("昵称不合法"));
		assertEquals(before, nickname.getText().toString());
		edit(settings, R.id.r_height, "300");
		assertTrue(ShadowToast.showedToast("输入数字过大"));
		edit(settings, R.id.r_weight, "29");
		assertTrue(ShadowToast.showedToast("输入数字过小"));
	}

	@Test
	public void aGuestMayNotEdit() throws Exception {
		UserSettingActivity settings = openSettings();
		settings.findViewById(R.id.r_nickename).performClick();
		assertTrue(ShadowToast.showedToast("请先登录！才能修改数据"));
		assertEquals(View.INVISIBLE, settings.findViewById(R.id.user_save).getVisibility());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theAvatarIsCroppedUploadedAndShownByItsUrl() throws Exception {
		bindAccount();
		UserSettingActivity settings = openSettings();
		// a nickname typed first stays while the user is away picking the picture
		edit(settings, R.id.r_nickename, "小明_3");
		pickAndCrop(settings);

		settings.findViewById(R.id.user_save).performClick();
		Await.until(() -> ShadowToast.showedToast("数据修改成功!"));
		String url = DBHelper.getInstance().getUser().getImage();
		assertTrue(url, url.startsWith("http://media-bucket.example/"));
		assertEquals(url, onServer(me).getImage());
		assertEquals("小明_3", onServer(me).getNickname());

		// A later save of the nickname alone keeps the picture as it is.
		edit(settings, R.id.r_nickename, "小明_4");
		settings.findViewById(R.id.user_save).performClick();
		Await.until(() -> "小明_4".equals(DBHelper.getInstance().getUser().getNickname()));
		assertEquals(url, DBHelper.getInstance().getUser().getImage());

		// Opened again, the screen shows the avatar fetched from its address.
		ImageView icon = (ImageView) openSettings().findViewById(R.id.user_icon);
		Await.until(() -> icon.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(20, 20) == Color.RED);
	}

	/** Picks a picture from the gallery (any image type), away from the screen meanwhile, and crops it square. */
	private void pickAndCrop(UserSettingActivity settings) throws Exception {
		settings.findViewById(R.id.r_user_icon).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(settings).getNextStartedActivity();
		assertEquals("image/*", pick.getType());
		File picked = picture("picked.png", 640, 480);
		controller.pause().stop().restart().start().resume();
		shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		// The crop screen gets the picked picture and writes its square where it was told.
		Intent crop = shadowOf(settings).getNextStartedActivity();
		assertEquals(Uri.fromFile(picked), crop.getData());
		Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.copy(picture("square.png", 480, 480).toPath(), new File(cropped.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(settings).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPictureSaveThatFailsIsToldOrSavesTheRest() throws Exception {
		bindAccount();
		UserSettingActivity settings = openSettings();
		pickAndCrop(settings);
		// No network for the upload token: told so, and the save button stays to try again.
		UConfig.QINIU_UPLOAD_TOKEN = null;
		System.setProperty("utracker.api_url", "http://127.0.0.1:1/api");
		try {
			int toasts = ShadowToast.shownToastCount();
			settings.findViewById(R.id.user_save).performClick();
			Await.until(() -> ShadowToast.shownToastCount() > toasts);
		} finally {
			Main.shared();
		}
		assertEquals(View.VISIBLE, settings.findViewById(R.id.user_save).getVisibility());

		// The icon's snapshot cannot be written: as after a failed upload, the other fields are saved.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "temp_upload.png").mkdirs());
		edit(settings, R.id.r_height, "180");
		settings.findViewById(R.id.user_save).performClick();
		Await.until(() -> ShadowToast.showedToast("数据修改成功!"));
		assertEquals(180, (int) onServer(me).getHeight());
	}

	/** A red picture of this size, as the gallery or the crop screen would hand it over. */
	private static File picture(String name, int width, int height) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	@Test
	public void refreshingTheProfileOfAUserTheServerHasNotRegisteredSaysItFailed() throws Exception {
		// The user row of a first start with no network: the server has given it no id yet.
		UserTable unregistered = new UserTable();
		unregistered.setUuid(UUID.randomUUID().toString());
		DBHelper.getInstance().createNewUserVo(unregistered);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewGroup) main.findViewById(R.id.tabBar)).getChildAt(4).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.getSupportFragmentManager().findFragmentByTag("tab4").getView().findViewById(R.id.refreshBtn).performClick();
		assertEquals("用户信息读取失败！", ShadowToast.getTextOfLatestToast());
		// no progress dialog that nothing would close
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void aProfileLeftBeforeItsUserInfoFailsTakesTheFailureQuietly() throws Exception {
		// The server answers errors alone, and holds them until the user has left the myself tab.
		System.setProperty("utracker.api_url", System.getProperty("utracker.api_url") + "/gone");
		synchronized (server) {
			ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
			((ViewGroup) screen.get().findViewById(R.id.tabBar)).getChildAt(4).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			screen.pause().stop().destroy();
		}
		Main.shared();
		// A later answer: the left tab's failure has come by then.
		onServer(me);
	}

	@Test
	public void theVersionCheckTellsThisIsTheNewest() throws Exception {
		UserSettingActivity settings = openSettings();
		assertEquals("检测更新(1.2.3)", ((TextView) settings.findViewById(R.id.tv_version)).getText().toString());
		settings.findViewById(R.id.r_version).performClick();
		Await.until(() -> ShadowToast.showedToast("已经是最新版本"));
	}
}
