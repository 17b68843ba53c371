/*
 * Shows one native ad card, trying Facebook and AM native ads first and then an AppLovin or
 * StartApp MREC banner. loadNativeAds reads the caller's options and starts the first requests.
 * From then on, the SDK listeners drive everything by sharing a few flags. preferPrimary decides
 * which of Facebook and AM stays visible when both arrive. fbFailed and amFailed decide when
 * loadFallbackAd moves on to the banner networks. setLayoutResources, skipAmLoad and
 * setNativeAdCallback must be called before loadNativeAds to take effect, and destroyAds releases
 * the Facebook ad afterwards.
 */
package torsazo.fastcharging.fastcharge.quickcharge.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import torsazo.fastcharging.fastcharge.quickcharge.R;
import torsazo.fastcharging.fastcharge.quickcharge.ads.billing.BillingDataSource;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.ads.banner.Mrec;

import ads.AdsConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one container per network inside a light or dark parent layout. Listeners only switch
 * container visibility and never remove a container, so a later success can still reveal its own
 * container.
 */
public class NativeAdView extends RelativeLayout {

    /**
     * Outer card; every network's success path makes it visible, and no code here hides it again.
     */
    private View cardView;
    /**
     * Background shared by AM, AppLovin and StartApp; it is hidden whenever Facebook takes over
     * the card.
     */
    private View amBackgroundView;
    /**
     * Label made visible only by the AppLovin and StartApp success paths.
     */
    private View textAdView;
    private NativeAdLayout fbContainer;
    private RelativeLayout appLovinContainer;
    private RelativeLayout startAppContainer;
    private FrameLayout amContainer;

    /**
     * Read only when an ad arrives and is inflated, so setLayoutResources must run before a load
     * completes.
     */
    private int fbLayoutRes = R.layout.native_ads_fb_card;
    private int amLayoutRes = R.layout.native_ads_am_card;

    private AdLoader amAdLoader;
    private NativeAd fbAd;
    private AdsConfig adConfig;
    private Context context;

    /**
     * True means Facebook wins over AM when both load. A render exception in one network flips it
     * toward the other network.
     */
    private boolean preferPrimary = true;
    private boolean appLovinFallback = false;
    /**
     * Set only after an ad has fully rendered. The other network's exception handler reads it to
     * decide whether to bring this container back.
     */
    private boolean fbShown = false;
    private boolean amShown = false;
    /**
     * loadFallbackAd acts only when both of these are true. Each loader clears its own flag when
     * it starts a request.
     */
    private boolean fbFailed = false;
    private boolean amFailed = false;
    /**
     * Set by skipAmLoad; it stops the up-front AM request and allows one from the Facebook error
     * path instead.
     */
    private boolean amLoadSkipped = false;

    /**
     * Set by loadNativeAds. When false, AM is never requested and is counted as already failed.
     */
    private boolean amEnabled = true;

    /**
     * Each loadNativeAds call appends its tag, so calling it twice appends the tag twice.
     */
    private String logTag = "CM_NativeAdView";
    private NativeAdCallback callback;

    /**
     * Shared by the AM paths; AppLovin and StartApp set the same background view directly.
     */
    private void setBgVisibility(int visibility) {
        this.amBackgroundView.setVisibility(visibility);
    }

    /**
     * May stay null; notifyAdLoaded and notifyAdClicked check for null before calling it.
     */
    public void setNativeAdCallback(NativeAdCallback nativeAdCallback) {
        this.callback = nativeAdCallback;
    }

    public NativeAdView(Context context) {
        this(context, null, 0);
    }

