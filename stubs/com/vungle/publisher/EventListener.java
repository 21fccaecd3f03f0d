// Stand-in for the Vungle video ads SDK: no video network, an ad is always playable and playAd reports at once.
package com.vungle.publisher;

public interface EventListener {
    void onAdEnd(boolean wasSuccessfulView, boolean wasCallToActionClicked);
    void onAdStart();
    void onAdUnavailable(String reason);
    void onAdPlayableChanged(boolean isAdPlayable);
    void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis);
}
