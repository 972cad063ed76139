/*
 * Collects real-name verification data in one of two modes chosen by an intent extra, sends it to
 * the server, and reports the outcome through the static callback held by NameAuthHandler. Mode 1
 * takes a name and an 18-character ID number. Any other mode takes front and back card photos, a
 * phone number and an SMS code. Text watchers and photo results write into string fields and
 * re-run a mode-specific check that enables the submit button, and submitAuth builds the request
 * from those same fields. Each path that reports to the callback sets it to null afterwards.
 */
package com.samsung.name.auth;

import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.SdkConfig;
import com.samsung.utils.Logger;
import com.samsung.network.RequestCallback;
import com.samsung.interfaces.activity.BaseActivity;
import com.samsung.interfaces.bean.cashier.CashierPricing;
import com.samsung.interfaces.network.HttpReqTask;
import com.samsung.interfaces.network.protocol.request.NameAuthRequest;
import com.samsung.interfaces.network.protocol.request.SendSmsCodeReq;
import com.samsung.interfaces.network.protocol.response.NameAuthRsp;
import com.samsung.interfaces.network.protocol.response.SendSmsCodeRep;
import com.samsung.interfaces.network.protocol.schemas.RnaInfoSchema;
import com.samsung.name.auth.util.ImageUtil;
import com.samsung.ui.resource.ResourceHelper;
import com.samsung.ui.widget.IPayLoadingDialog;
import com.samsung.ui.widget.IpayCommonDialog;
import com.samsung.utils.PermissionUtils;
import com.samsung.utils.SmsCountDown;
import com.samsung.utils.ToastUtils;
import com.samsung.utils.DeviceInfoUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every clickable view registers this activity as its listener, so all taps are routed through
 * onClick and dispatched by view id.
 */
