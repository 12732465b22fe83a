package com.jalmevan.face.makeup;

/**
 * Ad unit ids for the banner and the interstitial (the ad network's published test units).
 */
public class eu_consent_Helper {
    public static final String admob_banner_ad_unit = "ca-app-pub-3940256099942544/6300978111";
    public static final String admob_interstial_ad_id = "ca-app-pub-3940256099942544/1033173712";
}
