/*
 * Shows and edits the stored user profile: name, sex, phone, email, height, weight, step length,
 * and an avatar image. Values are loaded from DBOper into m* fields, with a copy kept in n*
 * fields, and shown in the EditTexts. Focus changes color each field by whether its text passes
 * its regex. Leaving the screen through the back image or the back key runs save(), which checks
 * the fields, writes them to the database and, for a logged-in user who is online, posts them to
 * the server with three AsyncTasks. Avatar picking runs as a chain of activity results: pick or
 * capture, then crop, then save to the app data directory.
 */
package com.dalbevan.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.LorroVio.E3.R;
import com.dalbevan.adapter.RoundedImageView;
import com.dalbevan.bean.MyHttpUtils;
import com.dalbevan.bean.Tool;
import com.dalbevan.customview.E3Title;
import com.dalbevan.model.UserInfo;
import com.dalbevan.model.UserSet;
import com.dalbevan.oper.Constants;
import com.dalbevan.oper.DBOper;
import com.dalbevan.oper.DataConstant;
import com.dalbevan.oper.FileUpload;
import com.example.e3code.BaseActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalActivity extends BaseActivity implements
		OnClickListener, OnFocusChangeListener, OnKeyListener {
	private RoundedImageView ivUserPhoto = null;
	private Bitmap mBitmap = null;
	private ImageView backImg;
	private EditText etName, etEmail, etPhone, etHeight, etWeight, etStepLong;
	/**
	 * Sex code: 1 means the woman radio button and any other value means man; save() writes only 0
	 * or 1.
	 */
	private int buttonId;
	private RadioGroup mGroup;
	private Button mBtn_logout;
	/**
	 * Read from the "login" preferences; -1 means no user is logged in, which hides logout, names
	 * the avatar file "ofl" and keeps save() local.
	 */
	private int userID;
	public static final int ACTION_UNREGIST = 1;
	private Context context;
	private RelativeLayout relativeLayout;
	private String textColor = "#6BB8E9";
	/**
	 * Static, so it is shared by all instances; onCreate resets it and saveFile sets it, so a new
	 * avatar forces save() past its "nothing changed" shortcut.
	 */
	private static boolean isNewImage;
	/**
	 * Working values that save() overwrites from the EditTexts before comparing them with the n*
	 * snapshot.
	 */
	private String mName, mPhone, mEmail;
	private int mHeight, mWeight, mStepLong;
	/**
	 * Snapshot of the database values taken in initData; save() compares against it to decide
	 * whether anything needs writing.
	 */
	private int nButtonId;
	private String nName, nPhone, nEmail;
	private int nHeight, nWeight, nStepLong;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person);
		isNewImage = false;
		context = this;
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"login", Context.MODE_PRIVATE);
		// initData and initUI both depend on userID, so it is read before either of them runs.
		userID = sharedPreferences.getInt("userid", -1);
		initData();
		initUI();
	}

	/**
	 * Binds views and listeners, loads the avatar, and fills the fields; it must run after
	 * initData because setStringOfET reads the m* values.
	 */
	private void initUI() {
		relativeLayout = (RelativeLayout) findViewById(R.id.rl_person);
		// The root layout takes focus at start so no EditText is focused; later, moving focus back
		// here ends editing and hides the keyboard through onFocusChange.
		relativeLayout.setFocusable(true);
		relativeLayout.setFocusableInTouchMode(true);
		relativeLayout.requestFocus();
		relativeLayout.setOnFocusChangeListener(this);
		mGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		ivUserPhoto = (RoundedImageView) findViewById(R.id.iv_user_member);
		Bitmap b = getUserImage();
		if (b != null) {
			Drawable drawable = new BitmapDrawable(getResources(), b);
			ivUserPhoto.setImageDrawable(drawable);
		}

		ivUserPhoto.setOnClickListener(this);
		E3Title title = (E3Title) findViewById(R.id.eTitle1);
		backImg = title.getmBackImg();
		title.setmTitle(getString(R.string.personal_personal));
		title.getmSave().setText("");

		etName = (EditText) findViewById(R.id.et_name_person);
		etPhone = (EditText) findViewById(R.id.et_phone_person);
		etEmail = (EditText) findViewById(R.id.et_email_person);
		etHeight = (EditText) findViewById(R.id.et_height_person);
		etWeight = (EditText) findViewById(R.id.et_weight_person);
		etStepLong = (EditText) findViewById(R.id.et_long_person);

		etName.setOnFocusChangeListener(this);
		etPhone.setOnFocusChangeListener(this);
		etEmail.setOnFocusChangeListener(this);
		etHeight.setOnFocusChangeListener(this);
		etWeight.setOnFocusChangeListener(this);
		etStepLong.setOnFocusChangeListener(this);
		// Enter in the last field moves focus to the root layout, so the step field loses focus
		// and its value is checked and colored; returning false lets the key event carry on.
		etStepLong.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					relativeLayout.requestFocus();
				}
				return false;
			}
		});
		etName.setInputType(InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
		etName.setOnKeyListener(this);
		// The phone class gives a dialer keypad for the numeric fields; the regex checks in save()
		// still decide what is accepted.
		etHeight.setInputType(InputType.TYPE_CLASS_PHONE);
		etWeight.setInputType(InputType.TYPE_CLASS_PHONE);
		etStepLong.setInputType(InputType.TYPE_CLASS_PHONE);
		etPhone.setInputType(InputType.TYPE_CLASS_PHONE);
		etEmail.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

		setStringOfET();
		// The back image is made focusable so that onFocusChange can also run save() when it gains
		// focus, in addition to its click listener.
		backImg.setFocusable(true);
		backImg.setFocusableInTouchMode(true);
		backImg.setOnFocusChangeListener(this);
		backImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				save();
			}
		});
		mBtn_logout = (Button) findViewById(R.id.btn_logout);
		if (userID == -1) {
			mBtn_logout.setVisibility(View.GONE);
		} else {
			mBtn_logout.setVisibility(View.VISIBLE);
		}
		mBtn_logout.setOnClickListener(this);
	}

	/**
	 * Opens the database, reads every profile value once, copies it into both the m* and n*
	 * fields, then closes the database.
	 */
	private void initData() {
		DBOper dbOper = new DBOper(this);
		dbOper.open();
		buttonId = dbOper.getSex();
		mName = dbOper.getUserName();
		mPhone = dbOper.getUserPhone();
		mEmail = dbOper.getUserEmail();
		mHeight = dbOper.getHeight();
		mWeight = dbOper.getWeight();
		mStepLong = dbOper.getStepLone();
		nButtonId = buttonId;
		nName = mName;
		nPhone = mPhone;
		nEmail = mEmail;
		nHeight = mHeight;
		nWeight = mWeight;
		nStepLong = mStepLong;
		dbOper.close();
	}

	private void setStringOfET() {
		if (buttonId == 1) {
			mGroup.check(R.id.woman);
		} else {
			mGroup.check(R.id.man);
		}
		etName.setText(mName);
		etPhone.setText(mPhone);
		etEmail.setText(mEmail);
		// Zero is used as "not set" for the numeric values and is shown as an empty field; save()
		// turns an empty field back into 0.
		if(mHeight==0){
			etHeight.setText("");
		}else{
			etHeight.setText(String.valueOf(mHeight));
		}
		if(mWeight==0){
			etWeight.setText("");
		}else{
			etWeight.setText(String.valueOf(mWeight));
		}
		if(mStepLong==0){
			etStepLong.setText("");
		}else{
			etStepLong.setText(String.valueOf(mStepLong));
		}
	}

	/**
	 * Both branches show the same album/camera dialog; flag true uses request codes 1 and 2 with
	 * file ip-cha.jpg, false uses 4 and 5 with bg-cha.jpg.
	 */
	private void ShowPickDialog(boolean flag) {
		if (flag) {
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.personal_sethead))
					.setNegativeButton(getString(R.string.personal_photoalbum),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									Intent intent = new Intent(
											Intent.ACTION_PICK, null);
									intent.setDataAndType(
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											"image/*");
									startActivityForResult(intent, 1);
								}
							})
					.setPositiveButton(
							getString(R.string.personal_photograph),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									Intent intent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									// With EXTRA_OUTPUT the camera writes the photo to this file,
									// so onActivityResult reopens the same path instead of reading
									// the returned Intent.
									intent.putExtra(
											MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(new File(Environment
													.getExternalStorageDirectory(),
													"ip-cha.jpg")));
									startActivityForResult(intent, 2);
								}
							}).show();
		} else {
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.personal_sethead))
					.setNegativeButton(getString(R.string.personal_photoalbum),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									Intent intent = new Intent(
											Intent.ACTION_PICK, null);
									intent.setDataAndType(
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											"image/*");
									startActivityForResult(intent, 4);
								}
							})
					.setPositiveButton(
							getString(R.string.personal_photograph),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									Intent intent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									intent.putExtra(
											MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(new File(Environment
													.getExternalStorageDirectory(),
													"bg-cha.jpg")));
									startActivityForResult(intent, 5);
								}
							}).show();
		}

	}

	/**
	 * Routes each step of the image chain: 1 and 4 are album picks, 2 and 5 are camera shots, 3
	 * and 6 are crop results handed to setPicToView.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("hhhtag", "requestCode" + requestCode);
		switch (requestCode) {
		case 1:
			if (data != null)
				startPhotoZoom(data.getData(), true);
			break;
		case 2:
			// Camera results are checked by resultCode rather than by data, because a camera that
			// writes to EXTRA_OUTPUT can return a null Intent.
			if (resultCode != RESULT_CANCELED) {
				File temp = new File(Environment.getExternalStorageDirectory()
						+ "/ip-cha.jpg");
				startPhotoZoom(Uri.fromFile(temp), true);
			}
			break;
		case 3:
			if (data != null) {
				setPicToView(data, true);
			}
			break;
		case 4:
			if (data != null) {
				startPhotoZoom(data.getData(), false);
			}
			break;
		case 5:
			if (resultCode != RESULT_CANCELED) {
				File bgTemp = new File(Environment.getExternalStorageDirectory()
						+ "/bg-cha.jpg");
				startPhotoZoom(Uri.fromFile(bgTemp), false);
			}
			break;
		case 6:
			if (data != null) {
				setPicToView(data, false);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds the avatar path from userID, or "ofl" when logged out, and decodes it;
	 * BitmapFactory.decodeFile returns null when the file is missing or unreadable.
	 */
	public Bitmap getUserImage() {

		String uidStr = "";
		if (userID == -1) {
			uidStr = "ofl";
		} else {
			uidStr += userID;
		}
		String sfileDir = getFilesDir() + "";

		// Dropping the last path segment of getFilesDir() gives its parent, for example
		// "/data/data/pkg/files" becomes "/data/data/pkg".
		return BitmapFactory.decodeFile(sfileDir.substring(0,
				sfileDir.lastIndexOf("/"))
				+ "/user_image_" + uidStr + ".jpg");
	}

	/**
	 * Gives the same path as getUserImage, but rereads the user id from preferences instead of
	 * using the userID field.
	 */
	public File getUserImageFile() {
		int userID = context.getSharedPreferences("login", Context.MODE_PRIVATE).getInt("userid",
				-1);
		String uidStr = "";
		if (userID == -1) {
			uidStr = "ofl";
		} else {
			uidStr += userID;
		}
		String sfileDir = getFilesDir() + "";

		return new File(sfileDir.substring(0, sfileDir.lastIndexOf("/"))
				+ "/user_image_" + uidStr + ".jpg");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the root layout hides the soft keyboard and takes focus back; this listener is
		// only attached while some other view has focus.
		case R.id.rl_person:
			View view = getWindow().peekDecorView();
			if (view != null) {
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			relativeLayout.requestFocus();
			break;
		case R.id.iv_user_member:
			ShowPickDialog(true);
			break;
		case R.id.btn_logout:
			showMyDialog(ACTION_UNREGIST);
			break;
		default:
			break;
		}
	}

	/**
	 * Only ACTION_UNREGIST is handled; the positive button cancels, and the negative button
	 * confirms the logout.
	 */
	private void showMyDialog(int actionNum) {
		switch (actionNum) {
		case ACTION_UNREGIST:
			Log.e("yxl", "ACTION_UNREGIST");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.personal_reminder))
					.setMessage(getString(R.string.personal_logoutaccount))
					.setPositiveButton(getString(R.string.personal_cancel),
							null)
					.setNegativeButton(getString(R.string.personal_besure),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Both the MainActivity instance and its service are checked
									// for null so that logging out works when no Bluetooth
									// connection exists.
									if (MainActivity.getInstance() != null
											&& MainActivity.getInstance().mBluetoothLeService != null) {
										MainActivity.getInstance().mBluetoothLeService
												.disconnect();
									}
									changeUserStatus();
									mBtn_logout.setVisibility(View.GONE);
									PersonalActivity.this.finish();
								}
							}).create().show();
			break;

		default:
			break;
		}

	}

	/**
	 * Logs the user out: clears the "key" flag, sets userid to -1, and calls the DBOper updates
	 * with the old id and -1.
	 */
	private void changeUserStatus() {
		SharedPreferences sp = getSharedPreferences("login", Context.MODE_PRIVATE);
		// The old id is read before the editor changes it, because the updates below need it; the
		// preference changes are committed only after the database is closed.
		int userId = sp.getInt("userid", -1);
		SharedPreferences.Editor edit = sp.edit();

		edit.putBoolean("key", false);
		edit.putInt("userid", -1);
		DBOper dbOper = new DBOper(this);
		dbOper.open();

		isUserExist(dbOper);

		dbOper.updataUserID(userId, -1);
		dbOper.updataAchieve(userId, -1);

		dbOper.close();
		edit.commit();

	}

	/**
	 * Queries the user table for rows with USER_ID -1 and logs them, then always saves a fresh
	 * UserSet and UserInfo with id -1 whatever the query returned.
	 */
	public void isUserExist(DBOper dbOper) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(DataConstant.USER_ID, -1);
		List<UserInfo> list = dbOper.getObjectList(
				DataConstant.TABLE_USER_IMFORMATION, UserInfo.class, map, null);
		for (UserInfo userInfo : list) {
			Log.i("hhhtag", userInfo.toString());
		}
		UserSet userSet = new UserSet();
		userSet.setUSER_ID(-1);
		dbOper.saveObject(DataConstant.TABLE_SET, userSet);
		UserInfo userInfo = new UserInfo();
		userInfo.setUSER_ID(-1);
		dbOper.saveObject(DataConstant.TABLE_USER_IMFORMATION, userInfo);

	}

	/**
	 * Sends the image to the system crop action for a 1:1 region scaled to 200x200 and returned
	 * inline as "data"; the result arrives under request code 3.
	 */
	public void startPhotoZoom(Uri uri, boolean flag) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");

		intent.putExtra("crop", "true");
		intent.putExtra("return-data", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		startActivityForResult(intent, 3);
	}

	/**
	 * Reads the cropped bitmap from the "data" extra; if the extras or the bitmap are missing,
	 * nothing is saved and nothing changes.
	 */
	@SuppressLint("NewApi")
	private void setPicToView(Intent picdata, boolean flag) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			mBitmap = extras.getParcelable("data");
			if (null != mBitmap) {
				Drawable drawable = new BitmapDrawable(getResources(), mBitmap);
				String sfileDir = context.getFilesDir() + "";
				Log.i("tag", "  getPackageName()"
						+ sfileDir.substring(0, sfileDir.lastIndexOf("/")));
				if (flag) {

					int userID = context.getSharedPreferences("login", Context.MODE_PRIVATE)
							.getInt("userid", -1);
					String uidStr = "";
					if (userID == -1) {
						uidStr = "ofl";
					} else {
						uidStr += userID;
					}
					// Writes to user_image_<id>.jpg, or user_image_ofl.jpg when logged out, which
					// is the same path that getUserImage and ImageTask read.
					saveFile(mBitmap, sfileDir.substring(0,
							sfileDir.lastIndexOf("/"))
							+ "/user_image_"
							+ uidStr
							+ ".jpg");

					ivUserPhoto.setImageDrawable(drawable);
				} else {
					// When flag is false, the crop is stored as user_bg.jpg in the data directory
					// and no view is updated.
					saveFile(mBitmap, sfileDir.substring(0,
							sfileDir.lastIndexOf("/"))
							+ "/user_bg.jpg");

				}

			}
		}
	}

	/**
	 * Creates the parent directory if needed and writes the bitmap; IO errors are printed and
	 * ignored, so the caller is never told about a failure.
	 */
	public void saveFile(Bitmap bm, String filePath) {
		// Set before the write, so a failed write still counts as a new image in save().
		isNewImage = true;
		try {
			String dirPath = filePath.substring(0, filePath.lastIndexOf("/"));

			File dirFile = new File(dirPath);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			File myCaptureFile = new File(filePath);
			BufferedOutputStream bo = new BufferedOutputStream(
					new FileOutputStream(myCaptureFile));
			// PNG bytes are written under a .jpg name; BitmapFactory detects the format from the
			// content, so decoding still works; PNG ignores the quality value.
			bm.compress(Bitmap.CompressFormat.PNG, 100, bo);
			bo.flush();
			bo.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Focus moving to the root layout hides the keyboard and removes its click listener; any other
	 * focus change attaches the listener again so a tap on the background can end editing.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v.getId() == R.id.rl_person && hasFocus) {
			relativeLayout.setOnClickListener(null);
			InputMethodManager imm = (InputMethodManager) v.getContext()
					.getSystemService(INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			}
		} else {
			relativeLayout.setOnClickListener(this);
			// Focus on the back image runs save(), just as clicking it does.
			if (v.getId() == backImg.getId() && hasFocus) {
				save();
			}
			// A focused field turns blue (textColor); on losing focus it turns black, or red if
			// its text fails its pattern; the name field has no check.
			switch (v.getId()) {
			case R.id.et_name_person:
				if (hasFocus) {
					etName.setTextColor(Color.parseColor(textColor));
				} else {
					etName.setTextColor(Color.BLACK);
					etName.setText(etName.getText().toString());
				}
				break;
			case R.id.et_phone_person:
				if (hasFocus) {
					etPhone.setTextColor(Color.parseColor(textColor));
				} else {
					if (!isPhoneNumeric(etPhone.getText().toString())) {
						etPhone.setTextColor(Color.RED);
					} else {
						etPhone.setTextColor(Color.BLACK);
					}
				}
				break;
			case R.id.et_email_person:
				if (hasFocus) {
					etEmail.setTextColor(Color.parseColor(textColor));
				} else {
					if (!isEmailNumeric(etEmail.getText().toString())) {
						etEmail.setTextColor(Color.RED);
					} else {
						etEmail.setTextColor(Color.BLACK);
					}
				}
				break;
			case R.id.et_height_person:
				if (hasFocus) {
					etHeight.setTextColor(Color.parseColor(textColor));
				} else {
					if (!isHeightNumeric(etHeight.getText().toString())) {
						etHeight.setTextColor(Color.RED);
					} else {
						etHeight.setTextColor(Color.BLACK);
					}
				}
				break;
			case R.id.et_weight_person:
				if (hasFocus) {
					etWeight.setTextColor(Color.parseColor(textColor));
				} else {
					if (!isWeightNumeric(etWeight.getText().toString())) {
						etWeight.setTextColor(Color.RED);
					} else {
						etWeight.setTextColor(Color.BLACK);
					}
				}
				break;
			case R.id.et_long_person:
				if (hasFocus) {
					etStepLong.setTextColor(Color.parseColor(textColor));
				} else {
					if (!isStepLong(etStepLong.getText().toString())) {
						etStepLong.setTextColor(Color.RED);
					} else {
						etStepLong.setTextColor(Color.BLACK);
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Only the avatar camera file is removed; bg-cha.jpg is left on external storage.
	 */
	@Override
	public void onDestroy() {
		File temp = new File(Environment.getExternalStorageDirectory()
				+ "/ip-cha.jpg");
		if (temp.exists())
			temp.delete();
		super.onDestroy();
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Accepts exactly 11 digits: a 1, then a two-digit prefix (second digit 3, 4, 5 except 54, 7
	 * or 8), then 8 more digits; matches() needs the whole string to match.
	 */
	public boolean isPhoneNumeric(String str) {
		Pattern pattern = Pattern
				.compile("1(3[0-9]|4[0-9]|5([0-3]|[5-9])|7[0-9]|8[0-9])[0-9]{8}");
		return pattern.matcher(str).matches();
	}

	public boolean isEmailNumeric(String str) {
		Pattern pattern = Pattern
				.compile("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}");
		return pattern.matcher(str).matches();
	}

	/**
	 * Matches area-code style numbers: 3 digits-8 digits, 4 digits-7 digits, or 3 digits-7 digits.
	 */
	public boolean isTelNumeric(String str) {
		Pattern pattern = Pattern
				.compile("\\d{3}-\\d{8}|\\d{4}-\\d{7}|\\d{3}-\\d{7}");
		return pattern.matcher(str).matches();
	}

	/**
	 * Accepts whole numbers 50 to 250: 50-99, 100-199, 200-249, or 250; "45" and "251" fail, and
	 * so does a leading zero such as "080".
	 */
	public boolean isHeightNumeric(String str) {
		Pattern pattern = Pattern.compile("([5-9][0-9]|1[0-9][0-9]|2[0-4][0-9]|250)");
		return pattern.matcher(str).matches();
	}

	/**
	 * Accepts 10 to 250 in the same way as height; the first branch covers 10-99.
	 */
	public boolean isWeightNumeric(String str) {
		Pattern pattern = Pattern.compile("([1-9][0-9]|1[0-9][0-9]|2[0-4][0-9]|250)");
		return pattern.matcher(str).matches();
	}

	/**
	 * Accepts 20 to 150: 20-99, 100-149, or 150.
	 */
	public boolean isStepLong(String str) {
		Pattern pattern = Pattern.compile("([2-9][0-9]|1[0-4][0-9]|150)");
		return pattern.matcher(str).matches();
	}

	/**
	 * Back goes through the back image's click listener so it runs save() instead of closing the
	 * screen directly.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backImg.performClick();
			return true;
		}
		return false;
	}

	/**
	 * Reads every field, keeps the valid or empty ones in the m* fields, and then either shows a
	 * format error, finishes when nothing changed, or writes the values.
	 */
	public void save() {
		String sName = etName.getText().toString();
		String sEmail = etEmail.getText().toString();
		String sPhone = etPhone.getText().toString();
		String sHeight = etHeight.getText().toString();
		String sWeight = etWeight.getText().toString();
		String sStepLong = etStepLong.getText().toString();
		boolean isOK = false;
		if (mGroup.getCheckedRadioButtonId() == R.id.woman) {
			buttonId = 1;
		} else {
			buttonId = 0;
		}
		SharedPreferences sp = getSharedPreferences("login", Context.MODE_PRIVATE);
		int userId = sp.getInt("userid", -1);
		// This condition is true for every string, so any name, including an empty one, is
		// accepted.
		if (sName.length() >= 1 || sName.equals("")) {
			mName = sName;
		}
		// For email and phone an empty value clears the stored value, while a non-empty value that
		// fails its pattern marks a format error and leaves the m* field unchanged.
		if (!isEmailNumeric(sEmail)) {
			if(sEmail.equals("")){
				mEmail = sEmail;
			}else{
				isOK = true;
			}
		} else {
			mEmail = sEmail;
		}
		if (!isPhoneNumeric(sPhone)) {
			if(sPhone.equals("")){
				mPhone = sPhone;
			}else{
				isOK = true;
			}
		} else {
			mPhone = sPhone;
		}
		// A valid number is parsed; an empty field becomes 0 ("not set"); any other text marks an
		// error, for example "300" for height.
		if (isHeightNumeric(sHeight)) {
			mHeight = Integer.valueOf(sHeight);
		} else {
			if (etHeight.getText().toString().equals("")) {
				mHeight = 0;
			} else {
				isOK = true;
			}
		}
		if (isWeightNumeric(sWeight)) {
			mWeight = Integer.valueOf(sWeight);
		} else {
			if (etWeight.getText().toString().equals("")) {
				mWeight = 0;
			} else {
				isOK = true;
			}
		}
		if (isStepLong(sStepLong)) {
			mStepLong = Integer.valueOf(sStepLong);
		} else {
			if (etStepLong.getText().toString().equals("")) {
				mStepLong = 0;
			} else {
				isOK = true;
			}
		}

		// isOK being true means at least one field failed its check; the toast is shown and the
		// screen stays open so it can be corrected.
		if (isOK) {
			Toast.makeText(this, getString(R.string.personal_formaterror), Toast.LENGTH_SHORT).show();
		} else if (nButtonId == buttonId && nName.equals(mName)
				&& nEmail.equals(mEmail) && nPhone.equals(mPhone)
				&& nHeight == mHeight && nWeight == mWeight
				&& nStepLong == mStepLong && !isNewImage) {
			finish();
		} else {
			String name = mName;
			String mobilePhone = mPhone;
			String email = mEmail;
			// When logged out, the values are stored only in the local database and the screen
			// closes.
			if (-1 == userId) {
				DBOper dbOper = new DBOper(context);
				dbOper.open();
				dbOper.setUserName(mName);
				dbOper.setSex(buttonId);
				dbOper.setUserEmail(mEmail);
				dbOper.setUserPhone(mPhone);
				dbOper.setHeight(mHeight);
				dbOper.setWeight(mWeight);
				dbOper.setStepLone(mStepLong);
				dbOper.close();
				Toast.makeText(this, getString(R.string.personal_savesuccess), Toast.LENGTH_SHORT).show();
				finish();
			} else {
				DBOper dbOper = new DBOper(context);
				dbOper.open();
				dbOper.setUserName(mName);
				dbOper.setSex(buttonId);
				dbOper.setUserEmail(mEmail);
				dbOper.setUserPhone(mPhone);
				dbOper.setHeight(mHeight);
				dbOper.setWeight(mWeight);
				dbOper.setStepLone(mStepLong);
				// The server is contacted only when a connection exists; without one the values
				// are still written to the local database.
				if (Tool.isConnectInternet(this)) {
					StringBuilder sb = new StringBuilder();
					// Builds the profile request from the values just saved; the values are
					// appended without encoding.
					sb.append("http://" + Constants.HOST + "/eadingE3/editUserInfo?")
							.append("userId=").append(userId).append("=name=")
							.append(name).append("=sex=").append(buttonId)
							.append("=mobilePhone=").append(mobilePhone)
							.append("=email=").append(email);
					// The walking goal is read from the database, so the target request also sends
					// the current goal along with height, weight and step length.
					int goal = dbOper.getGoal();
					StringBuilder sbs = new StringBuilder();
					sbs.append("http://" + Constants.HOST + "/eadingE3/targetSetting?")
							.append("userId=").append(userId).append("=height=")
							.append(mHeight).append("=weight=").append(mWeight)
							.append("=targetWalk=").append(goal)
							.append("=stepNum=").append(mStepLong);

					StringBuilder sbsb = new StringBuilder();
					sbsb.append("http://" + Constants.HOST + "/eadingE3/fileUpload?").append("userId=")
							.append(userId);

					// The three tasks run on their own and refer to PersonalActivity.this, so
					// their toasts can appear after finish() has closed the screen.
					new HttpTask().execute(sb.toString());
					new MyTask().execute(sbs.toString());
					new ImageTask().execute(sbsb.toString());
					Log.e("yxl", "per" + sb.toString());
					Log.e("yxl", "per" + sbs.toString());
					finish();
				}
				finish();
			}
		}

	}

	/**
	 * Posts the profile URL in the background, then shows the server's "message" whatever
	 * "success" says; a null result shows nothing and bad JSON is only printed.
	 */
	class HttpTask extends AsyncTask<String, Void, String> {
		private String mUrl;
		private ProgressDialog proDialog;

		@Override
		protected String doInBackground(String... params) {
			mUrl = params[0];
			return MyHttpUtils
					.doHttpPost(PersonalActivity.this.context, mUrl);
		}

		@Override
		protected void onPostExecute(String result) {

			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					Boolean success = jsonObject.getBoolean("success");
					String message = jsonObject.getString("message");
					if (success) {
						Toast.makeText(PersonalActivity.this, message,
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(PersonalActivity.this, message,
								Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				Log.e("yxl", "perHttpTaskresult=" + result);

			}

		}
	}

	/**
	 * Uploads the avatar file for the current user if one exists, otherwise returns ""; it has no
	 * onPostExecute, so the result is not used.
	 */
	class ImageTask extends AsyncTask<String, Void, String> {
		private String mUrl;

		@Override
		protected String doInBackground(String... params) {
			mUrl = params[0];
			File file = getUserImageFile();
			String s;
			if (file != null && file.exists()) {
				new FileUpload();

				s = FileUpload.uploadFile(file, mUrl);

				return s;
			}
			return "";
		}
	}

	/**
	 * Posts the target-setting URL and reports the reply exactly as HttpTask does.
	 */
	class MyTask extends AsyncTask<String, Void, String> {
		private String mUrl;
		private ProgressDialog proDialog;

		@Override
		protected String doInBackground(String... params) {
			mUrl = params[0];
			return MyHttpUtils.doHttpPost(PersonalActivity.this, mUrl);
		}

		@Override
		protected void onPostExecute(String result) {

			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					Boolean success = jsonObject.getBoolean("success");
					String message = jsonObject.getString("message");
					if (success) {
						Toast.makeText(PersonalActivity.this, message,
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(PersonalActivity.this, message,
								Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				Log.e("yxl", "perMyTaskresult" + result);

			}

		}
	}
}
