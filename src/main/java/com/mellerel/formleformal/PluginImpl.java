/*
 * Adapts a third-party game SDK to the PlatformTmp contract. A lazily created singleton stores the
 * host Activity in init, registers the SDK listeners, and then starts the SDK with the product
 * code and key taken from the config map keyed by this class's name. Host calls (login, logout,
 * pay, exit, role events and Activity lifecycle) are forwarded to the SDK. Most listeners turn the
 * SDK's outcome into a PlatformCallback result with a status code. Payment takes two steps: an
 * order id is fetched through PluginTools, and only its success callback builds the order and role
 * info and opens the SDK payment.
 */
package com.mellerel.formleformal;

import android.app.Activity;
import android.content.Intent;

import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;
import com.mellerel.bcore.platform.PlatformCallback;
import com.mellerel.bcore.platform.PlatformTmp;
import com.mellerel.bcore.platform.internal.PlatformData;
import com.mellerel.framework.data.GameData;
import com.mellerel.bcore.platform.internal.PlatformConfig;
import com.mellerel.framework.data.SdkConfig;
import com.elvano.bcore.base.BCoreLog;
import com.elvano.su.platform.utils.BaseTools;
import com.elvano.su.platform.utils.PluginTools;

import java.util.Map;

import org.json.JSONObject;

public class PluginImpl extends PlatformTmp {
    private static PluginImpl instance;
    /**
     * Host Activity captured in init and null until then; every SDK call below that takes an
     * Activity passes this value.
     */
    private Activity mActivity;
    /**
     * Fully qualified name of this class, used both to select this plugin's SDK config and to tag
     * order-id requests.
     */
    private static final String JAR_NAME = PluginImpl.class.getName();
    /**
     * Resolved once when the singleton is constructed; init reads productcode, productkey and
     * notifyurl from it, and a key absent from the map yields null.
     */
    private Map<String, String> mSdkConfig = SdkConfig.getInstance().getMapByName(JAR_NAME);
    /**
     * Payment callback base URL, set only in init; localPay appends the osdk_conf_id config value
     * to it.
     */
    private String notifyUrl;

    private PluginImpl() {
    }

    /**
     * The whole check-and-create runs under the class lock, so concurrent first calls still share
     * one instance.
     */
    public static PluginImpl getInstance() {
        synchronized (PluginImpl.class) {
            if (null == instance) {
                instance = new PluginImpl();
            }
            return instance;
        }
    }

