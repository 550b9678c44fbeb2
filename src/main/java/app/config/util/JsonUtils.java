/*
 * Reads JSON objects from AES-decrypted asset files or plain files, builds the client request
 * payload from stored options, and offers null-tolerant getters and conditional adders for Gson
 * trees. buildClientJson is the main builder: it writes the client fields, then nests the uids
 * object (which nests channel) and the audience object (which nests location and screen), each
 * mostly added only when it has content. Stored options are read from OptionsReader by StorageKeys
 * keys and mostly written under ParamNames keys. The reading helpers mostly return an empty
 * object, null or an empty string rather than throwing on bad input.
 */
package app.config.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import f.a.a.m.n.config.ConfigItem;
import app.engine.model.KeyedGroup;
import app.engine.model.NamedSet;
import app.engine.model.OptionsReader;
import app.engine.task.TypeConstants;
import app.util.Logger;
import net.vallara.autopilot.core.config.ParamNames;
import net.vallara.autopilot.core.config.StorageKeys;

public class JsonUtils {

    private static final List<String> EMPTY_ARRAY_VALUES = Collections.unmodifiableList(Arrays.asList("null", "others", "unknown", "none"));

    /**
     * 解密assets中的指定文件,并返回JsonObject
     *
     * @param fileName 解密assets中的文件
     */
    public static JsonObject readEncryptedJsonFromAssets(Context context, String fileName, boolean useAssetKey) {
        // Starts as an empty object, so an empty name or any failure below (missing asset, cipher
        // setup, bad JSON) yields an empty JsonObject rather than null; errors are only logged.
        JsonObject jsonObject = new JsonObject();
        InputStream inputStream = null;
        InputStream ins = null;

        if (TextUtils.isEmpty(fileName)) {
            return jsonObject;
        }

        try {
            inputStream = context.getAssets().open(fileName);
            // CFB runs AES as a stream cipher, so NoPadding works for any file length and the
            // plaintext is as long as the ciphertext; decryption happens lazily as the parser
            // reads through the CipherInputStream.
            Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
            // The key and IV must match the ones used to encrypt the asset; useAssetKey chooses
            // between the two built-in pairs.
            Pair<byte[], IvParameterSpec> keyAndVectorBytes = getCipherParams(useAssetKey);
            SecretKeySpec key = new SecretKeySpec(keyAndVectorBytes.first, "AES");
            AlgorithmParameterSpec paramSpec = keyAndVectorBytes.second;
            cipher.init(Cipher.DECRYPT_MODE, key, paramSpec);
            ins = new CipherInputStream(inputStream, cipher);
            jsonObject = parseJsonStream(ins);
        } catch (Exception e) {
            Logger.debug("AP_JsonUtils", "getEncryptJsonFromFile err: %s", e.getMessage());
        } finally {
            // 关闭
            if (inputStream != null) {
                // On the normal path parseJsonStream already closes ins through its reader; these
                // closes cover failures during setup, and any exception they throw is swallowed so
                // the result is still returned.
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
            if (ins != null) {
                try {
                    ins.close();
                } catch (Exception e) {
                }
            }
        }

        return jsonObject;
    }

    /**
     * Parses the whole stream as one JSON document and returns it only if the top level is an
     * object; an array, a primitive or malformed input fails the parse or the cast and gives an
     * empty JsonObject. Closing the reader also closes the given stream.
     */
    private static JsonObject parseJsonStream(InputStream inputStream) {
        JsonObject jsonObject = new JsonObject();
        JsonReader jsonReader = null;
        try {
            // StandardCharsets exists only from KitKat on; older devices name the charset as a
            // string, and its checked exception falls into the catch below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                jsonReader = new JsonReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            } else {
                jsonReader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
            }
            jsonObject = (JsonObject) new JsonParser().parse(jsonReader);

        } catch (Exception e) {
            Logger.debug("AP_JsonUtils", "ERR: %s", e.getMessage());
        } finally {
            if (jsonReader != null) {
                try {
                    jsonReader.close();
                } catch (Exception e) {

                }
            }
        }
        return jsonObject;
    }

