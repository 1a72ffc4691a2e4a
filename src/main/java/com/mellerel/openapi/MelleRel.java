/*
 * Keeps the module registry in static state and routes traffic between the game and the modules.
 * MelleRelApplication fills the registry at process start; the game then calls init, which shows
 * the logo and settles the agreement, and only after acceptance does paStatus initialise each
 * module. Game calls go through the invoke methods to call, which runs either a PlatformTmp
 * function or a public Map-taking method found by reflection. Modules answer through onResult,
 * which reaches the listener on the main thread. Before attachBaseContext has run, every call
 * finds no module and returns null.
 */
package com.mellerel.openapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.module.BaseModule;
import com.elvano.bcore.module.config.ConfigHandler;
import com.elvano.shjh.R;
import com.mellerel.bcore.platform.PlatformTmp;
import com.mellerel.bcore.platform.internal.PlatformConfig;
import com.mellerel.bcore.platform.internal.PlatformData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The SDK's entry: the user agreement, the modules named in the config asset ("modules": name,
 * class, config), calls from the game to them and their results back to the game.
 */
public class MelleRel {
    public static final String LOGO_TAG = "mellerel_logo";
    /**
     * SharedPreferences file that init reads for isRead, hasNewPA and privacyPAUrl.
     */
    private static final String PREFS = "yz_sdk_normal";
    /**
     * Keyed by each entry's "name" and kept in config order, which every loop over modules
     * follows; a repeated name replaces the module but keeps the first position.
     */
    private static final Map<String, BaseModule> modules = new LinkedHashMap<String, BaseModule>();
    /**
     * Same keys as modules; an entry without "config" gets an empty object, so paStatus never
     * hands null to toStringMap for a registered module.
     */
    private static final Map<String, JSONObject> moduleConfigs = new LinkedHashMap<String, JSONObject>();
    /**
     * Only call checks this set; init, moduleCallback and the lifecycle methods still reach a
     * forbidden module.
     */
    private static final Set<String> forbidden = new HashSet<String>();
    /**
     * Volatile because init writes it while onResult may read it from any thread.
     */
    private static volatile OnMelleRelListener listener;
    private static ImageView logo;

    /** The game activity's lifecycle, handed to every module. */
    public static final Lifecycle lifecycle = new Lifecycle();

    public static void openLog(boolean open) {
        BCoreLog.setOpen(open);
    }

