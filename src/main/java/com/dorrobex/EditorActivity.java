/*
 * Lets the user arrange picked images on a PhotoSortrView canvas and then save, set as wallpaper
 * or share the result. onCreate starts an image picker right away, and the picker's result in
 * onActivityResult creates photoSorter with the chosen paths. The toolbar buttons switch one
 * horizontal list between background drawables, colors and stickers, and keep modeItem and
 * buttonsMode so list clicks and the back key act on the current mode. Save and share both go
 * through saveImage, which renders the canvas with getViewBitmap and writes a JPEG. Wallpaper
 * crops and share choosers come back to onActivityResult by their request codes, and AdHelper
 * interstitials are requested after most actions.
 */
package com.dorrobex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.helper.AdHelper;
import com.helper.AndroidFileIO;
import com.helper.FileIO;
import com.helper.HorizontalListView;
import com.helper.ImageHelper;
import com.helper.ItemsAdapter;
import com.helper.PhotoSortrView;
import com.helper.SingleMediaScanner;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * PhotoSortrView calls back into onSelectImage through OnSelectInterface whenever its selection
 * changes, and the remove button's icon is updated from there.
 */
public class EditorActivity extends Activity implements
		PhotoSortrView.OnSelectInterface {
	ImageView saveI;
	ImageView shareI;
	ImageView bgI;
	ImageView bgColorI;
	ImageView pinsI;

	/**
	 * Filled in onCreate from the default display. Its pixel size scales wallpaper bitmaps and
	 * sets the decode size of the cropped result.
	 */
	public DisplayMetrics metrics;
	private BaseAdapter bgAdapter;
	private BaseAdapter colorbgAdapter;
	private BaseAdapter pinsAdapter;

	WallpaperManager wallpaperManager;

	/**
	 * True while the toolbar buttons are shown and false while the item list is open. The back key
	 * uses this to close the list instead of leaving the screen.
	 */
	boolean buttonsMode = true;
	/**
	 * Set after a save or wallpaper action. When it is set, the back key finishes without the exit
	 * confirmation dialog.
	 */
	boolean isSave = false;
	/**
	 * Chooses what a list click does: 0 sets a background drawable, 1 sets a background color, and
	 * any other value adds a sticker. The bg, color and pins buttons set it to 0, 1 and 2.
	 */
	int modeItem = 1;
	ProgressBar progressB;
	ImageView addI;
	ImageView removeI;
	PhotoSortrView photoSorter;
	/**
	 * Display density, multiplied by 2 on screens with a diagonal over 9 inches and by 1.5 on
	 * screens over 6 inches.
	 */
	float scale;

	RelativeLayout adView;
	HorizontalListView bgsListview;
	RelativeLayout bgsContainerR;
	HorizontalScrollView horizontalScrollView1;
	ImageView closeI;
	/**
	 * Holds the latest rendered canvas between getViewBitmap and recycle. onDestroy recycles
	 * whatever is still held here.
	 */
	Bitmap bitmap;
	/**
	 * The share copy written by saveImage(true). It is deleted when the share chooser returns with
	 * request code 100.
	 */
	File imageForShare;
	/**
	 * Scroll offset of the toolbar, saved when the item list opens and restored after it closes.
	 */
	int scrolToX = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editor_activity);
		wallpaperManager = WallpaperManager.getInstance(this);

		// photoSorter stays null until the result for request code 200 reaches onActivityResult,
		// so anything that uses it before that point sees null.
		Intent i = new Intent("testerica.ACTION_MULTIPLE_PICK");
		startActivityForResult(i, 200);
		/*********
		 * Banner
		 *********/
		adView = (RelativeLayout) findViewById(R.id.adView);
		AdHelper.getInstance(this).addAdMobBanner(adView);

		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Width and height in inches, then the diagonal by Pythagoras. For example, 1080x1920 px
		// at 160 dpi gives 6.75 and 12 inches, a diagonal of about 13.8, so the scale is doubled.
		double wi = (double) metrics.widthPixels / (double) metrics.densityDpi;
		double hi = (double) metrics.heightPixels / (double) metrics.densityDpi;
		double screenDiagonal = Math.sqrt((wi * wi) + (hi * hi));

		// The three adapters share one list view. The bg, color and pins buttons swap them in with
		// setAdapter.
		bgAdapter = new ItemsAdapter(EditorActivity.this, 0);

		colorbgAdapter = new ItemsAdapter(EditorActivity.this, 1);

		pinsAdapter = new ItemsAdapter(EditorActivity.this, 2);

		progressB = (ProgressBar) findViewById(R.id.progress);
		scale = metrics.density;

		if (screenDiagonal > 9.0)
			scale = scale * 2;
		else if (screenDiagonal > 6.0)
			scale = (float) (scale * 1.5);

		bgsListview = (HorizontalListView) findViewById(R.id.bgListViewH);

		saveI = (ImageView) findViewById(R.id.saveI);
		shareI = (ImageView) findViewById(R.id.shareI);
		bgI = (ImageView) findViewById(R.id.bgI);
		bgColorI = (ImageView) findViewById(R.id.bgColorI);

		addI = (ImageView) findViewById(R.id.addI);
		removeI = (ImageView) findViewById(R.id.removeI);
		pinsI = (ImageView) findViewById(R.id.pinsI);

		// The null check covers clicks made before any images have been picked.
		removeI.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (photoSorter != null)
					photoSorter.removeSelected();
			}
		});

		// Uses the same request code as the first pick, so the result goes through the same
		// onActivityResult branch, which calls init and loadImages with the new paths.
		addI.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent("testerica.ACTION_MULTIPLE_PICK");
				startActivityForResult(i, 200);
			}
		});

		bgsContainerR = (RelativeLayout) findViewById(R.id.bgsContainerR);
		// Visible until images load; onActivityResult then makes it INVISIBLE.
		bgsContainerR.setVisibility(View.VISIBLE);
		saveI.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Offers two choices: save to the gallery (index 0) or set as wallpaper (index 1).
				// Either choice sets isSave and asks for the "onSave" interstitial.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						EditorActivity.this);
				final CharSequence[] choiceList = {
						getResources().getString(R.string.saveToGalery),
						getResources().getString(R.string.setAsWp) };

				// -1 means no item is preselected, so the first tap on an item fires onClick.
				int selected = -1; // does not select anything
				builder.setSingleChoiceItems(choiceList, selected,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									// The selection is cleared before the canvas is rendered, then
									// saveImage(false) writes a timestamped JPEG.
									photoSorter.nothingSelected();
									progressB.setVisibility(View.VISIBLE);
									saveImage(false);
									progressB.setVisibility(View.GONE);

									Toast.makeText(
											EditorActivity.this,
											getString(R.string.messageSaved),
											Toast.LENGTH_SHORT).show();
									isSave = true;
									AdHelper.getInstance(EditorActivity.this).showInterstitalForActionName("onSave");
									break;
								// Wallpaper path: the canvas is saved, then handed to a crop
								// activity. If no crop activity exists, the canvas is set as the
								// wallpaper directly.
								case 1:
									photoSorter.nothingSelected();
									progressB.setVisibility(View.VISIBLE);
									System.gc();

									try {
										File f = saveImage(false);
										Intent intent = new Intent(
												"com.android.camera.action.CROP");
										// The authority must equal the package name plus
										// ".provider" to match the FileProvider declared for the
										// app. The read grant flag lets the crop activity open the
										// content URI.
										Uri apkURI = FileProvider
												.getUriForFile(getApplicationContext(),
														getApplicationContext().getPackageName() + ".provider",
														f);
										intent.setDataAndType(apkURI,"image/*");
										intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
										intent.putExtra("crop", "true");
										// Asks for a square 1100x1100 crop with a 1:1 aspect
										// ratio.
										intent.putExtra("outputX", 1100);
										intent.putExtra("outputY", 1100);
										intent.putExtra("aspectX", 1100);
										intent.putExtra("aspectY", 1100);
										// The crop is written to Background.jpg from getTempFile.
										// The request code 555 branch of onActivityResult reads
										// the same path.
										intent.putExtra("output", getTempUri());
										intent.putExtra("outputFormat",
												Bitmap.CompressFormat.JPEG
														.toString());
										startActivityForResult(intent, 555);

									} catch (ActivityNotFoundException e) {

										// Fallback when no activity handles the crop action: the
										// canvas is rendered again and scaled to the screen's
										// pixel size, without filtering, before being set as the
										// wallpaper.
										bitmap = getViewBitmap(photoSorter);

										try {
											wallpaperManager
													.setBitmap(Bitmap
															.createScaledBitmap(
																	bitmap,
																	metrics.widthPixels,
																	metrics.heightPixels,
																	false));
										} catch (IOException e1) {
											e1.printStackTrace();
										}
										// Released right away because the wallpaper manager has
										// already received its own scaled copy.
										if (bitmap != null) {
											bitmap.recycle();
											bitmap = null;
										}

									}
									progressB.setVisibility(View.GONE);
									Toast.makeText(
											EditorActivity.this,
											getString(R.string.messageSaved),
											Toast.LENGTH_SHORT).show();

									isSave = true;
									AdHelper.getInstance(EditorActivity.this).showInterstitalForActionName("onSave");
									break;
								}
								dialog.dismiss();
							}
						});

				AlertDialog alert = builder.create();
				// Backing out of the dialog without a choice still asks for the "onSave"
				// interstitial.
				alert.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						AdHelper.getInstance(EditorActivity.this)
								.showInterstitalForActionName("onSave");

					}
				});
				alert.show();
			}
		});

		// Share dialog with three choices. Each choice first checks that its app is installed,
		// then writes a share copy and opens a chooser limited to that app.
		shareI.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// As with saving, the selection is cleared before any rendering.
				photoSorter.nothingSelected();

				AlertDialog.Builder builder = new AlertDialog.Builder(
						EditorActivity.this);
				final CharSequence[] choiceList = { "Facebook", "Twitter",
						"Instagram" };

				int selected = -1; // does not select anything
				builder.setSingleChoiceItems(choiceList, selected,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// canShow becomes false when sharing goes ahead, because the
								// "onShare" interstitial is then requested when the chooser
								// returns with request code 100. When the app is missing, the
								// interstitial is shown right after the alert.
								boolean canShow = true;
								switch (which) {
								case 0:
									if (facebookInstalledOrNot(EditorActivity.this)) {
										progressB.setVisibility(View.VISIBLE);
										canShow = false;
										imageForShare = saveImage(true);
										// The first argument is a substring matched against
										// package and activity names in shareVia.
										shareVia("facebook", imageForShare, " ");
									} else {
										canShow = true;
										AlertDialog.Builder builder = new AlertDialog.Builder(
												EditorActivity.this);
										builder.setMessage(
												getString(R.string.fb_not_installed))
												.setCancelable(false)
												.setPositiveButton(
														R.string.ok,
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int id) {
																dialog.dismiss();
															}
														});

										AlertDialog alert = builder.create();
										alert.show();
									}
									break;
								case 1:
									if (IsTwitterInstalled(EditorActivity.this)) {
										canShow = false;
										progressB.setVisibility(View.VISIBLE);
										imageForShare = saveImage(true);
										// The "twi" substring matches the same way as the one used
										// in IsTwitterInstalled.
										shareVia("twi", imageForShare, " ");
									} else {
										canShow = true;
										AlertDialog.Builder builder = new AlertDialog.Builder(
												EditorActivity.this);
										builder.setMessage(
												getString(R.string.twitter_not_installed))
												.setCancelable(false)
												.setPositiveButton(
														R.string.ok,
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int id) {
																dialog.dismiss();
															}
														});

										AlertDialog alert = builder.create();
										alert.show();
									}
									break;
								case 2:
									if (instagramInstalledOrNot(EditorActivity.this)) {
										canShow = false;
										progressB.setVisibility(View.VISIBLE);
										imageForShare = saveImage(true);
										shareVia("insta", imageForShare, " ");
									} else {
										canShow = true;
										AlertDialog.Builder builder = new AlertDialog.Builder(
												EditorActivity.this);
										builder.setMessage(
												getString(R.string.instagram_not_installed))
												.setCancelable(false)
												.setPositiveButton(
														R.string.ok,
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int id) {
																dialog.dismiss();
															}
														});

										AlertDialog alert = builder.create();
										alert.show();
									}
									break;
								}
								dialog.dismiss();
								if (canShow)
									AdHelper.getInstance(EditorActivity.this)
											.showInterstitalForActionName(
													"onShare");
							}
						});

				AlertDialog alert = builder.create();
				// Cancelling the share dialog also requests the "onShare" interstitial.
				alert.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						AdHelper.getInstance(EditorActivity.this)
								.showInterstitalForActionName("onShare");

					}
				});
				alert.show();
			}
		});

		bgsListview.setAdapter(bgAdapter);
		bgsListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int identif;
				if (modeItem == 0) {
					// Position 0 maps to R.drawable.bg, and any other position is looked up by
					// name. For example, position 3 looks up "bg3". getIdentifier returns 0 for a
					// missing name, so the identif > 0 check skips it.
					if (position == 0)
						identif = R.drawable.bg;
					else
						identif = getResources().getIdentifier(
								"bg" + String.valueOf(position), "drawable",
								getPackageName());
					if (identif > 0)
						photoSorter.setBackgroundResource(identif);

				} else if (modeItem == 1) {
					// Takes the color string at the same position in R.array.colors.
					// Color.parseColor throws IllegalArgumentException on a string it cannot
					// parse.
					photoSorter.setBackgroundColor(Color.parseColor(EditorActivity.this
							.getResources().getStringArray(R.array.colors)[position]));
				} else {
					// Sticker names are 1-based: position 0 looks up "pin1".
					identif = getResources().getIdentifier(
							"pin" + String.valueOf(position + 1), "drawable",
							getPackageName());
					if (identif > 0)
						photoSorter.addImage(identif, true);
				}

				showInterstitialOnClick();
			}
		});

		closeI = (ImageView) findViewById(R.id.closeI);
		closeI.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonsMode = true;
				hideBgsAndShowAllButtons();
				// Posted so the scroll runs after the toolbar has become visible and been laid out
				// again.
				horizontalScrollView1.post(new Runnable() {
					@Override
					public void run() {
						horizontalScrollView1.scrollTo(scrolToX, 0);
					}
				});
				showInterstitialOnClick();
			}
		});

		// A string resource of "0" hides the background button. The pins button uses the same
		// check.
		if (getString(R.string.number_of_background)
				.equalsIgnoreCase("0")) {
			bgI.setVisibility(View.GONE);
		}
		bgI.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saves the toolbar's scroll position, switches the list to backgrounds, and hides
				// the save, share and toolbar row while the list is shown.
				scrolToX = horizontalScrollView1.getScrollX();
				modeItem = 0;
				closeI.setImageResource(R.drawable.bg_btn);
				// The same view is looked up again, so the field points at the list that receives
				// the new adapter.
				bgsListview = (HorizontalListView) findViewById(R.id.bgListViewH);
				bgsListview.setAdapter(bgAdapter);
				buttonsMode = false;
				saveI.setVisibility(View.GONE);
				shareI.setVisibility(View.GONE);
				horizontalScrollView1.setVisibility(View.INVISIBLE);
				bgsContainerR.setVisibility(View.VISIBLE);
				showInterstitialOnClick();
			}
		});
		if (getString(R.string.number_of_pins).equalsIgnoreCase("0")) {
			pinsI.setVisibility(View.GONE);
		}
		pinsI.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				scrolToX = horizontalScrollView1.getScrollX();
				modeItem = 2;
				closeI.setImageResource(R.drawable.sticker_btn);
				bgsListview = (HorizontalListView) findViewById(R.id.bgListViewH);
				bgsListview.setAdapter(pinsAdapter);
				buttonsMode = false;
				saveI.setVisibility(View.GONE);
				shareI.setVisibility(View.GONE);
				horizontalScrollView1.setVisibility(View.INVISIBLE);
				bgsContainerR.setVisibility(View.VISIBLE);
				showInterstitialOnClick();
			}
		});

		bgColorI.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				scrolToX = horizontalScrollView1.getScrollX();
				// Same steps as the background button, but with the color adapter and mode 1.
				modeItem = 1;
				closeI.setImageResource(R.drawable.bg_colorbtn);
				bgsListview = (HorizontalListView) findViewById(R.id.bgListViewH);
				bgsListview.setAdapter(colorbgAdapter);
				buttonsMode = false;
				saveI.setVisibility(View.GONE);
				shareI.setVisibility(View.GONE);
				horizontalScrollView1.setVisibility(View.INVISIBLE);
				bgsContainerR.setVisibility(View.VISIBLE);
				showInterstitialOnClick();

			}
		});

		// Assigned last. The handlers above run only after onCreate returns, so they see this
		// field already set.
		horizontalScrollView1 = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
	}

	@Override
	public void onBackPressed() {

		// With the toolbar showing, back exits directly after a save; otherwise it asks for
		// confirmation first. With the list open, back closes the list the same way the close
		// button does.
		if (buttonsMode == true) {
			if (isSave)
				finish();
			else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.exitDialog))
						.setCancelable(false)
						.setPositiveButton(R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.dismiss();
										finish();
									}
								}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												dialog.dismiss();
											}
										});

				AlertDialog alert = builder.create();
				alert.show();
			}
		} else {
			buttonsMode = true;
			hideBgsAndShowAllButtons();
			horizontalScrollView1.post(new Runnable() {

				@Override
				public void run() {
					horizontalScrollView1.scrollTo(scrolToX, 0);

				}
			});
			showInterstitialOnClick();
		}
	}

	/**
	 * Restores the toolbar and save and share buttons, hides the list container, and resets the
	 * list to its first item once the list has been laid out.
	 */
	public void hideBgsAndShowAllButtons() {
		horizontalScrollView1.setVisibility(View.VISIBLE);
		saveI.setVisibility(View.VISIBLE);
		shareI.setVisibility(View.VISIBLE);

		bgsContainerR.setVisibility(View.GONE);
		bgsListview.post(new Runnable() {

			@Override
			public void run() {
				bgsListview.scrollTo(0);
			}
		});

	}

	@Override
	protected void onDestroy() {
		if (photoSorter != null) {
			// Lets the canvas free its loaded images before the activity goes away.
			photoSorter.unloadImages();
		}
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the D-pad center key in every case, so super.onKeyDown never sees it.
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {

			// photoSorter is set only after images are picked, so a trackball click before then
			// does nothing.
			if (photoSorter != null)
				photoSorter.trackballClicked();

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Share chooser returned, whatever its result code: the temporary share file is deleted
		// and rescanned so the media store drops it.
		if (requestCode == 100) {
			if (imageForShare != null) {
				imageForShare.delete();
				new SingleMediaScanner(EditorActivity.this, imageForShare);
				progressB.setVisibility(View.GONE);
			}
			AdHelper.getInstance(EditorActivity.this).showInterstitalForActionName("onShare");

		} else if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
			// The picker returns the chosen paths in the "all_path" extra. An empty array closes
			// the editor.
			String[] all_path = data.getStringArrayExtra("all_path");
			if (all_path.length == 0) {
				finish();
			} else {

				ArrayList<String> imagesPath = new ArrayList<String>();
				photoSorter = (PhotoSortrView) findViewById(R.id.imageI);

				// Registers this activity before the images load, so selection changes reach
				// onSelectImage.
				photoSorter.setListener(this);

				for (String string : all_path) {
					imagesPath.add(string);
				}

				bgsContainerR.setVisibility(View.INVISIBLE);
				photoSorter.init(imagesPath);
				photoSorter.loadImages();

				progressB.setVisibility(View.GONE);
				photoSorter.invalidate();

				// Two timers started together: after 400 ms the toolbar scrolls to x = 1000, and
				// after 1800 ms it scrolls back to 0.
				new CountDownTimer(1800, 20) {
					public void onTick(long millisUntilFinished) {
					}

					public void onFinish() {
						horizontalScrollView1.smoothScrollTo(0, 0);
					}
				}.start();
				new CountDownTimer(400, 20) {
					public void onTick(long millisUntilFinished) {
					}

					public void onFinish() {
						horizontalScrollView1.smoothScrollTo(1000, 0);
					}
				}.start();

			}
		} else if (requestCode == 555 && resultCode == RESULT_OK) {
			// Crop result: decodes Background.jpg, the file from getTempFile, sampled to the
			// screen size by ImageHelper, and sets it as the wallpaper. This runs only when the
			// result carries extras.
			String wallpaper;
			String putanja = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + File.separator + getPackageName()
					+ File.separator;
			String fileName = "Background.jpg";
			wallpaper = putanja + fileName;

			Bundle extras = data.getExtras();
			if (extras != null) {
				Bitmap bitmap = ImageHelper.decodeSampledBitmapFromResource(
						wallpaper, metrics.widthPixels, metrics.heightPixels);
				try {
					wallpaperManager.setBitmap(bitmap);
					Toast.makeText(EditorActivity.this, "Done",
							Toast.LENGTH_SHORT).show();
					if (bitmap != null) {
						bitmap.recycle();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {

			// Any other result, such as a cancelled picker, closes the editor only if no images
			// were loaded yet. Cancelling a later add keeps the current canvas.
			if (photoSorter == null)
				finish();
		}
	}

	/**
	 * forShare uses the fixed name ".share.jpg", which is overwritten on each share; otherwise the
	 * name is the current millisecond time plus ".jpg". The JPEG is written at quality 100 and
	 * then media-scanned. The File for the name is returned even when writing throws, because the
	 * exceptions are only printed.
	 */
	public File saveImage(boolean forShare) {
		System.gc();
		bitmap = getViewBitmap(photoSorter);

		FileIO files = new AndroidFileIO(this);
		String name = "";
		try {

			if (forShare)
				name = ".share.jpg";
			else
				name = String.valueOf(System.currentTimeMillis()) + ".jpg";

			OutputStream outStream = files.writeFile(name);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			outStream.flush();
			outStream.close();

			new SingleMediaScanner(EditorActivity.this, files.returnFile(name));
			bitmap.recycle();
			bitmap = null;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return files.returnFile(name);
	}

	/**
	 * Copies the view's drawing cache into a new bitmap. Its cache flag and background color are
	 * saved, forced for the render, and restored afterwards. Returns null when the view yields no
	 * drawing cache.
	 */
	private Bitmap getViewBitmap(View v) {
		v.clearFocus();
		v.setPressed(false);

		boolean willNotCache = v.willNotCacheDrawing();
		v.setWillNotCacheDrawing(false);

		int color = v.getDrawingCacheBackgroundColor();
		v.setDrawingCacheBackgroundColor(0);

		// A cache built earlier with a non-zero background color would keep that color, so it is
		// destroyed to force a rebuild on a transparent background.
		if (color != 0) {
			v.destroyDrawingCache();
		}
		v.buildDrawingCache();
		Bitmap cacheBitmap = v.getDrawingCache();

		if (cacheBitmap == null) {
			return null;
		}

		// The copy is made before destroyDrawingCache, so the returned bitmap stays valid after
		// the cache is released.
		Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

		v.destroyDrawingCache();

		v.setWillNotCacheDrawing(willNotCache);
		v.setDrawingCacheBackgroundColor(color);

		return bitmap;
	}

	/**
	 * getApplicationInfo throws NameNotFoundException when the package is absent, so reaching the
	 * next line means it is installed.
	 */
	boolean facebookInstalledOrNot(Context c) {
		boolean app_installed = false;
		try {
			PackageManager pm = c.getPackageManager();
			pm.getApplicationInfo("com.facebook.katana", 0);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	/**
	 * Returns true if any activity that handles ACTION_SEND for image/jpeg has "twi" in its
	 * lowercased package or class name.
	 */
	boolean IsTwitterInstalled(Context c) {
		List<Intent> targetedShareIntents = new ArrayList<Intent>();
		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		share.setType("image/jpeg");
		boolean twitter = false;
		List<ResolveInfo> resInfo = c.getPackageManager()
				.queryIntentActivities(share, 0);

		for (ResolveInfo info : resInfo) {
			Intent targetedShare = new Intent(android.content.Intent.ACTION_SEND);
			targetedShare.setType("image/jpeg"); // put here your mime type
			if (info.activityInfo.packageName.toLowerCase().contains("twi")
					|| info.activityInfo.name.toLowerCase().contains("twi")) {
				targetedShare.putExtra(Intent.EXTRA_TEXT, "Checkout my new photo! :) ");
				targetedShare.setPackage(info.activityInfo.packageName);
				targetedShareIntents.add(targetedShare);
				twitter = true;
			}
		}
		return twitter;

	}

	boolean instagramInstalledOrNot(Context c) {
		boolean app_installed = false;
		try {
			PackageManager pm = c.getPackageManager();
			pm.getApplicationInfo("com.instagram.android", 0);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	/**
	 * Keeps only the send targets whose package or activity name contains nameApp. The first match
	 * becomes the chooser's main intent and the rest are added as EXTRA_INITIAL_INTENTS. The
	 * result arrives with request code 100. Callers check first that the app is installed.
	 */
	public void shareVia(String nameApp, File imagePath, String text) {
		List<Intent> targetedShareIntents = new ArrayList<Intent>();
		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		share.setType("image/jpeg");
		List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(
				share, 0);
		if (!resInfo.isEmpty()) {
			for (ResolveInfo info : resInfo) {
				Intent targetedShare = new Intent(
						android.content.Intent.ACTION_SEND);
				targetedShare.setType("image/jpeg");
				if (info.activityInfo.packageName.toLowerCase().contains(nameApp)
						|| info.activityInfo.name.toLowerCase().contains(nameApp)) {
					targetedShare.putExtra(Intent.EXTRA_TEXT, text);
					
					targetedShare.putExtra(
							Intent.EXTRA_STREAM,
							Uri.fromFile(imagePath));
			
					targetedShare.setPackage(info.activityInfo.packageName);
					targetedShareIntents.add(targetedShare);
				}
			}

			Intent chooserIntent = Intent.createChooser(
					targetedShareIntents.remove(0), "Select app to share");
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
					targetedShareIntents.toArray(new Parcelable[] {}));
			startActivityForResult(chooserIntent, 100);
		}
	}

	@Override
	public void onSelectImage(int currentImageId) {
		// A selected image (any id but -1) shows the remove_btnsel icon, and no selection shows
		// remove_btn.
		if (currentImageId != -1)
			removeI.setImageResource(R.drawable.remove_btnsel);
		else
			removeI.setImageResource(R.drawable.remove_btn);

	}

	private Uri getTempUri() {
		return Uri.fromFile(getTempFile());
	}

	/**
	 * Creates the package-named folder and Background.jpg on external storage when it is mounted,
	 * and returns null otherwise. IOException from createNewFile is ignored, so the File is still
	 * returned.
	 */
	private File getTempFile() {
		if (isSDCARDMounted()) {

			String putanja = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + File.separator + getPackageName()
					+ File.separator;

			File folderi = new File(putanja);
			if (!folderi.exists()) {
				folderi.mkdirs();
			}

			File f = new File(putanja, "Background.jpg");
			try {
				f.createNewFile();
			} catch (IOException e) {

			}
			return f;
		} else {
			return null;
		}
	}

	private boolean isSDCARDMounted() {
		String status = Environment.getExternalStorageState();

		if (status.equals(Environment.MEDIA_MOUNTED))
			return true;
		return false;
	}

	/**
	 * Every list, close and mode button click requests the "onClick" interstitial through this
	 * method.
	 */
	public void showInterstitialOnClick() {

		AdHelper.getInstance(this).showInterstitalForActionName("onClick");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads ads on every resume. onStop tells AdHelper to stop before the activity itself
		// stops.
		AdHelper.getInstance(this).onReload(AdHelper.ACTION_AD_ONLY);
	}

	@Override
	protected void onStop() {
		AdHelper.getInstance(this).onStop();
		super.onStop();
	}
}