    /**
     * 读取本地json文件,并返回JsonObject
     */
    public static JsonObject readJsonFile(String filePath) {
        // Same contract as the asset reader: an empty path, a missing file or unparsable content
        // gives an empty object.
        InputStream inputStream = null;
        JsonObject jsonObject = new JsonObject();

        if (TextUtils.isEmpty(filePath)) {
            return jsonObject;
        }

        try {
            inputStream = new FileInputStream(filePath);
            jsonObject = parseJsonStream(inputStream);

        } catch (Exception e) {
            Logger.debug("AP_JsonUtils", "err: %s", e.getMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {

                }
            }
        }

        return jsonObject;
    }

    // 解码后前16个字符为密钥, 后16个字符为IV
    private static Pair<byte[], IvParameterSpec> getCipherParams(boolean useAssetKey) {
        final String s = useAssetKey ? "F0U0e|}3e09hfbeQh(W0}b)Fe__#|(Uh" : "0|Q9oUJ~Q|3|eU5#0h930|)fJ0|)bf0e";
        char[] data = AppStateUtils.decodeKey(s);
        // The decoded array must hold at least 32 chars or copyValueOf throws. getBytes uses the
        // platform default charset, so each 16-char half must encode to a length AES accepts, with
        // the IV at exactly 16 bytes.
        String keyString = String.copyValueOf(data, 0, 16);
        String ivString = String.copyValueOf(data, 16, 16);
        byte[] key = keyString.getBytes();
        IvParameterSpec iv = new IvParameterSpec(ivString.getBytes());
        return new Pair<>(key, iv);
    }

    /**
     * Builds {"region": {...}} from the locale and SIM country options. When both are empty, the
     * region object is dropped and an empty location object is returned, which buildDeviceInfoJson
     * then leaves out.
     */
    private static JsonObject buildLocationJson(OptionsReader optionsReader) {
        JsonObject jsonLocation = new JsonObject();

        JsonObject jsonRegion = new JsonObject();
        String localeCountry = optionsReader.getOption(StorageKeys.getInstance().getLocaleKey(), TypeConstants.STRING_TYPE2);
        addStringIfNotEmpty(jsonRegion, ParamNames.getInstance().getLocaleKey(), localeCountry);
        String simCountry = optionsReader.getOption(StorageKeys.getInstance().getSimCountryKey(), TypeConstants.STRING_TYPE2);
        addStringIfNotEmpty(jsonRegion, ParamNames.getInstance().getSimCountryKey(), simCountry);
        addObjectIfNotEmpty(jsonLocation, "region", jsonRegion);

        return jsonLocation;
    }

    /**
     * A null element gives the four-character text null instead of an exception.
     */
    public static String toPrettyString(JsonElement jsonElement) {
        if (jsonElement == null) {
            return "null";
        }
        return formatJson(jsonElement.toString());
    }

    /**
     * Re-parses the text and pretty-prints it. If parsing fails, the input string comes back
     * unchanged, so malformed JSON doesn't throw here.
     */
    public static String formatJson(String jsonStr) {
        try {
            JsonParser parser = new JsonParser();
            JsonElement el = parser.parse(jsonStr);
            jsonStr = new GsonBuilder().setPrettyPrinting().create().toJson(el);
        } catch (Exception e) {
        }

        return jsonStr;
    }

    /**
     * Unlike the file readers, this returns null, not an empty object, when the text is malformed
     * or its top level isn't an object.
     */
    public static JsonObject parseJsonObject(String json) {
        JsonObject jsonObject = null;
        try {
            jsonObject = new JsonParser().parse(json).getAsJsonObject();
        } catch (Exception e) {
            Logger.debug("AP_JsonUtils", "ERR: %s", e.getMessage());
        }

        return jsonObject;
    }

    /**
     * Returns null when the object is null or primary is missing or empty. Elements of others are
     * turned into strings, empty ones are skipped and duplicates merge in the set; for example
     * {"primary":"a","others":["b","","b",3]} gives name "a" with tags {"b","3"}. An others member
     * that isn't an array is ignored.
     */
    public static NamedSet parseChannelInfo(JsonObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        String primary = getString(jsonObject, "primary");
        if (TextUtils.isEmpty(primary)) {
            return null;
        }

        JsonArray others = getJsonArray(jsonObject, "others");
        Set<String> set = new HashSet<>();
        if (others != null) {
            for (JsonElement elem : others) {
                String s = asStringOrEmpty(elem);
                if (!TextUtils.isEmpty(s)) {
                    set.add(s);
                }
            }
        }

        return new NamedSet(primary, set);
    }

