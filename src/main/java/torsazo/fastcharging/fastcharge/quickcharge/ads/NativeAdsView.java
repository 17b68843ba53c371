/*
 * Shows one native ad inside a custom layout, choosing among a Meta native ad, an AppLovin MAX
 * native ad and an AppLovin MREC banner. loadAds sets the preference flags and starts loading. The
 * MAX and Meta results then decide whether the next source is tried, through onMaxFailed and the
 * two failure flags. A shimmer view fills the slot until a source loads, and a host receives
 * loaded, clicked and failed events through the optional AdViewCallback. destroyAds releases the
 * Meta ad and the MAX loader once the host is done.
 */
package torsazo.fastcharging.fastcharge.quickcharge.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import torsazo.fastcharging.fastcharge.quickcharge.R;

import com.applovin.adview.AppLovinAdView;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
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
import com.facebook.shimmer.ShimmerFrameLayout;

import ads.AdsConfig;
import ads.AdViewCallback;

import java.util.ArrayList;
import java.util.List;

import app.device.SystemUtils;

/**
 * Both constructors take an AttributeSet, so the view is built from layout XML, optionally with
 * the native_style attribute.
 */
public class NativeAdsView extends RelativeLayout {
  
  /**
   * Row layout inflated for each Meta ad and bound field by field in onAdLoaded.
   */
  private final int metaLayoutId = R.layout.meta_native_ads_layout;
  private final int maxLayoutId = R.layout.native_custom_ad_view_max;
  
  private final int styleDefault = 0;
  private final int styleAlternate = 1;
  
  /**
   * Made visible on Meta success and checked by the MAX listener, so a MAX ad is not shown over a
   * visible Meta ad.
   */
  private NativeAdLayout metaAdLayout;
  /**
   * Shown while ads load when the network is present; hidden when there is no network or when the
   * MREC fails.
   */
  private View placeholderView;
  private FrameLayout maxAdContainer;
  private FrameLayout shimmerContainer;
  private MaxNativeAdLoader maxAdLoader;
  /**
   * Last MAX ad delivered, kept so that the next delivery can destroy it through the loader.
   */
  private MaxAd maxAd;
  private NativeAd metaNativeAd;
  private Context context;
  private AdViewCallback callback;
  private View dividerView;
  private AdsConfig adConfig;
  
  private RelativeLayout mrecContainer ;
  private RelativeLayout bannerContainer ;
  
  private String logTag = "LOAD_AD_Native";
  /**
   * When true, Meta is requested up front alongside MAX; when false, Meta is only requested after
   * MAX fails.
   */
  private boolean preferMeta = false;
  /**
   * tryLoadMrec loads the MREC only when both this and metaFailed are true; loadAds presets
   * metaFailed when Meta is disabled, so a MAX failure alone is then enough.
   */
  private boolean maxFailed = false;
  private boolean metaFailed = false;
  private boolean metaEnabled = true;
  
  private void onMrecClicked(AppLovinAd ad){
    Log.i(logTag, "loadAppLovinMRECAds: adClicked");
    notifyAdClicked();
  }
  
  /**
   * Each notify method null-checks the callback, because setNativeAdViewCallback accepts null.
   */
  private void notifyLoaded() {
    if (callback != null) callback.onAdLoaded();
  }
  
