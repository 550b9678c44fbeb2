/*
 * Builds the body or parameters of a server API request from a JSON payload and signs them.
 * prepareRequest turns the payload into a map holding the JSON text as content, the optional
 * sig_kv value, a cten marker and a hex HMAC-SHA256 of the JSON. The HMAC is keyed by the first 32
 * characters that AppStateUtils derives from the key given to setSignature, so setSignature must
 * run before prepareRequest. POST requests send the map form-urlencoded, and other methods hand it
 * to the base class as params. A signing failure becomes a ServiceError with code -108 instead of
 * a request.
 */
package net.vallara.autopilot.connection;

import android.os.Build;

import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import app.config.util.AppStateUtils;
import app.config.util.ServiceError;

public class ServerApiRequest extends ApiRequestBase {

    private final JsonObject payload;
    private boolean useRawJson = false;
    private String signKey = null;
    private String signKvParam = null;
    /**
     * When non-null, a POST appends the signed params to this list and sends the pairs as form
     * params instead of an encoded body.
     */
    private List<NameValuePair> extraParams = null;

    public ServerApiRequest(String url, HttpRequest.HttpMethod requestMethod, JsonObject payload) {
        this(url, requestMethod, payload, false);
    }

    public ServerApiRequest(String url, HttpRequest.HttpMethod requestMethod, JsonObject payload, boolean useRawJson) {
        super(url, requestMethod);
        this.payload = payload;

        this.useRawJson = useRawJson;
    }

    private static class SignatureException extends Exception {
        public SignatureException(){
            super("SHA256 failed");
        }
    }

    /**
     * Returns the HMAC-SHA256 of message under key as lowercase hex. Key and message are UTF-8 on
     * every API level; the version branches only choose between the charset constant and the
     * charset name.
     */
    private static String hmacSha256Hex(String message, String key) throws SignatureException {
        String digest = null;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");

            byte[] keyBytes = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                keyBytes = key.getBytes(StandardCharsets.UTF_8);
            } else {
                try {
                    keyBytes = key.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            byte[] sha256HmacBytes = null;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    SecretKeySpec signKey = new SecretKeySpec(keyBytes, "HmacSHA256");
                    mac.init(signKey);
                    sha256HmacBytes = mac.doFinal(message.getBytes(StandardCharsets.UTF_8));
                } else {
                    try {
                        SecretKeySpec signKey = new SecretKeySpec(keyBytes, "HmacSHA256");
                        mac.init(signKey);
                        sha256HmacBytes = mac.doFinal(message.getBytes("UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            // Any failure while keying or computing the MAC is caught above and leaves the bytes
            // null, and this line turns that into a SignatureException, so callers see one
            // exception type.
            if (sha256HmacBytes == null) {
                throw new SignatureException();
            }


            // Writes two hex digits per byte and prints negative bytes as their unsigned value (-1
            // becomes "ff"), so the 32-byte MAC yields 64 characters.
            StringBuilder result = new StringBuilder();
            for (int i = 0; i < sha256HmacBytes.length; i++) {
                result.append(String.format("%02x", sha256HmacBytes[i]));
            }
            digest = result.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            throw new SignatureException();
        }
        return digest;
    }

    /**
     * Joins key=value pairs with &, URL-encoding only the values as UTF-8 and leaving keys as they
     * are; the order follows the map's iteration. For content {"a":1} the pair is
     * content=%7B%22a%22%3A1%7D, and an empty map gives an empty string.
     */
    public static String encodeQuery(Map<String, String> params) {
        StringBuffer qs = new StringBuffer();
        boolean first = true;
        for (String key : params.keySet()) {
            if (!first) {
                qs.append("&");
            } else {
                first = false;
            }
            try {
                qs.append(key + "=" + URLEncoder.encode(params.get(key), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return qs.toString();
    }

    private HashMap<String, String> buildParams(JsonObject payloadObj, boolean useRawJson) throws SignatureException {
        return buildSignedParams(payloadObj);
    }

    private HashMap<String, String> buildSignedParams(JsonObject payloadObj) throws SignatureException {
        // The signed text and the text sent as content are the same toString output of the
        // payload.
        HashMap<String, String> signedParams = buildSignedMap(payloadObj.toString(), signKvParam, signKey);
        signedParams.put("cten", "p");
        return signedParams;
    }

    public static HashMap<String, String> buildSignedMap(String json, String sigKv, String signKey) throws SignatureException {
        HashMap<String, String> ret = new HashMap<>();
        ret.put("content", json);
        if (sigKv != null) {
            ret.put("sig_kv", sigKv);
        }

        // String.copyValueOf needs at least 32 characters from getSignKeyChars and throws an
        // IndexOutOfBoundsException if there are fewer.
        String signature = hmacSha256Hex(json, String.copyValueOf(AppStateUtils.getSignKeyChars(signKey), 0, 32));
        ret.put("signature", signature);
        return ret;
    }

    @Override
    protected ServiceError prepareRequest() {

        try {
            // never thrown; keeps the BuildException handler below valid
            if (false) {
                throw (BuildException) null;
            }
            // A POST puts the signed params in the body with a form-urlencoded UTF-8 content type;
            // every other method passes them to setParams.
            if (requestMethod == HttpRequest.HttpMethod.POST) {
                addHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                if (extraParams == null) {
                    setBody(encodeQuery(buildParams(payload, useRawJson)));
                } else {
                    HashMap<String, String> params = buildParams(payload, useRawJson);
                    for (String key: params.keySet()) {
                        extraParams.add(new NameValuePair(key, params.get(key)));
                    }
                    setFormParams(extraParams);
                }
            } else {
                super.setParams(buildParams(payload, useRawJson));
            }
        } catch (BuildException e) {
            // -106 marks a build failure and -108 a signing failure; each is recorded with
            // setError and returned before the base class prepares anything.
            error = new ServiceError(-106, e.getMessage());
            setError(error);
            return error;
        } catch (SignatureException e) {
            error = new ServiceError(-108, e.getMessage());
            setError(error);
            return error;
        }
        // Reached only when the params were built, so the base preparation runs on a complete
        // request.
        return super.prepareRequest();
    }

    /**
     * signKey goes to getSignKeyChars and signKvParam is sent as sig_kv; both are read only when
     * prepareRequest builds the params.
     */
    public void setSignature(String signKey, String signKvParam) {
        this.signKey = signKey;
        this.signKvParam = signKvParam;
    }

    private static class BuildException extends Exception {
    }
}