    /**
     * Inverse of parseChannelInfo: an empty name leaves out primary and an empty tag list leaves
     * out others. A NamedSet with neither still yields an empty object, not null, and
     * parseChannelInfo would read that back as null.
     */
    public static JsonObject toChannelJson(NamedSet channelInfo) {
        if (channelInfo == null) {
            return null;
        }

        JsonObject channel = new JsonObject();

        addStringIfNotEmpty(channel, "primary", channelInfo.getName());
        JsonArray others = new JsonArray();
        for (String s : channelInfo.getTags()) {
            if (!TextUtils.isEmpty(s)) {
                others.add(s);
            }
        }
        addArrayIfNotEmpty(channel, "others", others);

        return channel;
    }

    /**
     * Keeps the list's order and adds every element as is, without the empty-string filtering used
     * for channel tags; a null list gives null.
     */
    public static JsonArray toJsonArray(List<String> values) {
        if (values == null) {
            return null;
        }
        JsonArray jsonArray = new JsonArray();

        for (String s : values) {
            jsonArray.add(s);
        }

        return jsonArray;
    }

    /**
     * Each device option is read by its StorageKeys key and written under the ParamNames key of
     * the same name, skipping null or empty values, so the result holds only what has been stored.
     */
    public static JsonObject buildDeviceInfoJson(OptionsReader optionsReader) {
        JsonObject audienceJson = new JsonObject();

        String bundleId = optionsReader.getOption(StorageKeys.getInstance().getBundleIdKey(), TypeConstants.STRING_TYPE2);
        addStringIfNotEmpty(audienceJson, ParamNames.getInstance().getBundleIdKey(), bundleId);
        String region = optionsReader.getOption(StorageKeys.getInstance().getRegionKey(), TypeConstants.STRING_TYPE2);
        addStringIfNotEmpty(audienceJson, ParamNames.getInstance().getRegionKey(), region);
        String appVersion = optionsReader.getOption(StorageKeys.getInstance().getAppVersionKey(), TypeConstants.STRING_TYPE2);
        addStringIfNotEmpty(audienceJson, ParamNames.getInstance().getAppVersionKey(), appVersion);
        Long timeZone = optionsReader.getOption(StorageKeys.getInstance().getTimeZoneKey(), TypeConstants.LONG_TYPE2);
        addLongIfNotNull(audienceJson, ParamNames.getInstance().getTimeZoneKey(), timeZone);

        String platform = optionsReader.getOption(StorageKeys.getInstance().getPlatformKey(), TypeConstants.STRING_TYPE2);
        addStringIfNotEmpty(audienceJson, ParamNames.getInstance().getPlatformKey(), platform);
        String deviceType = optionsReader.getOption(StorageKeys.getInstance().getDeviceTypeKey(), TypeConstants.STRING_TYPE2);
        addStringIfNotEmpty(audienceJson, ParamNames.getInstance().getDeviceTypeKey(), deviceType);
        String deviceBrand = optionsReader.getOption(StorageKeys.getInstance().getDeviceBrandKey(), TypeConstants.STRING_TYPE2);
        addStringIfNotEmpty(audienceJson, ParamNames.getInstance().getDeviceBrandKey(), deviceBrand);
        String deviceModel = optionsReader.getOption(StorageKeys.getInstance().getDeviceModelKey(), TypeConstants.STRING_TYPE2);
        addStringIfNotEmpty(audienceJson, ParamNames.getInstance().getDeviceModelKey(), deviceModel);
        String language = optionsReader.getOption(StorageKeys.getInstance().getLanguageKey(), TypeConstants.STRING_TYPE2);
        addStringIfNotEmpty(audienceJson, ParamNames.getInstance().getLanguageKey(), language);
        String installVersion = optionsReader.getOption(StorageKeys.getInstance().getInstallAppVersionKey(), TypeConstants.STRING_TYPE2);
        addStringIfNotEmpty(audienceJson, ParamNames.getInstance().getInstallAppVersionKey(), installVersion);
        Double fontSize = optionsReader.getOption(StorageKeys.getInstance().getFontSizeKey(), TypeConstants.DOUBLE_TYPE2);
        addDoubleIfNotNull(audienceJson, ParamNames.getInstance().getFontSizeKey(), fontSize);
        Integer cpuCores = optionsReader.getOption(StorageKeys.getInstance().getCpuCoresKey(), TypeConstants.INTEGER_TYPE2);
        addIntegerIfNotNull(audienceJson, ParamNames.getInstance().getCpuCoresKey(), cpuCores);
        Integer cpuMaxFreq = optionsReader.getOption(StorageKeys.getInstance().getCpuMaxFreqKey(), TypeConstants.INTEGER_TYPE2);
        addIntegerIfNotNull(audienceJson, ParamNames.getInstance().getCpuMaxFreqKey(), cpuMaxFreq);
        Long memSize = optionsReader.getOption(StorageKeys.getInstance().getMemSizeKey(), TypeConstants.LONG_TYPE2);
        addLongIfNotNull(audienceJson, ParamNames.getInstance().getMemSizeKey(), memSize);
        String downloadChannel = optionsReader.getOption(StorageKeys.getInstance().getDownloadChannelKey(), TypeConstants.STRING_TYPE2);
        addStringIfNotEmpty(audienceJson, ParamNames.getInstance().getDownloadChannelKey(), downloadChannel);
        // location is nested only when buildLocationJson found a locale or a SIM country.
        JsonObject locationJson = buildLocationJson(optionsReader);
        addObjectIfNotEmpty(audienceJson, "location", locationJson);

        Integer screenHeight = optionsReader.getScreenHeightPx();
        Integer screenWidthDp = optionsReader.getScreenWidthDp();
        Integer screenHeightDp = optionsReader.getScreenHeightDp();
        Integer screenWidth = optionsReader.getScreenWidthPx();
        // The screen object is all or nothing: it is written only when all four sizes are known.
        // The plain width and height keys carry the dp values, and the Px keys carry pixels.
        if (screenWidthDp != null && screenHeight != null && screenHeightDp != null && screenWidth != null) {
            JsonObject screen = new JsonObject();
            screen.addProperty(ParamNames.getInstance().getScreenWidthKey(), screenWidthDp);
            screen.addProperty(ParamNames.getInstance().getScreenHeightKey(), screenHeightDp);
            screen.addProperty(ParamNames.getInstance().getScreenHeightPxKey(), screenHeight);
            screen.addProperty(ParamNames.getInstance().getScreenWidthPxKey(), screenWidth);
            audienceJson.add("screen", screen);
        }

        return audienceJson;
    }

