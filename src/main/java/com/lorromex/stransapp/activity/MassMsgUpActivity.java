/*
 * Records a damage problem for one vehicle part. The user picks a damage type and a damage degree
 * from two lists, takes up to four photos, and saves the record to the local SQLite store,
 * returning a result to the caller. onCreate downloads the type and degree tables on a worker
 * thread into OperateSQLite; Handler message 2 then builds both lists from those tables and starts
 * a location lookup whose address is stamped onto later photos. Photos are kept as encoded strings
 * in mListStrings, indexed by slot, and joined with commas on save; initData splits that same
 * format back out of a stored record. The fields massSty, massSta and dcode hold the current
 * selections and are read by the save button.
 */
package com.lorromex.stransapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorromex.stransapp.R;
import com.lorromex.stransapp.adapter.MassMoAdapter;
import com.lorromex.stransapp.adapter.MassSonAdapter;
import com.lorromex.stransapp.bean.MassBean;
import com.lorromex.stransapp.bean.UserProfile;
import com.lorromex.stransapp.gps.GpsLocation;
import com.lorromex.stransapp.httphelper.HttpDatas;
import com.lorromex.stransapp.sqlite.OperateSQLite;
import com.lorromex.stransapp.tools.BaseTools;
import com.lorromex.stransapp.tools.PhotoTools;
import com.lorromex.stransapp.utils.Utils;
import com.lorromex.stransapp.wiget.MassTwoListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车辆质损问题登记与拍照页面
 */
public class MassMsgUpActivity extends BaseActivityManager implements View.OnClickListener {
	/**
	 * 照相的requestCode
	 */
	public static final int PHOTO_REQUEST_CAREMA = 0;

	/**
	 * 拍照保存的图片文件名
	 */
	public static final String PICTURE_FILE = "massimg.jpg";

	private static final String TAG = "MassMsgUpActivity";

	public EditText mEditText;
	/**
	 * bitmap is the compressed camera image and corBitmap its rounded-corner copy shown in a slot.
	 */
	public Bitmap bitmap, corBitmap;
	/**
	 * markBitmap is the watermarked image; its encoded form, not the rounded copy, goes into
	 * mListStrings.
	 */
	Bitmap markBitmap, noBitmap;
	private ImageView imageView1, imageView2, imageView3, imageView4;

	public String massPartName;

	public MassTwoListView massMoList, massSonList;
	public MassMoAdapter massMoAdapter;
	public MassSonAdapter massSonAdapter;
	private RelativeLayout mRelativeLayout;
	public LinearLayout listLinearLayout;
	/**
	 * Slot number from 1 to 4, set by onClick before the camera opens and read back in
	 * onActivityResult to choose the view and list index; it stays 0 until a slot is tapped.
	 */
	private int photoNum = 0;
	public Button sureBtn, canBtn, selectBtn;

	/**
	 * Parity drives the selection panel: an even value shows it and an odd value hides it. It
	 * starts at 1 so the first tap opens the panel.
	 */
	private int upNum = 1;
	public String cName, vin, partCode, taskId;
	String ccode;
	public String cTypeString, cLevelString;

	/**
	 * Row i of each list adapter maps to element i-1 of these lists, because row 0 is a prompt.
	 */
	private ArrayList<MassBean> mArrayListSty = null, mArrayListLevel = null;
	/**
	 * These hold the codes of the chosen type and degree; an empty value means nothing is chosen,
	 * and the save button refuses to save in that case.
	 */
	public String massSty = "", massSta = "";
	/**
	 * Entry index equals slot number minus one; putPhoto keeps that mapping.
	 */
	public ArrayList<String> mListStrings = new ArrayList<String>();

	public TextView massMsgTextView, massMsgTextViewTwo;

	/**
	 * Adapter rows preselected from a stored record; 0 means only the prompt row, so nothing is
	 * highlighted.
	 */
	public int loposition = 0, soposition = 0;

	/**
	 * Companion code of the chosen type, copied into the saved MassBean.
	 */
	public String dcode;

	public int position;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order of calls matters. initData must set cTypeString and cLevelString before
		// loadMassStyle runs, and it does, because message 2 is delivered through the Handler only
		// after onCreate returns.
		super.onCreate(savedInstanceState);

		BaseTools.getUserInfo(mContext);

