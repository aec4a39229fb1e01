/*
 * Part of the backend stand-in for the app's server (used by the tests and the start): the AES
 * layer of the request format that the app's analytics.ApiClient.encodeParams writes. The app sends
 * params=<URL-safe Base64 of AES/CBC/PKCS7 (JSON of all parameters)>; its toUrlSafe maps '+', '/'
 * and '=' to '-', '_' and ','. The key and IV come from the same setting that c_game.getDE hands
 * the app ("de:<key>@<iv>", key after the first three characters), as analytics.AesCrypto reads it.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Crypto {

    private final SecretKeySpec key;
    private final IvParameterSpec iv;

    Crypto(String setting) {
        String[] parts = setting.split("@");
        this.key = new SecretKeySpec(parts[0].substring(3).getBytes(StandardCharsets.UTF_8), "AES");
        this.iv = new IvParameterSpec(parts[1].getBytes(StandardCharsets.UTF_8));
    }

    /** The JSON object inside a "params" field, or null when it does not decrypt to one. */
    JsonObject decryptParams(String field) {
        try {
            String base64 = field.replace('-', '+').replace('_', '/').replace(',', '=');
            // Android's Base64.DEFAULT breaks lines every 76 characters: the MIME decoder skips them.
            byte[] cipherText = Base64.getMimeDecoder().decode(base64);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            String json = new String(cipher.doFinal(cipherText), StandardCharsets.UTF_8);
            JsonElement parsed = JsonParser.parseString(json);
            return parsed.isJsonObject() ? parsed.getAsJsonObject() : null;
        } catch (Exception e) {
            return null;
        }
    }
}