    public static JsonObject buildClientJson(Context context, OptionsReader optionsReader) {
        JsonObject clientJson = new JsonObject();
        // from_client is always set to true, so the result is never empty, even when no options
        // are stored.
        clientJson.addProperty("from_client", true);

        Integer apId = optionsReader.getOption(StorageKeys.getInstance().getAutopilotIdKey(), TypeConstants.INTEGER_TYPE2);
        addIntegerIfNotNull(clientJson, ParamNames.getInstance().getAutopilotIdKey(), apId);
        String sampleKey = optionsReader.getOption(StorageKeys.getInstance().getSampleDataKey(), TypeConstants.STRING_TYPE2);
        addStringIfNotEmpty(clientJson, ParamNames.getInstance().getSampleDataKey(), sampleKey);
        Boolean sampleRandom = optionsReader.getOption(StorageKeys.getInstance().getSampleRandomKey(), TypeConstants.BOOLEAN_TYPE2);
        addBooleanIfNotNull(clientJson, ParamNames.getInstance().getSampleRandomKey(), sampleRandom);
        String jsonUid = optionsReader.getOption(StorageKeys.getInstance().getJsonIdKey(), TypeConstants.STRING_TYPE2);
        addStringIfNotEmpty(clientJson, ParamNames.getInstance().getJsonIdKey(), jsonUid);
        Integer apSegment = optionsReader.getOption(StorageKeys.getInstance().getApSegmentKey(), TypeConstants.INTEGER_TYPE2);
        addIntegerIfNotNull(clientJson, ParamNames.getInstance().getApSegmentKey(), apSegment);
        Boolean isUpgrade = optionsReader.getOption(StorageKeys.getInstance().getUpgradeFromNoApKey(), TypeConstants.BOOLEAN_TYPE2);
        // A missing flag counts as false, and false is never written: the key appears only with
        // the value true.
        if(null == isUpgrade) {
            isUpgrade = false;
        }
        if(isUpgrade){
            clientJson.addProperty(ParamNames.getInstance().getUpgradeFromNoApKey(), true);
        }
        //customerUserId
        Double customerUserIdV2 = optionsReader.getOption(StorageKeys.getInstance().getCustomerUserIdV2Key(), TypeConstants.DOUBLE_TYPE2);
        addDoubleIfNotNull(clientJson, ParamNames.getInstance().getCustomerUserIdV2Key(), customerUserIdV2);

        // Custom audience entries are copied under their own keys and typed by each slot's content
        // type; slots of any other type and null values are skipped. The casts assume the value's
        // Java type matches its content type, and a mismatch throws ClassCastException out of this
        // method. The nested object is added whenever the group has entries, even if every value
        // was skipped.
        KeyedGroup customUserProperties = optionsReader.getOption(StorageKeys.getInstance().getCustomAudienceKey(), TypeConstants.KEYED_GROUP_TYPE2);
        if (customUserProperties != null && customUserProperties.getEntries().size() > 0) {
            Map<String, KeyedGroup.Slot<?>> map = customUserProperties.getEntries();
            JsonObject customUserPropertiesJson = new JsonObject();
            for (Map.Entry<String, KeyedGroup.Slot<?>> entry : map.entrySet()) {
                ConfigItem.ContentType contentType = entry.getValue().getContentType();
                if (ConfigItem.ContentType.STRING.equals(contentType)) {
                    String sValue = (String) entry.getValue().getValue();
                    if (sValue != null) {
                        customUserPropertiesJson.addProperty(entry.getKey(), sValue);
                    }
                } else if (ConfigItem.ContentType.NUMBER.equals(contentType)) {
                    Number nValue = (Number) entry.getValue().getValue();
                    if (nValue != null) {
                        customUserPropertiesJson.addProperty(entry.getKey(), nValue);
                    }
                } else if (ConfigItem.ContentType.BOOLEAN.equals(contentType)) {
                    Boolean bValue = (Boolean) entry.getValue().getValue();
                    if (bValue != null) {
                        customUserPropertiesJson.addProperty(entry.getKey(), bValue);
                    }
                } else if (ConfigItem.ContentType.INTEGER.equals(contentType)) {
                    Integer iValue = (Integer) entry.getValue().getValue();
                    if (iValue != null) {
                        customUserPropertiesJson.addProperty(entry.getKey(),iValue);
                    }
                }
            }
            clientJson.add(ParamNames.getInstance().getCustomAudienceKey(), customUserPropertiesJson);
        }

        // uid
        JsonObject uidsJson = buildUidsJson(optionsReader);
        // Gson keeps insertion order, so in the serialized text uids comes after the custom
        // audience and before audience; either object is dropped when it is empty.
        addObjectIfNotEmpty(clientJson, "uids", uidsJson);

        // audience json
        JsonObject audienceJson = buildDeviceInfoJson(optionsReader);
        addObjectIfNotEmpty(clientJson, "audience", audienceJson);

        return clientJson;
    }

