/*
 * Bridges a Unity game to a pluggable platform SDK: init builds one SDKManager singleton around an
 * SDKInterface implementation, with a Handler on the current activity's main looper. Integer codes
 * from Unity are mapped by the handler to login, pay, logout and similar SDK calls, and all other
 * codes go to expandMessage. invoke instead dispatches a method by name via reflection, on the
 * main thread. Player data from setUserInfo lives in public static fields, and replies reach Unity
 * as JSON through sendUnityMessage.
 */
package com.alterio.common.inface;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;

import com.alterio.common.annotations.CalledByU3D;
import com.alterio.common.annotations.HasNoPayFaceUI;
import com.alterio.common.config.AppConfig;
import com.alterio.common.dialog.LoginDialog;
import com.alterio.util.CommonUtils;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKManager {

    public static String puid;
    public static long accountID;
    public static String username;
    public static int serverid;
    public static String servername;
    public static int pid;
    public static String roleid;
    public static String roleName;
    public static String rolelevel;
    public static String vipLevel;
    /**
     * pay方法没有@HasNoPayFaceUI注解时为true
     */
    private static boolean hasPayFace = true;
    public static String paymentString;
    public static String mExt;
    public static String group;
    public static String money;
    private SDKInterface sdk;
    private Handler m_Handler = null;
    private static SDKManager sdkManager;
    public static Activity currentActivity;
    public static boolean isUI_World = false;
    public static int screenOrientation = 0;
    public static int isFirstCreatRole;

    /**
     * currentActivity must be assigned before init runs this constructor, or getMainLooper throws
     * NullPointerException; the main-looper handler makes every SDK call below run on the UI
     * thread.
     */
    private SDKManager() {
        m_Handler = new Handler(currentActivity.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int code = msg.what;
                Log.e("Unity", "======code" + code);
                // Codes arriving before an SDK instance is attached, or after instantiation
                // failed, are dropped.
                if (sdk == null)
                    return;
                switch (code) {
                    // Login is gated by the tmsg property: when it is null or empty login starts
                    // at once, otherwise the text is shown and login starts when the dialog is
                    // dismissed.
                    case 1:
                        String tmsg = AppConfig.getInstance().getProperty("tmsg");
                        if (tmsg == null || "".equals(tmsg)) {
                            sdk.login();
                            isUI_World = true;
                        } else {
                            showTipDialog(tmsg);
                        }
                        return;
                    case 2:
                        sdk.pay(0, UnityPlayer.currentActivity);
                        return;
                    case 4:
                        sdk.logout();
                        return;
                    case 6:
                        sdk.changeAccount();
                        return;
                    case 20:
                    	sdk.inviteFacebook();
                        // This case breaks instead of returning, so code 20 also reaches
                        // expandMessage after inviteFacebook.
                        break;
                    case 201:
                    	sdk.facebookShare();
                        return;

                    default:
                        break;
                }
                // Every code not returned above, e.g. SDKInterface.VIP (15), is forwarded
                // unchanged.
                sdk.expandMessage(code);
            }

        };

    }

    @CalledByU3D
    public static String getProperties(String key) {
        return AppConfig.getInstance().getProperty(key);
    }

    /**
     * Order matters: the pay annotation is checked first, then the manager and handler are
     * created, and init is called only on a successfully instantiated SDK; a null class leaves any
     * earlier manager in place.
     */
    public static void init(Class<? extends SDKInterface> clazz) {
        if (clazz == null)
            return;
        setHasPayFace(clazz);
        sdkManager = new SDKManager();
        sdkManager.sdk = getSDKInstance(clazz);
        if (sdkManager.sdk != null) {
        	sdkManager.sdk.init();
        }
    }

    private void showTipDialog(String msg) {
        LoginDialog dialog = new LoginDialog(UnityPlayer.currentActivity);
        dialog.showDialog();
        dialog.setText(msg);
        dialog.setDialogDismissListener(new LoginDialog.DialogDismissListener() {

            @Override
            public void dialogDismissListener() {
                sdk.login();
                isUI_World = true;
            }
        });
    }

    /**
     * Needs a public no-argument constructor; on failure the trace is printed and null returned,
     * leaving the manager without an SDK.
     */
    private static SDKInterface getSDKInstance(
            Class<? extends SDKInterface> clazz) {
        SDKInterface sdk = null;
        try {
            sdk = clazz.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return sdk;
    }

    /**
     * 获取sdk 的接口类
     *
     * @return
     */
    public static SDKInterface getSDKInterface() {
        return sdkManager == null ? null : sdkManager.sdk;
    }

    /**
     * 根据pay方法上的@HasNoPayFaceUI注解判断是否有支付界面
     *
     * @param clazz
     */
    public static void setHasPayFace(Class<? extends SDKInterface> clazz) {
        Method method = null;
        try {
            method = clazz.getMethod("pay", int.class, Context.class);
            HasNoPayFaceUI noPayFace = method.getAnnotation(HasNoPayFaceUI.class);
            if (noPayFace != null) {
                hasPayFace = false;
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both overloads dereference sdkManager unchecked, so init must have run.
     */
    public static void sendMessage(int code) {
        sdkManager.m_Handler.sendEmptyMessage(code);
    }

    public static void sendMessage(Message msg) {
        sdkManager.m_Handler.sendMessage(msg);
    }

    public void SendUnityMessage(String nWhat) {

        // "4" becomes code 4 (logout); a non-numeric string throws NumberFormatException.
        int what = Integer.parseInt(nWhat);
        SDKManager.SendUnityMessage(what);
    }

    /*
     * U3D事况调用接口
     */
    public
    @CalledByU3D
    static void SendUnityMessage(int nWhat) {
        if (sdkManager.m_Handler != null) {
            sdkManager.m_Handler.sendEmptyMessage(nWhat);
        }
    }

    public @CalledByU3D
    void startPay(String money, String ext) {
        // Runs the SDK call directly on the caller's thread; money must parse as an int, e.g.
        // "600" gives 600, with ext passed as the product id.
        sdk.shiyuan_pay(Integer.parseInt(money), ext);
    }

    /**
     * args[0] is the method name, the rest its arguments; checks run on the caller's thread,
     * lookup and call on the main thread.
     */
    public
    @CalledByU3D
    static void invoke(final Object... args) {
        if (sdkManager == null) {
            Log.e("Unity", "! -->>SDKManager invoke error! sdkManager is null");
            return;
        }

        if (sdkManager.sdk == null) {
            Log.e("Unity", "! -->>SDKManager invoke error! sdk is null");
            return;
        }

        if (args == null || args.length == 0) {
            Log.e("Unity", "! -->>SDKManager invoke error! args is null");
            return;
        }

        final String methodName = (String) args[0];
        if (CommonUtils.isEmpty(methodName)) {
            Log.e("Unity", "! -->>SDKManager invoke error! methodName is null");
            return;
        }

        sdkManager.m_Handler.post(new Runnable() {

            @Override
            public void run() {
                Object[] param = null;
                // Strips the name: args ("pay", 600, ctx) gives param [600, ctx], while args
                // ("login") leaves param null.
                int paramSize = args.length - 1;
                if (paramSize > 0) {
                    param = new Object[paramSize];
                    for (int i = 0; i < paramSize; i++) {
                        param[i] = args[i + 1];
                    }
                }

                Class<?> clazz = sdkManager.sdk.getClass();
                // The SDK class is searched first, then SDKManager, then the current activity. The
                // first method of that name and argument count that does not throw wins.
                if (sdkManager.invoke(clazz, methodName, param)) {
                } else if (sdkManager.invoke(SDKManager.class, methodName, param)) {
                } else if (sdkManager.invoke(SDKManager.currentActivity.getClass(), methodName, param)) {
                } else {
                    Log.w("Unity", "! -->>SDKManager invoke error! method \"" + methodName + "\" not found");
                }
            }

        });
    }

    private boolean invoke(Class<?> clazz, String methodName, Object[] param) {
        Method[] methods;
        // Activities use getMethods, covering public methods including inherited ones; other
        // classes use getDeclaredMethods, listing only methods declared on that class.
        if (Activity.class.isAssignableFrom(clazz)) {
            methods = clazz.getMethods();
        } else {
            methods = clazz.getDeclaredMethods();
        }
        for (Method method : methods) {
            if (method.getName().equals(methodName)) {
                Class<?>[] paramTypes = method.getParameterTypes();
                // A missing @CalledByU3D only logs a warning; the method is still called.
                if (method.getAnnotation(CalledByU3D.class) == null) {
                    Log.w("Unity", "! -->>SDKManager invoke warning! method not add @CalledByU3D annotation");
                }

                try {
                    Object o;
                    // The receiver follows the searched class: the singleton for SDKManager, the
                    // current activity for activities, otherwise the SDK object.
                    if (clazz == SDKManager.class) {
                        o = sdkManager;
                    } else if (Activity.class.isAssignableFrom(clazz)) {
                        o = currentActivity;
                    } else {
                        o = sdkManager.sdk;
                    }
                    // With no arguments every same-named method is called with none; one needing
                    // parameters throws IllegalArgumentException and the catch moves on to the
                    // next candidate.
                    if (param == null || paramTypes == null) {
                        method.invoke(o);
                    } else if (paramTypes.length == param.length) {
                        method.invoke(o, param);
                    } else {
                        continue;
                    }

                    Log.i("Unity", "-->>SDKManager invoke: " + methodName + " ok");
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /*
         * 设置登录成功之后返回给Unity里面的用户信息
         */
    @CalledByU3D
    public void setUserInfo(String tempInfo) {
        try {
            Log.e("Unity", "=====setUserInfo" + tempInfo);
            JSONObject object = new JSONObject(tempInfo);
            JSONObject userinfos = object.getJSONObject("user");
            Log.e("Unity", "Userinfos=" + userinfos.toString());
            // Numeric fields are read as strings then parsed, so "42" gives 42; a non-numeric
            // value throws NumberFormatException, which this catch does not handle.
            accountID = Long.valueOf(userinfos.getString("accountid"));
            username = userinfos.getString("username");
            // puid and roleid both come from the roleid key.
            puid = userinfos.getString("roleid");
            serverid = Integer.valueOf(userinfos.getString("serverid"));
            servername = userinfos.getString("servername");
            roleid = userinfos.getString("roleid");
            roleName = userinfos.getString("rolename");
            rolelevel = userinfos.getString("rolelevel");
            pid = userinfos.getInt("pid");
            paymentString = userinfos.getString("paymentstring");
            money = userinfos.getString("money");
            group = userinfos.getString("group");
            vipLevel = userinfos.getString("viplevel");
            isFirstCreatRole = Integer.valueOf(userinfos.getString("isFirstCreatRole"));

            SharedPreferences preferences = UnityPlayer.currentActivity
                    .getSharedPreferences("accountid", Context.MODE_PRIVATE);
            // The account ID persists in the accountid preferences file under key account,
            // committed synchronously before the game-entry hook.
            preferences.edit().putLong("account", accountID).commit();

            if (sdk instanceof SDKEnterGameInterface) {
                ((SDKEnterGameInterface) sdk)
                        .enterGame();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @CalledByU3D
    public void GetFeedBackInfo() {
        feedbackSendMessageToUnity();
    }

    @CalledByU3D
    public static boolean hasThirdExit() {
        boolean result = false;
        // sdkManager must exist; without an SDKThirdExit implementation this just returns false,
        // otherwise it also queues code 4, so a logout follows every such query.
        if (sdkManager.sdk instanceof SDKThirdExit) {
            SDKThirdExit thirdExit = (SDKThirdExit) sdkManager.sdk;
            result = thirdExit.hasThirdExit();
            sdkManager.m_Handler.sendEmptyMessage(4);
        }
        return result;
    }

    private void feedbackSendMessageToUnity() {
        // The feedback flag is kept per account in isFeedbackMessage, keyed by the decimal account
        // ID (accountID 42 reads key "42"); only the exact string true notifies Unity.
        SharedPreferences preferences = UnityPlayer.currentActivity
                .getSharedPreferences("isFeedbackMessage",
                        Context.MODE_PRIVATE);
        String isRunning = preferences.getString(
                Long.toString(SDKManager.accountID), null);

        if (isRunning != null && !"".equals(isRunning)
                && "true".equals(isRunning)) {
            sendUnityMessage("GetFeedbackData", "");
        }
    }

    @CalledByU3D
    public void clipboardText(final String text) {
        Log.e("Unity", "clipboardText1:" + text);
        if (!TextUtils.isEmpty(text)) {
            // Empty or null text is ignored; the clipboard is touched only on the main thread.
            m_Handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.e("Unity", "clipboardText2:" + text);
                    ClipboardManager clip = (ClipboardManager) UnityPlayer.currentActivity
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    clip.getText();// 获取剪切板中的类容
                    Log.e("Unity", "clipboardText3:" + text);
                    clip.setText(text);// 设置剪切中的内容
                    Log.e("Unity", "clipboardText4:" + text);
                }
            });
        }
    }

    public static void sendUnityMessage(String callbackName,
                                        String messageContent) {
        // Builds {"callbackName": ..., "messageContent": ...} and delivers it to method
        // OnGetMessageSuc on the Unity object PT_ThirdNoticer.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("callbackName", callbackName);
            jsonObject.put("messageContent", messageContent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage("PT_ThirdNoticer", "OnGetMessageSuc",
                jsonObject.toString());
    }

    public static void setScreenOrientation(int screen) {
        screenOrientation = screen;
    }

    @CalledByU3D
    public void startUploadOtomeLog() {
        Log.e("Unity", "===== startUploadOtomeLog success =====");
    }

}
