/*
 * Checks photo handling with Robolectric's native graphics, so bitmaps hold real pixels. Helpers
 * write real JPEGs with a camera model in their EXIF data and wrap them as ImageInfoVo entries.
 * One test feeds two of them to a time-line item and follows the item into the info, paging and
 * tag screens. The other picks a picture from the gallery for a poll, then crops and uploads it.
 * It fetches the picture back by its url to check the crop's size and colour.
 */
package com.velmenia.utracker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.widget.EditText;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velmenia.utracker.Accounts;
import com.velmenia.utracker.Await;
import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.RestHttpClient;
import com.velmenia.utracker.R;
import com.velmenia.utracker.ui.item.TimeLineItemView;
import com.velmenia.utracker.utils.UUtils;
import com.velmenia.utracker.vo.GoalPostVo;
import com.velmenia.utracker.vo.ImageInfoVo;
import com.velmenia.utracker.vo.TimeLineVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;

import utserver.Main;

/** Photos: a time line's photo group, its details, paging and tag; a picture picked, cropped and uploaded. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotosTest {

	@Before
	public void server() throws Exception {
		// The server is obtained before each test, since both tests make requests.
		Main.shared();
	}

	/** A camera photo: a JPEG of one colour with the camera model in its EXIF data. */
	static File photo(String name, int color, String model) throws Exception {
		// A 400×300 source: the info screen shows it at a quarter, 400/4 = 100 wide, and its
		// shorter side, 300, is the side of the square crop asserted in the poll test.
		Bitmap bmp = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		File file = new File(android.os.Environment.getExternalStorageDirectory(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// JPEG at quality 90 does not keep colours exactly, so colour checks use thresholds
			// such as above 200 or below 50 rather than equality.
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The model tag is added after compressing, and saveAttributes writes it back into the
		// same file; the info screen's device line reads it.
		ExifInterface exif = new ExifInterface(file.getPath());
		exif.setAttribute(ExifInterface.TAG_MODEL, model);
		exif.saveAttributes();
		return file;
	}

	static ImageInfoVo image(String id, File file) {
		ImageInfoVo vo = new ImageInfoVo();
		vo.imageId = id;
		vo.imagePath = file.getPath();
		// The taken time is the file's modification time in milliseconds, since the file was just
		// written.
		vo.dateTaken = file.lastModified();
		return vo;
	}

	@Test
	public void aTimeLinePhotoGroupOpensItsDetailsPagesAndKeepsATag() throws Exception {
		UUtils.getUUid();
		// A bare Activity hosts the item view so that shadowOf(host) can record the screens the
		// item starts.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		TimeLineVo vo = new TimeLineVo();
		vo.type = TimeLineVo.TYPE_SINGLE_APP;
		vo.packageName = host.getPackageName();
		vo.startDate = new Date();
		vo.images = new ArrayList<ImageInfoVo>();
		// Image id 41 is the first picture, the one whose tag is later looked up in the database.
		vo.images.add(image("41", photo("a.jpg", Color.RED, "Pixel 8")));
		vo.images.add(image("42", photo("b.jpg", Color.BLUE, "Pixel 8")));
		TimeLineItemView item = new TimeLineItemView(host, null);
		host.setContentView(item);
		item.setData(vo);
		// A tap on the item starts the info screen; its intent is kept and used twice below.
		item.performClick();

		Intent open = shadowOf(host).getNextStartedActivity();
		assertEquals(PhotoInfoActivity.class.getName(), open.getComponent().getClassName());
		// A long press offers the pictures to a goal, taken whole, so its release opens nothing more.
		assertTrue(item.performLongClick());
		assertEquals(GoalsListActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		PhotoInfoActivity info = Robolectric.buildActivity(PhotoInfoActivity.class, open).setup().get();
		assertEquals("设备型号：Pixel 8", ((TextView) info.findViewById(R.id.picModleTxt)).getText().toString());
		// Two pictures: the two-picture layout, each slot with its photo (decoded at a quarter).
		Bitmap second = ((BitmapDrawable) ((ImageView) info.findViewById(R.id.image2)).getDrawable()).getBitmap();
		// 400 wide at a quarter gives 100.
		assertEquals(100, second.getWidth());
		// Pixel (50, 37) is near the centre of the 100×75 bitmap. Strong blue and weak red show
		// that the second slot holds b.jpg, not a.jpg.
		assertTrue(Color.blue(second.getPixel(50, 37)) > 200 && Color.red(second.getPixel(50, 37)) < 50);

		// Tapping the pictures pages through them.
		info.findViewById(R.id.picV).performClick();
		Intent pages = shadowOf(info).getNextStartedActivity();
		PhotoSwitchActivity switcher = Robolectric.buildActivity(PhotoSwitchActivity.class, pages).setup().get();
		// Two images give two pages.
		assertEquals(2, ((ViewPager) switcher.findViewById(R.id.viewpager)).getAdapter().getCount());

		// The top bar's button asks for a tag; the answer is shown and kept for the first picture.
		info.findViewById(R.id.tv_image).performClick();
		Intent ask = shadowOf(info).getNextStartedActivity();
		assertEquals(UAutoCompleteTextView.class.getName(), ask.getComponent().getClassName());
		// The ask intent is passed back so the result matches the request, carrying the tag extra
		// the screen reads.
		shadowOf(info).receiveResult(ask, 6, new Intent().putExtra("tag", "家"));
		assertEquals("家", ((TextView) info.findViewById(R.id.tagTxt)).getText().toString());
		// The tag is stored under the first picture's id, 41.
		assertEquals("家", DBHelper.getInstance().getPicTagVo(41).getTag());
		// A fresh info screen from the same intent still shows the tag, so the tag is read from
		// the database and not only from the old view.
		PhotoInfoActivity again = Robolectric.buildActivity(PhotoInfoActivity.class, open).setup().get();
		assertEquals("家", ((TextView) again.findViewById(R.id.tagTxt)).getText().toString());
	}

	@Test
	public void aPicturePickedForAPollIsCroppedUploadedAndShownByItsUrl() throws Exception {
		Accounts.firstStart();
		// The gid extra 10077 is the goal whose posts are read back at the end.
		PollActivity poll = Robolectric.buildActivity(PollActivity.class, new Intent().putExtra("gid", 10077)).setup().get();
		poll.findViewById(R.id.menu_pic).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 相册
		Intent pick = shadowOf(poll).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());
		File picked = photo("c.jpg", Color.GREEN, "Pixel 8");
		// The pick result carries a file uri, and the poll screen turns it into the path it sends
		// to cropping.
		shadowOf(poll).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		Intent cropping = shadowOf(poll).getNextStartedActivity();
		assertEquals(picked.getPath(), cropping.getStringExtra("path"));
		CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropping).setup().get();
		crop.findViewById(R.id.btn_done).performClick();
		Await.until(crop::isFinishing);
		// The crop's result code and intent are handed to the poll screen by hand, since the two
		// activities were built separately.
		shadowOf(poll).receiveResult(cropping, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

		((EditText) poll.findViewById(R.id.pollTitleTxt)).setText("晨跑还是夜跑");
		((EditText) poll.findViewById(R.id.optionTxt1)).setText("晨跑");
		((EditText) poll.findViewById(R.id.optionTxt2)).setText("夜跑");
		poll.findViewById(R.id.sendBtn).performClick();
		// Waiting for finish covers both the upload and the post.
		Await.until(poll::isFinishing);

		GoalPostVo[] posts = Accounts.answer(l -> RestHttpClient.getGoalPosts(0, 2, 10077, l));
		assertEquals("晨跑还是夜跑", posts[0].content);
		assertTrue(posts[0].img.startsWith("http://images.example/"));
		// Fetched from the fixed image host (through the proxy setting): the square crop of the picture.
		Bitmap shown = ImageLoader.getInstance().loadImageSync(posts[0].img);
		assertEquals(300, shown.getWidth());
		assertEquals(300, shown.getHeight());
		// The centre of the 300×300 crop must be green, the colour of the picked photo.
		assertTrue(Color.green(shown.getPixel(150, 150)) > 200);
	}
}