    /**
     * Makes the modules of the config asset (each through its class's static getInstance(); a
     * class that is not there is skipped) and hands them the application.
     */
    static synchronized void attachBaseContext(Application application, Context base) {
        // Starting from empty makes a repeated call rebuild the registry instead of adding to the
        // old one.
        modules.clear();
        moduleConfigs.clear();
        forbidden.clear();
        // A missing or non-array "modules" gives null, which the loop condition turns into no
        // modules at all.
        JSONArray list = ConfigHandler.getInstance().getJson().optJSONArray("modules");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject entry = list.optJSONObject(i);
            String name = entry == null ? null : entry.optString("name", null);
            if (name == null) {
                continue;
            }
            try {
                // The class needs a public static no-argument getInstance; a missing "class" fails
                // in Class.forName and lands in the catch below, like an absent class.
                Object module = Class.forName(entry.optString("class")).getMethod("getInstance").invoke(null);
                JSONObject config = entry.optJSONObject("config");
                // The config is stored before the cast below, so a class that is not a BaseModule
                // throws there and is left out of modules.
                moduleConfigs.put(name, config == null ? new JSONObject() : config);
                // Registered before its attachBaseContext runs, so a module that throws there
                // stays registered and still gets every later call.
                modules.put(name, (BaseModule) module);
                ((BaseModule) module).attachBaseContext(application, base, moduleConfigs.get(name).toString());
            } catch (Exception | LinkageError e) {
                // Catching LinkageError too means a class whose own dependencies fail to load is
                // skipped like an absent one.
                BCoreLog.e("module " + name + " skipped: " + e);
            }
        }
    }

    static void appOnCreate(Context context) {
        for (BaseModule module : modules.values()) {
            module.appOnCreate(context);
        }
    }

    /**
     * Shows the logo over the activity and asks for the user agreement where needed; the result
     * comes to the listener as ("platform", "checkPAStatus", {"code":1}) when accepted (other code
     * when rejected), after which the modules are initialised and the platform reports "init".
     */
    public static void init(final Activity activity, OnMelleRelListener melleRelListener) {
        // Replaced on every init, so later results reach only the newest listener; it is set
        // before paStatus so that the checkPAStatus result is not dropped.
        listener = melleRelListener;
        showLogo(activity);
        final SharedPreferences preferences = activity.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // && binds tighter than ||, so the dialog is skipped when the agreement is off, or when it
        // was accepted and no new one is flagged; with isRead true and hasNewPA true the dialog
        // shows again.
        if (!isPrivacyOn() || preferences.getBoolean("isRead", false) && !preferences.getBoolean("hasNewPA", false)) {
            paStatus(activity, 1);
            return;
        }
        String url = preferences.getString("privacyPAUrl", "");
        // Not cancelable, so back presses and outside touches cannot end it without a choice.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.mellerel_privacy_title)
                .setMessage(activity.getString(R.string.mellerel_privacy_message, url))
                .setCancelable(false)
                .setPositiveButton(R.string.mellerel_privacy_agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Storing the choice makes the next init skip the dialog until hasNewPA is
                        // set again; apply writes in the background.
                        preferences.edit().putBoolean("isRead", true).putBoolean("hasNewPA", false).apply();
                        paStatus(activity, 1);
                    }
                })
                .setNegativeButton(R.string.mellerel_privacy_reject, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Rejection stores nothing, so the next init asks again; the modules stay
                        // uninitialised but still get the checkPAStatus callback.
                        paStatus(activity, 0);
                    }
                })
                .show();
    }

    /**
     * As PrivacyActivity decides: the framework's settings ("0") when it has any, else the
     * platform's ("1"); a missing "mellerel_users_privacy" counts as on.
     */
    private static boolean isPrivacyOn() {
        Map<String, String> config = PlatformConfig.getInstance().getMapBySdkType("0");
        if (config.isEmpty()) {
            config = PlatformConfig.getInstance().getMapBySdkType("1");
        }
        String privacy = config.get("mellerel_users_privacy");
        // Only a missing value or exactly "1" means on; "0", "true" or any other text turn the
        // dialog off.
        return privacy == null || "1".equals(privacy);
    }

    /**
     * The game hears the result first; on code 1 each module is then initialised in config order
     * with its config flattened to strings, and last every module, initialised or not, gets the
     * same JSON through onModuleCallback.
     */
    private static void paStatus(Activity activity, int code) {
        String result = "{\"code\":" + code + "}";
        onResult("platform", "checkPAStatus", result);
        if (code == 1) {
            for (Map.Entry<String, BaseModule> entry : modules.entrySet()) {
                entry.getValue().init(activity, toStringMap(moduleConfigs.get(entry.getKey())));
            }
        }
        moduleCallback("checkPAStatus", result);
    }

    /**
     * Covers the content with a full-screen white view holding the centred logo; it stays until
     * the game calls platform.showLogo with false or another init replaces it.
     */
    private static void showLogo(final Activity activity) {
        closeLogo();
        logo = new ImageView(activity);
        logo.setTag(LOGO_TAG);
        logo.setImageResource(R.drawable.mellerel_logo);
        logo.setScaleType(ImageView.ScaleType.CENTER);
        logo.setBackgroundColor(Color.WHITE);
        activity.addContentView(logo, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private static void closeLogo() {
        // The field is cleared at once and the removal is posted to the activity's UI thread, so
        // this can be called from any thread; the parent check makes a repeated removal do
        // nothing.
        final ImageView view = logo;
        logo = null;
        if (view != null) {
            ((Activity) view.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (view.getParent() != null) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                }
            });
        }
    }

    /**
     * Hands a module's result to the listener of the latest init, on the main thread.
     */
    public static void onResult(final String module, final String func, final String resultJson) {
        BCoreLog.d("onResult " + module + "." + func + " " + resultJson);
        // Read once, so a posted delivery uses the listener current at the call even if init
        // replaces it meanwhile.
        final OnMelleRelListener current = listener;
        // Results that arrive before the first init are logged and dropped, not queued.
        if (current == null) {
            BCoreLog.e("no listener for " + module + "." + func);
        } else if (Looper.myLooper() == Looper.getMainLooper()) {
            current.onMelleRel(module, func, resultJson);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    current.onMelleRel(module, func, resultJson);
                }
            });
        }
    }

    /**
     * Passes a framework event (such as "checkPAStatus") to every module's onModuleCallback.
     */
    public static void moduleCallback(String key, String value) {
        // Runs in config order; a module that throws stops delivery to the ones after it.
        for (BaseModule module : modules.values()) {
            module.onModuleCallback(key, value);
        }
    }

    /**
     * Stops all further calls from the game to the module.
     */
    public static void forbidModule(String moduleName) {
        // Nothing here removes a name; only attachBaseContext clears the set, and unknown names
        // are accepted too.
        forbidden.add(moduleName);
    }

    public static void invoke(String module, String func, Map<String, Object> map) {
        call(module, func, map);
    }

    public static String invokeString(String module, String func, Map<String, Object> map) {
        Object result = call(module, func, map);
        // Null stays null and anything else becomes its text, so Integer 3 gives "3".
        return result == null ? null : String.valueOf(result);
    }

    public static int invokeInt(String module, String func, Map<String, Object> map) {
        Object result = call(module, func, map);
        // Only a Number converts: a Double 2.9 gives 2, while null, a Boolean or the String "5"
        // all give 0.
        return result instanceof Number ? ((Number) result).intValue() : 0;
    }

    public static float invokeFloat(String module, String func, Map<String, Object> map) {
        Object result = call(module, func, map);
        return result instanceof Number ? ((Number) result).floatValue() : 0f;
    }

    public static boolean invokeBool(String module, String func, Map<String, Object> map) {
        // Only Boolean.TRUE counts; the String "true" and null both give false.
        return Boolean.TRUE.equals(call(module, func, map));
    }

    /**
     * Platform functions are PlatformTmp's methods, the map giving pay's arguments and the game
     * data; other functions are the module's public methods taking the map. Answers the method's
     * return value, null for none or a failed call.
     */
    private static Object call(String moduleName, String func, Map<String, Object> map) {
        BCoreLog.d("invoke " + moduleName + "." + func + " " + map);
        // Handled before the module lookup, so it works even when no "platform" module is
        // registered or that module is forbidden.
        if ("platform".equals(moduleName) && "showLogo".equals(func)) {
            // String.valueOf makes Boolean false and the text "false" equal; any other value, or
            // none, leaves the logo in place.
            if (map != null && "false".equals(String.valueOf(map.get("showLogo")))) {
                closeLogo();
            }
            return null;
        }
        BaseModule module = modules.get(moduleName);
        // Unknown and forbidden modules look alike to the caller: both give null here, so the
        // typed wrappers answer 0 or false.
        if (module == null || forbidden.contains(moduleName)) {
            BCoreLog.e("module " + moduleName + " not available");
            return null;
        }
        // A function name not in this switch falls through to the reflective call on the same
        // module.
        if (module instanceof PlatformTmp) {
            PlatformTmp platform = (PlatformTmp) module;
            switch (func) {
                case "login":
                    platform.login();
                    return null;
                case "logout":
                    platform.logout();
                    return null;
                case "exit":
                    platform.exit();
                    return null;
                case "getLogoutType":
                    return platform.getLogoutType();
                case "pay":
                    // Missing text arguments become empty strings, amount defaults to 0 and size
                    // to 1; {"amount":"6"} parses to 6.0f.
                    platform.pay(number(map, "amount", 0).floatValue(), text(map, "productId"), text(map, "productName"),
                            text(map, "productDesc"), text(map, "pointRate"), text(map, "pointName"),
                            text(map, "extendInfo"), text(map, "accessKey"), number(map, "size", 1).intValue());
                    return null;
                case "onCreateRole":
                    // The map is handed to PlatformData before each role hook is called.
                    PlatformData.getInstance().setGameData(map);
                    platform.onCreateRole();
                    return null;
                case "onEnterGame":
                    PlatformData.getInstance().setGameData(map);
                    platform.onEnterGame();
                    return null;
                case "onLevelUp":
                    PlatformData.getInstance().setGameData(map);
                    platform.onLevelUp();
                    return null;
                default:
                    break;
            }
        }
        try {
            // Only a public method, declared or inherited, that takes exactly one Map matches, and
            // a void method yields null; the module's own exception is unwrapped for the log and
            // not rethrown.
            return module.getClass().getMethod(func, Map.class).invoke(module, map);
        } catch (NoSuchMethodException | IllegalAccessException e) {
            BCoreLog.e("no function " + moduleName + "." + func);
        } catch (InvocationTargetException e) {
            BCoreLog.e(moduleName + "." + func + " failed: " + e.getCause());
        }
        return null;
    }

    /**
     * JSONObject.NULL counts as missing; other values become their text, so 6 gives "6".
     */
    private static String text(Map<String, Object> map, String key) {
        Object value = map == null ? null : map.get(key);
        return value == null || value == JSONObject.NULL ? "" : String.valueOf(value);
    }

    private static Number number(Map<String, Object> map, String key, Number def) {
        Object value = map == null ? null : map.get(key);
        if (value instanceof Number) {
            return (Number) value;
        }
        try {
            // Any other value is parsed from its text: null becomes "null" and, like "abc", fails
            // and gives def, while "6.5" gives 6.5.
            return Double.valueOf(String.valueOf(value));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static Map<String, String> toStringMap(JSONObject json) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        java.util.Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString turns numbers and nested objects into text, so 3 becomes "3"; keys keep
            // the JSON object's iteration order.
            map.put(key, json.optString(key));
        }
        return map;
    }

    /**
     * The game activity's lifecycle calls, each passed to every module.
     */
    public static class Lifecycle {

        /**
         * This method and the ones below forward in config order to every registered module,
         * forbidden ones included; an exception from one module stops the rest.
         */
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            for (BaseModule module : modules.values()) {
                module.onActivityResult(requestCode, resultCode, data);
            }
        }

        public void onConfigurationChanged(Configuration newConfig) {
            for (BaseModule module : modules.values()) {
                module.onConfigurationChanged(newConfig);
            }
        }

        public void onDestroy() {
            for (BaseModule module : modules.values()) {
                module.onDestroy();
            }
        }

        public void onNewIntent(Intent intent) {
            for (BaseModule module : modules.values()) {
                module.onNewIntent(intent);
            }
        }

        public void onPause() {
            for (BaseModule module : modules.values()) {
                module.onPause();
            }
        }

        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            for (BaseModule module : modules.values()) {
                module.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }

        public void onRestart() {
            for (BaseModule module : modules.values()) {
                module.onRestart();
            }
        }

        public void onResume() {
            for (BaseModule module : modules.values()) {
                module.onResume();
            }
        }

        public void onSaveInstanceState(Bundle outState) {
            for (BaseModule module : modules.values()) {
                module.onSaveInstanceState(outState);
            }
        }

        public void onStart() {
            for (BaseModule module : modules.values()) {
                module.onStart();
            }
        }

        public void onStop() {
            for (BaseModule module : modules.values()) {
                module.onStop();
            }
        }
    }
}
