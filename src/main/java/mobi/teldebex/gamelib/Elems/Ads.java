/*
 * Wraps the Google Mobile Ads SDK for a game activity, covering banner, interstitial and rewarded
 * ads. It also keeps the user age and click statistics in the "ads" preferences. Construction
 * loads the saved values, builds the publisher prefix and checks it against the manifest app id;
 * when a banner is configured, it adds a banner view to its container. initAdmob must follow: it
 * applies age-based content rules and, once the SDK reports it is initialized, loads each
 * configured kind of ad. Interstitial readiness is a flag set on the GL thread and consumed by
 * tryDisplayFullScreenAd, and fullAdPlace ties a show request to the click statistics. Rewarded
 * ads report through rewardedAdListener and are replaced after each show attempt.
 */
package mobi.teldebex.gamelib.Elems;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.Map;

import mobi.teldebex.gamelib.ActivityTemplate;
import mobi.teldebex.gamelib.IO.MyLog;
import mobi.teldebex.gamelib.MyTools;

public final class Ads {
    /**
     * Static, so shared by all instances; Create resets it to false before constructing.
     */
    public static boolean isTestIds;

    /**
     * Notified after an interstitial closes, with place 0, once fullAdPlace has already been
     * reset.
     */
    public IAdsEventsListener iAdsEventsListener;
    public final ActivityTemplate activity;
    /**
     * Layout id of the LinearLayout that receives the banner; it must be null exactly when
     * lBannerId is null, or the banner methods throw.
     */
    public final Integer R_id_bannerContainer;
    /**
     * Publisher prefix followed by the numeric publisher id; each ad unit id is this value, a
     * slash and the unit number.
     */
    public final String sPublishId;
    public final Long lBannerId;
    public final Long lInterstitialId;
    public final Long lRewardAdId;
    /**
     * Created by initFullScreenAd after SDK initialization, and only when lInterstitialId is set.
     */
    public InterstitialAd interstitialAd;
    public RewardedAd adRewarded;
    public RewardedAdLoadCallback adLoadCallback;
    /**
     * Must be set before tryDisplayRewardedAd shows an ad, because the show callbacks call it
     * without a null check.
     */
    public RewardedAdListener rewardedAdListener; public void setRewardedAdListener(RewardedAdListener v) { rewardedAdListener = v; }
    public AdView adBanner;
    /**
     * Banner height in physical pixels, computed in preinitBannerAd; 0 until then.
     */
    public int adBannerH = 0;
    /**
     * Opened by loadParams_After_Start, which runs first in the constructor, so every later write
     * already has an editor.
     */
    public SharedPreferences spAdParams;
    public SharedPreferences.Editor spAdParamsEdit;

    /**
     * Receives true on each load, open and click of either ad and on interstitial close; a failed
     * load passes whether its error code is 3.
     */
    public IAdsAccelerateListener iAdsAccelerateListener;

    /**
     * The last age given, the app version code at that time and the game statistics timer at that
     * moment; stored as UAA, UAV and UAT, and -1 when never stored.
     */
    public long userAge_Version;
    public int userAge_Age;
    public long userAge_InGameTime;
    /**
     * Incremented on each banner click and saved as cntAdOpened.
     */
    public int statAdIsOpened;
    public int statAdIsLeftApp;
    /**
     * Interstitial clicks counted for fullAdPlace values 2, 3 and 4, saved as fAdOpenWin,
     * fAdOpenLos and fAdOpenBrk.
     */
    public int statFullAdOpenWin;
    public int statFullAdOpenLose;
    public int statFullAdOpenBreak;
    public long lTimeForActivateAdsMSec = 0;
    /**
     * Static, so the values read from adsHideDays and adsHideMsg are shared by every instance.
     */
    public static float adsHideDays;
    public static boolean needViewMsgAdsHide;
    public int fullAdPlace = -1; //4 - break; 3 - lose screen; 2 - win screen
    /**
     * True once the interstitial has loaded; it is set on the GL thread through
     * setInterstitialAdLoaded and cleared by tryDisplayFullScreenAd when that method requests a
     * show.
     */
    public boolean inrestitialAdLoaded = false;