    /**
     * Returns null only when no channel info is stored.
     */
    private static JsonObject buildChannelJson(OptionsReader optionsReader) {
        NamedSet channelInfo = optionsReader.getChannelInfo();
        return toChannelJson(channelInfo);
    }

    private static JsonObject buildUidsJson(OptionsReader optionsReader) {
        JsonObject uids = new JsonObject();
        String customerUserId = optionsReader.getOption(StorageKeys.getInstance().getCustomerUserIdKey(), TypeConstants.STRING_TYPE2);
        addStringIfNotEmpty(uids, ParamNames.getInstance().getCustomerUserIdKey(), customerUserId);
        String deviceId = optionsReader.getOption(StorageKeys.getInstance().getDeviceIdKey(), TypeConstants.STRING_TYPE2);
        addStringIfNotEmpty(uids, ParamNames.getInstance().getDeviceIdKey(), deviceId);
        String accountId = optionsReader.getOption(StorageKeys.getInstance().getAccountIdKey(), TypeConstants.STRING_TYPE2);
        addStringIfNotEmpty(uids, ParamNames.getInstance().getAccountIdKey(), accountId);
        String apUid = optionsReader.getOption(StorageKeys.getInstance().getApUidKey(), TypeConstants.STRING_TYPE2);
        addStringIfNotEmpty(uids, ParamNames.getInstance().getApUidKey(), apUid);
        String customUserId = optionsReader.getOption(StorageKeys.getInstance().getCustomAudienceKey(), TypeConstants.STRING_TYPE2);
        addStringIfNotEmpty(uids, ParamNames.getInstance().getCustomUserIdKey(), customUserId);
        String androidId = optionsReader.getOption(StorageKeys.getInstance().getAndroidIdKey(), TypeConstants.STRING_TYPE2);
        addStringIfNotEmpty(uids, ParamNames.getInstance().getAndroidIdKey(), androidId);
        String advertisingId = optionsReader.getOption(StorageKeys.getInstance().getAdvertisingIdKey(), TypeConstants.STRING_TYPE2);
        addStringIfNotEmpty(uids, ParamNames.getInstance().getAdvertisingIdKey(), advertisingId);
        String oaid = optionsReader.getOption(StorageKeys.getInstance().getOaidKey(), TypeConstants.STRING_TYPE2);
        addStringIfNotEmpty(uids, ParamNames.getInstance().getOaidKey(), oaid);
        String imei = optionsReader.getOption(StorageKeys.getInstance().getImeiKey(), TypeConstants.STRING_TYPE2);
        addStringIfNotEmpty(uids, ParamNames.getInstance().getImeiKey(), imei);

        JsonObject channelJson = buildChannelJson(optionsReader);
        // This uses a null check rather than an emptiness check, so a stored channel with no name
        // or tags still adds an empty channel object and keeps uids from being empty.
        addObjectIfNotNull(uids, ParamNames.getInstance().getChannelKey(), channelJson);

        return uids;
    }

