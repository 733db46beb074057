/*
 * Starts the Audience Network SDK with this class as its init listener, whose callback logs the
 * SDK's result message at error level whatever the outcome.
 */
package app.tuner;

import android.content.Context;
import android.util.Log;

import com.facebook.ads.AudienceNetworkAds;

public class AdsInitializer implements AudienceNetworkAds.InitListener {

    public static void initAds(Context context) {
        AudienceNetworkAds.buildInitSettings(context)
                          .withInitListener(new AdsInitializer())
                          .initialize();
    }

    @Override
    public void onInitialized(AudienceNetworkAds.InitResult result) {
        Log.e("FBAudienceNetwork", result.getMessage());
    }
}
