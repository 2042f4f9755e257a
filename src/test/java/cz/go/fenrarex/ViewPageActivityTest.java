/*
 * Checks the preview activity: page count and images, layout variants by screen height and region,
 * auto-advance and its stop on touch, the download targets, and isCnUser. Each test runs on a
 * fresh application. The locale is restored after each test because isCnUser reads the default
 * locale.
 */
package cz.go.fenrarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Scroller;

import java.lang.reflect.Field;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewPageActivityTest {
	private static final String DIRECT_LINK = "https://files.example/launcher.apk";
	private final Application app = RuntimeEnvironment.getApplication();
	private final Locale locale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	private static String buttonText(ViewPageActivity activity) {
		return ((Button) activity.findViewById(R.id.download)).getText().toString();
	}

	private static ViewPager pager(ViewPageActivity activity) {
		return activity.findViewById(R.id.viewpager);
	}

	@Test
	public void preview_showsConfiguredImagesInTurnWithFirstDotDisabled() {
		// Only created, not resumed, so the pager still sits on its first item.
		ViewPageActivity activity = Robolectric.buildActivity(ViewPageActivity.class).create().get();
		ViewPager pager = pager(activity);
		assertEquals(32, pager.getAdapter().getCount());
		int[] images = {R.drawable.preview1, R.drawable.preview2, R.drawable.preview3};
		// Samples pages 0, 7, 14, 21 and 28. Page 7 gives 7 % 3 = 1, preview2; page 14 gives 2,
		// preview3; page 21 gives 0, preview1.
		for (int page = 0; page < 32; page += 7) {
			Object view = pager.getAdapter().instantiateItem(pager, page);
			assertEquals(images[page % 3], shadowOf(((android.view.View) view).getBackground()).getCreatedFromResId());
		}
		assertEquals("*ooo", Start.dots(activity));
	}

	@Test
	public void layout_followsScreenHeightAndCountry() {
		assertEquals("Download", buttonText(Robolectric.setupActivity(ViewPageActivity.class)));
		// Qualifiers with + are added to the current ones; the last call, without +, replaces them
		// all.
		RuntimeEnvironment.setQualifiers("+h800dp");
		assertEquals("Download launcher", buttonText(Robolectric.setupActivity(ViewPageActivity.class)));
		RuntimeEnvironment.setQualifiers("+zh-rCN");
		assertEquals("下载桌面", buttonText(Robolectric.setupActivity(ViewPageActivity.class)));
		RuntimeEnvironment.setQualifiers("+h480dp");
		assertEquals("下载", buttonText(Robolectric.setupActivity(ViewPageActivity.class)));
		// zh-rTW gets the same text as zh-rCN here.
		RuntimeEnvironment.setQualifiers("zh-rTW-h800dp");
		assertEquals("下载桌面", buttonText(Robolectric.setupActivity(ViewPageActivity.class)));
	}

	@Test
	public void autoAdvance_movesFromPage16AtFixedSpeedUntilDragged() throws Exception {
		ViewPageActivity activity = Robolectric.setupActivity(ViewPageActivity.class);
		ViewPager pager = pager(activity);
		// Waits up to 100 times 20 ms for the pager to land on item 16, idling the main looper
		// each time.
		for (int i = 0; i < 100 && pager.getCurrentItem() != 16; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(16, pager.getCurrentItem());
		assertEquals("o*oo", Start.dots(activity));
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
			// x is 10 plus the action code: DOWN 0 gives 10, MOVE 2 gives 12, UP 1 gives 11, a
			// small drag.
			pager.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10 + action, 10, 0));
		}
		Thread.sleep(1700);
		shadowOf(Looper.getMainLooper()).idle();
		// After 1.7 s the pager is still on 16, so the drag stopped the auto-advance.
		assertEquals(16, pager.getCurrentItem());

		pager.setCurrentItem(20);
		assertEquals("oo*o", Start.dots(activity));
		// ViewPager keeps its scroller in a private field, reached by reflection to read the
		// duration of the last scroll.
		Field field = ViewPager.class.getDeclaredField("mScroller");
		field.setAccessible(true);
		// 600 is FixedSpeedScroller's fixed duration, whatever duration the pager asked for.
		assertEquals(600, ((Scroller) field.get(pager)).getDuration());
	}

	private Intent clickDownload() {
		ViewPageActivity activity = Robolectric.setupActivity(ViewPageActivity.class);
		activity.findViewById(R.id.download).performClick();
		Intent flag = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(ThemeUtils.ACTION_APPLY_THEME_FLAG, flag.getAction());
		// The false default makes the check prove that active was sent as true.
		assertTrue(flag.getBooleanExtra(ThemeUtils.EXTRA_FLAG_ACTIVE, false));
		// Cleared so that a second call reads its own first broadcast.
		shadowOf(app).clearBroadcastIntents();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void download_opensStoreOrDirectLink() {
		Intent store = clickDownload();
		// With no activity checking, the first target is a market URI aimed at the
		// com.android.vending package.
		assertEquals("com.android.vending", store.getPackage());
		assertEquals("market", store.getData().getScheme());

		IntentFilter https = new IntentFilter(Intent.ACTION_VIEW);
		https.addCategory(Intent.CATEGORY_DEFAULT);
		https.addDataScheme("https");
		Start.addActivity(new ComponentName("browser", "browser.Browser"), https);
		// Once activities are checked and only the https browser is registered, the click ends on
		// the direct link.
		shadowOf(app).checkActivities(true);
		assertEquals(DIRECT_LINK, clickDownload().getDataString());
	}

	@Test
	public void isCnUser_bySimOperatorElseByLocale() {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		// With a ready SIM, the operator code alone decides; this code counts as a CN user.
		shadowOf(tm).setSimOperator("46001");
		assertTrue(ViewPageActivity.isCnUser(app));
		Locale.setDefault(Locale.CHINA);
		shadowOf(tm).setSimOperator("31026");
		// The Chinese locale does not override a ready SIM whose operator does not count.
		assertFalse(ViewPageActivity.isCnUser(app));
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		// With no SIM, the default locale decides: China gives true, and US gives false below.
		assertTrue(ViewPageActivity.isCnUser(app));
		Locale.setDefault(Locale.US);
		assertFalse(ViewPageActivity.isCnUser(app));
	}
}
