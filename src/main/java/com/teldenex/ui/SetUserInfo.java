/*
 * Shows one editing form for the signed-in user, chosen by the int extra "type", and posts the
 * change to the server. onCreate takes the shared user object and database helper from the
 * application. InitPageView then fills the scroll view with the reset layout and reveals only the
 * section for that type. The confirm label calls ResetInfo, which validates the input, stages
 * local changes in myCV and sends the request on a worker thread. That thread reports back through
 * myHandler, which on success copies myCV into the user, saves it and closes the screen.
 */
package com.teldenex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.teldenex.R;
import com.teldenex.data.Const;
import com.teldenex.data.InfoUser;
import com.teldenex.data.WeiboVar;
import com.teldenex.func.Func;
import com.teldenex.func.GestureHandler;
import com.teldenex.func.HttpGetPost;
import com.teldenex.func.OperDB;
import com.teldenex.func.RemoteXML;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SetUserInfo extends GestureHandler {

    /**
     * Spinner choices. A position in this array is used both as the shown selection and as the sex
     * value sent and stored, so the array's order must match the stored numbers.
     */
    private static final String[] mySexOpt = Const.SEXOPT;

    private String TAG = "Reset";
    private OperDB operDB;
    private Context myContext;
    private RemoteXML myRemoteXML;
    private Func myFunc;
    private InfoUser myUserInfo;
    private HttpGetPost myHttp;
    /**
     * Keys written here are pwd, nickname, signature and sex. ResetInfo fills it before the
     * request, and only the success case of myHandler reads it.
     */
    ContentValues myCV = new ContentValues();

    private Button mySubmitBtn;
    private RelativeLayout myHeaderLayout;
    private LinearLayout myTitleLayoutLinear;
    private ImageView myBackIV;
    private TextView myTitleTV;
    private ScrollView myMainLayoutScroll;
    private LinearLayout myResetLayout;
    private LayoutInflater myInflater;
    private ArrayAdapter<String> myAdapter;
    /**
     * Expected to be one of the Const.TYPE_* values tested below; it picks both the visible
     * section and the request fields. Any other value shows no section and still posts the base
     * parameters.
     */
    private int myType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home2);
        // The gesture base class is given myHandler, whose HANDLE_FLING case closes the screen.
        // The field is already set here because field initialisers run before onCreate.
        InitGestureHandler(myHandler);
        myFunc = new Func();
        // The database helper and the user object both come from the application instance, so
        // changes saved here are seen by every screen that reads them from it.
        operDB = ((LocationBaidu)getApplication()).operDB;
        myContext = this;
        myUserInfo = ((LocationBaidu) ((Activity)myContext).getApplication()).myUserInfo;
        myHttp = new HttpGetPost();
        myRemoteXML = new RemoteXML();
        myInflater = getLayoutInflater();
        myHeaderLayout = (RelativeLayout)findViewById(R.id.RelativeLayout_head_home2);
        myMainLayoutScroll = (ScrollView)findViewById(R.id.ScrollView_main_home2);
        // This must run before InitPageView, which branches on myType. An intent without extras
        // makes getExtras return null, and this line then throws.
        myType = this.getIntent().getExtras().getInt("type");
        InitPageView();
    }

    public void InitPageView() {
        // Clearing first keeps a repeated call from adding a second child, which a ScrollView does
        // not accept.
        myMainLayoutScroll.removeAllViews();
        ViewGroup.LayoutParams lp_ViewList = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View subView = myInflater.inflate(R.layout.reset, null);
        myResetLayout = (LinearLayout)subView.findViewById(R.id.LinearLayout_reset);
        myMainLayoutScroll.addView(myResetLayout, lp_ViewList);
        TextView titleTV = (TextView)myHeaderLayout.findViewById(R.id.textView_title_home2);
        titleTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                SetUserInfo.this.finish();
            }
        });
        // Each branch makes only its own section visible. Nickname and description share one text
        // field, prefilled with the current value.
        if (myType == Const.TYPE_RESET_PWD) {
            titleTV.setText("密码重置");
            ((LinearLayout) myResetLayout.findViewById(R.id.LinearLayout_mail_reset)).setVisibility(View.VISIBLE);
            ((TextView) myResetLayout.findViewById(R.id.textView_hint_reset)).setText("重置密码将发送至该注册邮箱，请查收邮件，并及时更改密码。");
        }
        else if (myType == Const.TYPE_NEW_PWD) {
            titleTV.setText("修改密码");
            ((LinearLayout) myResetLayout.findViewById(R.id.LinearLayout_oripwd_reset)).setVisibility(View.VISIBLE);
            ((LinearLayout) myResetLayout.findViewById(R.id.LinearLayout_newpwd_reset)).setVisibility(View.VISIBLE);
        }
        else if (myType == Const.TYPE_NEW_NAME) {
            titleTV.setText("修改昵称");
            ((LinearLayout) myResetLayout.findViewById(R.id.LinearLayout_namedesc_reset)).setVisibility(View.VISIBLE);
            TextView namedescTV = ((TextView) myResetLayout.findViewById(R.id.EditText_namedesc_reset));
            namedescTV.setText(myUserInfo.nickname);
        }
        else if (myType == Const.TYPE_NEW_DESC) {
            titleTV.setText("修改简介");
            ((LinearLayout) myResetLayout.findViewById(R.id.LinearLayout_namedesc_reset)).setVisibility(View.VISIBLE);
            TextView namedescTV = ((TextView) myResetLayout.findViewById(R.id.EditText_namedesc_reset));
            namedescTV.setText(myUserInfo.signature);
        }
        else if (myType == Const.TYPE_NEW_SEX) {
            titleTV.setText("修改性别");
            ((LinearLayout) myResetLayout.findViewById(R.id.LinearLayout_sex_reset)).setVisibility(View.VISIBLE);
            Spinner sexSP = (Spinner) myResetLayout.findViewById(R.id.spinner_sex_reset);
            myAdapter = new ArrayAdapter<String>(myContext, android.R.layout.simple_spinner_item, mySexOpt);
            myAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sexSP.setAdapter(myAdapter);
            // Preselects the stored sex, read as a position in mySexOpt.
            sexSP.setSelection(myUserInfo.sex);
        }
        // The header's confirm label is the only way to submit; the title and the back arrow both
        // just finish.
        TextView confirmTV = (TextView)myHeaderLayout.findViewById(R.id.textView_confirm_home2);
        confirmTV.setVisibility(View.VISIBLE);
        confirmTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ResetInfo();
            }
        });
        ImageView backIV = (ImageView)myHeaderLayout.findViewById(R.id.imageView_back_home2);
        backIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                SetUserInfo.this.finish();
            }
        });
    }

    private void ResetInfo() {
        // It is final so the worker thread below can read it. Every request carries action=update,
        // the session token, the user's id, name and stored pwd. It also carries at most one
        // token: the first non-empty of the three in WeiboVar, checked in the order written.
        final List<NameValuePair> myParams = new ArrayList<NameValuePair>();
        myParams.add(new BasicNameValuePair("action", "update"));
        myParams.add(new BasicNameValuePair("mytoken", Func.myToken));
        myParams.add(new BasicNameValuePair("id", Integer.toString(myUserInfo.id)));
        myParams.add(new BasicNameValuePair("name", myUserInfo.name));
        myParams.add(new BasicNameValuePair("pwd", myUserInfo.pwd));
        if (!TextUtils.isEmpty(WeiboVar.sinaAccessToken)) 
            myParams.add(new BasicNameValuePair("token", WeiboVar.sinaAccessToken)); 
        else if (!TextUtils.isEmpty(WeiboVar.qqAccessToken)) 
            myParams.add(new BasicNameValuePair("token", WeiboVar.qqAccessToken)); 
        else if (!TextUtils.isEmpty(WeiboVar.tencentAccessToken)) 
            myParams.add(new BasicNameValuePair("token", WeiboVar.tencentAccessToken));
        // Each branch returns early with a toast on bad input. Then no request is sent and nothing
        // is staged for that field.
        if (myType == Const.TYPE_RESET_PWD) {
            EditText mailET = (EditText)findViewById(R.id.EditText_mail_reset);
            String strMail = mailET.getText().toString();
            if (!Func.checkEmail(strMail)) {
                Toast.makeText(this, "邮箱格式不正确，请重新输入", Toast.LENGTH_SHORT).show();
                return;
                }
            if (strMail.length() == 0) {
                Toast.makeText(this, "请正确输入内容", Toast.LENGTH_SHORT).show();
                return;
                }
            myParams.add(new BasicNameValuePair("resetpwd", strMail));
        }
        else if (myType == Const.TYPE_NEW_PWD) {
            String oriPwd2 = ((EditText)findViewById(R.id.EditText_oripwd_reset)).getText().toString();
            // The typed old password goes through Func.md5s and is compared, ignoring case, with
            // the stored pwd, so a wrong password is caught before any request.
            oriPwd2 = Func.md5s(oriPwd2);
            if (oriPwd2.equalsIgnoreCase(myUserInfo.pwd) == false) {
                Toast.makeText(this, "原密码错误", Toast.LENGTH_SHORT).show();
                return;
                }
            String newPwd = ((EditText)findViewById(R.id.EditText_newpwd_reset)).getText().toString();
            // The length is checked on the plain text: "abc12" (5 characters) is rejected and
            // "abc123" passes. Only the md5s result is staged and sent.
            if (newPwd.length() < 6) {
                Toast.makeText(this, "请正确输入内容", Toast.LENGTH_SHORT).show();
                return;
                }
            String newPwd2 = Func.md5s(newPwd);
            myCV.put("pwd", newPwd2);
            myParams.add(new BasicNameValuePair("newpwd", newPwd2));
        }
        else if (myType == Const.TYPE_NEW_NAME) {
            String name = ((EditText)findViewById(R.id.EditText_namedesc_reset)).getText().toString();
            if (name.length() == 0) {
                Toast.makeText(this, "请正确输入内容", Toast.LENGTH_SHORT).show();
                return;
                }
            myCV.put("nickname", name);
            myParams.add(new BasicNameValuePair("nickname", name));
        }
        else if (myType == Const.TYPE_NEW_DESC) {
            String desc = ((EditText)findViewById(R.id.EditText_namedesc_reset)).getText().toString();
            if (desc.length() == 0) {
                Toast.makeText(this, "请正确输入内容", Toast.LENGTH_SHORT).show();
                return;
                }
            myCV.put("signature", desc);
            myParams.add(new BasicNameValuePair("signature", desc));
        }
        else if (myType == Const.TYPE_NEW_SEX) {
            // This is the position of the chosen entry. Picking the second item gives 1, which is
            // staged as sex=1 and sent as "1".
            int sex = ((Spinner)myResetLayout.findViewById(R.id.spinner_sex_reset)).getSelectedItemPosition();
            if (sex < 0 || sex > 3) {
                Toast.makeText(this, "请正确输入内容", Toast.LENGTH_SHORT).show();
                return;
                }
            myCV.put("sex", sex);
            myParams.add(new BasicNameValuePair("sex", Integer.toString(sex)));
        }
        Toast.makeText(myContext, "正在发送，请稍候", Toast.LENGTH_SHORT).show();
        // The POST runs off the main thread, and its outcome comes back only as a message code to
        // myHandler. That Handler was created on the main thread, so its cases run there and may
        // touch views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String strRet = myHttp.postHttpData(myRemoteXML.myUserPathBase, myParams);
                // Any reply that begins with "success" counts as accepted. A null reply, or any
                // other text, sends SEND_FAIL. A password reset answers with SEND_SUCCESS and
                // every other type with 25.
                if (strRet != null && strRet.startsWith("success"))
                    myHandler.sendEmptyMessage(myType == Const.TYPE_RESET_PWD ? Const.SEND_SUCCESS : 25);
                else
                    myHandler.sendEmptyMessage(Const.SEND_FAIL);
            }
        }).start();
    };

    // 25: update succeeded, 19: update failed, 18: password reset sent, 54: fling gesture
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
            case 25:
                {
                    Toast.makeText(myContext, "操作成功", Toast.LENGTH_SHORT).show();
                    // the user is changed only now that the server has taken the change
                    if (myCV.containsKey("pwd")) myUserInfo.pwd = myCV.getAsString("pwd");
                    if (myCV.containsKey("nickname")) myUserInfo.nickname = myCV.getAsString("nickname");
                    if (myCV.containsKey("signature")) myUserInfo.signature = myCV.getAsString("signature");
                    if (myCV.containsKey("sex")) myUserInfo.sex = myCV.getAsInteger("sex");
                    ((LocationBaidu) ((Activity)myContext).getApplication()).myUserInfo = myUserInfo;
                    operDB.UpdateUserData(myUserInfo, true);
                    // Clicking the application's myinfoLay runs whatever listener that view holds,
                    // before this screen finishes.
                    RelativeLayout myInfoTV = ((LocationBaidu)((Activity)myContext).getApplication()).myinfoLay;
                    myInfoTV.performClick();
                    ((Activity)myContext).finish();
                }
                break;
            case Const.SEND_FAIL:
                {
                    // Nothing staged in myCV is applied on failure, so the user object keeps its
                    // old values.
                    Toast.makeText(myContext, "操作失败", Toast.LENGTH_SHORT).show();
                }
                break;
            case Const.SEND_SUCCESS:
                {
                    // A password reset changes nothing locally; the dialog only confirms, and OK
                    // closes the screen.
                    Dialog alertDialog = new AlertDialog.Builder(SetUserInfo.this).setTitle("密码重置")
                        .setMessage("重置成功，请检查邮件并及时修改密码。")
                        .setIcon(R.drawable.info_small)
                        .setPositiveButton("确定",
                                           new DialogInterface.OnClickListener() {
                                               @Override
                                               public void onClick(DialogInterface dialog, int whichButton) {
                                                   SetUserInfo.this.finish();
                                               }
                                           }).create();
                    alertDialog.show();
                }
                break;
            case Const.HANDLE_FLING:
                // flingState is kept by GestureHandler; only a right fling closes the screen, and
                // other flings are ignored.
                if (flingState == Const.FLING_RIGHT)
                    finish();
                break;
            default:
                {
                }
                break;
            }
        }
    };

}
