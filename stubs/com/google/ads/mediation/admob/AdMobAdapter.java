// Stand-in for AdMob's mediation adapter class (an ad service, not rebuilt here): the key under
// which an AdRequest carries its network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
