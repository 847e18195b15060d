/*
 * Bridges a Cocos2d-x game to several Android ad SDKs through static entry points, most of which
 * post their work to the UI thread with runOnUiThread. One lazily created shared instance holds
 * every ad object and view, so the init methods must run before the display, pause, resume and
 * release methods, which dereference what init stored. Icon ads use two loaders, one for the title
 * row and one for the result row. astStatus records which row is showing so that pauseAst and
 * resumeAst can stop and restore it. Loaded icons come back through the IconHandler callback,
 * which builds or rebuilds one cell per key and wires its click to a wall or to the loader.
 */
package jp.zalleno.android.naminori_okojo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amoad.amoadsdk.AMoAdSdkWallActivity;

import java.util.HashMap;

import jp.basicinc.gamefeat.android.sdk.controller.GameFeatAppController;
import jp.beyond.bead.Bead;
import jp.live_aid.aid.AdController;
import jp.maru.android.adynamic.AD;
import jp.maru.mrd.IconContent;
import jp.maru.mrd.IconHandler;
import jp.maru.mrd.IconLoader;

import org.cocos2dx.lib.Cocos2dxActivity;

public class NativeCodeAD implements IconHandler<Integer> {
	private static final String PROJECT_ADPROVIDER_URL = "http://adynamic.maru.jp/naminori_android.txt";
	private static final String BEAD_SID = "YOUR_BEAD_SID";
	private static final String AID_CODE = "YOUR_AID_CODE";
	
    /**
     * Darkens a touched icon: the semi-transparent grey is drawn over the icon's own pixels only
     * (SRC_ATOP), so transparent corners stay clear.
     */
    private static final PorterDuffColorFilter COLOR_FILTER_TOUCH = 
            new PorterDuffColorFilter(0x88444444, PorterDuff.Mode.SRC_ATOP);

	/**
	 * Set by initBead once the posted task runs; pauseAst and resumeAst check it for null because
	 * they can run before that.
	 */
	AdController _adController;
	private Bead _bead = null;
	
	private static NativeCodeAD _instance = null;
	/**
	 * Cell container per icon key (0 and 1 for the title row, 4 and 5 for the result row), so a
	 * reloaded icon replaces its own cell instead of adding another.
	 */
	private HashMap<Integer, LinearLayout> _iconLinearLayoutMap;
	private AD _ad; // 動的広告ドライバ
	private FrameLayout _adView;
	private IconLoader<Integer> _iconLoader;
	private IconLoader<Integer> _iconLoaderForResult;
	private LinearLayout _iconLinearLayout;
	private LinearLayout _iconLinearLayoutForResult;
	private GameFeatAppController _gfAppController = null;

	public void setGameFeatAppController(GameFeatAppController controller)
	{
		_gfAppController = controller;		
	}

	public GameFeatAppController getGameFeatAppController()
	{
		return _gfAppController;
	}
	
	/**
	 * Creates the instance on first use; every later call returns that same object until
	 * releaseSharedManager clears it.
	 */
	public static NativeCodeAD sharedManager(){
    	if(_instance == null){
    		_instance = new NativeCodeAD();
        }
    	return _instance;
    }

	/**
	 * Requires initADynamic, initAst and initBead to have run, since each getter's result is
	 * dereferenced. Clearing _instance afterwards means the next sharedManager call builds a
	 * fresh, empty instance whose icon map starts over.
	 */
	public static void releaseSharedManager(){
    	if(_instance != null){
			_instance.getAD().onInactivate();
			_instance.getAD().destroy();
			_instance.getIconLoader().stopLoading();
			 _instance.setIconLoader(null);
			_instance.getIconLoaderForResult().stopLoading();
			_instance.setIconLoaderForResult(null);
			_instance.getBead().endAd();
    	}		
    	_instance = null;
    }	
	
	private NativeCodeAD(){
		_adView = null;
		_ad = null;
		_iconLoader = null;
		_iconLoaderForResult = null;
		_iconLinearLayout = null;
		_iconLinearLayoutForResult = null;
		_iconLinearLayoutMap = new HashMap<Integer, LinearLayout>();
	}
	
	public void setAD(AD ad){
		_ad = ad;
	}
	
	public AD getAD(){
		return _ad;
	}

	public void setADView(FrameLayout adView) {
		_adView = adView;
	}