    public NativeAdView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * All constructors funnel here, so the layout is always inflated and the containers are looked
     * up before any load call.
     */
    public NativeAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    @SuppressLint("Recycle")
    private void init(Context context, AttributeSet attrs, int defStyle) {
        this.context = context;
        adConfig = new AdsConfig(context);
        // native_style picks the theme: 1 gives the dark layout, any other value or no attribute
        // gives the light one.
        TypedArray styled = context.obtainStyledAttributes(attrs, R.styleable.NativeAdsView, defStyle, 0);
        int viewType = styled.getInteger(R.styleable.NativeAdsView_native_style, 0);
        styled.recycle();
        View rootView = null;
        this.context = context;
        adConfig = new AdsConfig(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (viewType) {
            case 1:
                // With attachToRoot true, inflate returns this view itself, so the lookups below
                // search the inflated children.
                rootView = inflater.inflate(R.layout.native_ad_parrent_view_dark, this, true);
                break;
            default:
                rootView = inflater.inflate(R.layout.native_ad_parrent_view_light, this, true);
                break;
        }
        // Any id missing from the chosen layout yields null here; later code null-checks cardView,
        // fbContainer, amContainer and the banner containers in some places.
        cardView = rootView.findViewById(R.id.card_view_ads);
        amContainer = (FrameLayout) rootView.findViewById(R.id.native_ad_am_container);
        fbContainer = (NativeAdLayout) rootView.findViewById(R.id.native_ad_fb_container);
        appLovinContainer = (RelativeLayout) rootView.findViewById(R.id.native_ad_al_container);
        startAppContainer = (RelativeLayout) rootView.findViewById(R.id.native_ad_sa_container);
        textAdView = rootView.findViewById(R.id.view_text_ad);
        amBackgroundView = rootView.findViewById(R.id.bg_card_view_ads_am);
    }

    /**
     * Starts Facebook and/or AM depending on the flags; banner networks are only reached through
     * loadFallbackAd.
     */
    public void loadNativeAds(String tag, boolean isPreferPrimary, boolean lazyLoad, boolean amEnabled, boolean useAppLovin) {
        this.logTag += " " + tag;
        this.preferPrimary = isPreferPrimary;
        this.appLovinFallback = useAppLovin;
        this.amEnabled = amEnabled;
        // With amEnabled false, a Facebook failure alone is enough to start the fallback chain.
        this.amFailed = !amEnabled;

        // When isShowAds returns false nothing is requested and no flag beyond amFailed changes,
        // so the card stays as inflated.
        if (!BillingDataSource.BillingDataSourceConstants.isShowAds(context)) {
            return;
        }

        // Marking both primary networks failed sends this call straight to the banner fallback.
        if (!adConfig.isAdsEnabled()) {
            fbFailed = true;
            amFailed = true;
            loadFallbackAd();
            return;
        }

        try {
            // Facebook is requested only when lazyLoad is true. Otherwise fbFailed stays false, so
            // an AM failure alone never starts the fallback.
            if (lazyLoad && fbContainer != null) {
                loadFbAds();
            }
        } catch (Exception e) {
            Log.i(logTag, "loadNativeAds: Exception = " + e.getMessage());
        }

        try {
            // With preferPrimary true, AM is not requested here. It waits for a Facebook error
            // instead, so Facebook gets the first chance.
            if (amEnabled && amContainer != null && !preferPrimary && !amLoadSkipped) {
                loadAmAds();
            }
        } catch (Exception e) {
            Log.i(logTag, "loadNativeAds: Exception = " + e.getMessage());
        }
    }

    /**
     * Builds and fires one AM request. Content arrives in the unified-ad listener, and visibility
     * and failure go through the AdListener.
     */
    private void loadAmAds() {
        Log.i(logTag, "loadNativeAmAds start");
        try {
            // Returning here happens before amFailed is cleared, so the flag keeps whatever value
            // it had.
            if (!adConfig.isAmEnabled()) {
                return;
            }
            final Context context = this.context;
            // Clearing the flag makes loadFallbackAd wait for this attempt. This matters when
            // Facebook's onError calls here just before it sets fbFailed.
            amFailed = false;
            MobileAds.initialize((Context) context, adConfig.getAmAppId());
            AdLoader.Builder amAdLoaderBuilder = new AdLoader.Builder(context, adConfig.getAmAdUnitId());
            // Inflates a fresh AM layout, fills it, and replaces the container's children, so only
            // the newest AM ad is kept.
            amAdLoaderBuilder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(final UnifiedNativeAd nativeAd) {
                    try {
                        final View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(amLayoutRes, null);

                        populateAmAdView(nativeAd, (UnifiedNativeAdView) view);
                        amContainer.removeAllViews();
                        amContainer.addView(view);
                    } catch (Exception e) {
                        // When the AM view cannot be built, Facebook becomes primary, AM is
                        // hidden, and a Facebook ad that already rendered is shown again.
                        preferPrimary = true;
                        if (amContainer.getVisibility() == View.VISIBLE) {
                            amContainer.setVisibility(View.GONE);
                            setBgVisibility(View.GONE);
                        }
                        if (fbShown) {
                            if (fbContainer != null && fbContainer.getVisibility() != View.VISIBLE) {
                                fbContainer.setVisibility(View.VISIBLE);
                            }
                        }
                        e.printStackTrace();
                    }
                }
            });

            // Video assets start muted.
            VideoOptions.Builder videoOptionsBuilder = new VideoOptions.Builder();
            videoOptionsBuilder.setStartMuted(true);
            VideoOptions videoOptions = videoOptionsBuilder.build();

            com.google.android.gms.ads.formats.NativeAdOptions.Builder adOptionsBuilder = new com.google.android.gms.ads.formats.NativeAdOptions.Builder();
            adOptionsBuilder.setVideoOptions(videoOptions);
            amAdLoaderBuilder.withNativeAdOptions(adOptionsBuilder.build());

            amAdLoaderBuilder.withAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdLoaded() {
                    Log.i(logTag, "loadNativeAmAds: onAdLoaded");
                    try {
                        if (cardView != null)
                            cardView.setVisibility(VISIBLE);

                        // AM is shown here only when Facebook is not already visible. For example,
                        // if Facebook rendered first with preferPrimary true, AM stays hidden.
                        if (preferPrimary) {
                            if (fbContainer.getVisibility() != VISIBLE) {
                                amContainer.setVisibility(VISIBLE);
                                setBgVisibility(View.VISIBLE);
                            }
                        } else {
                            // With preferPrimary false, AM takes the card and hides a visible
                            // Facebook ad.
                            if (fbContainer.getVisibility() == VISIBLE) {
                                fbContainer.setVisibility(GONE);
                            }
                            amContainer.setVisibility(VISIBLE);

                            setBgVisibility(View.VISIBLE);
                        }
                        notifyAdLoaded();
                        // Set after notifyAdLoaded, so the callback runs before the flag is true.
                        amShown = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    super.onAdLoaded();
                }

                @Override
                public void onAdClicked() {
                    notifyAdClicked();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    Log.i(logTag, "loadNativeAmAds: onAdFailedToLoad = " + error.getMessage());
                    // Both failure flags feed one check. If Facebook has already failed, this call
                    // starts the banner fallback.
                    amFailed = true;
                    loadFallbackAd();
                }
            });
            amAdLoader = amAdLoaderBuilder.build();
            final AdRequest.Builder adRequest = new AdRequest.Builder();
            // Test-device id comes from a string resource.
            adRequest.addTestDevice(context.getString(R.string.device_test_id));
            amAdLoader.loadAd(adRequest.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests one Facebook native ad and renders it into a layout added to fbContainer when it
     * loads.
     */
    private void loadFbAds() {
        Log.i(logTag, "loadNativeFbAds start");
        fbFailed = false;
        fbAd = new NativeAd(context, adConfig.getFanNativeId());

        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.i(logTag, "loadNativeFbAds: onError = " + adError.getErrorMessage());
                // Trace with preferPrimary true and AM enabled: loadAmAds clears amFailed first,
                // fbFailed then becomes true, and the fallback check below does nothing until AM
                // also fails.
                if (amEnabled) {
                    if (amLoadSkipped || preferPrimary) {
                        loadAmAds();
                    }
                }
                fbFailed = true;
                loadFallbackAd();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                try {
                    // The callback fires before rendering, so it is reported even if rendering
                    // below throws.
                    notifyAdLoaded();
                    Log.i(logTag, "loadNativeFbAds: onAdLoaded");

                    if (cardView != null)
                        cardView.setVisibility(VISIBLE);

                    // With preferPrimary true, Facebook always takes the card and hides AM.
                    // Otherwise it appears only if AM is not already showing.
                    if (preferPrimary) {
                        if (amContainer.getVisibility() == View.VISIBLE) {
                            amContainer.setVisibility(View.GONE);
                            setBgVisibility(View.GONE);
                        }
                        fbContainer.setVisibility(View.VISIBLE);

                    } else {
                        if (amContainer.getVisibility() != View.VISIBLE) {
                            fbContainer.setVisibility(View.VISIBLE);
                        }
                    }

                    // Inflated without attaching so the parent's layout params apply, then added
                    // explicitly.
                    RelativeLayout adLayout = (RelativeLayout) LayoutInflater.from(context).inflate(fbLayoutRes, fbContainer, false);
                    fbContainer.addView(adLayout);

                    MediaView nativeAdIcon = adLayout.findViewById(R.id.native_ad_icon);
                    TextView nativeAdTitle = adLayout.findViewById(R.id.native_ad_title);
                    MediaView nativeAdMedia = adLayout.findViewById(R.id.native_ad_media);
                    TextView nativeAdSocialContext = adLayout.findViewById(R.id.native_ad_social_context);
                    TextView nativeAdBody = adLayout.findViewById(R.id.native_ad_body);
                    Button nativeAdCallToAction = adLayout.findViewById(R.id.native_ad_call_to_action);
                    TextView sponsoredLabel = (TextView) adLayout.findViewById(R.id.native_ad_sponsored_label);

                    nativeAdTitle.setText(fbAd.getAdvertiserName());
                    nativeAdSocialContext.setText(fbAd.getAdSocialContext());
                    nativeAdBody.setText(fbAd.getAdBodyText());
                    nativeAdCallToAction.setText(fbAd.getAdCallToAction());
                    nativeAdCallToAction.setVisibility(fbAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                    sponsoredLabel.setText(fbAd.getSponsoredTranslation());

                    LinearLayout adChoicesContainer = adLayout.findViewById(R.id.ad_choices_container);
                    // Ad choices icon is rebuilt for this ad and placed first in its container.
                    AdOptionsView adOptionsView = new AdOptionsView(context, fbAd, fbContainer);

                    adChoicesContainer.removeAllViews();
                    adChoicesContainer.addView(adOptionsView, 0);

                    // Only the title and the call-to-action button are registered as click
                    // targets, along with the media and icon views.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(nativeAdTitle);
                    clickableViews.add(nativeAdCallToAction);

                    fbAd.registerViewForInteraction(fbContainer, nativeAdMedia, nativeAdIcon, clickableViews);

                    fbShown = true;
                } catch (Exception e) {
                    // On a render failure AM becomes primary, Facebook is hidden, and an AM ad
                    // that already rendered is shown again.
                    preferPrimary = false;
                    if (fbContainer.getVisibility() == View.VISIBLE) {
                        fbContainer.setVisibility(View.GONE);
                    }
                    if (amShown) {
                        if (amContainer != null && amContainer.getVisibility() != View.VISIBLE) {
                            amContainer.setVisibility(View.VISIBLE);
                            setBgVisibility(View.VISIBLE);
                        }
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                notifyAdClicked();
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onMediaDownloaded(Ad ad) {

            }
        };
        fbAd.loadAd(fbAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());
    }

    /**
     * Adds an MREC AppLovin view to its container and reveals the card when an ad is received.
     */
    private void loadAppLovinAds() {

        Log.i(logTag, "loadNativeAppLovinAds start");

        AppLovinSdk.initializeSdk(context);
        AppLovinAdView adView = new AppLovinAdView(AppLovinAdSize.MREC, context);
        appLovinContainer.addView(adView);
        // Size is converted from dp to pixels; at density 2, for example, each dp becomes two
        // pixels.
        RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(
                AppLovinSdkUtils.dpToPx(context, AppLovinAdSize.MREC.getWidth()),
                AppLovinSdkUtils.dpToPx(context, AppLovinAdSize.MREC.getHeight())
        );
        adViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adView.setLayoutParams(adViewLayoutParams);
        adView.loadNextAd();
        adView.setAdLoadListener(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                Log.i(logTag, "loadNativeAppLovinAds: adReceived");
                if (cardView != null)
                    cardView.setVisibility(VISIBLE);

                if (appLovinContainer != null) {
                    appLovinContainer.setVisibility(View.VISIBLE);
                    amBackgroundView.setVisibility(View.VISIBLE);
                    textAdView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                Log.i(logTag, "loadNativeAppLovinAds: failedToReceiveAd = " + errorCode);
                // AppLovin hands off to StartApp only when AppLovin came first (appLovinFallback
                // true). StartApp's own failure then skips AppLovin, so the chain tries each
                // network at most once per fallback.
                if (appLovinFallback) {
                    loadStartAppAds();
                }
            }
        });
    }

    /**
     * Adds a StartApp MREC banner to its container. It reveals the card on success and, when
     * StartApp came first, moves on to AppLovin on failure.
     */
    private void loadStartAppAds() {

        Log.i(logTag, "loadNativeStartAppAds start");
        BannerListener bannerListener = new BannerListener() {
            @Override
            public void onReceiveAd(View view) {
                Log.i(logTag, "loadNativeStartAppAds: onReceiveAd");

                if (cardView != null)
                    cardView.setVisibility(VISIBLE);

                if (startAppContainer != null) {
                    startAppContainer.setVisibility(View.VISIBLE);
                    amBackgroundView.setVisibility(View.VISIBLE);
                    textAdView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailedToReceiveAd(View view) {
                Log.i(logTag, "loadNativeStartAppAds onFailedToReceiveAd");
                // Mirror of the AppLovin rule: StartApp moves on to AppLovin only when StartApp
                // was tried first.
                if (!appLovinFallback) {
                    loadAppLovinAds();
                }
            }

            @Override
            public void onClick(View view) {
                Log.i(logTag, "loadNativeStartAppAds onClick");
            }
        };
        // Mrec needs an Activity, so the view's context must be an Activity here or the cast
        // throws ClassCastException.
        Mrec mrec = new Mrec((Activity) context, bannerListener);
        RelativeLayout.LayoutParams mrecParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mrecParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mrec.setLayoutParams(mrecParams);
        startAppContainer.addView(mrec, mrecParams);
    }

    /**
     * Both Facebook and AM call this, so a listener can get onAdLoaded more than once for one
     * card.
     */
    private void notifyAdLoaded() {
        if (callback != null) {
            callback.onAdLoaded();
        }
    }

    private void notifyAdClicked() {
        if (callback != null) {
            callback.onAdClicked();
        }
    }

    /**
     * Zero keeps the current layout, so a caller can override just one of the two.
     */
    public void setLayoutResources(int fbLayoutRes, int amLayoutRes) {
        if (fbLayoutRes != 0) {
            this.fbLayoutRes = fbLayoutRes;
        }
        if (amLayoutRes != 0) {
            this.amLayoutRes = amLayoutRes;
        }
    }

    /**
     * Binds the AM asset views, fills them from the ad, and attaches the ad last. Missing text
     * assets become INVISIBLE to keep their space, while a missing icon becomes GONE.
     */
    private void populateAmAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView view) {
        try {
            com.google.android.gms.ads.formats.MediaView mediaView = (com.google.android.gms.ads.formats.MediaView) view.findViewById(R.id.ad_media);
            view.setMediaView(mediaView);
            view.setHeadlineView(view.findViewById(R.id.ad_headline));
            view.setBodyView(view.findViewById(R.id.ad_body));
            view.setCallToActionView(view.findViewById(R.id.ad_call_to_action));
            view.setIconView(view.findViewById(R.id.ad_app_icon));
            view.setPriceView(view.findViewById(R.id.ad_price));
            view.setStarRatingView(view.findViewById(R.id.ad_stars));
            view.setStoreView(view.findViewById(R.id.ad_store));
            view.setAdvertiserView(view.findViewById(R.id.ad_advertiser));

            ((TextView) view.getHeadlineView()).setText(nativeAd.getHeadline());
            if (nativeAd.getBody() == null)
                view.getBodyView().setVisibility(INVISIBLE);
            else {
                view.getBodyView().setVisibility(VISIBLE);
                ((TextView) view.getBodyView()).setText(nativeAd.getBody());
            }
            if (nativeAd.getCallToAction() == null) {
                view.getCallToActionView().setVisibility(INVISIBLE);
            } else {
                view.getCallToActionView().setVisibility(VISIBLE);
                ((Button) view.getCallToActionView()).setText(nativeAd.getCallToAction());
            }
            if (nativeAd.getIcon() == null) {
                view.getIconView().setVisibility(GONE);
            } else {
                ((ImageView) view.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
                view.getIconView().setVisibility(VISIBLE);
            }
            if (nativeAd.getPrice() == null) {
                view.getPriceView().setVisibility(INVISIBLE);
            } else {
                view.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) view.getPriceView()).setText(nativeAd.getPrice());
            }
            if (nativeAd.getStore() == null) {
                view.getStoreView().setVisibility(INVISIBLE);
            } else {
                view.getStoreView().setVisibility(VISIBLE);
                ((TextView) view.getStoreView()).setText(nativeAd.getStore());
            }
            if (nativeAd.getStarRating() == null) {
                view.getStarRatingView().setVisibility(INVISIBLE);
            } else {
                ((RatingBar) view.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
                view.getStarRatingView().setVisibility(VISIBLE);
            }
            if (nativeAd.getAdvertiser() == null) {
                view.getAdvertiserView().setVisibility(INVISIBLE);
            } else {
                ((TextView) view.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                view.getAdvertiserView().setVisibility(VISIBLE);
            }
            // Price and store are hidden entirely when null or empty. For example, a price of ""
            // is first set and shown, then switched to GONE here.
            boolean priceEmpty = ((nativeAd.getPrice() == null) || (nativeAd.getPrice() != null && nativeAd.getPrice().isEmpty()));
            boolean storeEmpty = ((nativeAd.getStore() == null) || (nativeAd.getStore() != null && nativeAd.getStore().isEmpty()));

            if (priceEmpty) {
                view.getPriceView().setVisibility(View.GONE);
            }
            if (storeEmpty) {
                view.getStoreView().setVisibility(View.GONE);
            }

            // The ad is attached only after every asset view is registered and filled.
            view.setNativeAd(nativeAd);

            VideoController vc = nativeAd.getVideoController();
            // Callbacks are only set when the ad has video; onVideoEnd adds nothing to the default
            // behaviour.
            if (vc.hasVideoContent()) {
                vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                    @Override
                    public void onVideoEnd() {
                        super.onVideoEnd();
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes effect only before loadNativeAds. AM is then requested only from the Facebook error
     * path, and only when amEnabled is set.
     */
    public void skipAmLoad() {
        this.amLoadSkipped = true;
    }

    // Once both Facebook and AdMob have failed, tries AppLovin or StartApp instead.
    private void loadFallbackAd() {
        // Every failure path calls this, and only a call that finds both flags true goes further.
        // appLovinFallback picks which banner network is tried first.
        if (amFailed && fbFailed) {
            if (appLovinFallback) {
                loadAppLovinAds();
            } else {
                loadStartAppAds();
            }
        }
    }

    /**
     * Destroys only the Facebook ad; the AM loader reference is just dropped, and banner views are
     * left as they are.
     */
    public void destroyAds() {
        try {
            if (fbAd != null) {
                fbAd.destroy();
                fbAd = null;
            }
            if (amAdLoader != null) {
                amAdLoader = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives load and click events from the Facebook and AM paths only.
     */
    public interface NativeAdCallback {
        void onAdLoaded();

        void onAdClicked();
    }
}