  @SuppressLint("Recycle")
  private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
    this.context = context;
    // Read later for the Meta placement id and for the global ads switch in loadAds.
    this.adConfig = new AdsConfig(context);
    // Reads native_style, with a default of 0. Any value other than styleAlternate selects the
    // default layout.
    final TypedArray styled = context.obtainStyledAttributes(attrs, R.styleable.NativeAdsView, defStyleAttr, 0);
    final int nativeLayoutStyle = styled.getInteger(R.styleable.NativeAdsView_native_style, 0);
    styled.recycle();
    final LayoutInflater layoutInflater = LayoutInflater.from(this.context);
    // With attachToRoot true, inflate returns this view itself, so the lookups below search the
    // newly inflated children through it.
    View nativeAdDisplay;
    if (nativeLayoutStyle != styleAlternate) {
      nativeAdDisplay = layoutInflater.inflate(R.layout.native_ads_layout, this, true);
    }else{
      nativeAdDisplay = layoutInflater.inflate(R.layout.native_style2_layout, this, true);
    }
    placeholderView = nativeAdDisplay.findViewById(R.id.nativePlaceholderId);
    // initShimmer inflates with this.context, so it must run after the assignment above.
    initShimmer(nativeAdDisplay);
    metaAdLayout = nativeAdDisplay.findViewById(R.id.metaAdContainer);
    maxAdContainer = nativeAdDisplay.findViewById(R.id.maxAdContainer);
    mrecContainer = nativeAdDisplay.findViewById(R.id.adview_mrec_container);
    bannerContainer = nativeAdDisplay.findViewById(R.id.adview_banner_container);
    dividerView = nativeAdDisplay.findViewById(R.id.dividerViewId);
  }
  
  /**
   * Builds an MREC-sized AppLovinAdView, converting the MREC dp size to pixels and centring it
   * horizontally in mrecContainer. On success it reveals the MREC, banner and divider views and
   * hides the shimmer. On failure it hides the placeholder and reports onAdFailed, the only place
   * in this class that reports a failure.
   */
  private void loadAppLovinMrec() {
    Log.i(logTag, "loadAppLovinMRECAds start");
    AppLovinSdk.initializeSdk(context);
    AppLovinAdSize mrecSize = AppLovinAdSize.MREC;
    AppLovinAdView mrecAdView = new AppLovinAdView(mrecSize, context);
    mrecContainer.addView(mrecAdView);
    RelativeLayout.LayoutParams adViewLayout =
            new RelativeLayout.LayoutParams(AppLovinSdkUtils.dpToPx(context, mrecSize.getWidth()), AppLovinSdkUtils.dpToPx(context, mrecSize.getHeight()));
    adViewLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
    mrecAdView.setLayoutParams(adViewLayout);
    mrecAdView.loadNextAd();
    mrecAdView.setAdLoadListener(new AppLovinAdLoadListener() {
      @Override
      public void adReceived(AppLovinAd ad) {
        Log.i(logTag, "loadAppLovinMRECAds: adReceived");
        NativeAdsView.this.notifyLoaded();
        if (mrecContainer != null){
          mrecContainer.setVisibility(View.VISIBLE);
          bannerContainer.setVisibility(View.VISIBLE);
          dividerView.setVisibility(View.VISIBLE);
        }
        if (shimmerContainer != null){
          shimmerContainer.setVisibility(View.GONE);
        }
      }
  
      @Override
      public void failedToReceiveAd(int errorCode) {
        Log.i(logTag, "loadAppLovinMRECAds: failedToReceiveAd = " + errorCode);
        if (placeholderView != null){
          placeholderView.setVisibility(View.GONE);
        }
        notifyAdFailed();
      }
    });
    // Clicks on the MREC are forwarded to the host as onAdClicked.
    mrecAdView.setAdClickListener(this::onMrecClicked);
  }
  
  // The MREC banner is only used once both the Meta and the MAX native ads have failed.
  private void tryLoadMrec() {
    if (metaFailed && maxFailed) {
      loadAppLovinMrec();
    }
  }
  
  /**
   * MAX is only requested when the SDK is already initialized. An uninitialized SDK, or any
   * exception from the check, counts as a MAX failure and continues through onMaxFailed.
   */
  private void initMaxSdk() {
    try {
      if (AppLovinSdk.getInstance(context).isInitialized()) {
        Log.i(logTag, "MAXSdk isInitialized");
        loadMaxNativeAd();
      } else {
        onMaxFailed();
      }
    } catch (Exception e) {
      Log.i(logTag, "MAXSdk initMAXSdk Exception = " + e.getLocalizedMessage());
      onMaxFailed();
    }
  }
  
  private static void onRevenuePaid(MaxAd ad) {
  }
  
  /**
   * Receives MAX load results and either shows the MAX ad or continues down the fallback chain.
   */
  private class MaxNativeListener extends MaxNativeAdListener {
    @Override
    public void onNativeAdLoaded(final MaxNativeAdView nativeAdView, final MaxAd nativeAd) {
      Log.i(logTag, "loadMaxNativeAds onNativeAdLoaded = " + nativeAd.getNetworkName());
      // Destroys the previously delivered ad before replacing it, and clearing the container keeps
      // a single ad view inside.
      if (maxAd != null) maxAdLoader.destroy(maxAd);
      maxAd = nativeAd;
      maxAdContainer.removeAllViews();
      maxAdContainer.addView(nativeAdView);
      // When Meta is preferred, the MAX ad is shown only if no Meta ad is visible.
      if (preferMeta) {
        if (metaAdLayout.getVisibility() != View.VISIBLE) {
          maxAdContainer.setVisibility(View.VISIBLE);
        }
      } else {
        maxAdContainer.setVisibility(View.VISIBLE);
      }
      if (shimmerContainer != null){
        shimmerContainer.setVisibility(View.GONE);
      }
      notifyLoaded();
    }
  
    @Override
    public void onNativeAdClicked(final MaxAd nativeAd) {
    }
  
    @Override
    public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {
      Log.i(logTag, "loadMaxNativeAds onNativeAdLoadFailed :" + error.getMessage());
      onMaxFailed();
    }
  }
  
  public NativeAdsView(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }
  
  public NativeAdsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context, attrs, defStyleAttr);
  }
  
  /**
   * The loader is kept in maxAdLoader so that later deliveries can destroy old ads and destroyAds
   * can release it. The view from createMaxNativeAdView is handed to the SDK to render into.
   */
  private void loadMaxNativeAd() {
    Log.i(logTag, "loadMaxNativeAds start");
    maxAdLoader = new MaxNativeAdLoader("YOUR_MAX_NATIVE_AD_UNIT_ID", context);
    maxAdLoader.setRevenueListener(NativeAdsView::onRevenuePaid);
    maxAdLoader.setNativeAdListener(new MaxNativeListener());
    maxAdLoader.loadAd(createMaxNativeAdView());
  }
  
  private void loadMetaNativeAd() {
    // Clearing the flag means that when onMaxFailed calls this, its following tryLoadMrec sees
    // metaFailed as false and does nothing; the MREC then comes from onError instead.
    metaFailed = false;
    Log.i(logTag, "loadMetaNativeAds start");
    metaNativeAd = new NativeAd(context, adConfig.getFanNativeId());
    NativeAdListener nativeAdListener = new NativeAdListener() {
      @Override
      public void onError(Ad ad, AdError adError) {
        Log.i(logTag, "loadMetaNativeAds: onError = " + adError.getErrorMessage());
        // A Meta error goes straight to the MREC without checking maxFailed.
        metaFailed = true;
        loadAppLovinMrec();
      }
      
      @Override
      public void onAdLoaded(Ad ad) {
        try {
          Log.i(logTag, "loadMetaNativeAds: onAdLoaded");
          // Loaded is reported before any binding. If binding throws, the catch hides the Meta
          // layout and falls back to the MREC.
          NativeAdsView.this.notifyLoaded();
          // A Meta ad takes over from an already shown MAX ad, which matches the visibility check
          // in MaxNativeListener.
          if (maxAdContainer.getVisibility() == View.VISIBLE){
            maxAdContainer.setVisibility(View.GONE);
          }
          metaAdLayout.setVisibility(View.VISIBLE);
          if (shimmerContainer != null){
            shimmerContainer.setVisibility(View.GONE);
          }
          // Inflated with attachToRoot false and then added explicitly to metaAdLayout.
          RelativeLayout nativeAdView = (RelativeLayout) LayoutInflater.from(context).inflate(metaLayoutId, metaAdLayout, false);
          metaAdLayout.addView(nativeAdView);
          MediaView nativeAdIcon = nativeAdView.findViewById(R.id.nativeAdIconId);
          TextView nativeAdTitle = nativeAdView.findViewById(R.id.nativeAdTitleId);
          MediaView nativeAdMedia = nativeAdView.findViewById(R.id.nativeAdMediaId);
          TextView nativeAdSocialContext = nativeAdView.findViewById(R.id.nativeAdSocialContextId);
          TextView nativeAdBody = nativeAdView.findViewById(R.id.nativeAdBodyId);
          Button nativeAdCallToAction = nativeAdView.findViewById(R.id.nativeAdCallToActionId);
          TextView nativeAdSponsoredLabel = nativeAdView.findViewById(R.id.nativeAdSponsoredLabelId);
          nativeAdTitle.setText(metaNativeAd.getAdvertiserName());
          nativeAdSocialContext.setText(metaNativeAd.getAdSocialContext());
          nativeAdBody.setText(metaNativeAd.getAdBodyText());
          nativeAdCallToAction.setText(metaNativeAd.getAdCallToAction());
          // INVISIBLE rather than GONE keeps the button's space in the row.
          nativeAdCallToAction.setVisibility(metaNativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
          nativeAdSponsoredLabel.setText(metaNativeAd.getSponsoredTranslation());
          RelativeLayout adChoicesContainer = nativeAdView.findViewById(R.id.adChoicesContainerId);
          // The AdChoices view is placed at index 0 after the container is cleared.
          AdOptionsView adOptionView = new AdOptionsView(context, metaNativeAd, metaAdLayout);
          adChoicesContainer.removeAllViews();
          adChoicesContainer.addView(adOptionView, 0);
          // Only the title and the call-to-action button are registered as clickable; the media
          // and icon views are passed separately.
          List<View> clickableViews = new ArrayList<>();
          clickableViews.add(nativeAdTitle);
          clickableViews.add(nativeAdCallToAction);
          metaNativeAd.registerViewForInteraction(metaAdLayout, nativeAdMedia, nativeAdIcon, clickableViews);
        } catch (Exception e) {
          if (metaAdLayout.getVisibility() == View.VISIBLE) {
            metaAdLayout.setVisibility(View.GONE);
          }
          loadAppLovinMrec();
          e.printStackTrace();
        }
      }
      
      @Override
      public void onAdClicked(Ad ad) {
        notifyAdClicked();
      }
      
      @Override
      public void onLoggingImpression(Ad ad) {}
      
      @Override
      public void onMediaDownloaded(Ad ad) {}
    };
    metaNativeAd.loadAd(metaNativeAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());
  }
  
  /**
   * Adds the shimmer layout into shimmerContainer and starts the animation. The container is set
   * to GONE by whichever ad loads first.
   */
  private void initShimmer(View nativeAdDisplay){
    shimmerContainer = nativeAdDisplay.findViewById(R.id.shimmerContainerNativeId);
    RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.shimmer_native_layout, shimmerContainer,false);
    shimmerContainer.addView(view);
    ShimmerFrameLayout shimmer = view.findViewById(R.id.shimmerNativeId);
    shimmer.startShimmer();
  }
  
  /**
   * These are the same view ids the Meta binding looks up, so both sources fill the same fields.
   */
  private MaxNativeAdView createMaxNativeAdView() {
    MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(R.layout.native_custom_ad_view_max)
            .setTitleTextViewId(R.id.nativeAdTitleId)
            .setBodyTextViewId(R.id.nativeAdBodyId)
            .setAdvertiserTextViewId(R.id.nativeAdSponsoredLabelId)
            .setIconImageViewId(R.id.nativeAdIconId)
            .setMediaContentViewGroupId(R.id.nativeAdMediaId)
            .setOptionsContentViewGroupId(R.id.adChoicesContainerId)
            .setCallToActionButtonId(R.id.nativeAdCallToActionId)
            .build();
    return new MaxNativeAdView(binder, context);
  }
  
  /**
   * Example: with metaEnable true and preferMeta false, a MAX failure sets maxFailed, then loads
   * Meta, which clears metaFailed, so tryLoadMrec does nothing. With metaEnable false, loadAds has
   * already set metaFailed, so tryLoadMrec loads the MREC straight away.
   */
  private void onMaxFailed() {
    maxFailed = true;
    if (metaEnabled && !preferMeta) {
      loadMetaNativeAd();
    }
    tryLoadMrec();
  }
  
  private void notifyAdClicked() {
    if (callback != null) callback.onAdClicked();
  }
  
  private void notifyAdFailed() {
    if (callback != null) callback.onAdFailed();
  }
  
  /**
   * Lets the host hide the placeholder independently of ad results.
   */
  public void hidePlaceholder(){
    if (placeholderView != null) placeholderView.setVisibility(View.GONE);
  }
  
  /**
   * Nothing loads until this is called after construction. With no network, only the placeholder
   * is hidden and no source is requested.
   */
  public void loadAds(String tag, boolean preferMeta, boolean metaEnable) {
    // Each call appends the tag again, so calling loadAds twice repeats the suffix in the tag.
    logTag = logTag + " " + tag;
    this.preferMeta = preferMeta;
    this.metaEnabled = metaEnable;
    this.metaFailed = !metaEnable;
    if (SystemUtils.isNetworkConnected(context)) {
      if (placeholderView != null) placeholderView.setVisibility(View.VISIBLE);
      // Turning ads off in AdsConfig only disables Meta; MAX is still tried below.
      if (adConfig.isAdsEnabled()) {
        try {
          if (this.metaEnabled && preferMeta) {
            loadMetaNativeAd();
          }
        } catch (Exception e) {
          metaEnabled = false;
          metaFailed = true;
          Log.i(logTag, "loadNativeAds: loadAdmobNativeAds Exception = " + e.getMessage());
        }
      } else {
        metaEnabled = false;
        metaFailed = true;
      }
      try {
        initMaxSdk();
      } catch (Exception e) {
        Log.i(logTag, "loadNativeAds: loadMopubAds Exception = " + e.getMessage());
      }
    } else {
      if (placeholderView != null) placeholderView.setVisibility(View.GONE);
    }
  }
  
  /**
   * Releases the Meta ad and the MAX loader. Exceptions from the SDK calls are printed, so they do
   * not reach the caller.
   */
  public void destroyAds() {
    try {
      if (metaNativeAd != null) {
        metaNativeAd.destroy();
        // Nulling the field lets destroyAds run again without destroying the same Meta ad twice.
        metaNativeAd = null;
      }
      if (maxAdLoader != null){
        maxAdLoader.destroy();
      }
    }catch (Exception e){
      e.printStackTrace();
    }
  }
  
  public void showPlaceholder() {
    if (placeholderView != null) placeholderView.setVisibility(View.VISIBLE);
  }
  
  /**
   * Passing null stops event delivery, since each notify method checks for null.
   */
  public void setNativeAdViewCallback(@Nullable AdViewCallback callback) {
    this.callback = callback;
  }
}
