/*
 * Hosts the libGDX game in a fullscreen activity and lays a banner ad over it at the top-left
 * corner. The game controls the ad only through the request-handler methods at the end of the
 * class. Each of those methods just posts a message code to handler, so all ad-view changes run on
 * the thread that created the activity. The three flags are shared between messages: the ad is
 * loaded only by an UPDATE_ADS that arrives after LOAD_ADS, and a show or hide request takes
 * effect only on a later UPDATE_ADS once the ad reports ready.
 */
package com.dortevo.mineralvalley;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.kuguo.ad.KuguoAdsManager;
import com.dortevo.mineralmines.IActivityRequestHandler;
import com.dortevo.mineralmines.MineralGame;

public class MineralMineActivity extends AndroidApplication implements IActivityRequestHandler 
{
	/**
	 * Static, so it is shared by every instance; onCreate reads it to pick which ad unit id the
	 * banner uses.
	 */
	static boolean PRO_VERSION = false;
    protected AdView adView;
    protected RelativeLayout layout;
    protected RelativeLayout adLayout;
    protected AdRequest adReq;
    private MineralGame mMineralGame;


    /**
     * Message codes that handleMessage switches on; they must stay distinct from one another.
     */
    private final int SHOW_ADS = 1;
    private final int HIDE_ADS = 0;
    private final int DELETE_ADS = 3;
    private final int UPDATE_ADS = 4;
    private final int LOAD_ADS=5;
    
       
    /**
     * Requested visibility; it is only applied to the view by a later UPDATE_ADS.
     */
    private boolean isAdsShow;
    private boolean canLoad;
/**
 * Keeps loadAd from being called more than once per activity instance.
 */
private boolean isAdsLoaded;
    /**
     * Built with no explicit looper while the activity is being constructed, so it is bound to
     * that thread's looper and serialises all ad changes there, whichever thread the game calls
     * from.
     */
    protected Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case SHOW_ADS:
            {
                isAdsShow = true;
                break;
            }
            case HIDE_ADS:
            {
                isAdsShow = false;
                break;
            }
            case DELETE_ADS:
            {
                adView.stopLoading();
                adLayout.removeAllViews();
                break;
            }
            case LOAD_ADS:
            	{
            		canLoad=true;
            		break;
            	}
            case UPDATE_ADS:
            {
               // For example, loadAds then updateAds triggers loadAd on that first update, and
               // later updates skip this block because isAdsLoaded is true.
               if  (canLoad && !isAdsLoaded)
               {
            	   adView.loadAd(adReq);
            	   isAdsLoaded=true;
               }
               // Until the ad reports ready, showAds has no visible effect.
               if (adView.isReady())
               {
	            	   if (isAdsShow) {
		                    adView.setVisibility(View.VISIBLE);
		                } else {
		                    adView.setVisibility(View.INVISIBLE);
		                }
               }

                break;
            }
            default:
                break;
            }
        };
    };

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
    	KuguoAdsManager.receivePushMessage(this); 
        

        // Reset here so each new activity instance starts with nothing loaded and nothing shown.
        isAdsShow = false;
        canLoad = false;
        isAdsLoaded=false;
        layout = new RelativeLayout(this);
        adLayout = new RelativeLayout(this);

        // Window features must be requested before setContentView, which is why this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);


/*AdMob ad unit ids*/
		if (!PRO_VERSION)
			this.adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_AD_UNIT_ID");
		// The two checks are complementary, so exactly one ad unit id is used.
		if (PRO_VERSION)
			this.adView = new AdView(this, AdSize.BANNER, "PRO");
        this.adReq = new AdRequest();
        this.adReq.addTestDevice("YOUR_TEST_DEVICE_ID");

        mMineralGame = new MineralGame(this);
        // initializeForView returns the game's view instead of installing it, so it can be stacked
        // with the ad layout.
        View gameView =initializeForView(mMineralGame, false);
        layout.addView(gameView);
        RelativeLayout.LayoutParams adParams =
            new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

        adParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        adLayout.addView(adView, adParams);
        // Added after the game view, so the RelativeLayout draws the ad above the game.
        layout.addView(adLayout);
        setContentView(layout);
    }

    @Override
    protected void onDestroy()
    {
        // The ad view is released before the activity's own teardown runs.
        adView.destroy();
        super.onDestroy();
    }

    @Override
    public void showAds(boolean show) 
    {
        handler.sendEmptyMessage(show ? SHOW_ADS : HIDE_ADS);
    }


    @Override
    public void deleteAds() 
    {
        handler.sendEmptyMessage(DELETE_ADS);
    }
    @Override
    public void updateAds() 
    {
        handler.sendEmptyMessage(UPDATE_ADS);
    }
    @Override
    public void loadAds() 
    {
        handler.sendEmptyMessage(LOAD_ADS);
    }

}
