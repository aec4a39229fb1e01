/*
 * Lets a user pick a profile image from the gallery or the camera through a choice dialog, then
 * turns the result into a bitmap and PNG bytes for the registered ImageCallback. show builds the
 * dialog, onClick starts the gallery pick (2221) or camera capture (1112), and the host must
 * forward its onActivityResult to handleActivityResult. Picked and captured images are decoded,
 * rotated by their stored orientation and scaled to 720 px wide. On API level 21 exactly, gallery
 * picks first go through a crop activity (3134), whose returned bitmap is only scaled. setListener
 * must be called before any result arrives.
 */
package app.data.lookup;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.hcvmentertainer.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.List;

@Instrumented
public class ProfileImagePicker implements View.OnClickListener {

	/**
	 * Receives every finished image; notifyImageSelected calls it without a null check.
	 */
	private ImageCallback listener;

	/**
	 * When set, this is used to start activities and open streams; the activity field plays the
	 * same role when the fragment is null.
	 */
	private Fragment fragment = null;
	private Activity activity = null;
	/**
	 * Taken from the fragment at construction, so the fragment must already be attached at that
	 * point.
	 */
	private Context context = null;

	/**
	 * Holds the last PNG encoding. If encoding runs out of memory, the previous bytes, or null,
	 * are delivered with the new bitmap.
	 */
	private byte[] imageBytes;
	/**
	 * Replaced on each show and dismissed on any button click.
	 */
	private Dialog dialog = null;
	private Button captureButton;
	private Button cancelButton;
	private Button galleryButton;

	public interface ImageCallback {
		void onImageReady(byte[] imageBytes, Bitmap imageBitmap);
	}

	public ProfileImagePicker(Fragment f) {
		this.fragment = f;
		this.context = f.getActivity();
	}