    /**
     * The add helpers leave targetJson untouched when the value is null. The string variant also
     * skips the empty string, and the array variant and the private object variant skip empty
     * containers.
     */
    public static void addObjectIfNotNull(JsonObject targetJson, String key, JsonObject valueObject) {
        if(valueObject == null) return;
        targetJson.add(key, valueObject);
    }

    public static void addBooleanIfNotNull(JsonObject targetJson, String key, Boolean valueBoolean) {
        if(valueBoolean == null) return;
        targetJson.addProperty(key, valueBoolean);
    }

    public static void addDoubleIfNotNull(JsonObject targetJson, String key, Double valueDouble) {
        if(valueDouble == null) return;
        targetJson.addProperty(key, valueDouble);
    }

    public static void addIntegerIfNotNull(JsonObject targetJson, String key, Integer valueInteger) {
        if(valueInteger == null) return;
        targetJson.addProperty(key, valueInteger);
    }

    public static void addLongIfNotNull(JsonObject targetJson, String key, Long valueLong) {
        if(valueLong == null) return;
        targetJson.addProperty(key, valueLong);
    }

    public static void addStringIfNotEmpty(JsonObject targetJson, String key, String valueString) {
        if(TextUtils.isEmpty(valueString)) return;
        targetJson.addProperty(key, valueString);
    }

    public static void addArrayIfNotEmpty(JsonObject targetJson, String key, JsonArray valueArray) {
        if (valueArray == null || valueArray.size() == 0) return;
        targetJson.add(key, valueArray);
    }

    /**
     * Drops both null and zero-field objects; the builders use it for every nested object except
     * channel, screen and the custom audience object.
     */
    private static void addObjectIfNotEmpty(JsonObject targetJson, String key, JsonObject valueObject) {
        if (valueObject != null && valueObject.size() > 0) {
            targetJson.add(key, valueObject);
        }
    }

    /**
     * The as*OrNull converters turn Gson's exceptions for a wrong element kind into null:
     * JsonNull, a JsonObject and a JsonArray without exactly one element all give null. A string
     * primitive is still converted, so for booleans "yes" or the number 1 give false rather than
     * null.
     */
    public static Boolean asBooleanOrNull(JsonElement jsonElement) {
        if (jsonElement == null) {
            return null;
        }

        try {
            return jsonElement.getAsBoolean();
        } catch (ClassCastException | IllegalStateException | UnsupportedOperationException ex) {
            return null;
        }
    }

    /**
     * The get* lookups return null for a null object or an absent member, since jsonObject.get
     * gives null and the converter maps that to null.
     */
    public static Boolean getBoolean(JsonObject jsonObject, String memberName) {
        if (jsonObject == null) return null;
        JsonElement jsonElement = jsonObject.get(memberName);
        return asBooleanOrNull(jsonElement);
    }

