/*
 * Lets the user adjust a single scanned document page: crop it, apply one of four colour filters
 * and turn it in quarter turns, then save it as a new JPEG. The page arrives as an intent extra.
 * After creation, a background task decodes the page's raw file, rebuilds the stored filter, crop
 * corners and rotation, and then hands the result to the UI thread. Filter changes always redo
 * their work from the raw file, so filters never stack. Saving crops, rotates and writes the image
 * off the UI thread, updates the page model, posts a saved event and closes the screen.
 */
package com.mobile.translator.ui.document;

import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.event.DocumentSavedEvent;
import app.imaging.core.model.HistogramBounds;
import app.document.util.DocumentUtils;
import app.util.AppUtils;
import app.model.IntPair;
import app.model.PhotoStyle;
import app.ui.base.BaseActivity;
import core.imaging.scanner.ScannerUtils;

import com.google.android.material.appbar.AppBarLayout;
import com.mobile.translator.model.DocPageModel;
import com.safedk.android.utils.Logger;
import com.snap.hi.translator.R;

import com.google.gson.Gson;

import net.common.thread.pool.TaskExecutor;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import me.pqpo.smartcropperlib.view.CropImageView;

public class DocPreviewEditActivity extends BaseActivity {

	/**
	 * Read from the "key_doc_page" extra in initViews; later steps read its raw file path, filter
	 * code, corner strings and rotation from here.
	 */
	public DocPageModel pageModel;

	public CropImageView cropImageView;

	public View filterTab, rotateTab;

	public ImageButton colorButton, grayScaleButton, blackWhiteButton, photoButton;

	public TextView colorLabel, grayScaleLabel, blackWhiteLabel, photoLabel;

	/**
	 * Set by the startup task, by setFilterMode and on save, and passed to updatePageModel. It
	 * changes as soon as a filter is picked, before the filtered bitmap is ready.
	 */
	public PhotoStyle filterMode = PhotoStyle.COLOR;

	/**
	 * Pixel size of the decoded raw file, filled in by the startup task. rotateTo maps these
	 * corners to view coordinates to measure how large the image is drawn.
	 */
	public float imageWidth, imageHeight;

	/**
	 * The committed rotation in degrees, kept in the range 0 to under 360. It is set only in the
	 * end action of rotateTo's animation and is applied to the cropped bitmap on save.
	 */
	public float rotation;

	/**
	 * Passes the page as a Serializable extra under the same key that initViews reads back.
	 */
	public static void start(Context context, DocPageModel page) {
		Intent intent = new Intent();
		intent.setClass(context, DocPreviewEditActivity.class);
		intent.putExtra("key_doc_page", page);
		startActivityWithLog(context, intent);
	}