    /**
     * wasRewarded is true when the ad closed and false when it failed to show.
     */
    public interface RewardedAdListener {
        void onRewarded(RewardItem rewardItem);
        void onClosedOrFailedToShow(boolean wasRewarded);
    }
    public interface IAdsEventsListener {
        void onEventFullAd(int placeToWhere);
    }

    public interface IAdsAccelerateListener {
        void setAccelerateFromAds(boolean needAccelerate);
    }

    /**
     * Order matters: activity is assigned before loadParams_After_Start reads preferences through
     * it, and the banner is prepared last because it needs sPublishId and both banner fields.
     */
    public Ads(ActivityTemplate activity, long publishId, long appId, Integer R_id_bannerContainer, Long bannerId, Long interstitialId, Long rewardedId) {
        this.activity = activity;
        loadParams_After_Start();
        StringBuilder sb = new StringBuilder();
        // Joins the fragments, each preceded by '-', then reverses the whole sequence, so the dash
        // becomes the last character and the numeric publisher id follows it directly.
        for (String s : new String[]{"bup","ppa","ac"}) sb.append('-').append(s);
        sb.reverse();
        sPublishId = sb.toString() + publishId;
        //проверка на совпадение с файлом манифеста
        String sCode = sPublishId + '~' + appId;
        String sManif = getAdmobAppIdFromManifest();
        if (!sCode.equals(sManif)) {
            MyLog.e("Admob", "Code: '"+sCode+"'; Mnfst: '"+sManif+"'");
            throw new GameLibExc(19, 0);
        }
        this.R_id_bannerContainer = R_id_bannerContainer;
        this.lBannerId = bannerId;
        this.lInterstitialId = interstitialId;
        this.lRewardAdId = rewardedId;
        preinitBannerAd(); //инициализация класса баннера, но покажется он позже, после initAdmob();
    }

