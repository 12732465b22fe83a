/*
 * Displays the bitmap and file path that an editing screen or FolderActivity left in
 * EditActivity's static fields, and lets the user share, delete or leave.
 * HomeActivity.IsFromFolder decides which buttons appear: a folder visit gets share and delete,
 * and an edit session gets share, home and folder. Leaving through home, folder or back first
 * finishes each editor screen still referenced by its static field. Each resume re-runs the ad
 * decision, which hides ad_layout, fills it with a banner or starts the consent process.
 */
package com.jalmevan.face.makeup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;

/**
 * Shows the image held in EditActivity.finalBitmap and offers share, home, folder or delete. The
 * static final_activity and activity fields point at the latest instance, and activity is reset on
 * every resume. Both are cleared when that instance is destroyed.
 */
public class FinalActivity extends Activity
{
	ImageView savephoto;
	Typeface localTypeface;
	Animation push_animation;
	LinearLayout btshare,bthome,btfolder,btdelete;
	public static Activity final_activity, activity;

	AdRequest banner_adRequest;
	RelativeLayout rel_ad_layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		try
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_final);
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
			
			// Assigned before the rest of setup, so the static already points here even if a later
			// step throws into the catch below.
			final_activity = this;
			
			// Only the delete confirmation dialog uses this typeface.
			localTypeface = Typeface.createFromAsset(getAssets(),"gothic_0.TTF");
			push_animation= AnimationUtils.loadAnimation(this, R.anim.button_push);
		
			savephoto= findViewById(R.id.savePhoto);
			// The image comes from a static that the previous screen filled; a null bitmap leaves
			// the view empty.
			savephoto.setImageBitmap(EditActivity.finalBitmap);
			
			btshare = findViewById(R.id.btshare);
			
			bthome = findViewById(R.id.bthome);
			btfolder = findViewById(R.id.btfolder);
			btdelete = findViewById(R.id.btdelete);

			// FolderActivity sets this flag to true just before opening this screen from a grid
			// tap, so a saved image can be deleted but home and folder navigation are hidden.
			if(HomeActivity.IsFromFolder)
			{
				btdelete.setVisibility(View.VISIBLE);
				bthome.setVisibility(View.GONE);
				btfolder.setVisibility(View.GONE);
			}
			else
			{
				btdelete.setVisibility(View.GONE);
			}

			btshare.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View arg0) 
				{
					arg0.startAnimation(push_animation);
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
	   			    shareIntent.setType("image/png");
	   			 	shareIntent.putExtra(Intent.EXTRA_STREAM,
	   			 	Uri.fromFile(new File(EditActivity.filePath)));
	   			 	startActivity(Intent.createChooser(shareIntent, "My Photo"));
				}
			});
			
			btfolder.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View arg0) 
				{
					arg0.startAnimation(push_animation);
					FolderScreen();
				}
			});
			
			bthome.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View arg0) 
				{
					arg0.startAnimation(push_animation);
					HomeScreen();
				}
			});
			
			btdelete.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View arg0) 
				{
					arg0.startAnimation(push_animation);
					
					// A new dialog is built on each tap, with the yes/no buttons from save_dialog.
					final Dialog localDialog = new Dialog(FinalActivity.this);
					localDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					localDialog.setContentView(R.layout.save_dialog);

					TextView textDis = localDialog.findViewById(R.id.txtmsg);
					textDis.setText("Do you want to delete\nthis image?");
					textDis.setTypeface(localTypeface);
					
					Button btyes = localDialog.findViewById(R.id.btyes);
					btyes.setOnClickListener(new View.OnClickListener() 
					{
						@Override
						public void onClick(View arg0) 
						{
							arg0.startAnimation(push_animation);
							localDialog.dismiss();
							// Removes the file at EditActivity.filePath, then finish() returns to
							// the screen below, which is the FolderActivity that opened this one
							// when IsFromFolder is set.
							new File(EditActivity.filePath).delete();
							finish();
						}
					});
					
					Button btno = localDialog.findViewById(R.id.btno);
					btno.setOnClickListener(new View.OnClickListener() 
					{
						@Override
						public void onClick(View arg0) 
						{
							arg0.startAnimation(push_animation);
							localDialog.dismiss();
						}
					});
					localDialog.show();
				}
			});
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * super.onBackPressed() finishes this screen, and HomeScreen() then finishes any editor
	 * screens still open, so back skips past them instead of returning to the editor.
	 */
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		HomeScreen();
	}
	
	/**
	 * Rebuilds the folder view: finishes the editor screens and any existing FolderActivity, then
	 * starts a fresh FolderActivity so its onCreate rescans the folder and shows newly saved
	 * files.
	 */
	private void FolderScreen()
	{
		if(EditActivity.editor_activity!= null)
		{
			EditActivity.editor_activity.finish();
		}
		
		if(EditHairActivity.edit_hair_activity!= null)
		{
			EditHairActivity.edit_hair_activity.finish();
		}

		if(EditEyeActivity.edit_eye_activity!= null)
		{
			EditEyeActivity.edit_eye_activity.finish();
		}
		
		// The old instance is finished before the new one starts. Its onDestroy clears
		// folder_activity only while that field still points at itself, so the value set by the
		// new instance survives.
		if(FolderActivity.folder_activity!= null)
		{
			FolderActivity.folder_activity.finish();
		}
		
		Intent intent = new Intent(FinalActivity.this, FolderActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Starts no new screen; finishing the editors and this activity drops the user onto whichever
	 * activity lies beneath them in the task.
	 */
	private void HomeScreen()
	{
		if(EditActivity.editor_activity!= null)
		{
			EditActivity.editor_activity.finish();
		}
		
		if(EditHairActivity.edit_hair_activity!= null)
		{
			EditHairActivity.edit_hair_activity.finish();
		}

		if(EditEyeActivity.edit_eye_activity!= null)
		{
			EditEyeActivity.edit_eye_activity.finish();
		}
		
		finish();
	}
	
	@Override
	public void onResume()
	{
		try
		{
			super.onResume();

			// Set before the ad decision because DoConsentProcess receives this static as its
			// second argument.
			activity = this;

			// onResume already runs on the UI thread, so runOnUiThread executes AdMobConsent
			// immediately rather than posting it.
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
		if(final_activity == this)
		{
			final_activity = null;
		}
		if(activity == this)
		{
			activity = null;
		}
	}

	/**
	 * Every flag defaults to false when unsaved. Example with nothing stored and a connection:
	 * REMOVE_ADS false, online, EEA_USER false, GOOGLE_PLAY_STORE_USERS_ONLY false, so the ad area
	 * is hidden. A banner loads only when GOOGLE_PLAY_STORE_USERS_ONLY is true and, for EEA users,
	 * ADS_CONSENT_SET is also true.
	 */
	private void AdMobConsent()
	{
		if(FastSave.getInstance().getBoolean("REMOVE_ADS",false))
		{
			Hide_Ad_Layout();
		}
		else
		{
			if(eu_consent_Class.isOnline(FinalActivity.this))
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
						eu_consent_Class.DoConsentProcess(FinalActivity.this,activity);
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
			// "npa" = "1" is the AdMob network extra that asks for non-personalized ads; the
			// bundle is attached only in the branch below.
			extras.putString("npa", "1");

			if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false))
			{
				// show non personalize ad request
				banner_adRequest = new AdRequest.Builder()
						.addNetworkExtrasBundle(AdMobAdapter.class, extras)
						.build();
			}
			else// show normal admob ad request
			{
				banner_adRequest = new AdRequest.Builder()
						.build();
			}

			// A new AdView is created on every call, and each resume may call this again.
			AdView admob_banner = new AdView(this);
			admob_banner.setAdSize(getAdSize());
			admob_banner.setAdUnitId(eu_consent_Helper.admob_banner_ad_unit);
			admob_banner.loadAd(banner_adRequest);
			RelativeLayout.LayoutParams Params = new RelativeLayout.LayoutParams
					(RelativeLayout.LayoutParams.FILL_PARENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
			rel_ad_layout = findViewById(R.id.ad_layout);
			// Each call replaces the AdView in ad_layout and shows the area again.
			rel_ad_layout.removeAllViews();
			rel_ad_layout.setVisibility(View.VISIBLE);
			rel_ad_layout.addView(admob_banner, Params);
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

		// Adaptive banners take their width in dp, so pixels are divided by density and truncated:
		// 1080 px at density 2.75 gives 392.7, giving 392 dp.
		int adWidth = (int) (widthPixels / density);

		// Adaptive Banner Ad Size
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}
}