    /**
     * A numeric string such as "2.5" converts to 2.5; non-numeric text raises
     * NumberFormatException and gives null.
     */
    public static Double asDoubleOrNull(JsonElement jsonElement) {
        if (jsonElement == null) {
            return null;
        }

        try {
            return jsonElement.getAsDouble();
        } catch (ClassCastException | IllegalStateException | UnsupportedOperationException | NumberFormatException ex) {
            return null;
        }
    }

    public static Double getDouble(JsonObject jsonObject, String memberName) {
        if (jsonObject == null) return null;
        JsonElement jsonElement = jsonObject.get(memberName);
        return asDoubleOrNull(jsonElement);
    }

    /**
     * A string primitive must parse as an int: "42" gives 42, but "2.5" gives null.
     */
    public static Integer asIntOrNull(JsonElement jsonElement) {
        if (jsonElement == null) {
            return null;
        }

        try {
            return jsonElement.getAsInt();
        } catch (ClassCastException | IllegalStateException | UnsupportedOperationException | NumberFormatException ex) {
            return null;
        }
    }

    public static Integer getInt(JsonObject jsonObject, String memberName) {
        if (jsonObject == null) return null;
        JsonElement jsonElement = jsonObject.get(memberName);
        return asIntOrNull(jsonElement);
    }

    /**
     * The same rules as asIntOrNull apply with long range, so "3000000000" gives 3000000000 here
     * but null from asIntOrNull.
     */
    public static Long asLongOrNull(JsonElement jsonElement) {
        if (jsonElement == null) {
            return null;
        }

        try {
            return jsonElement.getAsLong();
        } catch (ClassCastException | IllegalStateException | UnsupportedOperationException | NumberFormatException ex) {
            return null;
        }
    }


    public static Long getLong(JsonObject jsonObject, String memberName) {
        if (jsonObject == null) return null;
        JsonElement jsonElement = jsonObject.get(memberName);
        return asLongOrNull(jsonElement);
    }

    /**
     * Returns the empty string, never null, so a missing member, JSON null, an object and an
     * actual "" all look the same to callers. Numbers and booleans come back as their text; for
     * example, 3 gives "3".
     */
    public static String asStringOrEmpty(JsonElement jsonElement) {
        if (jsonElement == null) {
            return "";
        }

        try {
            return jsonElement.getAsString();
        } catch (ClassCastException | IllegalStateException | UnsupportedOperationException | IndexOutOfBoundsException ex) {
            return "";
        }
    }

    public static String getString(JsonObject jsonObject, String memberName) {
        if (jsonObject == null) return "";
        JsonElement jsonElement = jsonObject.get(memberName);
        return asStringOrEmpty(jsonElement);
    }

    /**
     * Only the conversion is guarded: index must lie in 0 to size()-1, or jsonArray.get throws
     * IndexOutOfBoundsException to the caller.
     */
    public static String getStringAt(JsonArray jsonArray, int index) {
        if (jsonArray == null) return "";
        JsonElement jsonElement = jsonArray.get(index);
        return asStringOrEmpty(jsonElement);
    }

    /**
     * An absent member gives null, and a member of another kind fails the cast inside
     * getAsJsonArray and also gives null.
     */
    public static JsonArray getJsonArray(JsonObject jsonObject, String memberName) {
        if (jsonObject == null) return null;

        try {
            return jsonObject.getAsJsonArray(memberName);
        } catch (ClassCastException | IllegalStateException | UnsupportedOperationException ex) {
            return null;
        }
    }

    /**
     * getAsJsonObject throws IllegalStateException for arrays, primitives and JSON null, and each
     * of these is mapped to null here.
     */
    public static JsonObject asJsonObjectOrNull(JsonElement jsonElement) {
        if (jsonElement == null) {
            return null;
        }

        try {
            return jsonElement.getAsJsonObject();
        } catch (ClassCastException | IllegalStateException | UnsupportedOperationException ex) {
            return null;
        }
    }

    /**
     * Null for a null parent, an absent member or a member that isn't an object.
     */
    public static JsonObject getJsonObject(JsonObject jsonObject, String memberName) {
        if (jsonObject == null) return null;
        JsonElement jsonElement = jsonObject.get(memberName);
        return asJsonObjectOrNull(jsonElement);
    }
}
