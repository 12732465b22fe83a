/*
 * Hosts the photo-editing hub: it shows the current image, sends users to the eye screen or a
 * shared screen for hair, lip, eyebrow and pimple edits, and saves finished work as JPEG files.
 * Before most hand-offs it renders lay_main into finalBitmap, and for eye and hair edits writes
 * that snapshot to temp.jpg so the next screen receives its path. A result with request code 100
 * brings back a new imagePath, which is loaded into editPhoto, and lay_main is then resized to the
 * image's measured size. Saving asks for storage permissions first, writes a timestamped JPEG into
 * destination, and may show an interstitial ad. Every exit runs through BackScreen, where is_back
 * decides between finishing and opening FinalActivity.
 */
package com.jalmevan.face.makeup;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.jalmevan.face.makeup.utils.ProportionalImageView;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class EditActivity extends Activity
{
    /**
     * Dialog for the done button, kept in a field so its inner listeners dismiss the same
     * instance; the home button builds its own local dialog that hides this field.
     */
    Dialog localDialog;
    /**
     * Built as System.currentTimeMillis() plus ".jpg", so a count of 123456789 gives
     * "123456789.jpg"; two saves in the same millisecond would get the same name.
     */
    String savedFileName;
    /**
     * Read only by BackScreen: true finishes this screen, false opens FinalActivity. onBackPressed
     * sets it true, and a successful saveImg sets it false.
     */
    boolean is_back = true;
    /**
     * Cached parent size; null means it has not been read yet. Once set it is never refreshed.
     */
    private Integer imageMaxWidth;
    private Integer imageMaxHeight;
    ImageLoader imageLoader;
    DisplayImageOptions image_loader_options;
    AdRequest interstitial_adRequest;
    Animation push_animation;
    InterstitialAd admob_interstitial;
    /**
     * Path of the image currently shown. It starts as the "imagePath" extra, and saveTempImg and
     * each OK result from the edit screens replace it.
     */
    String imagePath;
    ProportionalImageView editPhoto;
    ImageView bthome,btdone;
    LinearLayout bteye,bthair,btlip,bteyebrow,btpimple;
    /**
     * Static reference to the running instance, cleared in onDestroy only while it still points at
     * that instance.
     */
    public static Activity editor_activity;
    Typeface localTypeface;
    /**
     * Before EditHairActivity opens, the hair, lip, eyebrow and pimple handlers set exactly one of
     * these four flags to true and the others to false.
     */
    static boolean IsHair = false;
    static boolean IsLip = false;
    static boolean IsEyeBrow = false;
    static boolean IsPimple = false;
    /**
     * Only ever set to false in the shown code, in onResume.
     */
    static boolean IsEdit = false;
    RelativeLayout lay_main;
    /**
     * Latest render of lay_main. It is static, so every instance of this class shares one value;
     * it is null when rendering failed.
     */
    static Bitmap finalBitmap;
    boolean isPresent;
    /**
     * Folder that saveImg and saveAndBack write into, chosen once in onCreate.
     */
    File destination;
    /**
     * Full path of the most recent save, reset to null at the start of each save.
     */
    static String filePath;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup runs inside one try block. An exception skips every step after it and is caught at
        // the end without being rethrown.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_edit);
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
            editor_activity = EditActivity.this;
            imagePath = getIntent().getStringExtra("imagePath");
            imageLoader = ImageLoader.getInstance();
            ImageLoaderConfiguration localImageLoaderConfiguration = new ImageLoaderConfiguration.Builder(
                    EditActivity.this).build();
            // The loading drawable covers the loading, empty-Uri and failed states, and EXIF
            // orientation is applied. Memory and disk caching are off, so showing the same path
            // again decodes the file's current contents; that matters because temp.jpg is
            // rewritten under one name. RGB_565 uses 2 bytes per pixel instead of 4.
            image_loader_options = new DisplayImageOptions.Builder() //
                    .showImageOnLoading(R.drawable.ic_loading) //
                    .showImageForEmptyUri(R.drawable.ic_loading) //
                    .showImageOnFail(R.drawable.ic_loading) //
                    .considerExifParams(true) //
                    .resetViewBeforeLoading(true) //
                    .cacheInMemory(false) //
                    .cacheOnDisk(false) //
                    .bitmapConfig(Bitmap.Config.RGB_565) //
                    .build();
            // The loader must be initialised here, before onResume calls displayImage.
            imageLoader.init(localImageLoaderConfiguration);

            // Whether external storage is mounted decides, once per creation, where saved images
            // go.
            isPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            if (isPresent) {
                // Resolves to <external storage root>/<account_name>/<folder_name>, created with
                // any missing parents.
                destination = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.account_name)+"/"+getString(R.string.folder_name));
                if (!destination.exists()) {
                    destination.mkdirs();
                }
            } else {
                // Without external storage, saves go into an app-private directory (getDir
                // prefixes its name with "app_"). The subfolder is not created here; saveImg
                // creates it on first save.
                destination = new File(getDir(getString(R.string.account_name), MODE_PRIVATE), getString(R.string.folder_name));
            }
            push_animation = AnimationUtils.loadAnimation(EditActivity.this,
                    R.anim.button_push);
            localTypeface = Typeface.createFromAsset(getAssets(),
                    "gothic_0.TTF");
            bthome = findViewById(R.id.bthome);
            btdone = findViewById(R.id.btdone);
            bteye = findViewById(R.id.buttonEyeChanger);
            bthair = findViewById(R.id.buttonHairChanger);
            btlip = findViewById(R.id.buttonLipstick);
            bteyebrow = findViewById(R.id.buttonEyeBrow);
            btpimple = findViewById(R.id.buttonPimpleRemover);
            lay_main = findViewById(R.id.lay_main);
            editPhoto = findViewById(R.id.editImage);

            // The home button asks whether to save, with three choices: save, leave without
            // saving, or stay.
            bthome.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(push_animation);
                    final Dialog localDialog = new Dialog(EditActivity.this);
                    localDialog.getWindow().setBackgroundDrawableResource(
                            android.R.color.transparent);
                    localDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    localDialog.setContentView(R.layout.save_dialog);
                    TextView msg = localDialog
                            .findViewById(R.id.txtmsg);
                    msg.setText("Do you want to save your work?");
                    msg.setTypeface(localTypeface);
                    Button yesbt = localDialog
                            .findViewById(R.id.btyes);
                    Button nobt = localDialog
                            .findViewById(R.id.btno);
                    Button cancelbt = localDialog
                            .findViewById(R.id.btn_cancel);
                    yesbt.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            v.startAnimation(push_animation);
                            // Saving needs both storage permissions. Rendering and writing happen
                            // only once they are granted, and the dialog is dismissed first.
                            TedPermission.with(EditActivity.this)
                                    .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    .setPermissionListener(new PermissionListener() {
                                        @Override
                                        public void onPermissionGranted() {
                                            localDialog.dismiss();
                                            // saveImg sets is_back to false after a successful
                                            // write, so a completed save ends on FinalActivity. A
                                            // failed write leaves this true, but nothing
                                            // navigates.
                                            is_back = true;
                                            finalBitmap = loadBitmapFromView(lay_main);
                                            savedFileName = System
                                                    .currentTimeMillis()
                                                    + ".jpg";
                                            saveImg(finalBitmap,
                                                    savedFileName);
                                        }
                                        // On denial nothing happens and the dialog stays open.
                                        @Override
                                        public void onPermissionDenied(List<String> deniedPermissions) {

                                        }
                                    }).check();
                        }
                    });
                    // Leaving without saving goes through onBackPressed, so the user may see an ad
                    // before the screen finishes.
                    nobt.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            v.startAnimation(push_animation);
                            localDialog.dismiss();
                            onBackPressed();
                        }
                    });
                    cancelbt.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            v.startAnimation(push_animation);
                            localDialog.dismiss();
                        }
                    });
                    localDialog.show();
                }
            });

            // The done button checks permissions before rendering. The confirm dialog appears only
            // when the render succeeded.
            btdone.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(push_animation);
                    TedPermission.with(EditActivity.this)
                            .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .setPermissionListener(new PermissionListener() {
                                @Override
                                public void onPermissionGranted() {
                                    finalBitmap = loadBitmapFromView(lay_main);
                                    if (finalBitmap != null) {
                                        localDialog = new Dialog(
                                                EditActivity.this);
                                        localDialog
                                                .requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        localDialog
                                                .setContentView(R.layout.save_dialog);
                                        // The back key can close this dialog, but a touch outside
                                        // it cannot. The cancel button is hidden, so only yes and
                                        // no remain.
                                        localDialog.setCancelable(true);
                                        localDialog
                                                .setCanceledOnTouchOutside(false);
                                        Button yesbt = localDialog
                                                .findViewById(R.id.btyes);
                                        Button nobt = localDialog
                                                .findViewById(R.id.btno);
                                        Button cancelbt = localDialog
                                                .findViewById(R.id.btn_cancel);
                                        cancelbt.setVisibility(View.GONE);
                                        yesbt.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                v.startAnimation(push_animation);
                                                localDialog.dismiss();
                                                // A successful saveImg also sets this to false, so
                                                // after saving the flow ends on FinalActivity.
                                                is_back = false;
                                                savedFileName = System
                                                        .currentTimeMillis()
                                                        + ".jpg";
                                                saveImg(finalBitmap,
                                                        savedFileName);
                                            }
                                        });
                                        nobt.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                v.startAnimation(push_animation);
                                                localDialog.dismiss();
                                            }
                                        });
                                        localDialog.show();
                                    }
                                }
                                @Override
                                public void onPermissionDenied(List<String> deniedPermissions) {
                                }
                            }).check();

                }
            });

            bteye.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click already arrives on the UI thread, so runOnUiThread runs this
                    // Runnable at once rather than queueing it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finalBitmap = loadBitmapFromView(lay_main);
                            if (finalBitmap != null) {
                                // saveTempImg points imagePath at the temp file, and EditEyeScreen
                                // then passes that path on. If rendering returns null, neither
                                // step happens and no screen opens.
                                saveTempImg(finalBitmap,"temp.jpg");
                                EditEyeScreen();
                            }
                        }
                    });
                }
            });

            // Hair is the only one of the four EditHairActivity buttons that writes temp.jpg
            // before opening the screen.
            bthair.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    IsHair = true;
                    IsLip = false;
                    IsEyeBrow = false;
                    IsPimple = false;
                    finalBitmap = loadBitmapFromView(lay_main);
                    if (finalBitmap != null) {
                        saveTempImg(finalBitmap, "temp.jpg");
                        EditHairScreen();
                    }
                }
            });

            btlip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    IsHair = false;
                    IsLip = true;
                    IsEyeBrow = false;
                    IsPimple = false;
                    finalBitmap = loadBitmapFromView(lay_main);
                    // This opens EditHairActivity with whatever imagePath already holds, since no
                    // temp file is written here.
                    EditHairScreen();
                }
            });

            bteyebrow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    IsHair = false;
                    IsLip = false;
                    IsEyeBrow = true;
                    IsPimple = false;
                    finalBitmap = loadBitmapFromView(lay_main);
                    EditHairScreen();
                }
            });

            btpimple.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    IsHair = false;
                    IsLip = false;
                    IsEyeBrow = false;
                    IsPimple = true;
                    finalBitmap = loadBitmapFromView(lay_main);
                    EditHairScreen();
                }
            });
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Uses request code 100, the same as EditHairScreen, so onActivityResult handles results from
     * both screens alike.
     */
    private void EditEyeScreen(){
        Intent intent = new Intent(EditActivity.this, EditEyeActivity.class);
        intent.putExtra("imagePath", imagePath);
        startActivityForResult(intent, 100);
    }

    private void EditHairScreen() {
        Intent intent = new Intent(EditActivity.this, EditHairActivity.class);
        intent.putExtra("imagePath", imagePath);
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 with RESULT_OK changes anything. Cancelled edits leave the current
        // image and imagePath as they were.
        if(requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                imagePath = data.getStringExtra("imagePath");
                imageLoader.displayImage("file:///"+imagePath, editPhoto, image_loader_options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(final String imageUri, View view) {
                    }
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }
                    @Override
                    public void onLoadingComplete(final String imageUri, View view, Bitmap loadedImage) {
                        // The listener waits until editPhoto is measured with the new image, then
                        // copies its measured size onto lay_main so later renders match the
                        // displayed image.
                        editPhoto.getViewTreeObserver().addOnPreDrawListener(
                                new ViewTreeObserver.OnPreDrawListener() {
                                    @Override
                                    public boolean onPreDraw() {
                                        // Removing the listener first makes the resize run once
                                        // per load instead of on every frame.
                                        editPhoto.getViewTreeObserver().removeOnPreDrawListener(this);

                                        final int finalHeight = editPhoto.getMeasuredHeight();
                                        final int finalWidth = editPhoto.getMeasuredWidth();
                                        ViewGroup.LayoutParams layoutParams = lay_main.getLayoutParams();
                                        layoutParams.height = finalHeight;
                                        layoutParams.width = finalWidth;
                                        // Returning true lets the current frame draw.
                                        return true;
                                    }
                                });
                    }
                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                }, new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    }
                });
            }
        }
    }

    /**
     * Fits the bitmap inside the parent's size while keeping its aspect ratio. For a 2000x1000
     * bitmap and a 1000x800 parent, scaleFactor is max(2.0, 1.25) = 2, so editPhoto's layout size
     * becomes 1000x500.
     */
    private void tryReloadAndDetectInImage(Bitmap bitmap) {
        try {
            Pair<Integer, Integer> targetedWidthHeight = getTargetedWidthHeight();
            int targetWidth = targetedWidthHeight.first;
            int maxHeight = targetedWidthHeight.second;

            // Determine how much to scale down the image
            float scaleFactor =
                    Math.max(
                            (float) bitmap.getWidth() / (float) targetWidth,
                            (float) bitmap.getHeight() / (float) maxHeight);

            Bitmap.createScaledBitmap(
                    bitmap,
                    (int) (bitmap.getWidth() / scaleFactor),
                    (int) (bitmap.getHeight() / scaleFactor),
                    true);

            // The view is given the bitmap passed in, and its layout params are set to the scaled
            // size.
            editPhoto.setImageBitmap(bitmap);
            ViewGroup.LayoutParams layoutParams = editPhoto.getLayoutParams();
            layoutParams.width = (int) (bitmap.getWidth() / scaleFactor);
            layoutParams.height = (int) (bitmap.getHeight() / scaleFactor);

        } catch (Exception e) {
            // Any failure here, including a missing parent view, is only logged.
            Log.e("", "Error retrieving saved image");
        }
    }

    private Integer getImageMaxWidth() {
        if (imageMaxWidth == null) {
            // Taken lazily from the parent's width on first use.
            imageMaxWidth = ((View) editPhoto.getParent()).getWidth();
        }
        return imageMaxWidth;
    }

    private Integer getImageMaxHeight() {
        if (imageMaxHeight == null) {
            // Taken lazily from the parent's height on first use.
            imageMaxHeight = ((View) editPhoto.getParent()).getHeight();
        }
        return imageMaxHeight;
    }

    /**
     * Returns the cached width as first and the cached height as second.
     */
    private Pair<Integer, Integer> getTargetedWidthHeight() {
        return new Pair<>(getImageMaxWidth(), getImageMaxHeight());
    }

    /**
     * Writes the bitmap as a quality-100 JPEG at <external storage root>/<tempName>, overwriting
     * any older file with that name. imagePath is changed before the write, so it points at this
     * file even if the write fails.
     */
    public void saveTempImg(Bitmap bitmap, String tempName) {
        try {
            imagePath = Environment.getExternalStorageDirectory()+"/"+tempName;
            FileOutputStream tempFileOutPutStream = new FileOutputStream(imagePath);
            BufferedOutputStream bos = new BufferedOutputStream(tempFileOutPutStream);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        }catch (FileNotFoundException e) {
            Log.w("TAG", "Error saving image file: " + e.getMessage());
        } catch (IOException e) {
            Log.w("TAG", "Error saving image file: " + e.getMessage());
        }
        // Tell the media scanner about the new file so that it is
        // immediately available to the user.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(new File(imagePath));
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }

    /**
     * Makes the destination folder if needed, then writes the JPEG at quality 100. Navigation
     * happens only after a successful write: is_back goes false, then an ad is shown unless
     * REMOVE_ADS is set, otherwise BackScreen runs directly.
     */
    public void saveImg(Bitmap bitmap_new,String savedFileName) {
        filePath = null;
        if(!destination.exists())
        {
            destination.mkdirs();
        }
        try {
            // filePath is set before the stream opens, so the broadcast below has a path even when
            // opening fails.
            filePath = destination.toString() + "/"+ savedFileName;
            FileOutputStream fileOutPutStream = new FileOutputStream(filePath);
            BufferedOutputStream bos = new BufferedOutputStream(fileOutPutStream);
            bitmap_new.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
            is_back = false;
            if (!FastSave.getInstance().getBoolean("REMOVE_ADS",false)) {
                ShowInterstitialAd();
            } else {
                BackScreen();
            }
        }catch (FileNotFoundException e) {
            Log.w("TAG", "Error saving image file: " + e.getMessage());
        } catch (IOException e) {
            Log.w("TAG", "Error saving image file: " + e.getMessage());
        }
        // Tell the media scanner about the new file so that it is
        // immediately available to the user.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(new File(filePath));
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }
	
	/**
	 * Works like saveImg but leaves is_back alone and skips the ad, calling BackScreen directly;
	 * where it ends depends on is_back's current value.
	 */
	public void saveAndBack(Bitmap bitmap_new,String savedFileName) {
        filePath = null;
        if(!destination.exists())
        {
            destination.mkdirs();
        }
        try {
            filePath = destination.toString() + "/"+ savedFileName;
            FileOutputStream fileOutPutStream = new FileOutputStream(filePath);
            BufferedOutputStream bos = new BufferedOutputStream(fileOutPutStream);
            bitmap_new.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
            BackScreen();
        }catch (FileNotFoundException e) {
            Log.w("TAG", "Error saving image file: " + e.getMessage());
        } catch (IOException e) {
            Log.w("TAG", "Error saving image file: " + e.getMessage());
        }
        // Tell the media scanner about the new file so that it is
        // immediately available to the user.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(new File(filePath));
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }

    /**
     * Draws a view into a new ARGB_8888 bitmap (4 bytes per pixel, so 1080x1440 takes about 6.2
     * MB). It returns null if bitmap creation or drawing throws, for example on a zero width or
     * height.
     */
    public Bitmap loadBitmapFromView(View v) {
        Bitmap b = null;
        try {
            // A view with no measured height has not been laid out, so it is measured, placed at
            // the origin with its measured size, and drawn at that size.
            if (v.getMeasuredHeight() <= 0) {
                v.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                Bitmap measuredBitmap = Bitmap.createBitmap(v.getMeasuredWidth(),
                        v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(measuredBitmap);
                v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
                v.draw(c);
                return measuredBitmap;
            }
            // A laid-out view is drawn at its current width and height.
            b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            // Re-applying the view's own bounds leaves its position unchanged before drawing.
            v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
            v.draw(c);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            // Each resume reloads imagePath: the intent's path the first time, and later a temp
            // file or a returned path. The same one-shot resize of lay_main runs after each load.
            imageLoader.displayImage("file:///"+imagePath, editPhoto, image_loader_options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(final String imageUri, View view) {
                }
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }
                @Override
                public void onLoadingComplete(final String imageUri, View view, Bitmap loadedImage) {
                    editPhoto.getViewTreeObserver().addOnPreDrawListener(
                            new ViewTreeObserver.OnPreDrawListener() {
                                @Override
                                public boolean onPreDraw() {
                                    editPhoto.getViewTreeObserver().removeOnPreDrawListener(this);

                                    final int finalHeight = editPhoto.getMeasuredHeight();
                                    final int finalWidth = editPhoto.getMeasuredWidth();
                                    ViewGroup.LayoutParams layoutParams = lay_main.getLayoutParams();
                                    layoutParams.height = finalHeight;
                                    layoutParams.width = finalWidth;
                                    return true;
                                }
                            });
                }
                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            }, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                }
            });
            // onResume runs on the UI thread, so this executes immediately. A fresh interstitial
            // may be requested on every resume.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdMobConsent();
                }
            });
            if (IsEdit) {
                IsEdit = false;
            }
        } catch (Exception e) {
            e.toString();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A finished screen lets go of the static field that still points at it.
        if (editor_activity == this) {
            editor_activity = null;
        }
    }

    /**
     * Ads are considered only when REMOVE_ADS is false and the device is online. An EEA user who
     * has already consented, or any non-EEA user, gets an ad only if GOOGLE_PLAY_STORE_USERS_ONLY
     * is true. An EEA user without recorded consent goes to the consent process instead.
     */
    private void AdMobConsent(){
        if(!FastSave.getInstance().getBoolean("REMOVE_ADS",false)){
            if(eu_consent_Class.isOnline(EditActivity.this)){
                if(FastSave.getInstance().getBoolean("EEA_USER",false)){
                    if(FastSave.getInstance().getBoolean("ADS_CONSENT_SET",false)){
                        if(FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY",false)){
                            LoadAd();
                        }
                    }else {
                        eu_consent_Class.DoConsentProcess(EditActivity.this,EditActivity.this);
                    }
                } else if(FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY",false)){
                    LoadAd();
                }
            }
        }
    }

    /**
     * Builds a request that carries the "npa" = "1" extra only when SHOW_NON_PERSONALIZE_ADS is
     * set, then replaces any earlier interstitial with a new one. Closing the ad runs BackScreen,
     * so navigation waits for the user to dismiss it.
     */
    private void LoadAd(){
        try{
            Bundle extras = new Bundle();
            extras.putString("npa","1");
            if(FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS",false)){
                interstitial_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            }else {
                interstitial_adRequest = new AdRequest.Builder().build();
            }
            admob_interstitial = new InterstitialAd(this);
            admob_interstitial.setAdUnitId(eu_consent_Helper.admob_interstial_ad_id);
            admob_interstitial.loadAd(interstitial_adRequest);
            admob_interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    BackScreen();
                }
                @Override
                public void onAdLoaded() {
                }
                @Override
                public void onAdFailedToLoad(int errorCode) {
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Converts the screen width from pixels to dp for an adaptive banner size; a 1080-pixel screen
     * at density 2.75 gives 392 dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(EditActivity.this, adWidth);
    }

    /**
     * Back always means leave without going to FinalActivity. super is not called; the screen
     * finishes through BackScreen, after an ad when ads are enabled.
     */
    @Override
    public void onBackPressed() {
        is_back = true;
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS",false)) {
            ShowInterstitialAd();
        } else {
            BackScreen();
        }
    }

    /**
     * A loaded ad is shown, and navigation then waits for onAdClosed. If there is no ad, or it has
     * not loaded yet, the user moves on at once.
     */
    private void ShowInterstitialAd() {
        if (admob_interstitial != null) {
            if (admob_interstitial.isLoaded()) {
                admob_interstitial.show();
            } else {
                BackScreen();
            }
        } else {
            BackScreen();
        }
    }
    
    /**
     * The single exit point for ad, save and back flows. overridePendingTransition(0, 0) turns off
     * the closing animation.
     */
    private void BackScreen() {
        if (is_back) {
            finish();
            overridePendingTransition(0, 0);
        } else {
            FinalScreen();
        }
    }

    /**
     * Clears a static flag on HomeActivity, opens FinalActivity, and finishes this screen, so
     * going back from FinalActivity does not return here.
     */
    private void FinalScreen(){
        HomeActivity.IsFromFolder = false;
        Intent intent = new Intent(EditActivity.this, FinalActivity.class);
        startActivity(intent);
        finish();
    }
}