	/**
	 * Logs the call, returns quietly on a null intent, and otherwise starts the activity from the
	 * given context.
	 */
	public static void startActivityWithLog(Context context, Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) {
			return;
		}
		context.startActivity(intent);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_document_edit;
	}

	@Override
	public void initViews() {
		// Must run before onPostCreate's task, which dereferences pageModel on a worker thread.
		pageModel = (DocPageModel) getIntent().getSerializableExtra("key_doc_page");

		AppBarLayout appBarLayout = findViewById(R.id.appBarLayout);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			appBarLayout.setStateListAnimator(AnimatorInflater.loadStateListAnimator(getApplicationContext(), R.animator.appbar_elevation));
		}

		findViewById(R.id.btn_back).setOnClickListener(this);

		cropImageView = findViewById(R.id.iv_crop);
		cropImageView.setShowGuideLine(false);
		findViewById(R.id.btn_save).setOnClickListener(this);

		colorButton = findViewById(R.id.ibn_color);
		grayScaleButton = findViewById(R.id.ibn_gray_scale);
		blackWhiteButton = findViewById(R.id.ibn_black_white);
		photoButton = findViewById(R.id.ibn_photo);
		colorButton.setOnClickListener(this);
		grayScaleButton.setOnClickListener(this);
		blackWhiteButton.setOnClickListener(this);
		photoButton.setOnClickListener(this);

		colorLabel = findViewById(R.id.tv_filter_color);
		grayScaleLabel = findViewById(R.id.tv_filter_gray);
		blackWhiteLabel = findViewById(R.id.tv_filter_black);
		photoLabel = findViewById(R.id.tv_filter_photo);

		filterTab = findViewById(R.id.tab_doc_filter);
		rotateTab = findViewById(R.id.tab_doc_rotate);
		filterTab.setOnClickListener(this);
		rotateTab.setOnClickListener(this);
	}

	@Override
	public void onPostCreate(@Nullable Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		showLoading(false);

		// Called before the background task so the scanner is ready before crop work starts.
		ScannerUtils.initScanner();
		TaskExecutor.executor.execute(new Runnable() {
			@Override
			public void run() {
				// Decoding, size capture and filtering all run off the UI thread. Only the view
				// updates are posted back to it.
				Bitmap bitmap = BitmapFactory.decodeFile(pageModel.getRawFile());
				imageWidth = bitmap.getWidth();
				imageHeight = bitmap.getHeight();

				// Maps the stored code to a style. Any code that matches none of the first three
				// becomes PHOTOGRAPH.
				final int colorFilter = pageModel.getColorFilter();
				PhotoStyle filterMode;
				if (colorFilter == PhotoStyle.COLOR.code) {
					filterMode = PhotoStyle.COLOR;
				} else if (colorFilter == PhotoStyle.GRAY_SCALE.code) {
					filterMode = PhotoStyle.GRAY_SCALE;
				} else if (colorFilter == PhotoStyle.BLACK_WHITE.code) {
					filterMode = PhotoStyle.BLACK_WHITE;
				} else {
					filterMode = PhotoStyle.PHOTOGRAPH;
				}
				DocPreviewEditActivity.this.filterMode = filterMode;

				// Uses the same filter calls as setFilterMode, so a restored page looks the same
				// as one filtered by hand.
				final Bitmap modeBitmap;
				if (filterMode == PhotoStyle.COLOR) {
					modeBitmap = AppUtils.enhanceDocument(bitmap, 1, 1);
				} else if (filterMode == PhotoStyle.GRAY_SCALE) {
					HistogramBounds bounds = AppUtils.computeHistogramBounds(bitmap);
					modeBitmap = AppUtils.enhancePhoto(bitmap, bounds.lower, bounds.upper, 2);
				} else if (filterMode == PhotoStyle.BLACK_WHITE) {
					modeBitmap = AppUtils.enhanceDocument(bitmap, 1, 2);
				} else {
					modeBitmap = bitmap;
				}

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Only the restored filter's button and label are selected. All others
						// keep their default state.
						PhotoStyle currentMode = DocPreviewEditActivity.this.filterMode;
						if (currentMode == PhotoStyle.COLOR) {
							colorButton.setSelected(true);
							colorLabel.setSelected(true);
						} else if (currentMode == PhotoStyle.GRAY_SCALE) {
							grayScaleButton.setSelected(true);
							grayScaleLabel.setSelected(true);
						} else if (currentMode == PhotoStyle.BLACK_WHITE) {
							blackWhiteButton.setSelected(true);
							blackWhiteLabel.setSelected(true);
						} else {
							photoButton.setSelected(true);
							photoLabel.setSelected(true);
						}

						String point1 = pageModel.getPoint1();
						String point2 = pageModel.getPoint2();
						String point3 = pageModel.getPoint3();
						String point4 = pageModel.getPoint4();
						Point[] pointArray = null;
						// Saved corners are used only when all four strings are non-empty. Each
						// string is JSON for an IntPair whose first and second values become x and
						// y.
						if (!TextUtils.isEmpty(point1) && !TextUtils.isEmpty(point2) && !TextUtils.isEmpty(point3) && !TextUtils.isEmpty(point4)) {
							pointArray = new Point[4];
							Gson parser = new Gson();
							IntPair intPair1 = parser.fromJson(point1, IntPair.class);
							pointArray[0] = new Point(intPair1.first, intPair1.second);
							IntPair intPair2 = parser.fromJson(point2, IntPair.class);
							pointArray[1] = new Point(intPair2.first, intPair2.second);
							IntPair intPair3 = parser.fromJson(point3, IntPair.class);
							pointArray[2] = new Point(intPair3.first, intPair3.second);
							IntPair intPair4 = parser.fromJson(point4, IntPair.class);
							pointArray[3] = new Point(intPair4.first, intPair4.second);
						}
						if (pointArray != null) {
							cropImageView.setImageBitmap(modeBitmap);
							cropImageView.setCropPoints(pointArray);
						} else {
							cropImageView.setImageBitmap(modeBitmap);
							// With no saved corners, the unfiltered decoded bitmap is passed to
							// setImageToCrop after the filtered one has been shown.
							cropImageView.setImageToCrop(bitmap, false);
						}

						float rotateDegree = pageModel.getRotateDegree();
						if (rotateDegree != 0) {
							// A stored rotation is restored once the image is set, so the fit scale
							// is computed from the image as shown.
							rotateTo(rotateDegree, true);
						}

						dismissLoading();
					}
				});
			}
		});
	}

	@Override
	public void onViewClick(int viewId) {
		switch (viewId) {
		case R.id.btn_back: {
			onBackPressed();
		}
			break;
		case R.id.btn_save: {
			TaskExecutor.executor.execute(new Runnable() {
				@Override
				public void run() {
					// Crops on the worker thread from the view's current corners. The picked
					// rotation is applied only after cropping, because the view's turn is a
					// display transform.
					Bitmap sourceBitmap = cropImageView.crop();
					String imagePath = DocumentUtils.getDocumentPageDir().getAbsolutePath();
					// A millisecond timestamp names each save, so a page's earlier output file is
					// not overwritten.
					String filePath = imagePath + File.separator + "page_" + System.currentTimeMillis() + ".jpg";
					Bitmap bitmap = rotation != 0 ? AppUtils.rotateBitmap(sourceBitmap, rotation) : sourceBitmap;
					try {
						FileOutputStream fos = new FileOutputStream(new File(filePath));
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						fos.close();
						// Runs only after the file is written and closed. If an IOException
						// occurs, the model is not updated and no event is posted.
						DocumentUtils.updatePageModel(pageModel, filePath, filterMode, rotation, cropImageView.getCropPoints());
						EventBus.getDefault().post(new DocumentSavedEvent());
					} catch (IOException e) {
						e.printStackTrace();
					}

					// Runs whether or not the write succeeded.
					finish();

					// A negative stored count is treated as zero before the increment. For
					// example, -1 becomes 0 and is then stored as 1.
					int visionOcrCount = AppUtils.getPrefInt("key_vision_free_used");
					if (visionOcrCount < 0) {
						visionOcrCount = 0;
					}
					visionOcrCount += 1;
					AppUtils.putPreference("key_vision_free_used", visionOcrCount);
				}
			});
		}
			break;
		case R.id.tab_doc_rotate: {
			// Each tap turns a further quarter anticlockwise. For example, 0 becomes -90, which
			// rotateTo normalises to 270.
			rotateTo(rotation - 90, true);
		}
			break;
		case R.id.ibn_color: {
			// The filtered bitmap loads in the background, while the selection highlight changes
			// at once.
			setFilterMode(PhotoStyle.COLOR);

			colorButton.setSelected(true);
			grayScaleButton.setSelected(false);
			blackWhiteButton.setSelected(false);
			photoButton.setSelected(false);

			colorLabel.setSelected(true);
			grayScaleLabel.setSelected(false);
			blackWhiteLabel.setSelected(false);
			photoLabel.setSelected(false);
		}
			break;
		case R.id.ibn_gray_scale: {
			setFilterMode(PhotoStyle.GRAY_SCALE);

			colorButton.setSelected(false);
			grayScaleButton.setSelected(true);
			blackWhiteButton.setSelected(false);
			photoButton.setSelected(false);

			colorLabel.setSelected(false);
			grayScaleLabel.setSelected(true);
			blackWhiteLabel.setSelected(false);
			photoLabel.setSelected(false);
		}
			break;
		case R.id.ibn_black_white: {
			setFilterMode(PhotoStyle.BLACK_WHITE);

			colorButton.setSelected(false);
			grayScaleButton.setSelected(false);
			blackWhiteButton.setSelected(true);
			photoButton.setSelected(false);

			colorLabel.setSelected(false);
			grayScaleLabel.setSelected(false);
			blackWhiteLabel.setSelected(true);
			photoLabel.setSelected(false);
		}
			break;
		case R.id.ibn_photo: {
			setFilterMode(PhotoStyle.PHOTOGRAPH);

			colorButton.setSelected(false);
			grayScaleButton.setSelected(false);
			blackWhiteButton.setSelected(false);
			photoButton.setSelected(true);

			colorLabel.setSelected(false);
			grayScaleLabel.setSelected(false);
			blackWhiteLabel.setSelected(false);
			photoLabel.setSelected(true);
		}
			break;
		}
	}

	/**
	 * Starts the loading indicator, then re-decodes the raw file and applies the chosen filter to
	 * it on a worker thread. The view is updated and loading dismissed on the UI thread. Because
	 * every call starts again from the raw file, switching filters repeatedly gives the same
	 * result as picking one once.
	 */
	public final void setFilterMode(final PhotoStyle style) {
		filterMode = style;
		showLoading(false);
		TaskExecutor.executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap;
				Bitmap sourceBitmap = BitmapFactory.decodeFile(pageModel.getRawFile());
				if (style == PhotoStyle.COLOR) {
					bitmap = AppUtils.enhanceDocument(sourceBitmap, 1, 1);
				} else if (style == PhotoStyle.GRAY_SCALE) {
					HistogramBounds histogramBounds = AppUtils.computeHistogramBounds(sourceBitmap);
					bitmap = AppUtils.enhancePhoto(sourceBitmap, histogramBounds.lower, histogramBounds.upper, 2);
				} else if (style == PhotoStyle.BLACK_WHITE) {
					bitmap = AppUtils.enhanceDocument(sourceBitmap, 1, 2);
				} else {
					bitmap = sourceBitmap;
				}

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						cropImageView.setImageBitmap(bitmap);
						dismissLoading();
					}
				});
			}
		});
	}

	/**
	 * Normalises any angle into 0 to under 360 and works out a scale so the turned image fits the
	 * view. The scale and rotation are applied on the view's animator. The rotation field is
	 * stored only when the animation ends, so it holds the previous angle until then.
	 */
	public void rotateTo(float targetRotation, boolean animate) {
		// Java's remainder keeps the sign, so -90 % 360 is -90. Adding 360 turns it into 270.
		targetRotation = targetRotation % 360;
		if (targetRotation < 0) {
			targetRotation += 360;
		}

		// On a quarter turn, scale the view so the rotated image still fits inside it
		final float scaleFactor;
		// At 90 or 270 degrees the drawn width and height swap places. At 0 or 180 degrees the
		// scale goes back to 1.
		if (Math.abs(targetRotation % 180) != 0) {
			float[] from = AppUtils.mapImagePoint(cropImageView, 0, 0);
			float[] to = AppUtils.mapImagePoint(cropImageView, imageWidth, imageHeight);

			float x1 = from[0];
			float y1 = from[1];
			float x2 = to[0];
			float y2 = to[1];

			float mW = cropImageView.getWidth();
			float mH = cropImageView.getHeight();
			float mappedW = x2 - x1;
			float mappedH = y2 - y1;

			// Tests whether the turned image, scaled to fill the view's width, would be taller
			// than the view. For example, in a 1000x1500 view an image drawn 1000x750 gives
			// 1000*1000/750 = 1333, which is not above 1500. The scale is therefore 1000/750 =
			// 1.33, and the turned image becomes 1000 wide and 1333 tall.
			float widthAfterRotate = mappedW * mW / mappedH;
			float heightAfterRotate = mH;
			if (widthAfterRotate > heightAfterRotate) {
				// The height is the limit, so the image's drawn width, which becomes its height
				// after turning, is scaled to fill the view's height.
				scaleFactor = heightAfterRotate / mappedW;
			} else {
				scaleFactor = mW / mappedH;
			}
		} else {
			scaleFactor = 1;
		}

		float finalTargetRotation = targetRotation;
		if (animate) {
			// With a zero duration the turn and scale take effect at once. The end action then
			// records the normalised angle that save will use.
			cropImageView.animate().rotation(targetRotation).scaleX(scaleFactor).scaleY(scaleFactor).setDuration(0).setInterpolator(new AccelerateInterpolator()).withEndAction(new Runnable() {
				@Override
				public void run() {
					rotation = finalTargetRotation;
					cropImageView.invalidate();
				}
			}).start();
		}
	}
}