	public FrameLayout getADView(){
		return _adView;
	}

	public void setIconLoader(IconLoader<Integer> iconLoader) {
		_iconLoader = iconLoader;
	}

	public IconLoader<Integer> getIconLoader(){
		return _iconLoader;
	}

	public void setIconLoaderForResult(IconLoader<Integer> iconLoaderForResult) {
		_iconLoaderForResult = iconLoaderForResult;
	}
	
	public IconLoader<Integer> getIconLoaderForResult(){
		return _iconLoaderForResult;
	}
	
	public void setIconLinearLayout(LinearLayout iconLinearLayout) {
		_iconLinearLayout = iconLinearLayout;
	}
	
	public LinearLayout getIconLinearLayout(){
		return _iconLinearLayout;
	}
	
	public void setIconLinearLayoutForResult(LinearLayout iconLinearLayoutForResult) {
		_iconLinearLayoutForResult = iconLinearLayoutForResult;
	}
	
	public LinearLayout getIconLinearLayoutForResult(){
		return _iconLinearLayoutForResult;
	}
	
	public void setBead(Bead bead) {
		_bead = bead;
	}
	
	public Bead getBead() {
		return _bead;
	}
	
	//動的広告ドライバの初期化関数
	public static void initADynamic(){
		// The static provider URL is assigned before the AD below is constructed.
		AD.ADPROVIDER_URL = PROJECT_ADPROVIDER_URL;
		final Cocos2dxActivity activity = Cocos2dxActivity.mActivity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				NativeCodeAD androidAd = NativeCodeAD.sharedManager();

				GameFeatAppController gfAppController = new GameFeatAppController();
				gfAppController.activateGF(activity, false, false, false);
				androidAd.setGameFeatAppController(gfAppController);
				
				AD ad = new AD(activity);
				androidAd.setAD(ad);
				
				FrameLayout adView = (FrameLayout)ad.getADView();
				// Sizes are raw pixels from the design resolution with integer division: minimum
				// 640/2 = 320 wide and 1024/4 = 256 high, fixed height 1024/3 = 341.
				adView.setMinimumWidth(DESIGN_RESOLUTION_SIZE_WIDTH / 2);
				adView.setMinimumHeight(DESIGN_RESOLUTION_SIZE_HEIGHT / 4);
				FrameLayout.LayoutParams FLParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, DESIGN_RESOLUTION_SIZE_HEIGHT / 3);
				adView.setLayoutParams(FLParams);

