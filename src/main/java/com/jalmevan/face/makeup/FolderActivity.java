/*
 * Lists the files in the app's save folder as a grid and opens the tapped one in FinalActivity.
 * onCreate picks the folder (external storage when it is mounted, otherwise a private app
 * directory), reads its entries into parallel path and name arrays, and either hands them to
 * RecyclerViewAdapter or shows the empty-state view. Each resume runs the same ad decision as
 * FinalActivity and also prepares an interstitial. Back shows that interstitial when one is loaded
 * and closes the screen once it is dismissed; with no ad loaded it closes at once.
 */
package com.jalmevan.face.makeup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

public class FolderActivity extends Activity {

	GridViewAdapter adapter;
	GridView gv;
	Typeface localTypeface;
	/**
	 * The save folder chosen in onCreate; it stays null if the lookup below throws.
	 */
	File destination;
	Dialog localDialog;
	boolean isPresent;
	Animation push_animation;
	/**
	 * Parallel to listFile: index i in both arrays describes listFile[i], in whatever order
	 * File.listFiles returned, which is not guaranteed to be sorted.
	 */
	private String[] FilePathStrings;
	private String[] FileNameStrings;
	private File[] listFile;
	static RelativeLayout txt_no_fav;
	RecyclerView mRecyclerView;
	RecyclerViewAdapter mAdapter;

	/**
	 * folder_activity lets FinalActivity finish this screen before it starts a replacement;
	 * activity is reassigned on every resume.
	 */
	public static Activity folder_activity, activity;

	AdRequest banner_adRequest;
	RelativeLayout rel_ad_layout;

