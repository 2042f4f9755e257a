/*
 * Shows a theme's preview images in a horizontal pager with indicator dots, and offers a button
 * that leads to installing or obtaining the launcher app. onCreate loads the attach info and picks
 * a layout from screen height and locale country. initViewPage reads preview image names from the
 * themecfg.xml asset and builds 32 pager pages that cycle through those images. init then wires
 * the dots and the button, and a background RefreshRunner posts a message every 1.5 s. The
 * main-thread handler calls changePreview for each message, until mTouchMove turns true after a
 * user drag or the last virtual page.
 */
package cz.go.fenrarex;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ViewPageActivity extends Activity implements View.OnTouchListener, ViewPager.OnPageChangeListener {

	private ViewPager mViewPager;
	private List<View> mListViews;
	/**
	 * Number of distinct preview images, which is also the number of indicator dots in use. It is
	 * set from the XML, or forced to 1 when the default preview image is used.
	 */
	private int mViewCount;//index = 0~viewCount-1
	/**
	 * Page count of the pager, set to 32 in initViewPage. Page i shows image i % mViewCount.
	 */
	private int mViewCountVirtual;
	private ImageView[] mImageViews;  
	/**
	 * Index of the dot currently shown as disabled, always kept in 0..mViewCount-1.
	 */
	private int mCurSel;
	private Button mDownloadBt;
	/**
	 * Written from the main thread by onTouch and changePreview, and polled by the RefreshRunner
	 * thread to know when to stop.
	 */
	private Boolean mTouchMove = false;
	private final int CHANGE_UI = 4;	
	/**
	 * Auto-advance starts in the middle of the 32 virtual pages so there are pages to swipe to on
	 * both sides. changePreview increments it.
	 */
	private int mCount = 16;
	private ViewPageAdapter mPageAdapter;
	private int mMyDuration = 600;  
	private AttachInfo mAi = null;
	private ArrayList<String> mPreImgNameList;
	
	
	/**
	 * Created while the activity is being constructed on the main thread, so handleMessage runs
	 * there and changePreview may touch views.
	 */
	private Handler myHandler = new Handler() {  
	    public void handleMessage(Message msg) {   
	         switch (msg.what) {
	         	case CHANGE_UI:
	         		changePreview();  
	         		break;
	         	default:
	         		break;
	         	}
	    }   

	};

	/**
	 * Each tick jumps the pager to page mCount, marks dot mCount % mViewCount and then advances.
	 * With 3 images, the first tick shows page 16 with dot 1. Once mCount reaches 32, mTouchMove
	 * stops the ticker, and setCurView would ignore a late tick at 32 anyway.
	 */
	public void changePreview() {
		if(mCount >= 0 && mCount<= mViewCountVirtual) {
			setCurView(mCount);
			setCurPoint(mCount % mViewCount);			
			mCount++;
			if (mCount == mViewCountVirtual || mCount == 0) {
				mTouchMove = true;
			}
		}			
	}

	class RefreshRunner implements Runnable{
		public void run() {
				// Posts one CHANGE_UI message roughly every 1.5 s and keeps going until mTouchMove
				// is set or the thread is interrupted.
				while (!mTouchMove){    					
				if(Thread.currentThread().isInterrupted()){
					return;
				}
				try {
					Message message = new Message();
					message.what = CHANGE_UI;
					myHandler.sendMessage(message);  
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					// Restoring the interrupt flag lets the isInterrupted check at the top of the
					// loop end the thread.
					Thread.currentThread().interrupt();
				}
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order matters. mAi is needed by init, the content view must exist before
		// findViewById, and initViewPage sets mViewCount, which init uses to size the dots. The
		// ticker starts last, so its first message finds the pager ready.
		super.onCreate(savedInstanceState);
		mAi = MergeUtil.getAttachInfo(this);
		setContentView(getLayoutResID());
		initViewPage();
		init();
		new Thread(new RefreshRunner()).start();
	}
	
	protected void onResume() {
		super.onResume();
	}

	private void initViewPage() {
		mListViews = new ArrayList<View>();	
		LayoutInflater inflater = getLayoutInflater();	
		XmlPullParser xmlPullParser = null;
		InputStream is = null;
        try {
            is = getAssets().open("themecfg.xml");
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance(); 
            factory.setNamespaceAware(true);   
            xmlPullParser = factory.newPullParser();   
            xmlPullParser.setInput(is, "UTF-8");   
        }catch (Exception e) {
            e.printStackTrace();
        }
        if(null != xmlPullParser) {
        	try {
                 // Walks the parser events until it finds the first "preview" start tag. The break
                 // there leaves the loop without reading the rest of the document.
                 while (xmlPullParser.getEventType() != XmlPullParser.END_DOCUMENT) {	 
                	if (xmlPullParser.getEventType() == XmlPullParser.START_TAG) {
                            String name = xmlPullParser.getName();                           
                            if (name.equals("preview")) {
                                mViewCount = xmlPullParser.getAttributeCount();
                                // At most four attributes are taken. mViewCount then counts only
                                // the names kept below.
                                if (mViewCount > 4) {
                                	mViewCount = 4;
                                }
                                mPreImgNameList = new ArrayList<String>(mViewCount);  
                                for (int i = 0; i != mViewCount; i++) {  
                                    String imageName = xmlPullParser.getAttributeValue(i);
                                    // Values that start with 't' are skipped.
                                    if (imageName.charAt(0) != 't') {
                                    	mPreImgNameList.add(imageName); 
                                    }                                    
                                }                            
                                // Example: attribute values "a", "tb", "c" give the list [a, c],
                                // so mViewCount becomes 2.
                                mViewCount = mPreImgNameList.size();
                                break; 
                            }
                        } else if (xmlPullParser.getEventType() == XmlPullParser.END_TAG) {
                        } else if (xmlPullParser.getEventType() == XmlPullParser.TEXT) {
                        }                                              
                    xmlPullParser.next();          				
                  }   
                }catch (Exception e) {
                    e.printStackTrace();
                }   
        }
        if(null != is) {
        	try {
        		is.close();
        	}catch (Exception e) {
        		e.printStackTrace();
        	}
        }
        // A null result covers a missing asset, a missing preview tag and a list emptied by
        // filtering. In each case one default preview image is used.
        ArrayList<Integer> idList = names2Ids(mPreImgNameList, getResources());
        if(idList == null) {
        	idList = new ArrayList<Integer>();
        	idList.add(R.drawable.themepreview);
        	mViewCount = 1;
        }
        // j wraps around idList. With 3 ids, the pages show images 0,1,2,0,1,2,… which matches the
        // pos % mViewCount dot mapping.
        int j = 0;
        mViewCountVirtual = 2 * 16;
		for (int i = 0;  i < mViewCountVirtual; i++) {
			View view = inflater.inflate(R.layout.viewitem, null);
			ImageView imageview = view.findViewById(R.id.preview);  
			imageview.setBackgroundResource(idList.get(j));
			mListViews.add(view);
			j++;
			if(j >= idList.size()) {
				j = 0;
			}
		}		
				
		mPageAdapter = new ViewPageAdapter(mListViews);
		mViewPager = findViewById(R.id.viewpager);
		mViewPager.setAdapter(mPageAdapter);
		mViewPager.setOnTouchListener(this);
		mViewPager.setOnPageChangeListener(this);
		
		
		// Swaps ViewPager's private mScroller field for a FixedSpeedScroller, so the
		// setCurrentItem animations use it. If reflection fails, the default scroller stays.
		try {
		       Field field = ViewPager.class.getDeclaredField("mScroller");
		       field.setAccessible(true);
		       field.set(mViewPager, new FixedSpeedScroller(mViewPager.getContext(),
		                    new AccelerateInterpolator()));
		      }
		catch (Exception ex) {
		      ex.printStackTrace();
		}
	}

	/**
	 * Returns null for a null or empty list. A name that has no drawable gets id 0 from
	 * getIdentifier, and that 0 is still added, so its pages get no background.
	 */
	private ArrayList<Integer> names2Ids(ArrayList<String> names, Resources resources) {
		ArrayList<Integer> ids = null;
        if (names != null && names.size()  > 0) {
        	ids =  new ArrayList<Integer>();
        	for (int i = 0; i < names.size(); i++) {
            	int id = resources.getIdentifier(names.get(i), "drawable", this.getPackageName());
            	ids.add(id);	
            }
        }
		return ids;      	
	}
	
	private void init() {
		RelativeLayout layout = findViewById(R.id.theme_Bg);
		// The cast requires the theme_Bg layout's background to be a BitmapDrawable. Repeat tiling
		// fills the whole layout with it.
		BitmapDrawable drawable = (BitmapDrawable)layout.getBackground();
		drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		
		LinearLayout linearLayout = findViewById(R.id.llayout);  
		mImageViews = new ImageView[mViewCount];
		// The first mViewCount children of llayout must be ImageViews. The tag stores each dot's
		// index.
		for (int i = 0; i < mViewCount; i++) { 
			mImageViews[i] = (ImageView) linearLayout.getChildAt(i);
			mImageViews[i].setEnabled(true);
			mImageViews[i].setTag(i);
		}
		mCurSel = 0;
		mImageViews[mCurSel].setEnabled(false);
				
        mDownloadBt = findViewById(R.id.download);
        // The label changes only when attach info reports an attached APK. Chinese-language
        // locales get a different fixed string.
        if ((mAi != null) && mAi.IsAttachApk()){
			String btnText = "Install GO Launcher";   	    		
	    	if(Locale.getDefault().getLanguage().equals("zh")){                   
	    		btnText = "\u00c2\u00c6\u00e2\u00cb\u00a3\u00d6GO\u00ca\u00b0\u00e5\u00c8\u00f9\u00a2";
	    	}
	    	mDownloadBt.setText(btnText);
		}
        mDownloadBt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				goDownload();
			    ThemeUtils.activeApplyThemeFlag(ViewPageActivity.this);
			}
		});
	}	
	
    /**
     * Positions outside 0..mViewCountVirtual-1 are ignored.
     */
    private void setCurView(int pos){
		if(pos >= 0 && pos < mViewCountVirtual){
			mViewPager.setCurrentItem(pos);
		}
	}
	
    /**
     * Callers pass an index already reduced modulo mViewCount. The mCurSel check skips a redundant
     * toggle. It re-enables the old dot and disables the new one.
     */
    private void setCurPoint(int index){	    
		if(index >= 0 && index <= mViewCountVirtual - 1&& mCurSel != index){			
			mImageViews[mCurSel].setEnabled(true);
			mImageViews[index % mViewCount].setEnabled(false);
			mCurSel = index % mViewCount;				
		}
	}

	public void onPageScrollStateChanged(int state) {
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {		
	}

	@Override
	public void onPageSelected(int pos) {					
		setCurPoint(pos % mViewCount);
	}

    protected void onDestroy() {  
        super.onDestroy();
        // Ending the whole process also ends the RefreshRunner thread.
        android.os.Process.killProcess(android.os.Process.myPid());
    }    
    
    @Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		if (MotionEvent.ACTION_MOVE == action){
			mTouchMove = true;
		}
		return false;
	}
    
    /**
     * download GO Launcher
     */
    private void goDownload() {
    	String link = "https://files.example/launcher.apk";
    	if ((mAi != null) && mAi.IsAttachApk() ) {
    		String apkFileName = MergeUtil.getMergeFileName();
    		File file = new File(apkFileName);
    		if (file != null && file.exists()) {
    			installApplication(getApplicationContext(),apkFileName);
    		} else {
    			downloadGoLauncher(link);
    		}
    		finish();
		}else{
			if(isCnUser(this)){
				downloadGoLauncher(link);
			}else{
				String marketUri = "market://details?id=com.gau.go.launcherex&referrer=utm_source%3DGO_Theme%26utm_medium%3DCPC%26utm_term%3DGO%26utm_content%3Dtextlink%26utm_campaign%3DGO_Theme";
				Intent marketIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(marketUri));
				marketIntent.setPackage("com.android.vending");
				marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					startActivity(marketIntent);
					finish();
				} catch (ActivityNotFoundException e) {
					downloadGoLauncher(link);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
    
    /**
     * With a ready SIM and a non-empty operator code, the user counts when the code starts with
     * "460", e.g. "46001". Otherwise it checks whether the default locale's country contains "CN".
     * A null context gives false.
     */
    public static boolean isCnUser(Context context){
		boolean isCnUser = false;
		if(context != null){
			TelephonyManager telManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			boolean simAvailable = true;			
			if (telManager.getSimState() != TelephonyManager.SIM_STATE_READY) {
				simAvailable = false;
			}
			String operator = telManager.getSimOperator();
			if(operator == null || operator.equals("") || !simAvailable){
				String countryCode = Locale.getDefault().getCountry();
				if(countryCode != null && countryCode.contains("CN")){
					isCnUser = true;
				}					
			}else{
				if (operator.length() >= 3 && operator.substring(0, 3).equals("460")) {
					isCnUser = true;
				}
			}
		}
		
		return isCnUser;
	}
   
    private void installApplication(Context context,String apkFilePathName) {    
    	try{
    		// Opens the file as a package archive. The new-task flag is added only for
    		// non-Activity contexts, such as the application context passed by goDownload.
    		Uri uri = Uri.fromFile(new File(apkFilePathName));
    		Intent intent = new Intent(Intent.ACTION_VIEW);
    		intent.setDataAndType(uri, "application/vnd.android.package-archive");

    		if(!(context instanceof Activity) ){
    			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		}
    		context.startActivity(intent);   
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    /**
     * Download GO Launcher according to download link
     *     
     */
    private void downloadGoLauncher(String aLink) {
    // The attach-info options are checked in a fixed order and the first match wins. aLink is used
    // only when mAi is null or offers nothing.
    if ((mAi != null) && mAi.IsGotoKTOllehMarket()) {
	    	ThemeUtils.gotoKTOlleh_Market(this);
		} else if ((mAi != null) && mAi.IsGotoKOOZ()) {
			ThemeUtils.gotoOZPID(this);
		} else if ((mAi != null) && mAi.IsGotoKOTS()) {
			ThemeUtils.gotoKO_TS(this);
		} else if ((mAi != null) && mAi.mApkUrl != null) {
			GoLauncherUtils.downloadGoLauncher(this, mAi.mApkUrl);
		} else{
			GoLauncherUtils.downloadGoLauncher(this, aLink);
		} 
    }
    
    private int getLayoutResID() {
    	// get screen size
    	DisplayMetrics dm = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(dm);
    	int curScreenHeight = dm.heightPixels;
    	
    	String country = getResources().getConfiguration().locale.getCountry();
    	// The cutoff is in pixels. Example: an 800 px high screen with country "US" gives
    	// main_english. "CN", or any country ending in "TW", gives the localized layouts.
    	if (curScreenHeight <= 480) {
    		if (country.equals("CN") || country.endsWith("TW")) {
    			return R.layout.main_mini;
    		} else {
    			return R.layout.main_mini_english;
    		}
    	} else {
    			if (country.equals("CN") || country.endsWith("TW")) {
        			return R.layout.main;
        		} else {
        			return R.layout.main_english;
        		}
    	}
	}
}