    public static Ads Create(ActivityTemplate activity, long publishId, long appId, Integer R_id_bannerContainer, Long bannerId, Long interstitialId, Long rewardedId) {
        isTestIds = false;
        return new Ads(activity, publishId, appId, R_id_bannerContainer, bannerId, interstitialId, rewardedId);
    }
    public static boolean IsTestIds() {
        return isTestIds;
    }
    /**
     * Returns the ads application id entry from the manifest meta-data, or null when the package
     * lookup fails, there is no meta-data bundle or the key is absent.
     */
    public final String getAdmobAppIdFromManifest() {
        String retAppId = null;
        try {
            ApplicationInfo app = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle b = app.metaData;
            retAppId = b.getString("com.google.android.gms.ads.APPLICATION_ID");
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {}
        return retAppId;
    }
    public int getUserAge() {
        return userAge_Age;
    }

    /**
     * Saves the age only when it or the app version changed, so the stored timer marks when that
     * age was given. It then sets SDK-wide request rules, starts SDK initialization and loads ads
     * only from the completion callback.
     */
    public void initAdmob(int userAge) {
        long appVersion = MyTools.GetThisAppVersionCode();
        long globalTimer = GlobalTimer.GetStatisticTimerGame();
        if (userAge != userAge_Age || appVersion != userAge_Version) {
            userAge_Age = userAge;
            userAge_Version = appVersion;
            userAge_InGameTime = globalTimer;
            spAdParamsEdit.putInt("UAA", userAge).putLong("UAV", userAge_Version).putLong("UAT", userAge_InGameTime).commit();
        }
        MyLog.d("Admob", "userAge_Age= "+userAge_Age);
        RequestConfiguration.Builder rc = new RequestConfiguration.Builder();

        // Age 18 and over gets MA, 12 to 17 gets T, 7 to 11 gets PG, and anything lower, including
        // -1, gets G. For example, age 12 gets T and, being under 13, is also tagged
        // child-directed below.
        if (userAge >= 18 ) {
            rc.setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_MA);
        } else if (userAge >= 12) {
            rc.setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_T);
        } else if (userAge >= 7) {
            rc.setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_PG);
        } else {
            rc.setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_G);
        }
        if (userAge < 13) {
            rc.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE);
        } else {
            rc.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED);
        }
        // Set before initialize, and so before any of the loads started in the completion
        // callback.
        MobileAds.setRequestConfiguration(rc.build());
        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                MyLog.i("Admob", "onInitializationComplete");
                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                for (Map.Entry<String, AdapterStatus> entry : statusMap.entrySet()) {
                    AdapterStatus status = entry.getValue();
                    MyLog.i("Admob", "onInitializationComplete: Key: " + entry.getKey() + " Value: " + status.getDescription());
                }
                // Each init returns early when its unit id is absent; the banner does so only when
                // both banner fields are null.
                initBannerAd();
                initFullScreenAd();
                initRewardedAd();
            }
        });
    }
    /**
     * Both banner fields null means no banner; exactly one null is a configuration error and
     * throws 19,1 or 19,2. The view is added visible but is not loaded here.
     */
    public void preinitBannerAd() { //инициализация класса баннера, но не его отображение
        if (lBannerId == null && R_id_bannerContainer == null) return;
        if (lBannerId == null) throw new GameLibExc(19, 1);
        if (R_id_bannerContainer == null) throw new GameLibExc(19, 2);

        adBanner = new AdView(activity);
        //размер баннера в зависимости от высоты экрана устройства
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Height-to-width ratio: 2340/1080 = 2.17 picks LARGE_BANNER, while 1920/1080 = 1.78 picks
        // BANNER.
        float dm_fHW = (float)(displayMetrics.heightPixels)/(float)(displayMetrics.widthPixels);
        AdSize adSize = dm_fHW >= 2.0f ? AdSize.LARGE_BANNER : AdSize.BANNER;
        adBanner.setAdSize(adSize); // установка размера баннера

        adBanner.setAdUnitId(sPublishId + "/" + lBannerId);
        // The container must be a LinearLayout, since the generic findViewById result is assigned
        // to one.
        LinearLayout layout = activity.findViewById(R_id_bannerContainer);
        layout.addView(adBanner);
        setAdBannerVisibility(true, false);
        adBanner.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
        // Converts the dp height to pixels; for example, 100 dp of LARGE_BANNER at density 3.0
        // gives 300.
        adBannerH = (int)(adBanner.getAdSize().getHeight() * activity.getResources().getDisplayMetrics().density);
    }
    /**
     * Returns 0 without a banner id; otherwise adBannerH, falling back to the standard banner
     * height while adBannerH is still 0.
     */
    public int getBannerHeight_() {
        return lBannerId == null ? 0 : (adBannerH == 0 ? AdSize.BANNER.getHeight() : adBannerH);
    }
    /**
     * Relies on preinitBannerAd having created adBanner and repeats its field checks with codes
     * 19,3 and 19,4; the listener is attached after the load is requested.
     */
    public void initBannerAd() { //загрузка баннера
        if (lBannerId == null && R_id_bannerContainer == null) return;
        if (lBannerId == null) throw new GameLibExc(19,3);
        if (R_id_bannerContainer == null) throw new GameLibExc(19,4);

        AdRequest adRequest = new AdRequest.Builder().build();
        adBanner.loadAd(adRequest);

        adBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                MyLog.i("Admob","banner loaded");
                if (iAdsAccelerateListener != null) iAdsAccelerateListener.setAccelerateFromAds(true);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Posted to the UI thread for view calls; reapplies the transparent
                        // background and remeasures now that ad content exists.
                        adBanner.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
                        adBanner.requestLayout();
                    }
                });
            }
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                int code = loadAdError.getCode();
                MyLog.i("Admob","banner failed to load: "+code);
                // Error code 3 turns acceleration on; any other failure code turns it off.
                if (iAdsAccelerateListener != null) iAdsAccelerateListener.setAccelerateFromAds(code == 3);
            }
            @Override
            public void onAdOpened() {
                if (iAdsAccelerateListener != null) iAdsAccelerateListener.setAccelerateFromAds(true);
            }
            @Override
            public void onAdClicked() {
                // commit writes synchronously, so the click count is saved immediately.
                statAdIsOpened++;
                if (spAdParamsEdit != null) {
                    spAdParamsEdit.putInt("cntAdOpened", statAdIsOpened);
                    spAdParamsEdit.commit();
                }
                if (iAdsAccelerateListener != null) iAdsAccelerateListener.setAccelerateFromAds(true);
            }
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdLeftApplication() {
            }
        });
    }

    /**
     * Posts to the UI thread, so it can be called from any thread. GONE removes the banner from
     * layout rather than only hiding it, and a fresh load happens only when showing with needLoad
     * set.
     */
    public void setAdBannerVisibility(final boolean needShow, final boolean needLoad) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adBanner != null) {
                    adBanner.setVisibility(needShow ? View.VISIBLE : View.GONE);
                    adBanner.setEnabled(needShow);
                    if (needShow && needLoad) adBanner.loadAd(new AdRequest.Builder().build());
                }
            }
        });
    }

    /**
     * Returns at once without an interstitial id. Otherwise it resets the ready flag, starts the
     * first load and attaches the listener that sets the flag or reloads after close.
     */
    public void initFullScreenAd() {
        if (lInterstitialId == null) return;
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(sPublishId + "/" + lInterstitialId);
        inrestitialAdLoaded = false;
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                MyLog.i("Admob", "FullScr loaded");
                if (iAdsAccelerateListener != null) iAdsAccelerateListener.setAccelerateFromAds(true);
                // Only this call passes true; the false calls below leave the flag unchanged.
                setInterstitialAdLoaded(true, 0);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                int code = loadAdError.getCode();
                MyLog.i("Admob","FullScr failed: "+code);
                if (iAdsAccelerateListener != null) iAdsAccelerateListener.setAccelerateFromAds(code == 3);
                setInterstitialAdLoaded(false, 1);
            }

            @Override
            public void onAdOpened() {
                if (iAdsAccelerateListener != null) iAdsAccelerateListener.setAccelerateFromAds(true);
                setInterstitialAdLoaded(false, 4);
            }

            @Override
            public void onAdClicked() {
                // Counts the click against the place given to tryDisplayFullScreenAd; any other
                // place, including -1, counts nothing. Exceptions here are ignored, so the commit
                // and the notification below still run.
                try {
                    switch (fullAdPlace) {
                        case 2: statFullAdOpenWin++; spAdParamsEdit.putInt("fAdOpenWin", statFullAdOpenWin); break;
                        case 3: statFullAdOpenLose++; spAdParamsEdit.putInt("fAdOpenLos", statFullAdOpenLose); break;
                        case 4: statFullAdOpenBreak++; spAdParamsEdit.putInt("fAdOpenBrk", statFullAdOpenBreak); break;
                    }
                } catch (Exception e) {}
                if (spAdParamsEdit != null) spAdParamsEdit.commit();
                if (iAdsAccelerateListener != null) iAdsAccelerateListener.setAccelerateFromAds(true);
                setInterstitialAdLoaded(false, 3);
            }

            @Override
            public void onAdClosed() {
                if (iAdsAccelerateListener != null) iAdsAccelerateListener.setAccelerateFromAds(true);
                // On the UI thread, actionAfterOrInsteadShowFullAds requests the next interstitial
                // and resets fullAdPlace before the events listener is told.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        actionAfterOrInsteadShowFullAds(true);
                        if (iAdsEventsListener != null) iAdsEventsListener.onEventFullAd(0);
                    }
                });
                setInterstitialAdLoaded(false, 2);
            }

            @Override
            public void onAdLeftApplication() {
            }
        });
    }
    /**
     * A true value is queued onto the GL surface thread, so the flag is written there; a false
     * value changes nothing.
     */
    public final void setInterstitialAdLoaded(final boolean isLoaded, final int callId) {
        if (isLoaded) {
            activity.mGLSurfaceView.queueEvent(() -> {
                inrestitialAdLoaded = isLoaded;
            });
        }
    }
    /**
     * Records the place for click statistics. When the flag is set, it posts a show (or a reload
     * if the SDK no longer reports a loaded ad), clears the flag and returns true, meaning a show
     * was requested. Otherwise it requests a load unless one is running and returns false. For
     * example, place 3 with the flag set returns true, and a click on that ad increments
     * statFullAdOpenLose.
     */
    public boolean tryDisplayFullScreenAd(int fullScrAdPlace, Object usefullObj) {
        MyLog.w("Admob", "Try FullScr: Plc"+ fullScrAdPlace);
        fullAdPlace = fullScrAdPlace;
        if (inrestitialAdLoaded) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    } else {
                        if (!interstitialAd.isLoading()) interstitialAd.loadAd(new AdRequest.Builder().build());
                    }
                }
            });
            // Cleared at once on the calling thread, so a second call before the post runs does
            // not request another show.
            inrestitialAdLoaded = false;
            return true;
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(interstitialAd != null && !interstitialAd.isLoading()) interstitialAd.loadAd(new AdRequest.Builder().build());
                }
            });
            return false;
        }
    }
    /**
     * Does nothing when no place is pending. After a real show it requests the next interstitial
     * unless one is loading; either way it clears the pending place.
     */
    public final void actionAfterOrInsteadShowFullAds(boolean showed) {
        if (fullAdPlace == -1) return;
        if (showed && !interstitialAd.isLoading()) interstitialAd.loadAd(new AdRequest.Builder().build());
        fullAdPlace = -1;
    }

    /**
     * canDisplayRewardedAd and tryDisplayRewardedAd need this to have created adRewarded.
     */
    public void initRewardedAd() {
        if (lRewardAdId == null) return;
        adRewarded = createRewardedAd();
    }
    /**
     * The load callbacks do nothing, so readiness is read later through isLoaded.
     */
    public final RewardedAd createRewardedAd() {
        RewardedAd rewardedAd = new RewardedAd(activity, sPublishId + "/" + lRewardAdId);
        adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
            }
            @Override
            public void onRewardedAdFailedToLoad(LoadAdError adError) {
            }
        };
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
        return rewardedAd;
    }
    public boolean canDisplayRewardedAd() {
        return adRewarded.isLoaded();
    }
    /**
     * Does nothing, and calls no listener, when the ad is not loaded. Closing reports true and a
     * failed show reports false; either way adRewarded is replaced by a new ad that starts
     * loading.
     */
    public void tryDisplayRewardedAd() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adRewarded.isLoaded()) {
                    RewardedAdCallback adCallback = new RewardedAdCallback() {
                        @Override
                        public void onRewardedAdOpened() {
                            // Ad opened.
                        }
                        @Override
                        public void onRewardedAdClosed() {
                            // Ad closed.
                            rewardedAdListener.onClosedOrFailedToShow(true);
                            adRewarded = createRewardedAd();
                        }
                        @Override
                        public void onUserEarnedReward(RewardItem reward) {
                            // User earned reward.
                            rewardedAdListener.onRewarded(reward);
                        }
                        @Override
                        public void onRewardedAdFailedToShow(AdError adError) {
                            // Ad failed to display
                            rewardedAdListener.onClosedOrFailedToShow(false);
                            adRewarded = createRewardedAd();
                        }
                    };
                    adRewarded.show(activity, adCallback);
                }
            }
        });
    }

    /**
     * Keeps one editor for all later writes. Missing keys give -1 for the age fields, so the first
     * initAdmob call with a real age stores it, and 0 or false for the rest.
     */
    public final void loadParams_After_Start() {
        spAdParams = activity.getSharedPreferences("ads", Context.MODE_PRIVATE);
        spAdParamsEdit = spAdParams.edit();
        userAge_Age = spAdParams.getInt("UAA",-1);
        userAge_InGameTime = spAdParams.getLong("UAT",-1);
        userAge_Version = spAdParams.getLong("UAV",-1L);
        statAdIsOpened = spAdParams.getInt("cntAdOpened",0);
        statAdIsLeftApp = spAdParams.getInt("cntAdLfApp",0);
        lTimeForActivateAdsMSec = spAdParams.getLong("adsTimEn", 0L);
        adsHideDays = spAdParams.getFloat("adsHideDays",0.0f);
        needViewMsgAdsHide = spAdParams.getBoolean("adsHideMsg",false);
        statFullAdOpenWin = spAdParams.getInt("fAdOpenWin",0);
        statFullAdOpenLose = spAdParams.getInt("fAdOpenLos",0);
        statFullAdOpenBreak = spAdParams.getInt("fAdOpenBrk",0);
    }
}