public class NameAuthActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = NameAuthActivity.class.getSimpleName();

    /**
     * The input fields start as empty strings rather than null, so the TextUtils.isEmpty checks
     * treat an untouched input as missing. The watchers overwrite them on each keystroke.
     */
    private String name = "";
    private String idCardNo = "";
    private String phoneNo = "";
    private String verifyCode = "";
    /**
     * The two Base64 fields are written only by setPhotoBitmap. Both must be non-empty before card
     * mode can enable submit.
     */
    private String frontPicBase64 = "";
    private String backPicBase64 = "";

    /**
     * Value 1 selects name-and-ID mode, and any other value selects card mode. It defaults to 1
     * when the intent has no such extra.
     */
    private int authType = 1;
    /**
     * 0 means the front of the card and 1 means the back. It is set when the matching image is
     * tapped and read later in setPhotoBitmap, so the result lands on the side the user chose.
     */
    private int picSide = 0;
    /**
     * When true, the back button is hidden, and onBackPressed can only close the photo-source
     * sheet; it never cancels.
     */
    private boolean forceAuth;
    /**
     * This is the capture target for the system camera on API 23 and below. onActivityResult reads
     * it when the camera returns no data intent, and onDestroy deletes it.
     */
    private File photoFile = null;
    /**
     * authNeedFlags and guideToken are taken from the intent and passed unchanged into
     * NameAuthRequest.
     */
    private int authNeedFlags;
    private String guideToken;

    private ImageView backButton;
    private TextView titleMiddleText;
    private TextView titleRightText;
    private TextView greetingText;

    private RelativeLayout nameArea;
    private RelativeLayout idCardArea;
    private RelativeLayout phoneArea;
    private LinearLayout verifyCodeArea;
    /**
     * This is the camera / album / cancel sheet. It is hidden at start and shown only after one of
     * the two card images is tapped.
     */
    private LinearLayout picSourceArea;

    private LinearLayout cardPicArea;
    private View cardDivider;
    private ImageView frontPicView;
    private ImageView backPicView;
    private TextView frontPicTip;
    private TextView backPicTip;
    private TextView takePicText;
    private TextView takeAlbumText;
    private TextView takeCancelText;
    private TextView phoneNumberTip;

    private View nameInputBg;
    private View idCardInputBg;
    private View phoneInputBg;
    private View verifyInputBg;

    private EditText nameEdit;
    private EditText idCardEdit;
    private EditText phoneEdit;
    private EditText verifyEdit;
    private Button verifyCodeButton;
    private Button submitButton;

    /**
     * The timer is created on the first startCount and reused afterwards. onDestroy cancels it so
     * that ticks stop touching views after the screen is gone.
     */
    private SmsCountDown countDownTimer;
    /**
     * This holds the most recently shown dialog so that onDestroy can dismiss it if it is still
     * showing.
     */
    private IpayCommonDialog commonDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the saved state carries a true isCreated flag, the instance finishes at once. It sets
        // no layout and makes no callback report.
        if (savedInstanceState != null && savedInstanceState.getBoolean("isCreated")) {
            Logger.d("", TAG + "=======内存异常==========");
            finish();
            return;
        }

        // The layout must be set before initViews, because every findViewById below depends on it.
        setContentView(ResourceHelper.getLayoutId(this, "ipay_real_name_auth_layout_v"));

        // The extras are read before initViews, which branches on authType and forceAuth.
        Intent intent = getIntent();
        if (intent != null) {
            authType = intent.getIntExtra("SAMSUNG_NAME_AUTH_TYPE", 1);
            forceAuth = intent.getBooleanExtra("SAMSUNG_NAME_ISFORCE_TYPE", false);
            authNeedFlags = intent.getIntExtra("SAMSUNG_NAME_AUTH_NEEDLS", 0);
            guideToken = intent.getStringExtra("SAMSUNG_NAME_AUTH_GUIDE_TOKEN");
        }

        initViews();
    }

    private void initViews() {
        titleMiddleText = (TextView) findViewById(ResourceHelper.getId(this, "activity_title_bar_middle"));
        titleMiddleText.setText("实名认证");
        titleMiddleText.setVisibility(View.VISIBLE);
        titleRightText = (TextView) findViewById(ResourceHelper.getId(this, "activity_title_bar_right"));
        titleRightText.setVisibility(View.GONE);
        backButton = (ImageView) findViewById(ResourceHelper.getId(this, "activity_title_bar_left"));
        backButton.setOnClickListener(this);
        if (forceAuth) {
            backButton.setVisibility(View.GONE);
        } else {
            backButton.setVisibility(View.VISIBLE);
        }

        // When the pricing singleton has a non-empty NName, it is shown in blue through
        // Html.fromHtml. Otherwise only the plain greeting is shown.
        greetingText = findViewById(ResourceHelper.getId(this, "name_auth_user_mail"));
        if (!TextUtils.isEmpty(CashierPricing.getInstance().getNName())) {
            greetingText.setText(Html.fromHtml("你好，<font color='#1a98ff'>" + CashierPricing.getInstance().getNName() + "</font>"));
        } else {
            greetingText.setText("你好");
        }

        nameArea = findViewById(ResourceHelper.getId(this, "name_auth_name_area"));
        idCardArea = findViewById(ResourceHelper.getId(this, "name_auth_id_card_area"));
        cardPicArea = findViewById(ResourceHelper.getId(this, "name_auth_card_pic_area"));
        cardDivider = findViewById(ResourceHelper.getId(this, "ipay_name_auth_card_area_divid_line"));
        phoneArea = findViewById(ResourceHelper.getId(this, "name_auth_phone_area"));
        verifyCodeArea = findViewById(ResourceHelper.getId(this, "name_auth_verify_code_area"));
        picSourceArea = findViewById(ResourceHelper.getId(this, "name_auth_select_pic_source_area"));
        picSourceArea.setOnClickListener(this);
        // The photo-source sheet starts hidden and is shown only from the card-image clicks.
        picSourceArea.setVisibility(View.GONE);

        // Only the fields for the chosen mode are looked up. In name mode the phone, verify and
        // picture fields stay null, and in card mode the name and ID fields stay null.
        if (authType == 1) {
            initNameAuthViews();
        } else {
            initCardAuthViews();
        }

        // submitButton is assigned after the watchers are attached. This works only because the
        // watchers fire on user input, which cannot happen before initViews returns.
        submitButton = (Button) findViewById(ResourceHelper.getId(this, "btn_name_auth_submit"));
        submitButton.setOnClickListener(this);
    }

    /**
     * Name mode shows the name and ID rows and hides the card picture, phone and verify-code rows.
     */
    private void initNameAuthViews() {
        nameArea.setVisibility(View.VISIBLE);
        idCardArea.setVisibility(View.VISIBLE);
        cardPicArea.setVisibility(View.GONE);
        cardDivider.setVisibility(View.GONE);
        phoneArea.setVisibility(View.GONE);
        verifyCodeArea.setVisibility(View.GONE);

        nameInputBg = findViewById(ResourceHelper.getId(this, "v_name_auth_input_name_bg"));
        idCardInputBg = findViewById(ResourceHelper.getId(this, "v_name_auth_input_idno_bg"));

        nameEdit = (EditText) findViewById(ResourceHelper.getId(this, "et_name_auth_input_name"));
        idCardEdit = (EditText) findViewById(ResourceHelper.getId(this, "et_name_auth_input_idno"));

        // Each change copies the full text into name and re-evaluates whether submit is allowed.
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                name = s.toString();
                refreshSubmitForName();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Focus marks only the focused row's background as selected, so exactly one of the two
        // inputs is highlighted.
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    nameInputBg.setSelected(true);
                    idCardInputBg.setSelected(false);
                }
            }
        });
        // The 20-character filter matches the name.length() <= 20 bound in refreshSubmitForName,
        // so typed input cannot exceed it.
        nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});

        idCardEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                idCardNo = s.toString();
                refreshSubmitForName();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        idCardEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    nameInputBg.setSelected(false);
                    idCardInputBg.setSelected(true);
                }
            }
        });
    }

    /**
     * Card mode shows the picture, phone and verify-code rows and hides the name and ID rows.
     */
    private void initCardAuthViews() {
        nameArea.setVisibility(View.GONE);
        idCardArea.setVisibility(View.GONE);
        cardPicArea.setVisibility(View.VISIBLE);
        cardDivider.setVisibility(View.VISIBLE);
        phoneArea.setVisibility(View.VISIBLE);
        verifyCodeArea.setVisibility(View.VISIBLE);

        frontPicTip = (TextView) findViewById(ResourceHelper.getId(this, "name_auth_card_front_pic_tip"));
        frontPicView = (ImageView) findViewById(ResourceHelper.getId(this, "name_auth_card_front_pic_iv"));
        backPicTip = (TextView) findViewById(ResourceHelper.getId(this, "name_auth_card_back_pic_tip"));
        backPicView = (ImageView) findViewById(ResourceHelper.getId(this, "name_auth_card_back_pic_iv"));

        phoneEdit = (EditText) findViewById(ResourceHelper.getId(this, "et_name_auth_input_phone_no"));
        phoneInputBg = findViewById(ResourceHelper.getId(this, "v_name_auth_input_phone_no_bg"));
        verifyEdit = (EditText) findViewById(ResourceHelper.getId(this, "et_name_auth_input_verify_no"));
        verifyInputBg = findViewById(ResourceHelper.getId(this, "v_name_auth_input_verify_no_bg"));
        verifyCodeButton = (Button) findViewById(ResourceHelper.getId(this, "name_auth_verify_code_btn"));
        // The SMS button starts disabled, and only the phone watcher enables it once the number
        // passes isPhoneValid.
        verifyCodeButton.setEnabled(false);

        phoneNumberTip = (TextView) findViewById(ResourceHelper.getId(this, "name_auth_phone_number_tip"));
        // The phone format tip stays hidden until the first edit to the phone field.
        phoneNumberTip.setVisibility(View.GONE);

        takePicText = (TextView) findViewById(ResourceHelper.getId(this, "name_auth_take_pic"));
        takeAlbumText = (TextView) findViewById(ResourceHelper.getId(this, "name_auth_take_photo_album"));
        takeCancelText = (TextView) findViewById(ResourceHelper.getId(this, "name_auth_take_photo_cancle"));

        frontPicView.setOnClickListener(this);
        backPicView.setOnClickListener(this);
        verifyCodeButton.setOnClickListener(this);
        takePicText.setOnClickListener(this);
        takeAlbumText.setOnClickListener(this);
        takeCancelText.setOnClickListener(this);

        // The 11-character filter matches the exact length that isPhoneValid demands.
        phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                phoneNo = s.toString();
                // For example, "1381234" disables the SMS button and shows the tip. Once it
                // reaches 11 characters starting with "13", the button is enabled and the tip is
                // hidden.
                if (isPhoneValid()) {
                    verifyCodeButton.setEnabled(true);
                    phoneNumberTip.setVisibility(View.GONE);
                } else {
                    verifyCodeButton.setEnabled(false);
                    phoneNumberTip.setVisibility(View.VISIBLE);
                }
                refreshSubmitForCard();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    phoneInputBg.setSelected(true);
                    verifyInputBg.setSelected(false);
                }
            }
        });
        // The verify-code text is copied as typed. Only its non-emptiness is checked before
        // submit.
        verifyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                verifyCode = s.toString();
                refreshSubmitForCard();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        verifyEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    phoneInputBg.setSelected(false);
                    verifyInputBg.setSelected(true);
                }
            }
        });
    }

    /**
     * Submit is enabled only when both fields are non-empty, the name has at most 20 characters
     * and the ID has exactly 18. For example, a 17-character ID keeps the button disabled, and the
     * 18th character enables it.
     */
    private void refreshSubmitForName() {
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(idCardNo)) {
            if (name.length() <= 20 && idCardNo.length() == 18) {
                submitButton.setEnabled(true);
            } else {
                submitButton.setEnabled(false);
            }
        } else {
            submitButton.setEnabled(false);
        }
    }

    /**
     * Card-mode submit needs all four of the following: a valid phone number, a non-empty code,
     * and both photo strings. A later photo result re-runs this check through setPhotoBitmap.
     */
    private void refreshSubmitForCard() {
        if (isPhoneValid() && !TextUtils.isEmpty(verifyCode) &&
                !TextUtils.isEmpty(frontPicBase64) && !TextUtils.isEmpty(backPicBase64)) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    /**
     * A number passes only with length 11 and one of the prefixes 13, 14, 15, 17 or 18. For
     * example, "16012345678" is rejected.
     */
    private boolean isPhoneValid() {
        if (!TextUtils.isEmpty(phoneNo) && phoneNo.length() == 11 &&
                (phoneNo.startsWith("13") || phoneNo.startsWith("14") || phoneNo.startsWith("15") ||
                        phoneNo.startsWith("17") || phoneNo.startsWith("18"))) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        // The ids are resolved by name through ResourceHelper at runtime, so the branches compare
        // against method results rather than constants.
        int id = v.getId();
        if (id == ResourceHelper.getId(this, "activity_title_bar_left")) {
            onBackPressed();
        } else if (id == ResourceHelper.getId(this, "btn_name_auth_submit")) {
            Logger.d(TAG, "submit name auth");
            // Submitting always goes through this confirmation dialog first. submitAuth runs only
            // from its positive button.
            commonDialog = new IpayCommonDialog.Builder(this)
                    .setTitle("提示").setCancelable(false)
                    .setMessage("认证资料，一旦提交，不可更改！")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            submitAuth();
                            dialog.dismiss();
                            dialog.cancel();
                        }
                    })
                    .setNegativeButton("取消 ", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            dialog.cancel();
                        }
                    })
                    .show();

        } else if (id == ResourceHelper.getId(this, "name_auth_card_front_pic_iv")) {
            // The side is recorded before the sheet is shown, and the keyboard is closed so it
            // does not cover the sheet.
            picSide = 0;
            picSourceArea.setVisibility(View.VISIBLE);
            closedSoftKeyBoard();
            Logger.d(TAG, "点击身份证正面按钮");

        } else if (id == ResourceHelper.getId(this, "name_auth_card_back_pic_iv")) {
            picSide = 1;
            picSourceArea.setVisibility(View.VISIBLE);
            closedSoftKeyBoard();
            Logger.d(TAG, "点击身份证反面按钮");

        } else if (id == ResourceHelper.getId(this, "name_auth_verify_code_btn")) {
            // Validity is rechecked on tap, and a toast is shown instead of sending when the
            // number does not pass.
            if (isPhoneValid()) {
                requestSmsCode();
            } else {
                Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
            }
            Logger.d(TAG, "点击验证码按钮按钮");

        } else if (id == ResourceHelper.getId(this, "name_auth_take_pic")) {
            Logger.d(TAG, "点击打开摄像头");
            // There are three paths. A device below API 23 opens the camera directly. A device on
            // 23 or above whose target is 23 or above uses runtime permission requests. A device
            // on 23 or above whose target is below 23 checks app-op modes instead, since runtime
            // requests do not apply there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (DeviceInfoUtils.getTargetSdkVersion(this) >= Build.VERSION_CODES.M) {
                    checkCameraPermission();
                } else {
                    checkCameraPermissionLegacy();
                }
            } else {
                openCamera();
            }

        } else if (id == ResourceHelper.getId(this, "name_auth_take_photo_album")) {
            Logger.d(TAG, "点击打开相册");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (DeviceInfoUtils.getTargetSdkVersion(this) >= Build.VERSION_CODES.M) {
                    checkAlbumPermission();
                } else {
                    checkAlbumPermissionLegacy();
                }
            } else {
                openAlbum();
            }

        } else if (id == ResourceHelper.getId(this, "name_auth_take_photo_cancle")) {
            Logger.d(TAG, "点击取消");
            // Cancelling only hides the sheet; picSide keeps its last value.
            picSourceArea.setVisibility(View.GONE);
        }
    }

    /**
     * Permissions are requested one at a time in the order camera, write storage, read storage,
     * all with request code 110. On each grant, onRequestPermissionsResult calls this method
     * again, so it advances to the next missing permission until all are held and openCamera runs.
     */
    private void checkCameraPermission() {
        if (!PermissionUtils.hasPermission(this, "android" + ".permission.CAMERA")) {
            PermissionUtils.requestPermission(this, new String[]{"android.permission.CAMERA"}, 110);
        } else if (!PermissionUtils.hasPermission(this, "android.permission" + ".WRITE_EXTERNAL_STORAGE")) {
            PermissionUtils.requestPermission(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 110);
        } else if (!PermissionUtils.hasPermission(this, "android.permission" + ".READ_EXTERNAL_STORAGE")) {
            PermissionUtils.requestPermission(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 110);
        } else {
            openCamera();
        }
    }

    // Below target SDK 23 the app-op modes (camera, read and write storage) decide access
    private void checkCameraPermissionLegacy() {
        // If any one of the three modes is not MODE_ALLOWED, the user is sent to the denied dialog
        // instead of the camera.
        if (PermissionUtils.checkAppOp(this, 26) == AppOpsManager.MODE_ALLOWED &&
                PermissionUtils.checkAppOp(this, 59) == AppOpsManager.MODE_ALLOWED &&
                PermissionUtils.checkAppOp(this, 60) == AppOpsManager.MODE_ALLOWED) {
            openCamera();
        } else {
            showPermissionDeniedDialog();
        }
    }

    /**
     * On API 23 and below, the system capture intent is used. Above 23, the in-app CameraActivity
     * is used. Both return on request code 100 to onActivityResult.
     */
    private void openCamera() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            photoFile = ImageUtil.getImagePath(this);
            // Without a file, no EXTRA_OUTPUT is set, and the camera result has to come back
            // through the returned intent instead.
            if (photoFile != null) {
                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            }
            // If no activity can handle the capture intent, it is only logged and nothing else
            // happens.
            if (takePhotoIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(takePhotoIntent, 100);
            } else {
                Logger.d(TAG, "摄像头打开失败");
            }
        } else {
            try {
                // CameraActivity must be declared in the manifest. If it is missing, the
                // ActivityNotFoundException branch shows a toast naming the class.
                startActivityForResult(new Intent(this, CameraActivity.class), 100);
            } catch (ActivityNotFoundException e) {
                Logger.d(TAG, e.getMessage());
                ToastUtils.show(getApplicationContext(), "请在清单文件中注册com.samsung.name.auth.CameraActivity");
                e.printStackTrace();
            } catch (Exception e) {
                Logger.d(TAG, e.getMessage());
                e.printStackTrace();
            }
        }
        // The sheet is hidden whether or not a camera could be started.
        picSourceArea.setVisibility(View.GONE);
    }

    /**
     * The album needs only read-storage permission, requested with code 111. On a grant,
     * onRequestPermissionsResult re-enters this method, which then opens the album.
     */
    private void checkAlbumPermission() {
        if (!PermissionUtils.hasPermission(this, "android.permission" + ".READ_EXTERNAL_STORAGE")) {
            PermissionUtils.requestPermission(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 111);
        } else {
            openAlbum();
        }
    }

    private void checkAlbumPermissionLegacy() {
        // For the album, only app-op 59 must be MODE_ALLOWED.
        if (PermissionUtils.checkAppOp(this, 59) == AppOpsManager.MODE_ALLOWED) {
            openAlbum();
        } else {
            showPermissionDeniedDialog();
        }
    }

    private void openAlbum() {
        // The picker is started on request code 101, and its result is resolved through the media
        // DATA column in onActivityResult.
        Intent getImageIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        getImageIntent.setType("image/jpg|jpeg|png");
        if (getImageIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(getImageIntent, 101);
        } else {
            Logger.d(TAG, "获取相册图片失败");
        }
        picSourceArea.setVisibility(View.GONE);
        Logger.d(TAG, "打开相册");
    }

    /**
     * The positive button opens the app settings and leaves this screen open. The negative button
     * cancels the whole verification through cancelAuth.
     */
    private void showPermissionDeniedDialog() {
        commonDialog = new IpayCommonDialog.Builder(this)
                .setCancelable(false)
                .setMessage(ResourceHelper.getString(this, "ipay_name_auth_permission_dialog_tip"))
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                dialog.cancel();
                                DeviceInfoUtils.openAppSettings(NameAuthActivity.this);
                            }
                        })
                .setNegativeButton("取消 ", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        dialog.cancel();
                        cancelAuth("权限被拒绝");
                    }
                }).show();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the photo-source sheet. Otherwise, a non-forced screen cancels with a
        // callback report. A forced screen ignores back entirely, because super.onBackPressed is
        // never called.
        if (picSourceArea != null && picSourceArea.getVisibility() == View.VISIBLE) {
            picSourceArea.setVisibility(View.GONE);
            return;
        }
        if (!forceAuth) {
            cancelAuth("支付取消");
        }
    }

    /**
     * The callback is notified at most once and then cleared, so a repeated cancel only finishes
     * the activity. The activity finishes even when no callback is set.
     */
    private void cancelAuth(String errMsg) {
        if (NameAuthHandler.mNameAuthCallBack != null) {
            NameAuthHandler.mNameAuthCallBack.onAuthCancel(errMsg);
            NameAuthHandler.mNameAuthCallBack = null;
        }
        finish();
    }

    /**
     * The loading dialog shown here is dismissed first in both response paths.
     */
    private void requestSmsCode() {
        IPayLoadingDialog.showDialog(this, ResourceHelper.getString(this, "ipay_loading"));
        SendSmsCodeReq request = new SendSmsCodeReq(phoneNo);
        HttpReqTask.getInstance().sendSmsCode(request, new RequestCallback() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(JSONObject response) {
                IPayLoadingDialog.dismissDialog();
                SendSmsCodeRep rsp = SendSmsCodeRep.decodeJson(SendSmsCodeRep.class, response);
                // Success requires a decoded response with RetCode 0. Any server message is
                // toasted, and the countdown starts only for a Result of "OK" or "Wait", using
                // rsp.Wait as its starting value.
                if (rsp != null && rsp.getmHeader().RetCode == 0) {
                    if (!TextUtils.isEmpty(rsp.Msg)) {
                        showToastAtCenter(rsp.Msg);
                    }
                    if (rsp.Result.equals("OK") || rsp.Result.equals("Wait")) {
                        startCount(rsp.Wait);
                    }
                } else {
                    // With an undecodable response, the generic network text is used and retCode
                    // stays at -1. The button is reset in every failure, so the user can request
                    // again.
                    String errMsg = "";
                    int retCode = -1;
                    if (rsp != null) {
                        errMsg = rsp.getmHeader().ErrMsg;
                        retCode = rsp.getmHeader().RetCode;
                    } else {
                        errMsg = ResourceHelper.getString(SdkConfig.getInstance().getContext(), "ipay_network_unconnent");
                    }
                    Logger.e(TAG, "短信验证码获取失败，" + response.toString());
                    showToastAtCenter(errMsg);
                    resetVerifyButton();
                    if (retCode == 2020) { //令牌过期
                        Logger.d(TAG, "获取短信验证码时，令牌过期");
                        cancelAuth(errMsg);
                    }
                }
            }

            @Override
            public void onError(JSONObject e) {
                IPayLoadingDialog.dismissDialog();
                String errMsg = "";
                int code = -1;
                // A missing Msg leaves errMsg empty; a missing Code leaves code at -1 and the
                // screen open.
                try {
                    errMsg = e.optString("Msg");
                    code = e.getInt("Code");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                // An empty message is replaced with the generic network text, so the toast always
                // shows something.
                if (TextUtils.isEmpty(errMsg)) {
                    errMsg = ResourceHelper.getString(SdkConfig.getInstance().getContext(),
                            "ipay_network_unconnent");
                }
                Logger.d(TAG, "获取手机验证码失败，" + e.toString());
                showToastAtCenter(errMsg);
                resetVerifyButton();
                if (code == 2020) { //令牌过期
                    cancelAuth(errMsg);
                }
            }
        });
    }

    /**
     * 短信倒计时
     */
    public void startCount(int time) {
        // Each onTick shows the remaining count with a seconds suffix and keeps the button
        // disabled. onFinish restores the retry label and enables the button.
        if (countDownTimer == null) {
            countDownTimer = new SmsCountDown();
        }

        countDownTimer.start(time, new SmsCountDown.Callback() {
            @Override
            public void onTick(int time) {
                verifyCodeButton.setText(time + "秒");
                verifyCodeButton.setEnabled(false);
            }

            @Override
            public void onFinish() {
                resetVerifyButton();
            }
        });
    }

    /**
     * This is shared by the countdown end and both SMS failure paths. It always leaves the button
     * enabled.
     */
    private void resetVerifyButton() {
        verifyCodeButton.setText("重新获取");
        verifyCodeButton.setEnabled(true);
    }

    /**
     * Name mode sends the ID and name with empty strings for the photo, phone and code slots. Card
     * mode sends the reverse. The loading dialog is dismissed in authCallback.
     */
    private void submitAuth() {
        IPayLoadingDialog.showDialog(this, ResourceHelper.getString(this, "ipay_loading"));
        RnaInfoSchema rnaInfo = null;
        if (authType == 1) {
            rnaInfo = new RnaInfoSchema(authType, idCardNo, name,
                    "", "", "", "");
        } else {
            rnaInfo = new RnaInfoSchema(authType, "", "",
                    frontPicBase64, backPicBase64, phoneNo, verifyCode);
        }
        NameAuthRequest request = new NameAuthRequest(rnaInfo, guideToken, authNeedFlags);
        HttpReqTask.getInstance().getNameAuth(request, authCallback);
    }

    /**
     * A single callback instance is reused for every submit. Its result decides whether the screen
     * finishes.
     */
    private RequestCallback authCallback = new RequestCallback() {
        @Override
        public void onPreExecute() {

        }

        @Override
        public void onPostExecute(JSONObject response) {
            IPayLoadingDialog.dismissDialog();
            NameAuthRsp rsp = NameAuthRsp.decodeJson(NameAuthRsp.class, response);
            if (rsp != null && rsp.getmHeader().RetCode == 0) {
                // A Verify block whose result is not "OK" toasts its message and returns. The
                // screen stays open and the callback is not told.
                if (rsp.Verify != null && !rsp.Verify.result.equals("OK")) {
                    ToastUtils.show(NameAuthActivity.this, rsp.Verify.msg);
                    return;
                }
                // Statuses 1 and 2 both count as passed. The callback receives the RNA type and
                // TempToken and is then cleared before finishing. Any other status only toasts a
                // failure, and submit stays enabled for another try.
                if (rsp.RNA.status == 1 || rsp.RNA.status == 2) {
                    ToastUtils.show(NameAuthActivity.this, "审核通过");
                    NameAuthHandler.mNameAuthCallBack.onAuthSuccess(rsp.RNA.type, rsp.TempToken);
                    NameAuthHandler.mNameAuthCallBack = null;
                    finish();
                } else {
                    ToastUtils.show(NameAuthActivity.this, "审核失败");
                }
            } else {
                // Among failures, only retCode 9200, reported as onAuthException, and 9203,
                // reported as onHasAuth, end the screen. Every other code, and an undecodable
                // response, only shows a toast.
                String errMsg = "";
                int retCode = -1;
                if (rsp != null) {
                    errMsg = rsp.getmHeader().ErrMsg;
                    retCode = rsp.getmHeader().RetCode;
                } else {
                    errMsg = ResourceHelper.getString(SdkConfig.getInstance().getContext(), "ipay_network_unconnent");
                }
                Logger.e(TAG, "实名认证失败" + response.toString());
                showToastAtCenter(errMsg);
                if (retCode == 9200) {
                    NameAuthHandler.mNameAuthCallBack.onAuthException(errMsg);
                    NameAuthHandler.mNameAuthCallBack = null;
                    finish();
                } else if (retCode == 9203) {
                    NameAuthHandler.mNameAuthCallBack.onHasAuth();
                    NameAuthHandler.mNameAuthCallBack = null;
                    finish();
                }
            }
        }

        @Override
        public void onError(JSONObject e) {
            // Unlike the SMS error path, this path never ends the screen; it only shows the
            // message.
            IPayLoadingDialog.dismissDialog();
            String errMsg = "";
            // Only Msg is read here. With no message, the generic network text is shown and the
            // screen stays open.
            try {
                errMsg = e.getString("Msg");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            if (TextUtils.isEmpty(errMsg)) {
                errMsg = ResourceHelper.getString(SdkConfig.getInstance().getContext(),
                        "ipay_network_unconnent");
            }
            Logger.d(TAG, "实名认证失败" + e.toString());
            showToastAtCenter(errMsg);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results return here, so both branches below run only for RESULT_OK.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == 100 && resultCode == RESULT_OK) {
            // A bitmap in the data extra is used as it is. Otherwise the returned URI is decoded
            // through ImageUtil with the 204800 argument. With no data intent at all, the capture
            // file written to photoFile is decoded instead.
            if (data != null) {
                Bitmap bitmap = data.getParcelableExtra("data");
                if (bitmap == null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        bitmap = ImageUtil.resizerBitmap(this, uri, 204800);
                        setPhotoBitmap(bitmap);
                    }
                } else {
                    setPhotoBitmap(bitmap);
                }
            } else {
                Bitmap bitmap = ImageUtil.resizerBitmap(this, photoFile.getPath(), 204800);
                setPhotoBitmap(bitmap);
            }
        } else if (requestCode == 101 && resultCode == RESULT_OK) {
            Uri selectUri = null;
            if (data != null) {
                selectUri = data.getData();
            }
            if (selectUri != null) {
                // The album pick is resolved to a file path through the DATA column and decoded
                // from that path; a pick with no row or no path is ignored. The cursor is closed
                // in finally even if decoding throws.
                String[] projection = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(selectUri, projection, null, null, null);
                if (cursor == null) {
                    return;
                }
                try {
                    int columnIndex = cursor.getColumnIndex(projection[0]);
                    // If there is no first row or no DATA column, picPath becomes null and the
                    // pick is dropped.
                    String picPath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
                    if (!TextUtils.isEmpty(picPath)) {
                        setPhotoBitmap(ImageUtil.resizerBitmap(this, picPath, 204800));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An interrupted request delivers empty arrays and is ignored.
        if (requestCode == 110 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkCameraPermission();
            } else {
                showPermissionDeniedDialog();
            }
        } else if (requestCode == 111 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkAlbumPermission();
            } else {
                showPermissionDeniedDialog();
            }
        }
        // The super call runs after the local handling, whatever the request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * A null bitmap is logged and ignored, so a failed decode leaves the previous photo and its
     * Base64 string unchanged.
     */
    private void setPhotoBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            Logger.d(TAG, "showImage,bitmap == null");
            return;
        }
        // Portrait images are rotated by -90 degrees. For example, a 1080x1920 image is stored as
        // 1920x1080.
        if (bitmap.getHeight() > bitmap.getWidth()) {
            bitmap = ImageUtil.rotateBitmap(-90, bitmap);
        }
        // The image goes to the side that picSide recorded when the card image was tapped. The
        // same bitmap fills the Base64 field and the preview, and the submit check then runs
        // again.
        if (picSide == 0) {
            frontPicBase64 = ImageUtil.bitmapToBase64(bitmap);
            frontPicView.setImageBitmap(bitmap);
            frontPicTip.setVisibility(View.GONE);
            refreshSubmitForCard();
        } else if (picSide == 1) {
            backPicBase64 = ImageUtil.bitmapToBase64(bitmap);
            backPicView.setImageBitmap(bitmap);
            backPicTip.setVisibility(View.GONE);
            refreshSubmitForCard();
        }
    }

    /**
     * The capture file is deleted, a showing dialog is dismissed and the countdown is cancelled.
     * This stops timer ticks from touching views after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (photoFile != null && photoFile.exists()) {
            photoFile.delete();
        }
        if (commonDialog != null && commonDialog.isShowing()) {
            commonDialog.dismiss();
            commonDialog = null;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
