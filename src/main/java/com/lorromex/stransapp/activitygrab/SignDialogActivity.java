/*
 * Shows a signature pad with clear and confirm buttons. Confirm compresses the drawn signature,
 * encodes it as a Base64 string and returns it in the "signString" extra with result code 10, then
 * closes. Callers open it through onShow, which uses request code 2, so onActivityResult should
 * check both codes.
 */
package com.lorromex.stransapp.activitygrab;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.Button;

import com.lorromex.stransapp.R;
import com.lorromex.stransapp.activitygrab.sign.views.SignaturePad;
import com.lorromex.stransapp.tools.PhotoTools;
import com.lorromex.stransapp.utils.Utils;

/**
 * 手写签名板
 */
public class SignDialogActivity extends Activity {
	SignaturePad signaturePad;
	private Button btnSignClear;
	private Button btnSignConfirm;
	/**
	 * Holds the orientation last requested. It starts true, so portrait readings request nothing
	 * until a landscape reading flips it.
	 */
	private boolean mScreenProtrait = true;// 是否竖屏
	/**
	 * Holds the orientation that the latest sensor reading maps to. It is compared with
	 * mScreenProtrait so that setRequestedOrientation runs only on a change.
	 */
	private boolean mCurrentOrient = false;// 是否竖屏

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_dialog);
		signaturePad = (SignaturePad) findViewById(R.id.signaturepad);
		btnSignClear = (Button) findViewById(R.id.sign_clear);
		btnSignConfirm = (Button) findViewById(R.id.sign_confirm);

		btnSignClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				signaturePad.clear();				
			}
		});
		btnSignConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bitmap signatureBitmap = signaturePad.getSignatureBitmap();
				Bitmap compressImage = PhotoTools.compressImage(signatureBitmap);
				String sbitmap = Utils.Bitmap2StrByBase64(compressImage);
				// 通过intent传送
				Intent intent = new Intent();
				intent.putExtra("signString", sbitmap);
				// Result code 10 marks this result as coming from the signature window.
				setResult(10, intent);//标记签名窗口的复发码
				finish();
			}
		});

		signaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {

			@Override
			public void onStartSigning() {
				
			}

			@Override
			public void onSigned() {
				
			}

			@Override
			public void onClear() {

			}
		});

	}

	public static void onShow(Activity context) {
		// Request code 2 comes back to the caller's onActivityResult alongside result code 10.
		Intent intent = new Intent(context, SignDialogActivity.class);
		//将标记签名窗口的复发码传送出
		context.startActivityForResult(intent, 2);		
	}

	protected void OrientationChanged(int orientation) {
	};

	private final void startOrientationChangeListener() {
		OrientationEventListener mOrientationListener = new OrientationEventListener(// 屏幕方向改变监听器
				SignDialogActivity.this) {

			@Override
			public void onOrientationChanged(int rotation) {
				// Tilt angles map as follows: 0–45 and 315 or more are portrait, 46–134 and
				// 226–314 are landscape, and 135–225 (upside down) are portrait. For example, a
				// reading of 90 while in portrait sets both flags false and requests landscape,
				// and a later reading of 100 requests nothing. A reading of -1, reported when the
				// device lies flat, matches no branch.
				if (((rotation >= 0) && (rotation <= 45))
						|| (rotation >= 315)) {
					mCurrentOrient = true;
					if (mCurrentOrient != mScreenProtrait) {
						mScreenProtrait = mCurrentOrient;
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
				} else if (((rotation > 45) && (rotation < 135))
						|| ((rotation > 225) && (rotation < 315))) {
					mCurrentOrient = false;
					if (mCurrentOrient != mScreenProtrait) {
						mScreenProtrait = mCurrentOrient;
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
				} else if (((rotation >= 135) && (rotation <= 225))) {
					mCurrentOrient = true;
					if (mCurrentOrient != mScreenProtrait) {
						mScreenProtrait = mCurrentOrient;
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
				}
			}
		};
		// Sensor callbacks arrive only after enable.
		mOrientationListener.enable();
	}

}