				androidAd.setADView(adView);
				FrameLayout mainContainer = Cocos2dxActivity.mMainContainer;
				// Added last, so it is drawn above the container's earlier children.
				mainContainer.addView(adView);
			}
		});
	}
	
	//動的広告の表示関数（何もしない）
	public static void displayADynamic(boolean isDisplay){
		return;
	}
	
	//アイコン広告の初期化関数
	public static void initAst(){
		final Cocos2dxActivity activity = Cocos2dxActivity.mActivity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				NativeCodeAD androidAd = NativeCodeAD.sharedManager();

				Context context =  activity.getApplicationContext();
				// The two loaders use different media codes, so the title and result screens each
				// get their own set of icons.
				IconLoader<Integer> iconLoader = new IconLoader<Integer>(AST_ICON_MEDIA_CODE, context);
				androidAd.setIconLoader(iconLoader);

				IconLoader<Integer> iconLoaderForResult = new IconLoader<Integer>(AST_ICON_MEDIA_CODE_RESULT, context);
				androidAd.setIconLoaderForResult(iconLoaderForResult);

				LinearLayout iconLinearLayout = new LinearLayout(context);
				iconLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
				// Row height is the icon size in dp converted to pixels, e.g. 80 × 2.0 density =
				// 160 px, pinned to the bottom of its RelativeLayout wrapper.
				RelativeLayout.LayoutParams RLParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, (int)(AST_ICON_SIZE_WIDTH * activity.getResources().getDisplayMetrics().density));
				RLParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				iconLinearLayout.setLayoutParams(RLParams);
				androidAd.setIconLinearLayout(iconLinearLayout);
				
				RelativeLayout relativeLayout = new RelativeLayout(context);
				relativeLayout.addView(iconLinearLayout);

				FrameLayout mainContainer = Cocos2dxActivity.mMainContainer;
				mainContainer.addView(relativeLayout);

				LinearLayout iconLinearLayoutForResult = new LinearLayout(context);
				iconLinearLayoutForResult.setGravity(Gravity.CENTER_HORIZONTAL);
				RelativeLayout.LayoutParams RLParamsForResult = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, (int)(AST_ICON_SIZE_WIDTH * activity.getResources().getDisplayMetrics().density));
				RLParamsForResult.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				iconLinearLayoutForResult.setLayoutParams(RLParamsForResult);
				androidAd.setIconLinearLayoutForResult(iconLinearLayoutForResult);
				
				RelativeLayout relativeLayoutForResult = new RelativeLayout(context);
				relativeLayoutForResult.addView(iconLinearLayoutForResult);
				// Bottom padding of 160 dp lifts the result row above the bottom edge, where the
				// title row sits.
				relativeLayoutForResult.setPadding(0, 0, 0, (int)(160 * activity.getResources().getDisplayMetrics().density));
				mainContainer.addView(relativeLayoutForResult);

				// These keys are the ids that later arrive in iconLoaderDidReceiveContent, which
				// uses them to choose the row and the cell order.
				iconLoader.putIconHandler(0, androidAd);
				iconLoader.putIconHandler(1, androidAd);
				iconLoaderForResult.putIconHandler(4, androidAd);
				iconLoaderForResult.putIconHandler(5, androidAd);
			}
		});
	}
	
	private static float AD_BANNER_WIDTH = 320;
	private static float AD_BANNER_HEIGHT = 50;
	private static int DESIGN_RESOLUTION_SIZE_WIDTH = 640;
	private static int DESIGN_RESOLUTION_SIZE_HEIGHT = 1024;

	private static String AST_ICON_MEDIA_CODE = "YOUR_AST_MEDIA_CODE_TITLE";
	private static String AST_ICON_MEDIA_CODE_RESULT = "YOUR_AST_MEDIA_CODE_RESULT";
	private static String AST_PROMOTION_KEY = "";
	private static float AST_ICON_SIZE_WIDTH = 80;
	private static float AST_ICON_SIZE_HEIGHT = 80;
	private static float AST_PROMOTION_RETRY_INTERVAL = 20;
	
	//アイコン広告の表示関数
	public static void displayAst(){
		final Cocos2dxActivity activity = Cocos2dxActivity.mActivity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				NativeCodeAD androidAd = NativeCodeAD.sharedManager();
				
				// Only one row is visible at a time; the result row is hidden even if it was never
				// shown.
				androidAd.getIconLinearLayout().setVisibility(View.VISIBLE);
				androidAd.getIconLinearLayoutForResult().setVisibility(View.INVISIBLE);
				
				androidAd.getIconLoader().startLoading();
				// Set inside the posted task, so astStatus only changes once the UI thread has
				// actually shown the row.
				astStatus = 1;
			}
		});
	}
	
	//アイコン広告の結果画面での表示関数
	public static void displayAstForResult(){
		final Cocos2dxActivity activity = Cocos2dxActivity.mActivity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				NativeCodeAD androidAd = NativeCodeAD.sharedManager();

				androidAd.getIconLinearLayout().setVisibility(View.INVISIBLE);
				androidAd.getIconLinearLayoutForResult().setVisibility(View.VISIBLE);
				
				androidAd.getIconLoaderForResult().startLoading();
				astStatus = 2;
			}
		});
	}
	
	//アイコン広告を非表示にする関数
	public static void nonDisplayAst(){
		final Cocos2dxActivity activity = Cocos2dxActivity.mActivity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Both loaders are stopped and both rows hidden, whichever one was active.
				astStatus = 0;
				NativeCodeAD androidAd = NativeCodeAD.sharedManager();				
				androidAd.getIconLoader().stopLoading();
				androidAd.getIconLoaderForResult().stopLoading();
				androidAd.getIconLinearLayout().setVisibility(View.INVISIBLE);
				androidAd.getIconLinearLayoutForResult().setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * Runs on the calling thread rather than being posted, and leaves astStatus unchanged so
	 * resumeAst knows which row to bring back.
	 */
	public static void pauseAst() {
		if (astStatus == 1) {
			NativeCodeAD.sharedManager().getIconLoader().stopLoading();
			NativeCodeAD.sharedManager().getIconLinearLayout().setVisibility(View.INVISIBLE);
		} else if (astStatus == 2) {
			NativeCodeAD.sharedManager().getIconLoaderForResult().stopLoading();
			NativeCodeAD.sharedManager().getIconLinearLayoutForResult().setVisibility(View.INVISIBLE);
		}
		if (NativeCodeAD.sharedManager()._adController != null) {
			NativeCodeAD.sharedManager()._adController.stopPreloading();
		}
	}

	/**
	 * Re-posts the matching display call. It does nothing for icons when astStatus is 0, i.e.
	 * after nonDisplayAst or before any display.
	 */
	public static void resumeAst() {
		if (astStatus == 1) {
			NativeCodeAD.displayAst();
		} else if (astStatus == 2) {
			NativeCodeAD.displayAstForResult();
		}

		if (NativeCodeAD.sharedManager()._adController != null) {
			NativeCodeAD.sharedManager()._adController.startPreloading();
		}
	}
	
	//コンバージョン通知（何もしない）
	public static void notificationConversionAst(){
	}
	
	// 0: 非表示, 1: タイトル用表示中, 2: 結果画面用表示中
	private static int astStatus = 0;

	//ビヨンド広告の初期化関数
	public static void initBead(){
    	final Cocos2dxActivity activity = Cocos2dxActivity.mActivity;
    	activity.runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
    			// The exit instance is requested ahead of time so displayBead can show it without
    			// waiting for a load.
    			Bead bead = Bead.createExitInstance(BEAD_SID, Bead.ContentsOrientation.Portrait);
		        bead.requestAd(activity);
				NativeCodeAD androidAd = NativeCodeAD.sharedManager();
				androidAd.setBead(bead);

				// Finishing the exit ad ends it, tears down every SDK object through
				// releaseSharedManager, then kills the app's own process.
				bead.setOnFinishClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						NativeCodeAD androidAd = NativeCodeAD.sharedManager();
						Bead bead = androidAd.getBead();
						bead.endAd();
		    			NativeCodeAD.releaseSharedManager();
		    			Process.killProcess(Process.myPid());
					}
				});

		        // Subclassed only to add the same release-and-kill shutdown after the SDK's own
		        // quit-button handling.
		        AdController adController = new AdController(AID_CODE, activity) {
		            @Override
		            protected void dialogQuitButtonWasClicked(Dialog dialog, View view) {
		                super.dialogQuitButtonWasClicked(dialog, view);
		    			NativeCodeAD.releaseSharedManager();
		    			Process.killProcess(Process.myPid());
		            }
		        };
		        adController.startPreloading();
				// Stored after preloading has started; pauseAst and resumeAst later stop and
				// restart this preloading.
				NativeCodeAD.sharedManager()._adController = adController;
			}
		});
	}
    
	//ビヨンド広告の表示関数
	public static void displayBead(){
    	final Cocos2dxActivity activity = Cocos2dxActivity.mActivity;
    	activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				NativeCodeAD androidAd = NativeCodeAD.sharedManager();
				Bead bead = androidAd.getBead();
		        // Requires initBead's posted task to have run; otherwise getBead returns null.
		        bead.showAd(activity);
			}
		});
    }
    
    /*****************
     * IconHandler Methods
     ******************/
	@Override
	public void iconLoaderClearContent(IconLoader<Integer> loader, Integer key) {}

	/**
	 * A failed load leaves any existing cell for this key unchanged.
	 */
	@Override
	public void iconLoaderDidFailToLoad(IconLoader<Integer> loader, Integer key) {}

	@Override
	public void iconLoaderDidReceiveContent(final IconLoader<Integer> loader, final Integer id, final IconContent content) {
	    // Called by the loader with a key registered in initAst. All view work is posted to the UI
	    // thread.
	    final Cocos2dxActivity activity = Cocos2dxActivity.mActivity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Context context =  activity.getApplicationContext();
				NativeCodeAD androidAd = NativeCodeAD.sharedManager();

				LinearLayout baseLinear = null;
				Drawable d = null;
				// On reload, the old drawable is captured before the children are removed so its
				// bitmap can be recycled once the new view exists.
				if (_iconLinearLayoutMap.get(id) != null) {
					baseLinear = _iconLinearLayoutMap.get(id);
					d = ((ImageView)baseLinear.findViewById(R.id.icon_image)).getDrawable();
					// The cell container keeps its place in the row; only its contents are rebuilt
					// by the inflate below.
					baseLinear.removeAllViewsInLayout();
				} else {
					baseLinear = new LinearLayout(context);
					// Width 1 with weight 1.0 makes every cell and spacer share the row width
					// equally.
					LinearLayout.LayoutParams LLSubParams = new LinearLayout.LayoutParams(1, (int)(AST_ICON_SIZE_WIDTH * activity.getResources().getDisplayMetrics().density), 1.0f);
					baseLinear.setLayoutParams(LLSubParams);
					baseLinear.setGravity(Gravity.CENTER_HORIZONTAL);
					// Title cells are appended in the order the keys arrive.
					if (id == 0 || id == 1) {
						androidAd.getIconLinearLayout().addView(baseLinear);
					} else {
						// 結果画面用は空のスペーサーを並べてアイコンの位置を調整する
						LinearLayout spacer = new LinearLayout(context);
						spacer.setLayoutParams(LLSubParams);
						spacer.setGravity(Gravity.CENTER_HORIZONTAL);
						// The spacer goes before key 5 and after key 4. If 4 arrives first the row
						// becomes [4, spacer, spacer, 5], putting the icons at the outer quarters;
						// if 5 arrives first it becomes [spacer, 5, 4, spacer].
						if (id == 5 ) {
							androidAd.getIconLinearLayoutForResult().addView(spacer);
						}
						androidAd.getIconLinearLayoutForResult().addView(baseLinear);
						if (id == 4 ) {
							androidAd.getIconLinearLayoutForResult().addView(spacer);
						}
					}
					_iconLinearLayoutMap.put(id, baseLinear);
				}
				
				LayoutInflater inflater = activity.getLayoutInflater();
				// attachToRoot is true, so the inflated icon view becomes baseLinear's child and
				// is found by id below.
				inflater.inflate(R.layout.app_icon, baseLinear, true);
				
				ImageView imageView = baseLinear.findViewById(R.id.icon_image);
				TextView textView = baseLinear.findViewById(R.id.icon_text);

				// The old icon's bitmap is recycled, unless the same bitmap arrives again.
				if (d != null && d instanceof BitmapDrawable) {
					BitmapDrawable b = (BitmapDrawable)d;
					Bitmap oldImage = b.getBitmap();
					// The identity check keeps the bitmap that is about to be displayed from being
					// recycled when the loader hands back the same object.
					if (oldImage != null && !oldImage.isRecycled() && oldImage != content.getIcon()) {
						oldImage.recycle();
					}
				}

				imageView.setImageBitmap(content.getIcon());
				
				textView.setText(content.getTitle());
				textView.setTextColor(Color.WHITE);
				textView.setShadowLayer(1f, 1f, 1f, Color.BLACK);
				
	            imageView.setOnTouchListener(new View.OnTouchListener() {
	                @Override
	                public boolean onTouch(View v, MotionEvent event) {
	                    switch (event.getAction()) {
	                    case MotionEvent.ACTION_DOWN:
	                        ((ImageView)v).setColorFilter(COLOR_FILTER_TOUCH);
	                        break;
	                    case MotionEvent.ACTION_UP:
	                    case MotionEvent.ACTION_CANCEL:
	                        ((ImageView)v).clearColorFilter();
	                        break;
	                    }
	                    // Returning false leaves the event unconsumed, so the click listener set
	                    // below still fires after the tint.
	                    return false;
	                }
	            });
				
				// Two fixed titles open in-app walls (the GameFeat controller or the AMoAd wall
				// activity) instead of the loader's own touch handling; the match is exact string
				// equality.
				if (content.getTitle().equals("おすすめゲーム")) {
					imageView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							NativeCodeAD androidAd = NativeCodeAD.sharedManager();
							GameFeatAppController gfAppController = androidAd.getGameFeatAppController();
							gfAppController.show(activity);
						}
					});
				} else if (content.getTitle().equals("おすすめアプリ")) {
					imageView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(activity, AMoAdSdkWallActivity.class);
							activity.startActivity(intent);
						}
					});
				} else {
					imageView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Uses the loader and key captured from this callback, so the click is
							// reported to the loader that supplied the icon.
							loader.processTouch(id);
						}
					});
				}
			}
		});		
	}
}
