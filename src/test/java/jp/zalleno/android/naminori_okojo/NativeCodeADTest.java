package jp.zalleno.android.naminori_okojo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Process;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amoad.amoadsdk.AMoAdSdkWallActivity;

import java.util.Set;

import jp.beyond.bead.Bead;
import jp.maru.android.adynamic.AD;
import jp.maru.mrd.IconContent;
import jp.maru.mrd.IconLoader;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/** Starts the app as Android does, then makes NativeCodeAD's calls as the game makes them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class NativeCodeADTest {
	/**
	 * One 4×4 bitmap is shared by every received icon, so cell images can be checked by identity.
	 */
	private final Bitmap icon = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
	private ActivityController<AppActivity> controller;
	private NativeCodeAD ad;

	@Before
	public void start() {
		// setup() runs create, start and resume, which sets Cocos2dxActivity.mActivity and
		// mMainContainer; the init calls below come after it so they find those statics.
		controller = Robolectric.buildActivity(AppActivity.class).setup();
		NativeCodeAD.initADynamic();
		NativeCodeAD.initAst();
		NativeCodeAD.initBead();
		ad = NativeCodeAD.sharedManager();
	}

	/**
	 * Tests that end by releasing the manager leave a fresh instance whose getAD() is null, so the
	 * guard skips a second teardown for them.
	 */
	@After
	public void release() {
		if (NativeCodeAD.sharedManager().getAD() != null) {
			NativeCodeAD.nonDisplayAst();
			NativeCodeAD.releaseSharedManager();
		}
	}

	@Test
	public void startPutsTheAdViewAndBothIconRowsOnScreen() {
		FrameLayout container = Cocos2dxActivity.mMainContainer;
		assertSame(controller.get(), Cocos2dxActivity.mActivity);
		// The engine container must be the activity's content view, since every ad view is added
		// to it.
		assertSame(container, ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0));

		assertEquals("http://adynamic.maru.jp/naminori_android.txt", ad.getAD().providerUrl);
		FrameLayout adView = ad.getADView();
		assertSame(container, adView.getParent());
		assertEquals(320, adView.getMinimumWidth());
		assertEquals(256, adView.getMinimumHeight());
		// Under xhdpi the density is 2, so this is a height in pixels, not dp.
		assertEquals(341, adView.getLayoutParams().height);
		assertTrue(ad.getGameFeatAppController().activated);

		// The container holds the ad view at index 0, then one RelativeLayout wrapper per icon
		// row.
		assertEquals(3, container.getChildCount());
		assertRow(ad.getIconLinearLayout(), container.getChildAt(1), 0);
		// The title row's wrapper has no bottom padding; the result row's wrapper is padded 320
		// px, so that row sits higher on screen.
		assertRow(ad.getIconLinearLayoutForResult(), container.getChildAt(2), 320);
		assertEquals(Set.of(0, 1), ad.getIconLoader().handlers.keySet());
		assertEquals(Set.of(4, 5), ad.getIconLoaderForResult().handlers.keySet());
		// The manager itself is the handler registered for the result loader's slots.
		assertSame(ad, ad.getIconLoaderForResult().handlers.get(5));
	}

	@Test
	public void displayShowsOneRowAtATimeAndNonDisplayHidesBoth() {
		NativeCodeAD.displayAst();
		assertRows(View.VISIBLE, View.INVISIBLE);
		assertTrue(ad.getIconLoader().loading);
		NativeCodeAD.displayAstForResult();
		// Showing the result row hides the title row, so only one row is visible at a time.
		assertRows(View.INVISIBLE, View.VISIBLE);
		assertTrue(ad.getIconLoaderForResult().loading);
		NativeCodeAD.nonDisplayAst();
		assertRows(View.INVISIBLE, View.INVISIBLE);
		assertFalse(ad.getIconLoader().loading || ad.getIconLoaderForResult().loading);
	}

	@Test
	public void iconContentFillsOneCellPerSlot() {
		receive(0, "A");
		receive(1, "B");
		LinearLayout title = ad.getIconLinearLayout();
		assertEquals(2, title.getChildCount());
		for (int i = 0; i < 2; i++) {
			LinearLayout cell = (LinearLayout) title.getChildAt(i);
			assertEquals(1f, ((LinearLayout.LayoutParams) cell.getLayoutParams()).weight, 0f);
			assertSame(icon, ((BitmapDrawable) imageOf(cell).getDrawable()).getBitmap());
			TextView text = cell.findViewById(R.id.icon_text);
			assertEquals(i == 0 ? "A" : "B", text.getText().toString());
			assertEquals(0xFFFFFFFF, text.getCurrentTextColor());
		}

		receive(4, "C");
		receive(5, "D");
		LinearLayout result = ad.getIconLinearLayoutForResult();
		// The result row has four cells; slot 4 fills cell 0 and slot 5 fills cell 3, leaving
		// cells 1 and 2 empty.
		assertEquals(4, result.getChildCount());
		assertEquals("C", titleOf(result.getChildAt(0)));
		assertEquals(0, ((ViewGroup) result.getChildAt(1)).getChildCount());
		assertEquals(0, ((ViewGroup) result.getChildAt(2)).getChildCount());
		assertEquals("D", titleOf(result.getChildAt(3)));

		// Receiving slot 0 again replaces that cell's contents in place; it still holds one child
		// and the row still has two cells.
		receive(0, "E");
		assertEquals(2, title.getChildCount());
		assertEquals(1, ((ViewGroup) title.getChildAt(0)).getChildCount());
		assertEquals("E", titleOf(title.getChildAt(0)));
	}

	@Test
	public void iconPressDarkensAndTapRoutesByTitle() {
		receive(0, "おすすめアプリ");
		receive(1, "おすすめゲーム");
		receive(4, "Other");
		ImageView wall = imageOf(ad.getIconLinearLayout().getChildAt(0));
		// Pressing an icon sets a color filter on it, and lifting the finger clears the filter.
		wall.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertNotNull(wall.getColorFilter());
		wall.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertNull(wall.getColorFilter());

		wall.performClick();
		assertEquals(AMoAdSdkWallActivity.class.getName(),
				shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
		imageOf(ad.getIconLinearLayout().getChildAt(1)).performClick();
		assertTrue(ad.getGameFeatAppController().shown);
		imageOf(ad.getIconLinearLayoutForResult().getChildAt(0)).performClick();
		assertEquals(Integer.valueOf(4), ad.getIconLoaderForResult().touched);
	}

	@Test
	public void pauseAndResumeFollowTheShownRow() {
		NativeCodeAD.displayAst();
		controller.pause();
		assertRows(View.INVISIBLE, View.INVISIBLE);
		assertFalse(ad.getIconLoader().loading || ad._adController.preloading);
		controller.resume();
		assertRows(View.VISIBLE, View.INVISIBLE);
		assertTrue(ad.getIconLoader().loading && ad._adController.preloading);

		NativeCodeAD.displayAstForResult();
		controller.pause();
		assertRows(View.INVISIBLE, View.INVISIBLE);
		assertFalse(ad.getIconLoaderForResult().loading);
		controller.resume();
		assertRows(View.INVISIBLE, View.VISIBLE);
		assertTrue(ad.getIconLoaderForResult().loading);
	}

	@Test
	public void exitAdFinishReleasesAndKillsTheProcess() {
		Bead bead = ad.getBead();
		NativeCodeAD.displayBead();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
		assertTrue(bead.ended);
		assertFalse(dialog.isShowing());
		assertNotSame(ad, NativeCodeAD.sharedManager());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void releaseStopsEverythingAndLeavesAFreshInstance() {
		AD driver = ad.getAD();
		IconLoader<Integer> titleLoader = ad.getIconLoader();
		IconLoader<Integer> resultLoader = ad.getIconLoaderForResult();
		// Both loaders are started first so that stopping them can be seen.
		titleLoader.startLoading();
		resultLoader.startLoading();
		NativeCodeAD.releaseSharedManager();

		assertFalse(driver.active);
		assertTrue(driver.destroyed);
		assertFalse(titleLoader.loading || resultLoader.loading);
		assertNull(ad.getIconLoader());
		assertNull(ad.getIconLoaderForResult());
		assertTrue(ad.getBead().ended);
		NativeCodeAD fresh = NativeCodeAD.sharedManager();
		assertNotSame(ad, fresh);
		assertNull(fresh.getAD());
		assertNull(fresh.getIconLinearLayout());
		assertNull(fresh.getBead());
	}

	@Test
	public void nothingShownOrNoInstanceLeavesPauseResumeAndReleaseIdle() {
		controller.pause();
		controller.resume();
		assertRows(View.VISIBLE, View.VISIBLE);
		assertFalse(ad.getIconLoader().loading || ad.getIconLoaderForResult().loading);

		// Two releases in a row and a lifecycle pass with no initialised manager must not throw;
		// the fresh instance has no AID controller.
		NativeCodeAD.releaseSharedManager();
		NativeCodeAD.releaseSharedManager();
		controller.pause();
		controller.resume();
		assertNull(NativeCodeAD.sharedManager()._adController);
	}

	private void receive(int slot, String title) {
		// The slot picks the loader the way the SDK would: below 4 goes to the title loader, the
		// rest to the result loader.
		ad.iconLoaderDidReceiveContent(slot < 4 ? ad.getIconLoader() : ad.getIconLoaderForResult(), slot,
				new IconContent(icon, title));
	}

	private void assertRows(int title, int result) {
		assertEquals(title, ad.getIconLinearLayout().getVisibility());
		assertEquals(result, ad.getIconLinearLayoutForResult().getVisibility());
	}

	/**
	 * A row must be bottom-aligned in its own RelativeLayout wrapper, 160 px tall, with the given
	 * bottom padding on the wrapper.
	 */
	private static void assertRow(LinearLayout row, View parent, int bottomPadding) {
		assertTrue(parent instanceof RelativeLayout);
		assertSame(parent, row.getParent());
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) row.getLayoutParams();
		assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		assertEquals(160, params.height);
		assertEquals(bottomPadding, parent.getPaddingBottom());
	}

	private static ImageView imageOf(View cell) {
		return cell.findViewById(R.id.icon_image);
	}

	private static String titleOf(View cell) {
		return ((TextView) cell.findViewById(R.id.icon_text)).getText().toString();
	}
}
