/*
 * Loads one resume's basic and contact details, lets the user edit them, and uploads both back
 * through the Resume.asmx SOAP service. getData calls GetMyInfo twice on a worker thread, first
 * with type "1" for BasicInfo and then with type "2" for ContactInfo, and fills the form on the UI
 * thread. The radio listeners, the date dialog and the picker results write straight into
 * basicInfo, while text fields are copied into basicInfo and contactInfo only when setData runs.
 * The old* clones taken after loading are the baseline that checkChange compares against, so
 * setData has to run before any comparison or upload.
 */
package com.hr1288.android.activity.rm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.hr1288.android.HrApplication;
import com.hr1288.android.R;
import com.hr1288.android.activity.UmengActivity;
import com.hr1288.android.domain.BasicInfo;
import com.hr1288.android.domain.CodeInfo;
import com.hr1288.android.domain.ContactInfo;
import com.hr1288.android.util.Caller;
import com.hr1288.android.util.ToastUtil;
import com.hr1288.android.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 基本信息编辑页
 */
public class BasicInfoActivity extends BaseEditActivity {
    EditText name, papers_no, age, height, phone, email, qq, address;
    TextView eng_leval, comp_leval, location_area_text;
    RadioGroup gender_grp, papers_grp;
    RadioButton male, female, idcard, passport, other_papers;
    // 加载完成前先用空对象，返回或选日期不会出错
    BasicInfo basicInfo = new BasicInfo(), oldBasicInfo = new BasicInfo();// 基础信息对象
    ContactInfo contactInfo = new ContactInfo(), oldContactInfo = new ContactInfo();// 联系方式对象
    /**
     * Taken from the "ResumeGuid" extra and sent as resumeGuid in both GetMyInfo requests;
     * getStringExtra gives null when the extra is absent.
     */
    String rmid = "";
    /**
     * Request codes tell onActivityResult which picker answered; the two level pickers open the
     * same GraspLeval screen, so only the code separates them.
     */
    public final static int location_req_code = 1;
    public final static int eng_leval_req_code = 2;
    public final static int comp_leval_req_code = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rm_basic_info);
        initSuper();
        Intent intent = getIntent();
        rmid = intent.getStringExtra("ResumeGuid");
        title.setText(R.string.rm_myinfo_text);
        // init must run before getData, because the UI runnable in getData writes into the views
        // that init looks up.
        init();
        getData();
    }

    /**
     * 初始化页面元素
     */
    public void init() {
        location_area_text = (TextView) findViewById(R.id.location_area_text);
        name = (EditText) findViewById(R.id.name);
        papers_no = (EditText) findViewById(R.id.papers_no);
        age = (EditText) findViewById(R.id.age);
        // Birthday is chosen from a date dialog instead of being typed, and selectDate stores the
        // chosen value in basicInfo.Birthday.
        age.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDate();
            }
        });
        height = (EditText) findViewById(R.id.height);
        phone = (EditText) findViewById(R.id.phone);
        // Only warns: a 10-digit entry such as "1380013800" shows the toast when the field loses
        // focus, but setData never checks the length, so the number can still be saved.
        phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    // 当失去焦点时，校验手机号码是否11位
                    if (!(phone.getText().toString().length() == 11))
                        ToastUtil.show(getApplicationContext(), "手机号码输入有误");
                }
            }
        });
        email = (EditText) findViewById(R.id.email);
        qq = (EditText) findViewById(R.id.qq);
        address = (EditText) findViewById(R.id.address);

        male = (RadioButton) findViewById(R.id.male);
        female = (RadioButton) findViewById(R.id.female);
        idcard = (RadioButton) findViewById(R.id.idcard);
        passport = (RadioButton) findViewById(R.id.passport);
        other_papers = (RadioButton) findViewById(R.id.other_papers);

        eng_leval = (TextView) findViewById(R.id.eng_leval);
        comp_leval = (TextView) findViewById(R.id.comp_leval);

        gender_grp = (RadioGroup) findViewById(R.id.gender_grp);
        papers_grp = (RadioGroup) findViewById(R.id.papers_grp);

        // Edits the Gender CodeInfo already held by basicInfo in place, with male as code "1" and
        // female as "0"; an id matching neither button leaves it unchanged. setChecked calls in
        // getData fire this listener too.
        gender_grp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                CodeInfo genderinfo = basicInfo.Gender;
                if (id == male.getId()) {
                    genderinfo.CN = "男";
                    genderinfo.Code = "1";
                    genderinfo.EN = "Male";
                }
                if (id == female.getId()) {
                    genderinfo.CN = "女";
                    genderinfo.Code = "0";
                    genderinfo.EN = "Female";
                }
                basicInfo.Gender = genderinfo;
            }
        });
        // Same in-place update for the document type, with codes "1" ID card, "2" passport and "3"
        // other.
        papers_grp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                CodeInfo idcardtype = basicInfo.IDCardType;
                if (id == idcard.getId()) {
                    idcardtype.CN = "身份证";
                    idcardtype.Code = "1";
                    idcardtype.EN = "ID Card";
                }
                if (id == passport.getId()) {
                    idcardtype.CN = "护照";
                    idcardtype.Code = "2";
                    idcardtype.EN = "Passport";
                }
                if (id == other_papers.getId()) {
                    idcardtype.CN = "其他";
                    idcardtype.Code = "3";
                    idcardtype.EN = "Other";
                }
                basicInfo.IDCardType = idcardtype;
            }
        });
    }

    /**
     * 检查是否有变化
     *
     * @param callBack
     * @return
     */
    @Override
    public boolean checkChange(final UmengActivity.CallBack callBack) {
        // "backCheck" skips setData's validation, so a half-filled form can still be copied into
        // the objects and compared.
        boolean result = false;
        setData("backCheck");
        if (!basicInfo.equals(oldBasicInfo) || !contactInfo.equals(oldContactInfo)) {
            // Returns true only when a difference was found and the dialog shown. Save goes
            // through doSaveData, which validates and may refuse; cancel closes the page and drops
            // the edits.
            result = true;
            // 弹出对话框
            AlertDialog.Builder dialog = new AlertDialog.Builder(BasicInfoActivity.this).setIcon(
                    android.R.drawable.ic_dialog_info).setTitle(R.string.dlog_tip_title_text).setMessage(
                    "数据已经改动，是否保存?");
            dialog.setPositiveButton(R.string.save_rm_text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    doSaveData(callBack);
                }
            });
            dialog.setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                    finish();
                }
            });
            dialog.create().show();
        }
        return result;
    }

    /**
     * 获取数据
     */
    @Override
    public void getData() {
        super.getData();
        // Network calls run off the UI thread, and every view change is posted back with
        // runOnUiThread. Looper.prepare gives this thread a Looper, which Android code that needs
        // one on the calling thread requires.
        new Thread() {
            @Override
            public void run() {
                try {
                    Looper.prepare();
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("AccountGuid", HrApplication.userid));
                    nameValuePairs.add(new BasicNameValuePair("resumeGuid", rmid));
                    NameValuePair typeP = new BasicNameValuePair("type", "1");
                    nameValuePairs.add(typeP);
                    String result = Caller.doSoap(BasicInfoActivity.this, nameValuePairs, "Resume.asmx",
                            "GetMyInfo ");
                    // When checkData rejects the reply, an empty BasicInfo takes its place, so the
                    // form still loads blank instead of failing.
                    if (Utils.checkData(BasicInfoActivity.this, result))
                        basicInfo = HrApplication.gson.fromJson(result, BasicInfo.class);
                    else {
                        // 基础信息解析失败，创建新对象
                        basicInfo = new BasicInfo();
                    }

                    // An empty code is given a default, male "1" and ID card "1", before the clone
                    // below, so these defaults do not count as user changes. A null Gender or
                    // IDCardType would throw here and end in the catch block.
                    CodeInfo genderinfo = basicInfo.Gender;
                    if ("".equals(genderinfo.Code)) {
                        genderinfo.CN = "男";
                        genderinfo.Code = "1";
                        genderinfo.EN = "Male";
                        basicInfo.Gender = genderinfo;
                    }
                    CodeInfo IDCardType = basicInfo.IDCardType;
                    if ("".equals(IDCardType.Code)) {
                        IDCardType.CN = "身份证";
                        IDCardType.Code = "1";
                        IDCardType.EN = "ID Card";
                        basicInfo.IDCardType = IDCardType;
                    }

                    nameValuePairs.remove(typeP);
                    NameValuePair typeP2 = new BasicNameValuePair("type", "2");
                    nameValuePairs.add(typeP2);
                    // 获取联系方式
                    result = Caller.doSoap(BasicInfoActivity.this, nameValuePairs, "Resume.asmx", "GetMyInfo ");
                    if (Utils.checkData(BasicInfoActivity.this, result))
                        contactInfo = HrApplication.gson.fromJson(result, ContactInfo.class);
                    else {
                        // The contact reply falls back to an empty ContactInfo in the same way as
                        // the basic reply.
                        contactInfo = new ContactInfo();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.list_load_layout).setVisibility(View.GONE);
                        }
                    });
                    // 将原始数据克隆
                    oldBasicInfo = (BasicInfo) basicInfo.clone();
                    oldContactInfo = (ContactInfo) contactInfo.clone();

                    runOnUiThread(new Runnable() {
                        public void run() {
                            name.setText(basicInfo.CN_Name);
                            String code;
                            CodeInfo genderinfo = basicInfo.Gender;
                            code = genderinfo.Code;
                            // Any code other than "0", including one that is empty or unknown,
                            // checks male, and the listener then rewrites Gender to code "1".
                            if ("0".equals(code)) {
                                female.setChecked(true);
                            } else {
                                male.setChecked(true);
                            }
                            CodeInfo IDCardType = basicInfo.IDCardType;
                            code = IDCardType.Code;
                            // A code outside "1" to "3" leaves no document type checked.
                            if ("1".equals(code)) {
                                idcard.setChecked(true);
                            } else if ("2".equals(code)) {
                                passport.setChecked(true);
                            } else if ("3".equals(code)) {
                                other_papers.setChecked(true);
                            }
                            papers_no.setText(basicInfo.IDCardNumber);
                            age.setText(basicInfo.Birthday);
                            // Height is an Integer that may be null, so null shows as an empty
                            // field instead of the text "null".
                            height.setText(basicInfo.Height == null ? "" : basicInfo.Height + "");
                            phone.setText(contactInfo.Mobile);
                            email.setText(contactInfo.Email);
                            qq.setText(contactInfo.QQ);
                            String cn = basicInfo.EnglishLevel.CN;
                            // An empty CN means nothing was chosen yet, so the placeholder "请选择"
                            // is shown instead.
                            cn = "".equals(cn) ? "请选择" : cn;
                            eng_leval.setText(cn);
                            cn = basicInfo.ComputerLevel.CN;
                            cn = "".equals(cn) ? "请选择" : cn;
                            comp_leval.setText(cn);
                            cn = basicInfo.CurrentLocation.CN;
                            cn = "".equals(cn) ? "请选择" : cn;
                            location_area_text.setText(cn);
                            address.setText(contactInfo.Address);
                        }
                    });
                } catch (Exception e) {
                    // On any failure the spinner is still hidden and the error logged; the form
                    // keeps whatever had been filled by then.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.list_load_layout).setVisibility(View.GONE);
                        }
                    });
                    Log.e(getClass().getName(), e.toString());
                }
            }
        }.start();
    }

    /**
     * 将数据取出放入对像
     *
     * @param object
     * @return
     */
    @Override
    public boolean setData(final Object object) {
        // Any argument other than "backCheck" runs the checks in order: name, document number,
        // current location, birthday. The first failure shows a toast and returns false before any
        // field is copied, so the objects stay untouched.
        boolean result = false;
        String cn_name = name.getText().toString();// 姓名
        String INumber = papers_no.getText().toString();// 证件号
        String agestr = age.getText().toString();// 年龄
        if (!"backCheck".equals(object)) {
            if ("".equals(cn_name)) {
                ToastUtil.show(getApplicationContext(), "姓名输入不能为空");
                return result;
            }

            if ("".equals(INumber)) {
                ToastUtil.show(getApplicationContext(), "证件号输入不能为空");
                return result;
            }

            // Location has no text field; its code comes only from the SelectLocation result
            // stored in basicInfo.CurrentLocation.
            String code = basicInfo.CurrentLocation.Code;
            if ("".equals(code)) {
                ToastUtil.show(getApplicationContext(), "请选择目前所在地");
                return result;
            }

            // The check reads the age field's text, not basicInfo.Birthday, although the date
            // dialog also writes Birthday.
            if ("".equals(agestr)) {
                ToastUtil.show(getApplicationContext(), "请选择出生日期");
                return result;
            }
        }
        basicInfo.CN_Name = cn_name;
        basicInfo.IDCardNumber = INumber;

        basicInfo.Birthday = agestr;
        String h = height.getText().toString();
        // Empty text stores null; "170" becomes 170. new Integer throws NumberFormatException for
        // text that is not a whole number, such as "17a", and setData does not catch it.
        basicInfo.Height = "".equals(h) ? null : new Integer(h);

        contactInfo.Mobile = phone.getText().toString();
        // Only the email is trimmed; the other contact fields are stored exactly as typed.
        contactInfo.Email = email.getText().toString().trim();
        contactInfo.QQ = qq.getText().toString();
        contactInfo.Address = address.getText().toString();
        result = true;
        return result;
    }

    /**
     * 保存简历
     *
     * @param view
     */
    @Override
    public void doSaveRm(View view) {
        // Saving from the button closes the page, but only after the server reports success.
        doSaveData(new UmengActivity.CallBack() {
            @Override
            public void callBack() {
                BasicInfoActivity.this.finish();
            }
        });
    }

    /**
     * 克隆对象
     */
    @Override
    public void cloneObject() {
        // 当对象改动后将值再次复制一份并将其作为原始数据
        if (!basicInfo.equals(oldBasicInfo))
            oldBasicInfo = (BasicInfo) basicInfo.clone();
        // Makes the just-saved values the new baseline, so a later checkChange compares against
        // them instead of the loaded data.
        if (!contactInfo.equals(oldContactInfo))
            oldContactInfo = (ContactInfo) contactInfo.clone();
    }

    /**
     * 保存数据，上传到服务器
     */
    @Override
    public void doSaveData(final UmengActivity.CallBack callBack) {
        // When validation fails nothing is sent, the superclass step is skipped and the callback
        // never runs.
        if (setData("")) {
            super.doSaveData(callBack);
            new Thread() {
                public void run() {
                    try {
                        Looper.prepare();
                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                        // Both objects go up as Gson JSON in one UpMyInfo request, under the keys
                        // "basicInfoData" and "contractInfoData".
                        nameValuePairs.add(new BasicNameValuePair("basicInfoData", HrApplication.gson
                                .toJson(basicInfo)));
                        nameValuePairs.add(new BasicNameValuePair("contractInfoData", HrApplication.gson
                                .toJson(contactInfo)));
                        nameValuePairs.add(new BasicNameValuePair("AccountGuid", HrApplication.userid));
                        nameValuePairs.add(new BasicNameValuePair("JobSeekerID", HrApplication.seekerid));
                        String datas = Caller.doSoap(BasicInfoActivity.this, nameValuePairs, "Resume.asmx",
                                "UpMyInfo");
                        progressUtil.dismiss();
                        // A reply of "1" means success, "-2" means the email belongs to another
                        // account, and anything else, including null, counts as a network error.
                        if ("1".equals(datas)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showOpSuccess(getApplicationContext());
                                }
                            });
                            // Posted after the success toast, so the toast is queued before a
                            // callback that may finish the activity; the null check lets callers
                            // pass no callback.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (callBack != null)
                                        callBack.callBack();
                                }
                            });
                        } else if ("-2".equals(datas)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.show(getApplicationContext(), "此邮箱已被占用");
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showNetError(getApplicationContext());
                                }
                            });
                        }
                    } catch (Exception e) {
                        // An exception only dismisses the progress display and logs the error,
                        // with no toast and no callback.
                        progressUtil.dismiss();
                        Log.e(getClass().getName(), e.toString());
                    }
                }
            }.start();
        }
    }

    /**
     * 选择日期
     */
    public void selectDate() {
        // The current Birthday is passed in as the dialog's starting value, and the callback
        // stores the chosen string back into basicInfo.
        Utils.setDialogDate(BasicInfoActivity.this, basicInfo.Birthday, age,
                new com.hr1288.android.interfaces.CallBack() {
            @Override
            public void callBack(Object object) {
                basicInfo.Birthday = (String) object;
            }
        });
    }

    /**
     * 跳转并设置计算机等级页面
     *
     * @param view
     */
    public void setCompLeval(View view) {
        // Computer level and English level open the same screen; the request code decides which
        // field receives the result.
        Intent intent = new Intent(BasicInfoActivity.this, GraspLeval.class);
        startActivityForResult(intent, comp_leval_req_code);
    }

    /**
     * 跳转并设置英语等级页面
     *
     * @param view
     */
    public void setEngLeval(View view) {
        Intent intent = new Intent(BasicInfoActivity.this, GraspLeval.class);
        startActivityForResult(intent, eng_leval_req_code);
    }

    /**
     * 跳转并设置地区
     *
     * @param view
     */
    public void setLocation(View view) {
        Intent intent = new Intent(BasicInfoActivity.this, SelectLocation.class);
        startActivityForResult(intent, location_req_code);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null data, as when the picker is backed out of, is ignored and resultCode is not
        // checked. The location and both level pickers use the extra "CodableInfo".
        if (requestCode == location_req_code && data != null) {
            CodeInfo codeInfo = (CodeInfo) data.getSerializableExtra("CodableInfo");
            if (codeInfo != null) {
                // 设值
                basicInfo.CurrentLocation = codeInfo;
                // The stored CodeInfo keeps its CN as received; only the displayed text has the
                // run of two ideographic spaces removed.
                location_area_text.setText(codeInfo.getCN().replace("　　", ""));
            }
        }
        if (requestCode == eng_leval_req_code && data != null) {
            // 英语等级
            CodeInfo cf = (CodeInfo) data.getSerializableExtra("CodableInfo");
            if (cf != null) {
                basicInfo.EnglishLevel = cf;
                eng_leval.setText(cf.CN);
            }
        }
        if (requestCode == comp_leval_req_code && data != null) {
            // 计算机等级
            CodeInfo cf = (CodeInfo) data.getSerializableExtra("CodableInfo");
            if (cf != null) {
                basicInfo.ComputerLevel = cf;
                comp_leval.setText(cf.CN);
            }
        }
        // The superclass sees every result, including the three request codes handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