	/**
	 * Requests the system crop activity with a 720:512 aspect and return-data set, so the cropped
	 * bitmap comes back in the result's "data" extra.
	 */
	private Intent createCropIntent(Uri data) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 720);
		intent.putExtra("aspectY", 512);
		intent.putExtra("return-data", true);
		return intent;
	}

	/**
	 * Scales the bitmap to a width of 720 px while keeping its aspect ratio: 360x256 gives scale
	 * 2.0 and a 720x512 result. On an error or out-of-memory the input is returned unscaled, and a
	 * null input comes back as null.
	 */
	private Bitmap scaleBitmap(Bitmap mBitmap) {
		try {
			Matrix matrix = new Matrix();
			float scale;
			// A zero-degree rotation leaves the matrix as identity before the scale is applied.
			matrix.setRotate(0F, (float) mBitmap.getWidth() / 2,
					(float) mBitmap.getHeight() / 2);
			scale = 720.0F / mBitmap.getWidth();
			matrix.postScale(scale, scale);
			Bitmap resizedBitmap = Bitmap.createBitmap(mBitmap, 0, 0,
					mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
			return resizedBitmap;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return mBitmap;
	}

	/**
	 * Decodes the image at full size, rotates it about its center by the stored orientation, and
	 * scales it to 720 px wide. Returns null when decoding fails.
	 */
	private Bitmap loadBitmap(Uri data) {
		Bitmap mBitmap = null;
		BitmapFactory.Options optionsLoad = null;
		try {
			InputStream stream = null;

			if (fragment != null)
				stream = fragment.getActivity().getBaseContext()
						.getContentResolver().openInputStream(data);
			else if (activity != null)
				stream = activity.getBaseContext().getContentResolver()
						.openInputStream(data);

			optionsLoad = new BitmapFactory.Options();
			try {
				// The options are kept because their outWidth and outHeight, the decoded size,
				// define the source rectangle below.
				mBitmap = BitmapFactoryInstrumentation.decodeStream(stream, null,optionsLoad);
			} finally {
				// Closing in finally releases the stream even when decoding fails.
				if (stream != null)
					stream.close();
			}

		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (mBitmap != null) {
			int rotate = 0;
			try {
				// Reads the orientation from the media store. A cursor with no rows makes getInt
				// throw, which is caught and leaves rotate at 0.
				Cursor cur = context.getContentResolver().query(data,
						new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null,
						null, null);
				if (cur != null) {
					try {
						cur.moveToFirst();
						rotate = cur.getInt(0);
					} finally {
						cur.close();
					}
				} else {
					// Without a cursor, the EXIF orientation is read from the file path. Only the
					// 90, 180 and 270 tags change rotate; any other value keeps it at 0.
					ExifInterface cursor = new ExifInterface(data.getPath());
					String orientation = cursor
							.getAttribute(ExifInterface.TAG_ORIENTATION);
					int orientationType = orientation != null ? Integer
							.parseInt(orientation) : ExifInterface.ORIENTATION_NORMAL;
					if (orientationType == ExifInterface.ORIENTATION_ROTATE_90) {
						rotate = 90;
					}
					if (orientationType == ExifInterface.ORIENTATION_ROTATE_180) {
						rotate = 180;
					}
					if (orientationType == ExifInterface.ORIENTATION_ROTATE_270) {
						rotate = 270;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			try {
				Matrix matrix = new Matrix();
				float scale;
				matrix.setRotate(rotate, (float) mBitmap.getWidth() / 2,
						(float) mBitmap.getHeight() / 2);
				// The scale is based on the width before rotation, so a 1440x1080 image with
				// rotate 90 gets scale 0.5 and ends up 540x720.
				scale = 720.0F / mBitmap.getWidth();

				matrix.postScale(scale, scale);
				Bitmap resizedBitmap = Bitmap.createBitmap(mBitmap, 0, 0,
						optionsLoad.outWidth, optionsLoad.outHeight, matrix, true);

				// If this step fails, the decoded bitmap is returned without rotation or scaling.
				mBitmap = resizedBitmap;
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return mBitmap;
	}

	/**
	 * Uses a fixed cache path, so each capture overwrites the last; the camera writes here and the
	 * 1112 result reads the file back.
	 */
	private File getProfileImageFile() {
		return new File(context.getApplicationContext().getCacheDir()
				.getAbsolutePath()
				+ File.separator + "profile_image.jpg");
	}

	/**
	 * Starts the crop activity on the picked URI. Returns false when no crop activity exists, so
	 * the caller can decode the pick directly.
	 */
	private boolean startGalleryFallback(Intent intent, int galleryIntentNo) {
		try {
			if (fragment != null)
				fragment.startActivityForResult(createCropIntent(intent.getData()),
						3134);
			else if (activity != null)
				activity.startActivityForResult(createCropIntent(intent.getData()),
						3134);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

	/**
	 * PNG is lossless, so the quality value of 100 has no effect. A null bitmap throws before the
	 * callback; handleActivityResult catches it, so the listener is not called.
	 */
	private void notifyImageSelected(Bitmap mPhoto) {

		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			mPhoto.compress(Bitmap.CompressFormat.PNG, 100, stream);
			imageBytes = stream.toByteArray();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		listener.onImageReady(imageBytes, mPhoto);
	}

	/**
	 * Ignores any result that is not RESULT_OK or whose request code is not one of the three
	 * started here. Any exception is swallowed, so a bad result cannot crash the host.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {

		try {
			if (requestCode == 2221
					&& resultCode == Activity.RESULT_OK) {
				if(data == null || data.getData() == null) {
					return;
				}

				// Only API level 21 routes gallery picks through the crop step.
				if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
					if (!startGalleryFallback(data, 3134)) {
						notifyImageSelected(loadBitmap(data.getData()));
					}
				} else {
					notifyImageSelected(loadBitmap(data.getData()));
				}
			} else if (requestCode == 1112
					&& resultCode == Activity.RESULT_OK) {
				// The camera returns no data URI, so the image is read from the file that was
				// passed as EXTRA_OUTPUT.
				notifyImageSelected(loadBitmap(Uri.fromFile(getProfileImageFile())));
			} else if (requestCode == 3134
					&& resultCode == Activity.RESULT_OK) {
				// The crop activity puts the bitmap in the "data" extra because return-data was
				// requested. A null intent or null extras throws here and is caught below.
				Bundle extras = data.getExtras();
				notifyImageSelected(scaleBitmap((Bitmap) extras.get("data")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void setListener(ImageCallback callback) {

		listener = callback;

	}

	/**
	 * Builds a fresh dialog on each call and hides the remove-image button. The button references
	 * stored here are compared by identity in onClick.
	 */
	public void show() {

		dialog = new Dialog(context,
                R.style.dialog_style_simple);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.popup_image_choice);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		galleryButton = (Button) dialog
				.findViewById(R.id.btn_image_from_gallry);
		galleryButton.setOnClickListener(this);

		captureButton = (Button) dialog.findViewById(R.id.btn_image_capture);
		captureButton.setOnClickListener(this);

		cancelButton = (Button) dialog
				.findViewById(R.id.btn_cancel_image_choice_popup);
		cancelButton.setOnClickListener(this);

		View btnRemoveImage = dialog.findViewById(R.id.btn_remove_image_popup);
		btnRemoveImage.setVisibility(View.GONE);

		dialog.show();

	}

	/**
	 * Dismisses the dialog first for every button, then logs the choice and starts the matching
	 * activity.
	 */
	@Override
	public void onClick(View v) {
		if (dialog != null) {
			dialog.dismiss();
		}
		
		if (v == cancelButton) {
			AnalyticsEventJsonHandler.logEvent(context, "My Profile", "click_cancel", true);

		} else if (v == captureButton) {
			AnalyticsEventJsonHandler.logEvent(context, "My Profile", "click_camera", true);

			Intent in = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File file = getProfileImageFile();
			// The authority is the package name plus ".fileprovider" and must match the provider
			// declared for this app. The content URI lets the camera write to the private cache
			// file.
			Uri uri = FileProvider.getUriForFile(context,
					context.getApplicationContext().getPackageName() + ".fileprovider",
					file);
			in.putExtra(MediaStore.EXTRA_OUTPUT, uri);

			// Let the camera app write to the output URI
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				in.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				in.setClipData(ClipData.newUri(context.getContentResolver(),
						null, uri));
				in.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			} else {
				// Below API level 16, each activity that can handle the capture intent is granted
				// write access explicitly.
				List<ResolveInfo> resInfoList = context.getPackageManager()
						.queryIntentActivities(in,
								PackageManager.MATCH_DEFAULT_ONLY);

				for (ResolveInfo resolveInfo : resInfoList) {
					String packageName = resolveInfo.activityInfo.packageName;
					context.grantUriPermission(packageName, uri,
							Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				}
			}

			if (fragment != null)
				fragment.startActivityForResult(in,
						1112);
			else if (activity != null)
				activity.startActivityForResult(in,
						1112);

		} else if (v == galleryButton) {
			AnalyticsEventJsonHandler.logEvent(context, "My Profile", "click_gallery", true);

			// ACTION_PICK with an image type lets the user choose an existing image, whose URI
			// comes back under 2221.
			Intent in = new Intent(Intent.ACTION_PICK);
			in.setType("image/*");

			if (fragment != null)
				fragment.startActivityForResult(in,
						2221);
			else if (activity != null)
				activity.startActivityForResult(in,
						2221);

		}
	}

}
