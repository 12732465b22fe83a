/*
 * Robolectric checks of the ad area with id ad_layout on FinalActivity and FolderActivity. The
 * FastSave flags GOOGLE_PLAY_STORE_USERS_ONLY, EEA_USER and ADS_CONSENT_SET, together with the
 * network state, decide whether that area stays hidden, holds one AdView, or waits behind the
 * consent dialog. Flags are saved before a screen is built, and pause and resume are used to make
 * a screen read them again.
 */
package com.jalmevan.face.makeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void withTheDefaultFlagsTheAdAreaIsHidden() {
        // With no flags saved, both screens keep the ad area GONE.
        assertEquals(View.GONE, adLayout(Robolectric.buildActivity(FinalActivity.class).setup().get()).getVisibility());
        assertEquals(View.GONE, adLayout(Robolectric.buildActivity(FolderActivity.class).setup().get()).getVisibility());
    }

    @Test
    public void playStoreUsersOnlineGetABannerOfflineNoneAndBackStillCloses() {
        FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", true);
        assertBanner(Robolectric.buildActivity(FinalActivity.class).setup().pause().resume().get());
        FolderActivity list = Robolectric.buildActivity(FolderActivity.class).setup().pause().resume().get();
        assertBanner(list);
        // With no interstitial loaded, back finishes the list at once.
        list.onBackPressed();
        assertTrue(list.isFinishing());
        FolderActivity adShown = Robolectric.buildActivity(FolderActivity.class).setup().get();
        // An interstitial that reports itself as loaded makes back keep the screen open instead of
        // finishing it. This relies on the field being assignable from this package.
        adShown.admob_interstitial = new InterstitialAd(adShown) {
            @Override
            public boolean isLoaded() {
                return true;
            }
        };
        adShown.onBackPressed();
        assertFalse(adShown.isFinishing());

        // Clearing the active network makes the online check fail, so a new screen adds no banner
        // at all rather than a hidden one.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        FinalActivity offline = Robolectric.buildActivity(FinalActivity.class).setup().get();
        assertEquals(View.GONE, adLayout(offline).getVisibility());
        assertEquals(0, adLayout(offline).getChildCount());
    }

    @Test
    public void anEeaUserIsAskedForConsentAndEachAnswerIsSaved() {
        FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", true);
        FastSave.getInstance().saveBoolean("EEA_USER", true);
        ActivityController<FolderActivity> list = Robolectric.buildActivity(FolderActivity.class).setup();
        // Before any answer, the consent dialog is up and no banner has been added.
        assertEquals(0, adLayout(list.get()).getChildCount());
        answer(AlertDialog.BUTTON_NEGATIVE);
        // Each getBoolean default is the opposite of the expected value, so the check passes only
        // if the value was really saved.
        assertTrue(FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false));
        assertTrue(FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false));
        // The saved answer is expected to take effect on the next resume, so the screen is paused
        // and resumed before the banner is checked.
        list.pause().resume();
        assertBanner(list.get());

        // Clearing ADS_CONSENT_SET makes the next screen ask again. FinalActivity is built here
        // only to raise the dialog.
        FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", false);
        Robolectric.buildActivity(FinalActivity.class).setup();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false));
        assertFalse(FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", true));
    }

    static void answer(int button) {
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(consent.isShowing());
        consent.getButton(button).performClick();
        // Idling the main looper runs any work the click queued, so the flags are written before
        // the caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void assertBanner(Activity screen) {
        assertEquals(View.VISIBLE, adLayout(screen).getVisibility());
        assertEquals(1, adLayout(screen).getChildCount());
        assertTrue(adLayout(screen).getChildAt(0) instanceof AdView);
    }

    static ViewGroup adLayout(Activity screen) {
        return screen.findViewById(R.id.ad_layout);
    }
}