		initView();
		getIntentData();
		getUpData();
		initData();
		onListener();
	}


	@Override
	protected int getLayoutId() {
		return R.layout.mass_msg_up;
	}

	/**
	 * mAddress stays empty until getGPS succeeds, so photos taken earlier carry an empty address.
	 */
	Location gps;
	String mAddress = "";

	/***
	 * 获取当前位置
	 */

	public void toGetAddress() {
		// This dialog is dismissed in doInBackground when no location is found, or by Handler case
		// 136 or 137 after getGPS.
		disPlayProgress("获取地址中...");
		new AsyncTask<Context, Object, Location>() {
			@Override
			protected Location doInBackground(Context... params) {
				// The location fix runs off the main thread; a non-null fix is passed to getGPS,
				// which resolves it to an address on yet another thread.
				gps = GpsLocation.getLocation(params[0]);
				if (gps != null) {
					getGPS(gps);
				} else {
					dismissDialog();
				}
				return gps;
			}
		}.execute(mContext);
		gps = GpsLocation.getLocation(mContext);
	}


	@Override
	public void initView() {
		// Only slot 1 starts visible; each later slot is revealed after the one before it gets a
		// photo, or by initData for stored photos.
		imageView4 = findViewById(R.id.imgView4);
		imageView1 = findViewById(R.id.imgView1);
		imageView2 = findViewById(R.id.imgView2);
		imageView3 = findViewById(R.id.imgView3);

		imageView1.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView2.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView3.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView4.setScaleType(ImageView.ScaleType.FIT_XY);

		imageView2.setVisibility(View.INVISIBLE);
		imageView3.setVisibility(View.INVISIBLE);
		imageView4.setVisibility(View.INVISIBLE);

		mRelativeLayout = findViewById(R.id.select_relativeLayout);
		sureBtn = findViewById(R.id.mass_sure_btn);
		canBtn = findViewById(R.id.mass_can_btn);
		selectBtn = findViewById(R.id.select_btn);
		mEditText = findViewById(R.id.massEdit);
		massMoList = findViewById(R.id.mass_mo_listview);
		massSonList = findViewById(R.id.mass_son_listview);
		listLinearLayout = findViewById(R.id.list_layout);
		massMsgTextView = findViewById(R.id.select_text);
		massMsgTextViewTwo = findViewById(R.id.select_text_two);
	}

	/**
	 * 监听事件
	 */
	public void onListener() {
		imageView1.setOnClickListener(this);
		imageView2.setOnClickListener(this);
		imageView3.setOnClickListener(this);
		imageView4.setOnClickListener(this);
		sureBtn.setOnClickListener(this);
		canBtn.setOnClickListener(this);
		mRelativeLayout.setOnClickListener(this);
	}

	/**
	 * 跳转进页面的方法
	 *
	 * @param con      当前的Activity
	 * @param partName 跳转时需要传进来的部位名称
	 */
	public static void onShow(Activity con, String partName, String partCode, String cName, String vin, String taskId, String ccode) {
		// The caller receives result code 999 with the extras isSave and partName from the cancel
		// or save buttons.
		Intent intent = new Intent(con, MassMsgUpActivity.class);
		intent.putExtra("massPartName", partName);
		intent.putExtra("cName", cName);
		intent.putExtra("vin", vin);
		intent.putExtra("partCode", partCode);
		intent.putExtra("taskId", taskId);
		intent.putExtra("cCode", ccode);
		con.startActivityForResult(intent, 11);

	}

	/**
	 * 获取前面页面传递过来的值
	 */
	public void getIntentData() {
		// The keys here must match the ones written in onShow; the cCode extra becomes ccode,
		// which getMassMsg sends to the server as "code".
		massPartName = getIntent().getStringExtra("massPartName");
		cName = getIntent().getStringExtra("cName");
		vin = getIntent().getStringExtra("vin");
		partCode = getIntent().getStringExtra("partCode");
		taskId = getIntent().getStringExtra("taskId");
		ccode = getIntent().getStringExtra("cCode");
		initActionBarView(massPartName + "问题记录");
	}

	public void initData() {
		Log.i(TAG, "输出质损部位名称" + massPartName);

		// Loads any record already saved for this part by its name; when none exists, the screen
		// starts blank.
		ArrayList<MassBean> mMassArrayList = new OperateSQLite(MassMsgUpActivity.this).queryMassDataByStyle(massPartName, 5);
		if (mMassArrayList == null || !(mMassArrayList.size() > 0)) {
			Log.i(TAG, "没有初始化数据");
			return;
		}
		// The stored type and level codes are kept only for later preselection once the lists are
		// built.
		cTypeString = mMassArrayList.get(0).getType();
		cLevelString = mMassArrayList.get(0).getLevel();
		mEditText.setText(mMassArrayList.get(0).getItemRmk() == null ? "" : mMassArrayList.get(0).getItemRmk());
		// The stored value "no" means the record has no photos.
		if (!mMassArrayList.get(0).getPhotoss().equals("no")) {
			String sPhotosStrings[] = mMassArrayList.get(0).getPhotoss().split(",");
			ImageView[] img = {imageView1, imageView2, imageView3, imageView4};
			String aSt;
			byte temp_buf[];
			for (int i1 = 0; i1 < sPhotosStrings.length; i1++) {
				// Each raw stored entry is kept as is, so untouched slots are saved again
				// unchanged; the decoded copy is only for display.
				mListStrings.add(sPhotosStrings[i1]);
				aSt = new PhotoTools().urlDeEnString(sPhotosStrings[i1]);
				temp_buf = new PhotoTools().BaseDecode(aSt);
				img[i1].setImageBitmap(PhotoTools.makeRoundCorner(new PhotoTools().Bytes2Bimap(temp_buf), 25));
			}

			// Shows one more slot than there are photos so the next empty one can be tapped; with
			// four stored photos all four slots are shown.
			if (sPhotosStrings.length == 1) {
				imageView1.setVisibility(View.VISIBLE);
				imageView2.setVisibility(View.VISIBLE);
			} else if (sPhotosStrings.length == 2) {
				imageView1.setVisibility(View.VISIBLE);
				imageView2.setVisibility(View.VISIBLE);
				imageView3.setVisibility(View.VISIBLE);
			} else if (sPhotosStrings.length >= 3) {
				imageView1.setVisibility(View.VISIBLE);
				imageView2.setVisibility(View.VISIBLE);
				imageView3.setVisibility(View.VISIBLE);
				imageView4.setVisibility(View.VISIBLE);
			}
		} else {
			Log.i(TAG, "没有初始化的图片信息");
		}
	}

	/***
	 * 判断网络连接并获取数据
	 */
	public void getUpData() {
		// The dialog is dismissed by Handler case 1, 2, 3 or 6, depending on the outcome.
		disPlayProgress("正在初始化界面");
		if (isNetworkConnected(MassMsgUpActivity.this)) {
			getMassMsg();
		} else {
			sendMsg(6);
		}
	}

	/***
	 * 拍照并将图片显示在界面上
	 */
	public void getPhotoData() {
		// Request code 3 matches the case in onRequestPermissionsResult, which repeats this camera
		// launch once permission is granted.
		if (Utils.checkCameraPermission(this, 3)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri imageUri;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				// The authority must match the provider declared in the manifest (".fileprovider").
				String authority = getPackageName() + ".fileprovider";
				imageUri = FileProvider.getUriForFile(this, authority,
						new File(Environment.getExternalStorageDirectory(), PICTURE_FILE));
			} else {
				imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PICTURE_FILE));
			}
			// The camera writes the full-size image to PICTURE_FILE, which onActivityResult then
			// reads from the same path.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(intent, PHOTO_REQUEST_CAREMA);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 3:
				// Only the first grant result is checked; a denial launches nothing.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					Uri imageUri;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						String authority = getPackageName() + ".fileprovider";
						imageUri = FileProvider.getUriForFile(this, authority,
								new File(Environment.getExternalStorageDirectory(), PICTURE_FILE));
					} else {
						imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PICTURE_FILE));
					}
					intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					startActivityForResult(intent, PHOTO_REQUEST_CAREMA);
				}
				break;
		}
	}

	public Thread massThread;

	/***
	 * 访问网络获取数据，将数据存到数据库中
	 */
	public void getMassMsg() {

		// This posts the command "damageinfo" with the part code and the Base-encoded user
		// credentials. Each element of the resData array carries degreeList and typeList as JSON
		// strings; their rows of CODE, NAME, DCODE and DNAME are inserted with style 3 for degrees
		// and style 2 for types, the same numbers the list loaders query.
		massThread = new Thread(new Runnable() {
			@Override
			public void run() {
				String Cmd = "damageinfo";
				JSONObject son = new JSONObject();
				try {
					son.put("code", ccode);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				String params = son.toString();
				String names = BaseTools.ToBaseString(UserProfile.did);
				String pwds = BaseTools.ToBaseString(UserProfile.dpw);
				String strings = HttpDatas.post(names, pwds, Cmd, params, mContext);
				// A null response means no reply was received; case 3 shows a toast and dismisses
				// the dialog.
				if (strings == null) {
					sendMsg(3);
				} else {
					JSONArray array = null;
					try {
						JSONObject jb = new JSONObject(strings);
						String statusString = jb.getString("status");
						// Any status other than "Y" ends the download without building the lists.
						if (!statusString.equals("Y")) {
							sendMsg(1);
							return;
						}
						String resdata = jb.getString("resData");
						Log.i(TAG, resdata);
						array = new JSONArray(resdata);

						JSONArray deArray;
						JSONArray tyArray;
						String deDataString;
						String tyDataString;

						for (int i = 0; i < array.length(); i++) {

							JSONObject myjObject = array.getJSONObject(i);
							deDataString = myjObject.getString("degreeList");
							tyDataString = myjObject.getString("typeList");

							deArray = new JSONArray(deDataString);
							tyArray = new JSONArray(tyDataString);

							String decode, dename, dedcode, dedname;
							Log.i(TAG, "共有多少条数据" + deArray.length());
							for (int ii = 0; ii < deArray.length(); ii++) {
								JSONObject dejObject = deArray.getJSONObject(ii);
								decode = dejObject.getString("CODE");
								dename = dejObject.getString("NAME");
								dedcode = dejObject.getString("DCODE");
								dedname = dejObject.getString("DNAME");

								new OperateSQLite(MassMsgUpActivity.this).insertMassData(decode, dename, dedcode, dedname, 3);
							}

							String tycode, tyname, tydcode, tydname;
							Log.i(TAG, "tyArray共有多少条数据" + tyArray.length());
							for (int ii = 0; ii < tyArray.length(); ii++) {
								JSONObject tyjObject = tyArray.getJSONObject(ii);
								tycode = tyjObject.getString("CODE");
								tyname = tyjObject.getString("NAME");
								tydcode = tyjObject.getString("DCODE");
								tydname = tyjObject.getString("DNAME");

								new OperateSQLite(MassMsgUpActivity.this).insertMassData(tycode, tyname, tydcode, tydname, 2);
								Log.i(TAG, "获取到Name" + tyname);
							}
						}
						// Sent only after every row is inserted, so loadMassStyle reads complete
						// tables.
						sendMsg(2);
					} catch (JSONException e) {
						// A missing key or malformed JSON lands here, and the lists are not built.
						sendMsg(1);
						return;
					}
				}
			}
		});
		new Thread(massThread).start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful camera capture proceeds; a cancelled capture leaves the slot and
		// mListStrings untouched.
		if (requestCode != PHOTO_REQUEST_CAREMA || resultCode != RESULT_OK) {
			return;
		}
		File filePath = new File(Environment.getExternalStorageDirectory() + "/" + PICTURE_FILE);
		// If the image cannot be read or compressed, the method returns before any slot changes.
		bitmap = PhotoTools.ImageCompressL(filePath.toString(), 100);
		// 将图片设置在界面中
		if (bitmap == null) {
			return;
		}

		// The watermark text is the time as yyyy-MM-dd HH:mm:ss, then a new line, then the address
		// label and mAddress.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateNowStr = sdf.format(new Date());
		dateNowStr = dateNowStr + "\n地址:" + mAddress;

		markBitmap = PhotoTools.watermarkBitmap(bitmap, noBitmap, dateNowStr);
		corBitmap = PhotoTools.makeRoundCorner(markBitmap, 25);

		// Only logs the size.
		imgSize(corBitmap);

		// Photos are stored by slot, so retaking a slot replaces its entry instead of adding a
		// new one.
		if (photoNum == 1) {
			imageView1.setImageBitmap(corBitmap);
			putPhoto(PhotoTools.bitmapToURLEncoder(markBitmap));
			imageView2.setVisibility(View.VISIBLE);
		} else if (photoNum == 2) {
			imageView2.setImageBitmap(corBitmap);
			putPhoto(PhotoTools.bitmapToURLEncoder(markBitmap));
			imageView3.setVisibility(View.VISIBLE);
		} else if (photoNum == 3) {
			imageView3.setImageBitmap(corBitmap);
			putPhoto(PhotoTools.bitmapToURLEncoder(markBitmap));
			imageView4.setVisibility(View.VISIBLE);
		} else if (photoNum == 4) {
			imageView4.setImageBitmap(corBitmap);
			putPhoto(PhotoTools.bitmapToURLEncoder(markBitmap));
		}
	}

	/**
	 * Example: with two entries stored, retaking slot 2 gives photoNum 2, which is at most the
	 * size 2, so index 1 is replaced; tapping slot 3 gives 3, which is greater than 2, so the
	 * photo is appended at index 2.
	 */
	private void putPhoto(String photo) {
		if (photoNum <= mListStrings.size()) {
			mListStrings.set(photoNum - 1, photo);
		} else {
			mListStrings.add(photo);
		}
	}

	public void imgSize(Bitmap iBitmap) {
		// Compresses at quality 100 into memory just to log the size in KB; the bytes are
		// discarded.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 100;

		iBitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);

		Log.e(TAG, "压缩.....后的图片大小为:" + (baos.toByteArray().length / 1024));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imgView1:
				photoNum = 1;
				getPhotoData();
				break;
			case R.id.imgView2:
				photoNum = 2;
				getPhotoData();
				break;
			case R.id.imgView3:
				photoNum = 3;
				getPhotoData();
				break;
			case R.id.imgView4:
				photoNum = 4;
				getPhotoData();
				break;
			case R.id.select_relativeLayout:
				// Example: upNum goes from 1 to 2, so the panel shows and the arrow turns 180
				// degrees; the next tap makes it 3 and hides the panel. The list click handlers
				// also increment upNum when they close the panel, which keeps parity in step with
				// visibility.
				upNum++;
				if (upNum % 2 == 0) {
					listLinearLayout.setVisibility(View.VISIBLE);
					selectBtn.setRotation(180);
				} else {
					listLinearLayout.setVisibility(View.GONE);
					selectBtn.setRotation(360);
				}

				break;
			case R.id.mass_can_btn:
				// Cancel marks the part "N", deletes its stored record by part name and returns
				// isSave "N" with an empty partName.
				new OperateSQLite(MassMsgUpActivity.this).updateMassData(partCode, massPartName, "N", 1);
				new OperateSQLite(MassMsgUpActivity.this).deleteMassData(massPartName);
				new OperateSQLite(MassMsgUpActivity.this).deleteMassData(massPartName);
				Intent intent1 = new Intent(MassMsgUpActivity.this, MassMsgActivity.class);
				intent1.putExtra("isSave", "N");
				intent1.putExtra("partName", "");
				setResult(999, intent1);
				onFinish();
				break;
			case R.id.mass_sure_btn:

				// The type is checked first, then the degree, through Handler case 7.
				if (massSty == null || massSty.equals("")) {
					Utils.Toast(mContext, "请选择质损类型!");
					break;
				} else if (massSta == null || massSta.equals("")) {
					sendMsg(7);
					break;
				}

				// The part is marked "S" only after the part-name and photo checks pass.
				// 判断部位名称是否为空
				if (massPartName == null || massPartName.equals("")) {
					Log.i(TAG, "没有要保存的将要上传的数据");
					sendMsg(4);
					return;
				}
				if (mListStrings == null || mListStrings.size() <= 0) {
					Utils.Toast(mContext, "请先拍照");
					return;
				} else {
					Log.e(TAG, "输出要保存的图片数目" + mListStrings.size());

					// Example: entries a, b and c become "a,b,c", the format initData splits on
					// load.
					StringBuilder buf = new StringBuilder();
					buf.append(mListStrings.get(0));
					if (mListStrings.size() > 1) {
						for (int i = 1; i < mListStrings.size(); i++) {
							buf.append(",");
							buf.append(mListStrings.get(i));
						}
					}
					String moreString = buf.toString();

					MassBean massBean = new MassBean(taskId, vin, "", mEditText.getText().toString(),
							moreString, partCode, massPartName, massSty, massSta, 1 + "", dcode);

					// The part is marked "S" before the new record is inserted; the caller then
					// gets isSave "Y" and the part name.
					new OperateSQLite(MassMsgUpActivity.this).updateMassData(partCode, massPartName, "S", 1);
					new OperateSQLite(MassMsgUpActivity.this).insertMassData(massBean);
					Intent intent = new Intent(this, MassMsgActivity.class);
					intent.putExtra("isSave", "Y");
					intent.putExtra("partName", massPartName);
					setResult(999, intent);
					onFinish();
				}

				break;
			default:
				break;
		}

	}

	/**
	 * 需要发送的Message
	 *
	 * @param data 需要传递的请求参数
	 */
	public void sendMsg(int data) {
		// The Handler is created with the activity on the main thread, so worker threads report
		// through this method and the view updates happen on the main thread.
		Message msg = new Message();
		msg.what = data;
		mHandler.sendMessage(msg);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Case 1 covers a bad status or JSON, 2 means the lists are ready, 3 means no
			// response, 4 and 7 are validation toasts, 6 means offline, and 136 and 137 end the
			// address lookup.
			switch (msg.what) {
				case 1:
					Log.i(TAG, "获取数据失败！");
					dismissDialog();
					break;
				case 2:
					Log.i(TAG, "获取数据成功!");
					dismissDialog();
					// The lists are built before the address lookup reopens the progress dialog.
					loadMassStyle();
					toGetAddress();
					break;
				case 3:
					Log.i(TAG, "网络异常！");
					Toast.makeText(MassMsgUpActivity.this, "没有获取到数据", Toast.LENGTH_SHORT).show();
					dismissDialog();
					break;
				case 4:
					Utils.Toast(mContext, "请选择质损类型");
					break;
				case 5:
					Toast.makeText(MassMsgUpActivity.this, "没有图片信息", Toast.LENGTH_SHORT).show();
					break;
				case 6:
					Toast.makeText(MassMsgUpActivity.this, "初始化失败！没有网络", Toast.LENGTH_SHORT).show();
					dismissDialog();
					break;
				case 7:
					Utils.Toast(mContext, "请选择质损程度");
					break;
				case 136:
					dismissDialog();
					break;
				case 137:
					Toast.makeText(MassMsgUpActivity.this, "" + mErrorMsg, Toast.LENGTH_SHORT).show();
					dismissDialog();
					break;
				default:
					break;
			}
		}
	};

	/***
	 * 加载质损类型
	 */
	public void loadMassStyle() {
		// Builds the type list from the style-2 rows, with row 0 as the prompt. Example: with
		// three types where the stored code equals the second type's code, loposition becomes 2
		// and massSty, dcode and the label are set from that bean.
		mArrayListSty = new ArrayList<MassBean>();
		mArrayListSty = new OperateSQLite(MassMsgUpActivity.this).queryMassDataByStyle("", 2);
		String[] temp_arr = new String[mArrayListSty.size() + 1];
		int pos = 0;
		if (cTypeString != null && !cTypeString.equals("")) {
			for (int a = 0; a < mArrayListSty.size(); a++) {
				if (cTypeString.equals(mArrayListSty.get(a).getMasscode())) {
					temp_arr[0] = "请选择问题类型";
					loposition = a + 1;
					massSty = mArrayListSty.get(a).getMasscode();
					dcode = mArrayListSty.get(a).getMassdcode();
					massMsgTextView.setText(mArrayListSty.get(a).getMassname());
				}
			}
		} else {
			temp_arr[0] = "请选择问题类型";
		}

		for (int i = 0; i < mArrayListSty.size(); i++) {
			pos++;
			temp_arr[pos] = mArrayListSty.get(i).getMassname();
		}
		// This must run before selectDefult, because it sets soposition and massSta.
		String[] sta_data = loadMassStyleSta();
		final String[] arrayString = temp_arr;
		massMoAdapter = new MassMoAdapter(this, arrayString);
		massMoList.setAdapter(massMoAdapter);

		selectDefult(sta_data, loposition, soposition);
		massMoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									final int position, long id) {
				System.out.println("获取的Mo数据" + arrayString[position]);
				// Row 0 is the prompt and is ignored; position-1 indexes mArrayListSty.
				if (position != 0) {
					massSty = mArrayListSty.get(position - 1).getMasscode();
					Log.i(TAG, "选中的值" + arrayString[position] + "对应的code" + massSty);
					massMsgTextView.setText(mArrayListSty.get(position - 1).getMassname());
					dcode = mArrayListSty.get(position - 1).getMassdcode();

					massMoAdapter.setSelectedPosition(position);
					massMoAdapter.notifyDataSetInvalidated();

					// The panel closes only once a degree is also chosen.
					if (massSta != null && !massSta.equals("")) {
						upNum++;
						listLinearLayout.setVisibility(View.GONE);
						selectBtn.setRotation(360);
					}
				}
			}
		});
	}

	/***
	 * 加载质损程度
	 */
	public String[] loadMassStyleSta() {
		// Same scheme as loadMassStyle, over the style-3 degree rows; the prompt array is returned
		// for selectDefult.
		mArrayListLevel = new ArrayList<MassBean>();
		mArrayListLevel = new OperateSQLite(MassMsgUpActivity.this).queryMassDataByStyle("", 3);
		String[] temp_arr = new String[mArrayListLevel.size() + 1];
		int pos = 0;
		if (cLevelString != null && !cLevelString.equals("")) {
			for (int a = 0; a < mArrayListLevel.size(); a++) {
				if (cLevelString.equals(mArrayListLevel.get(a).getMasscode())) {
					temp_arr[0] = "请选择质损程度";
					soposition = a + 1;
					massSta = mArrayListLevel.get(a).getMasscode();
					massMsgTextViewTwo.setText(mArrayListLevel.get(a).getMassname());
				}
			}
		} else {
			temp_arr[0] = "请选择质损程度";
		}
		for (int i = 0; i < mArrayListLevel.size(); i++) {
			pos++;
			temp_arr[pos] = mArrayListLevel.get(i).getMassname();
		}

		return temp_arr;
	}

	private void selectDefult(final String data[], int lopoint, int sopoint) {
		// Highlights the preselected type row only when a stored code matched.
		if (lopoint > 0) {
			massMoAdapter.setSelectedPosition(lopoint);
			massMoAdapter.notifyDataSetInvalidated();
		}
		// The degree adapter receives the preselected row both in its constructor and through
		// setSelectedPosition.
		massSonAdapter = new MassSonAdapter(this.getApplicationContext(), data, sopoint);
		massSonList.setAdapter(massSonAdapter);
		if (sopoint > 0) {
			massSonAdapter.setSelectedPosition(sopoint);
			massSonAdapter.notifyDataSetInvalidated();
		}

		massSonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
									final int position, long arg3) {
				System.out.println("获取的SOn数据" + data[position]);
				// Choosing a degree closes the panel only if a type is already chosen; otherwise a
				// toast asks for the type.
				if (position != 0) {
					massSta = mArrayListLevel.get(position - 1).getMasscode();
					Log.i(TAG, "选中的值" + data[position] + "对应的code" + massSta);
					massMsgTextViewTwo.setText(mArrayListLevel.get(position - 1).getMassname());

					if (massSty == null || massSty.equals("")) {
						Utils.Toast(mContext, "请选择质损类型");
					} else {
						upNum++;
						listLinearLayout.setVisibility(View.GONE);
						selectBtn.setRotation(360);
					}

					massSonAdapter.setSelectedPosition(position);
					massSonAdapter.notifyDataSetInvalidated();
				}

			}
		});
	}

	/**
	 * Written by the getGPS worker thread and read by Handler case 137.
	 */
	String mErrorMsg = "";

	/**
	 * Posts the command "TRLNGLAT" with the longitude and latitude, sending empty strings when the
	 * location is null. When the status is "Y", resData is kept as the address for photo
	 * watermarks and case 136 closes the dialog; otherwise the server message is stored and case
	 * 137 shows it.
	 */
	public void getGPS(final Location l) {
		massThread = new Thread(new Runnable() {
			@Override
			public void run() {
				String Cmd = "TRLNGLAT";
				JSONObject pare = new JSONObject();
				try {
					if (l == null) {
						pare.put("lng", "");
						pare.put("lat", "");
					} else {
						pare.put("lng", l.getLongitude());
						pare.put("lat", l.getLatitude());
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				String params = pare.toString();
				String names = BaseTools.ToBaseString(UserProfile.did);
				String pwds = BaseTools.ToBaseString(UserProfile.dpw);
				String strings = HttpDatas.post(names, pwds, Cmd, params, mContext);
				if (strings == null) {
					sendMsg(3);
				} else {
					try {
						JSONObject jb = new JSONObject(strings);
						String statusString = jb.getString("status");
						if (statusString.equals("Y")) {
							mAddress = jb.getString("resData");
							sendMsg(136);
						} else {
							mErrorMsg = jb.getString("msg");
							sendMsg(137);
						}
					} catch (JSONException e) {
						sendMsg(137);
						return;
					}
				}
			}
		});
		massThread.start();
	}
}