    /**
     * 注册sdk接口回调监听
     */
    private void initCallback() {

        // init calls this before it starts the SDK, so this notifier is already in place when the
        // init outcome arrives; a failure passes desc and msg joined with '|'.
        QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
            @Override
            public void onFailed(String desc, String msg) {
                BCoreLog.d("init failed");
                PlatformCallback.getInstance().initResult("init failed|" + desc + "|" + msg, -10014);
            }

            @Override
            public void onSuccess() {
                BCoreLog.d("init success");
                PlatformCallback.getInstance().initResult("init success", 1);
            }
        });
        //设置登录监听
        QuickSDK.getInstance().setLoginNotifier(new LoginNotifier() {
            @Override
            public void onCancel() {
                BCoreLog.d("login cancel");
                PlatformCallback.getInstance().loginResult("login cancel", -10105);
            }

            @Override
            public void onFailed(String desc, String msg) {
                BCoreLog.d("login failde |" + desc + "|" + msg);
                PlatformCallback.getInstance().loginResult("login failde|" + desc + "|" + msg, -10104);
            }

            @Override
            public void onSuccess(UserInfo userInfo) {
                BCoreLog.d("login success");
                BCoreLog.d("userInfo:" + userInfo.getToken());
                // Login success is not reported straight to PlatformCallback: the UID and token
                // are packed into a JSON object and handed with the UID to
                // PluginTools.loginVerify.
                JSONObject jsonObject = PluginBase.assembleLoginPlatformParam(userInfo.getUID(), userInfo.getToken());
                PluginTools.loginVerify(userInfo.getUID(), jsonObject);
            }
        });


        QuickSDK.getInstance().setLogoutNotifier(new LogoutNotifier() {
            @Override
            public void onFailed(String desc, String msg) {
                BCoreLog.d("logout failed|" + desc + "|" + msg);
                // Logout outcomes pass 109 as the third argument; a successful account switch
                // below passes 110 instead.
                PlatformCallback.getInstance().logoutResult("logout failed|" + desc + "|" + msg, -10304, 109);
            }

            @Override
            public void onSuccess() {
                BCoreLog.d("logout success|");
                PlatformCallback.getInstance().logoutResult("logout success", 1, 109);
            }
        });
        //设置切换账号监听（用户账号切换回调）
        QuickSDK.getInstance().setSwitchAccountNotifier(new SwitchAccountNotifier() {
            // A cancelled or failed account switch only logs; nothing is sent to PlatformCallback.
            @Override
            public void onCancel() {
                BCoreLog.d("Switch onCancel");

            }

            @Override
            public void onFailed(String desc, String msg) {
                BCoreLog.d("Switch onFailed|" + desc + "|" + msg);

            }

            @Override
            public void onSuccess(UserInfo userInfo) {
                BCoreLog.d("Switch success");
                // A successful switch is first reported as a logout and then goes through the same
                // verify path as a fresh login, using the new account's UID and token.
                PlatformCallback.getInstance().logoutResult("logout success", 1, 110);
                BCoreLog.d("userInfo:" + userInfo.getToken());
                JSONObject jsonObject = PluginBase.assembleLoginPlatformParam(userInfo.getUID(), userInfo.getToken());
                PluginTools.loginVerify(userInfo.getUID(), jsonObject);
            }
        });

        //设置退出监听器
        QuickSDK.getInstance().setExitNotifier(new ExitNotifier() {
            @Override
            public void onFailed(String desc, String msg) {
                BCoreLog.d("exit failde|" + desc + "|" + msg);
                PlatformCallback.getInstance().exitResult("exit failed|" + desc + "|" + msg, -10404);
            }

            @Override
            public void onSuccess() {
                BCoreLog.d("exit success");
                PlatformCallback.getInstance().exitResult("has exit page", 103);
            }
        });
        // Pay results carry fixed messages; the order id, desc and msg that the SDK supplies are
        // dropped.
        QuickSDK.getInstance().setPayNotifier(new PayNotifier() {
            @Override
            public void onCancel(String desc) {
                PlatformCallback.getInstance().payResult("onPayCancel", -10206);
            }

            @Override
            public void onFailed(String orderid, String desc, String msg) {
                PlatformCallback.getInstance().payResult("onPayFailed", -10204);
            }

            @Override
            public void onSuccess(String orderid, String desc, String msg) {
                PlatformCallback.getInstance().payResult("onPaySuccess", 1);
            }
        });
    }

    /**
     * Builds the SDK's role and order objects from the game data and opens the payment UI; it is
     * called only from pay's order-id success callback, with the fetched order id as cpOrderId.
     */
    private void localPay(String serverId, String cpOrderId, int price, String productId, String productName, String productDesc,
                          String pointRate, String pointName, GameData gameData) {
        // 设置游戏角色信息

        GameRoleInfo roleInfo = new GameRoleInfo();
        // serverId is the opSid-or-server-id value chosen by pay.
        roleInfo.setServerID(serverId); // 服务器ID
        roleInfo.setServerName(gameData.getServerName());  // 服务器名称
        roleInfo.setGameRoleName(gameData.getRoleName()); // 角色名称
        roleInfo.setGameRoleID(gameData.getRoleId());	      // 角色ID
        roleInfo.setGameBalance(gameData.getData("balance", ""));	      // 游戏币余额
        roleInfo.setVipLevel(gameData.getData("vip", ""));            // VIP等级
        roleInfo.setGameUserLevel(gameData.getRoleLevel());       // 角色等级
        roleInfo.setPartyName(gameData.getData("partyname", ""));       // 帮派、公会名称
        roleInfo.setRoleCreateTime(gameData.getData("roleCreateTime", "1498043738")); // 角色创建时间
        roleInfo.setVipLevel(gameData.getData("vip", "0")); // VIP等级

        OrderInfo orderInfo = new OrderInfo();//下单
        orderInfo.setCpOrderID(cpOrderId);//订单号
        orderInfo.setGoodsName(pointName);//道具名称
        // Quantity is the integer rate times the price, e.g. pointRate "10" and price 6 give 60; a
        // pointRate that is not an integer string makes Integer.valueOf throw
        // NumberFormatException.
        orderInfo.setCount(Integer.valueOf(pointRate) * price);//购买的数量
        orderInfo.setAmount(price);//订单金额
        orderInfo.setGoodsID(productId);//道具id
        orderInfo.setExtrasParams(cpOrderId);//透传参数
        orderInfo.setGoodsDesc(productDesc);//道具描述
        String confId = PlatformConfig.getInstance().getData("osdk_conf_id", "");
        // The conf id is appended with no separator, so notifyUrl must already carry any needed
        // delimiter, and init must have run so that notifyUrl is set.
        orderInfo.setCallbackUrl(notifyUrl + confId);
        Payment.getInstance().pay(mActivity, orderInfo, roleInfo);
    }

    /**
     * Reports the current role to the SDK; isCreate is true only when called from onCreateRole,
     * and false from onEnterGame and onLevelUp.
     */
    private void uploadRole(boolean isCreate) {
        GameData gameData = PlatformData.getInstance().getGameData().convert();
        // Prefers the opSid entry over the plain server id; the null check means the SDK gets an
        // empty string when neither yields a value.
        String uid = gameData.getData("opSid", gameData.getServerId());
        if (null == uid) {
            uid = "";
        }
        GameRoleInfo roleInfo = new GameRoleInfo();
        roleInfo.setServerID(uid); // 服务器ID
        roleInfo.setServerName(gameData.getServerName());  // 服务器名称
        roleInfo.setGameRoleName(gameData.getRoleName()); // 角色名称
        roleInfo.setGameRoleID(gameData.getRoleId());	      // 角色ID
        roleInfo.setGameBalance(gameData.getData("balance", ""));	      // 游戏币余额
        roleInfo.setVipLevel(gameData.getData("vip", "0"));             // VIP等级
        roleInfo.setGameUserLevel(gameData.getRoleLevel());         // 角色等级
        roleInfo.setPartyName(gameData.getData("partyname", ""));   // 帮派、公会名称
        // Fields missing from the game data fall back to fixed defaults, mostly "0" for numeric
        // values and "" for text.
        roleInfo.setRoleCreateTime(gameData.getData("roleCreateTime", "1498043738")); // 角色创建时间
        roleInfo.setPartyId(gameData.getData("partyid", "0"));      // 工会ID
        roleInfo.setGameRoleGender(gameData.getData("gender", "男"));    // 角色性别
        roleInfo.setGameRolePower(gameData.getData("power", "0"));       // 角色战力
        roleInfo.setPartyRoleId(gameData.getData("partyroleid", "0"));   // 角色在工会中的ID
        roleInfo.setPartyRoleName(gameData.getData("partyrolename", ""));// 角色在工会中的名称
        roleInfo.setProfessionId(gameData.getData("professionid", "0")); // 职业ID
        roleInfo.setProfession(gameData.getData("profession", ""));      // 职业名称
        roleInfo.setFriendlist(gameData.getData("friendlist", ""));      // 好友列表
        User.getInstance().setGameRoleInfo(mActivity, roleInfo, isCreate);
    }

    @Override
    public void exit() {
        // When the SDK shows its own exit dialog, the result arrives later through the exit
        // notifier; otherwise no SDK call is made and code 105 goes straight back.
        if (QuickSDK.getInstance().isShowExitDialog()) {
            Sdk.getInstance().exit(mActivity);
        } else {
            PlatformCallback.getInstance().exitResult("exit page", 105);
        }
    }

    @Override
    public int getLogoutType() {
        return 114;
    }

    @Override
    public void init(Activity context) {
        // The order matters: the Activity is stored first, onCreate runs, the listeners are
        // registered, and only then is the SDK initialized with the product code and key.
        mActivity = context;
        BCoreLog.d("init start");
        Sdk.getInstance().onCreate(mActivity);
        initCallback();
        Sdk.getInstance().init(mActivity, mSdkConfig.get("productcode"), mSdkConfig.get("productkey"));
        // notifyUrl is only in place once this method returns, so a pay that runs before init
        // would build its callback URL without it.
        notifyUrl = mSdkConfig.get("notifyurl");
    }

    @Override
    public void login() {
        // Each host hook calls the PlatformTmp version first and then forwards to the SDK.
        super.login();
        User.getInstance().login(mActivity);
    }

    @Override
    public void logout() {
        super.logout();
        User.getInstance().logout(mActivity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Sdk.getInstance().onActivityResult(mActivity, requestCode, resultCode, data);
    }

    @Override
    public void onCreateRole() {
        super.onCreateRole();
        uploadRole(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Sdk.getInstance().onDestroy(mActivity);
    }

    @Override
    public void onEnterGame() {
        super.onEnterGame();
        uploadRole(false);
    }

    @Override
    public void onLevelUp() {
        super.onLevelUp();
        uploadRole(false);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // This forward and the permissions-result forward are the only ones that pass no Activity
        // to the SDK.
        Sdk.getInstance().onNewIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        Sdk.getInstance().onPause(mActivity);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        BCoreLog.d("onRequestPermissionsResult requestCode==" + requestCode);
        Sdk.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Sdk.getInstance().onRestart(mActivity);
    }

    @Override
    public void onResume() {
        super.onResume();
        Sdk.getInstance().onResume(mActivity);
    }

    @Override
    public void onStart() {
        super.onStart();
        Sdk.getInstance().onStart(mActivity);
    }

    @Override
    public void onStop() {
        super.onStop();
        Sdk.getInstance().onStop(mActivity);
    }

    @Override
    public void pay(final float amount, final String productId, final String productName, final String productDesc, final String pointRate, final String pointName, String extendInfo, String accessKey, final int size) {
        super.pay(amount, productId, productName, productDesc, pointRate, pointName, extendInfo, accessKey, size);
        final GameData gameData = PlatformData.getInstance().getGameData().convert();
        // amount is truncated to int, e.g. 6.99 becomes 6, both here and in localPay; the SDK
        // payment starts only inside onSuccess, and no failure handler is given here.
        PluginTools.getOrderId(JAR_NAME, (int) amount, size, productId, productName, accessKey, gameData, new BaseTools.IOrderIdSuccessCallBack() {
            @Override
            public void onSuccess(String result, String innerOrderId) {
                // The server id is chosen as in uploadRole: opSid first, falling back to the plain
                // server id.
                String serverId = gameData.getData("opSid", gameData.getServerId());
                localPay(serverId, innerOrderId, (int) amount, productId, productName, productDesc, pointRate, pointName, gameData);
            }
        });
    }

}
