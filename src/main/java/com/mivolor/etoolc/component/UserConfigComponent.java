/*
 * Keeps the user's settings and log-in reply in a LitePal key/value table with one row per Key
 * name, and mirrors the settings in one lazily built UserConfigInfo. getUserConfig builds that
 * object from every stored row on its first call. After that, updateValue writes a row and, once
 * the object exists, patches it, so reads never return to the database. The log-in reply follows
 * the same path through its own cache, stored as Gson JSON under LoginResult. Both caches are read
 * and written under the instance lock.
 */
package com.mivolor.etoolc.component;

import com.google.gson.Gson;
import com.mivolor.etoolc.bean.LoginBean;
import com.mivolor.etoolc.db.StoreKeyValueModel;
import com.mivolor.etoolc.dto.UserConfigInfo;

import java.util.List;

import org.litepal.LitePal;

/**
 * 用户配置: 每个 Key 的值存在 StoreKeyValueModel 表里(一行一个 key), 启动后首次读取时载入
 * UserConfigInfo, updateValue 同时写库和内存. 登录结果以 JSON 存在 LoginResult 下.
 */
public class UserConfigComponent {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final UserConfigComponent instance = new UserConfigComponent();

    public enum Key {
        bleScanContinuous(false), musicSaveService(false), VolumeSize(2), TextSize(0), AudioQuality(0),
        DeviceSleepTime(180), BindDeviceInfo(""), fromLanguage("zh"), Buy(false), isOpenLight(false),
        noise(false), Tips(false), textbook_id(0), textbook_type(0), sn(""), Token(""), UserId(""),
        LoginResult("");

        /**
         * The runtime type of this value decides which typed column read takes, and so the type
         * apply casts to. getUserConfig does not copy the value itself into UserConfigInfo, so a
         * key with no row keeps whatever a new UserConfigInfo holds.
         */
        public final Object defaultValue;

        Key(Object defaultValue) {
            this.defaultValue = defaultValue;
        }
    }

    /**
     * Null until the first getUserConfig. updateValue leaves it null when nothing has loaded it
     * yet, since the next load reads the new row anyway.
     */
    private UserConfigInfo userConfig;
    /**
     * Cached log-in reply. While no LoginResult row exists it stays null, and each getLoginResult
     * call queries the table again.
     */
    private LoginBean loginResult;
    /** The signed-in user's folder (TTS temp files, photos); set once the main screen knows the user. */
    private String sn;

    public static UserConfigComponent getInstance() {
        return instance;
    }

    public synchronized UserConfigInfo getUserConfig() {
        if (userConfig == null) {
            UserConfigInfo info = new UserConfigInfo();
            List<StoreKeyValueModel> rows = LitePal.findAll(StoreKeyValueModel.class);
            // Every row is compared with every Key by name. Rows whose key names no Key are
            // skipped, and if two rows share a key, the one found later wins.
            for (StoreKeyValueModel row : rows) {
                for (Key key : Key.values()) {
                    if (key.name().equals(row.getKey())) {
                        apply(info, key, read(key, row));
                    }
                }
            }
            userConfig = info;
        }
        return userConfig;
    }

    /**
     * Returns the same cached object as getUserConfig.
     */
    public UserConfigInfo getStudyConfig() {
        return getUserConfig();
    }

    /** Stores the value under the key and applies it to the loaded config. */
    public synchronized void updateValue(Key key, Object value) {
        // Builds a fresh row under the key's name. The value goes to the column matching its
        // runtime type; anything other than Boolean or Integer is stored as its String.valueOf
        // text, so null becomes the text "null".
        StoreKeyValueModel row = new StoreKeyValueModel(key.name());
        if (value instanceof Boolean) {
            row.setBoolean((Boolean) value);
        } else if (value instanceof Integer) {
            row.setInteger((Integer) value);
        } else {
            row.setString(String.valueOf(value));
        }
        // saveOrUpdate updates the rows whose key equals this name, or inserts this row when none
        // match, so the table keeps one row per key.
        row.saveOrUpdate("key = ?", key.name());
        // Once the config is loaded, the value must have the type of key.defaultValue, because
        // apply casts to it. For example, updateValue(VolumeSize, 5) sets volume 5, while a String
        // for VolumeSize would throw ClassCastException here.
        if (userConfig != null) {
            apply(userConfig, key, value);
        }
    }

    /**
     * Same as updateValue.
     */
    public void put(Key key, Object value) {
        updateValue(key, value);
    }

    public synchronized LoginBean getLoginResult() {
        if (loginResult == null) {
            // Only the first matching row is decoded. A missing row leaves the cache null.
            List<StoreKeyValueModel> rows = LitePal.where("key = ?", Key.LoginResult.name()).find(StoreKeyValueModel.class);
            if (!rows.isEmpty()) {
                loginResult = new Gson().fromJson(rows.get(0).getString(), LoginBean.class);
            }
        }
        return loginResult;
    }

    /**
     * Same as getLoginResult.
     */
    public LoginBean getUserInfo() {
        return getLoginResult();
    }

    public synchronized void setLoginResult(LoginBean loginResult) {
        this.loginResult = loginResult;
        // The in-memory copy is set first, then the JSON goes through updateValue. LoginResult has
        // no UserConfigInfo field, so that call only writes the row.
        updateValue(Key.LoginResult, new Gson().toJson(loginResult));
    }

    /** Forgets the signed-in user: the log-in reply, token and user id. */
    public synchronized void logout() {
        // Clearing the cache makes the next getLoginResult query the table and find nothing. The
        // loaded UserConfigInfo and sn are left as they are.
        loginResult = null;
        LitePal.deleteAll(StoreKeyValueModel.class, "key in (?, ?, ?)",
                Key.LoginResult.name(), Key.Token.name(), Key.UserId.name());
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    private static Object read(Key key, StoreKeyValueModel row) {
        // Picks the column by the type of the key's default: Boolean and Integer keys read their
        // typed column, and all other keys read the text column.
        if (key.defaultValue instanceof Boolean) {
            return row.getBoolean();
        } else if (key.defaultValue instanceof Integer) {
            return row.getInteger();
        }
        return row.getString();
    }

    /** Keys without a field in UserConfigInfo (token, user id, log-in reply...) are only stored. */
    private static void apply(UserConfigInfo info, Key key, Object value) {
        // Keys not listed here, such as DeviceSleepTime and AudioQuality, fall to default and
        // leave info unchanged.
        switch (key) {
            case bleScanContinuous:
                info.setBleScanContinuous((Boolean) value);
                break;
            case musicSaveService:
                info.setMusicSaveService((Boolean) value);
                break;
            case VolumeSize:
                info.setVolumeSize((Integer) value);
                break;
            case TextSize:
                info.setTextSize((Integer) value);
                break;
            case BindDeviceInfo:
                info.setBindDeviceInfo((String) value);
                break;
            case fromLanguage:
                info.setFromLanguage((String) value);
                break;
            case Buy:
                info.setBuy((Boolean) value);
                break;
            case isOpenLight:
                info.setOpenLight((Boolean) value);
                break;
            case noise:
                info.setNoise((Boolean) value);
                break;
            case Tips:
                info.setTips((Boolean) value);
                break;
            case textbook_id:
                info.setTextbookId((Integer) value);
                break;
            case textbook_type:
                info.setTextbookType((Integer) value);
                break;
            case sn:
                info.setSerialNumber((String) value);
                break;
            default:
                break;
        }
    }
}