	AdRequest interstitial_adRequest;
	/**
	 * Stays null until LoadAd runs, which happens only on the ad-showing branches of AdMobConsent.
	 */
	InterstitialAd admob_interstitial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_folder);

			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

			folder_activity = this;

			push_animation = AnimationUtils.loadAnimation(this, R.anim.button_push);
			localTypeface = Typeface.createFromAsset(getAssets(), "gothic_0.TTF");
			try {
				// Only a mounted external volume counts as present; a read-only or missing card
				// falls through to the private directory.
				isPresent = Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED);
				if (isPresent) {
					// Path is external root / account_name / folder_name. mkdirs creates any
					// missing parent directories, so a first run leaves an empty folder behind.
					destination = new File(Environment.getExternalStorageDirectory()
							+ "/" + getString(R.string.account_name) + "/"
							+ getString(R.string.folder_name));
					if (!destination.exists()) {
						destination.mkdirs();
					}
				} else {
					// getDir creates an "app_"-prefixed private directory if needed, but the
					// folder_name subdirectory is not created here. isDirectory() below is
					// therefore false unless it already exists, and the empty state is shown.
					destination = new File(getDir(getString(R.string.account_name), MODE_PRIVATE),
							getString(R.string.folder_name));
				}
			} catch (Exception e) {
				e.toString();
			}

			mRecyclerView = findViewById(R.id.mRecyclerview);
			txt_no_fav = findViewById(R.id.ll_nofav);

			if (destination.isDirectory()) {
				listFile = destination.listFiles();
				// listFiles() gives null when the folder can't be read
				if (listFile == null) {
					listFile = new File[0];
				}

				FilePathStrings = new String[listFile.length];
				FileNameStrings = new String[listFile.length];

				for (int i = 0; i < listFile.length; i++) {
					FilePathStrings[i] = listFile[i].getAbsolutePath();
					FileNameStrings[i] = listFile[i].getName();
				}
			}

			// Covers three empty cases: the folder is not a directory, it cannot be read (listFile
			// replaced by an empty array), or it holds no files.
			if (listFile != null && listFile.length > 0) {
				txt_no_fav.setVisibility(View.GONE);
				mAdapter = new RecyclerViewAdapter(FolderActivity.this, FilePathStrings, FileNameStrings);
				mRecyclerView.setAdapter(mAdapter);
			} else {
				txt_no_fav.setVisibility(View.VISIBLE);
			}


			AutoFitGridLayoutManager layoutManager = new AutoFitGridLayoutManager(this, 500);

			mRecyclerView.setLayoutManager(layoutManager);

			mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, mRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
				@Override
				public void onItemClick(View view, int position) {
					view.startAnimation(push_animation);

					// Tells FinalActivity it was opened from the folder, so it shows delete and
					// hides home and folder.
					HomeActivity.IsFromFolder = true;

					// FinalActivity reads both statics in its onCreate. decodeFile loads the image
					// at full size and returns null for a file it cannot decode, which leaves
					// FinalActivity's image empty.
					EditActivity.filePath = FilePathStrings[position];
					EditActivity.finalBitmap = BitmapFactory.decodeFile(FilePathStrings[position]);
					Intent intent = new Intent(FolderActivity.this, FinalActivity.class);
					startActivity(intent);
				}

				@Override
				public void onItemLongClick(View view, int position) {

				}
			}));
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the image at position in a full-screen dialog, with a share button and a delete button
	 * that asks for confirmation.
	 */
	private void zoomImage(final int position) {
		final Dialog dialog = new Dialog(this,
				android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dialog.setContentView(R.layout.image_zoomdialog);

		ImageView imgpreview = dialog.findViewById(R.id.SavedImage);
		imgpreview.setImageBitmap(BitmapFactory.decodeFile(FilePathStrings[position]));

		dialog.show();

		LinearLayout btnshare = dialog
				.findViewById(R.id.btnshare);
		btnshare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				arg0.startAnimation(push_animation);
				File imagefile = new File(FilePathStrings[position]);
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/jpeg");
				shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile
						(FolderActivity.this,
								getApplicationContext().getPackageName()
										+ ".provider", imagefile));
				startActivity(Intent.createChooser(shareIntent, "Share image using"));
			}
		});

		LinearLayout btndelete = dialog.findViewById(R.id.btndelete);
		btndelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				arg0.startAnimation(push_animation);

				localDialog = new Dialog(FolderActivity.this);
				localDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				localDialog.setContentView(R.layout.save_dialog);

				TextView textDis = localDialog.findViewById(R.id.txtmsg);
				textDis.setText("Do you want to delete\nthis image?");
				textDis.setTypeface(localTypeface);

				Button btyes = localDialog.findViewById(R.id.btyes);
				btyes.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						arg0.startAnimation(push_animation);
						localDialog.dismiss();
						File file = new File(FilePathStrings[position]);
						file.delete();
						adapter.notifyDataSetChanged();
						gv.setAdapter(adapter);
						Intent intent = FolderActivity.this.getIntent();
						FolderActivity.this.finish();
						startActivity(intent);
					}
				});

				Button btno = localDialog.findViewById(R.id.btno);
				btno.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						arg0.startAnimation(push_animation);
						localDialog.dismiss();
					}
				});
				localDialog.show();

			}
		});
	}

	@Override
	public void onResume()
	{
		try
		{
			super.onResume();

			// Set before AdMobConsent runs, because the consent path passes this static to
			// DoConsentProcess.
			activity = this;

			runOnUiThread(new Runnable()
			{
				public void run()
				{
					AdMobConsent();
				}
			});

		}
		catch (Exception e)
		{
			e.toString();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// A finished screen lets go of the static fields that still point at it.
		if(folder_activity == this)
		{
			folder_activity = null;
		}
		if(activity == this)
		{
			activity = null;
		}
	}

	/**
	 * Same decision tree as FinalActivity.AdMobConsent; only LoadAd differs here, because it also
	 * prepares the back-press interstitial.
	 */
	private void AdMobConsent()
	{
		if(FastSave.getInstance().getBoolean("REMOVE_ADS",false))
		{
			Hide_Ad_Layout();
		}
		else
		{
			if(eu_consent_Class.isOnline(FolderActivity.this))
			{
				if(FastSave.getInstance().getBoolean("EEA_USER",false)) // show individual consent popup only to eu users
				{
					if(FastSave.getInstance().getBoolean("ADS_CONSENT_SET",false)) // load ad if consent already set
					{
						if(FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY",false))	// if app is only for google play store users
						{
							LoadAd();
						}
						else
						{
							Hide_Ad_Layout();
						}
					}
					else	// if consent is not set show consent activity
					{
						eu_consent_Class.DoConsentProcess(FolderActivity.this,activity);
					}
				}
				else
				{
					if(FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY",false))	// if app is only for google play store users
					{
						LoadAd();
					}
					else
					{
						Hide_Ad_Layout();
					}

				}

			}
			else
			{
				Hide_Ad_Layout();
			}
		}

	}

	private void Hide_Ad_Layout()
	{
		rel_ad_layout = findViewById(R.id.ad_layout);
		rel_ad_layout.setVisibility(View.GONE);
	}

	private void LoadAd()
	{
		try
		{
			// show admob banner
			Bundle extras = new Bundle();
			extras.putString("npa", "1");

			if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false))
			{
				// show non personalize ad request
				banner_adRequest = new AdRequest.Builder()
						.addNetworkExtrasBundle(AdMobAdapter.class, extras)
						.build();

				// The interstitial gets its own request, built the same way as the banner's, so
				// both carry the non-personalized extra or neither does.
				interstitial_adRequest = new AdRequest.Builder()
						.addNetworkExtrasBundle(AdMobAdapter.class, extras)
						.build();
			}
			else// show normal admob ad request
			{
				banner_adRequest = new AdRequest.Builder()
						.build();

				interstitial_adRequest = new AdRequest.Builder()
						.build();
			}

			AdView admob_banner = new AdView(this);
			admob_banner.setAdSize(getAdSize());
			admob_banner.setAdUnitId(eu_consent_Helper.admob_banner_ad_unit);
			admob_banner.loadAd(banner_adRequest);
			RelativeLayout.LayoutParams Params = new RelativeLayout.LayoutParams
					(RelativeLayout.LayoutParams.FILL_PARENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
			rel_ad_layout = findViewById(R.id.ad_layout);
			rel_ad_layout.removeAllViews();
			rel_ad_layout.setVisibility(View.VISIBLE);
			rel_ad_layout.addView(admob_banner, Params);

			// A new interstitial is created and loaded on every call, so each resume that reaches
			// LoadAd replaces the previous reference with a fresh, not-yet-loaded ad.
			admob_interstitial = new InterstitialAd(this);
			admob_interstitial.setAdUnitId(eu_consent_Helper.admob_interstial_ad_id);
			admob_interstitial.loadAd(interstitial_adRequest);

			// Closing the interstitial is what completes the back press that showed it; without
			// BackScreen here, the user would stay on this screen after dismissing the ad.
			admob_interstitial.setAdListener(new AdListener()
			{
				@Override
				public void onAdClosed()
				{
					super.onAdClosed();
					BackScreen();
				}

				@Override
				public void onAdLoaded()
				{
					// Code to be executed when an ad finishes loading.
				}

				@Override
				public void onAdFailedToLoad(int errorCode)
				{
					// Code to be executed when an ad request fails.
				}

			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private AdSize getAdSize()
	{
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		float widthPixels = metrics.widthPixels;
		float density = metrics.density;

		// Truncated width in dp for the adaptive banner; for example, 720 px at density 2.0 gives
		// 360.
		int adWidth = (int) (widthPixels / density);

		// Adaptive Banner Ad Size
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}

	@Override
	public void onBackPressed()
	{
		// With REMOVE_ADS saved as true, back closes the screen directly; otherwise it goes
		// through the interstitial.
		if(FastSave.getInstance().getBoolean("REMOVE_ADS",false))
		{
			BackScreen();
		}
		else
		{
			ShowInterstitialAd();
		}
	}

	private void ShowInterstitialAd()
	{
		// Null when LoadAd never ran (ads hidden, offline or consent pending), and not loaded
		// while a request is pending or has failed. In both cases the screen closes without an ad.
		if(admob_interstitial!=null)
		{
			if(admob_interstitial.isLoaded())
			{
				admob_interstitial.show();
			}
			else
			{
				BackScreen();
			}
		}
		else
		{
			BackScreen();
		}
	}

	private void BackScreen()
	{
		finish();
		// Passing 0 and 0 right after finish() suppresses the exit animation.
		overridePendingTransition(0, 0);
	}
}
