/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS7 padding, and builds a
 * "user:password" string, all through one lazily created shared instance. The key, the IV and both
 * credential parts come from native library calls given the same built source string, and each
 * result is passed through AppsFlyerKeyResolver.resolve. The cipher, key and IV are created on
 * first use and kept in fields. Credentials stay cached until clearCredentials nulls them.
 * Ciphertext is carried as Base64 text, and a failure in either direction returns null.
 */
package analytics;

import android.util.Base64;

import com.zalmefen.connect.utils.AppsFlyerKeyResolver;
import com.zalmefen.connect.utils.CLibController;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {
    /**
     * Cached by getCredentials; null means it is fetched again on the next call.
     */
    private String username; 
    private String password;    

    /**
     * Makes getCredentials reload both parts from the native library on its next call.
     */
    void clearCredentials () {
        this.username = null;
        this.password = null;
    }
    
    private AesCrypto() {
    }
    
    private static AesCrypto instance;
    
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AesCrypto getInstance() {
        if (instance == null)
            instance = new AesCrypto();
        return instance;
    }

    // Builds the key source passed to the native library (placeholder value).
    private String buildKeySource() {
        StringBuilder sb = new StringBuilder();
        char chars[] = {'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R', '_', 'K', 'E', 'Y', '_', 'S', 'O', 'U', 'R', 'C', 'E', '_', '0', '0', '0'};
        // i/2 runs from 1 to 19, so index 0 is skipped and each character from index 1 through 19
        // is appended twice, giving 38 characters; indexes 20 and up are never read.
        for (int i = 2; i < 40; i++) {
            sb.append(chars[i/2]);
        }
        return sb.toString();
    }
    
    private Cipher cipher;
    
    private Cipher getCipher() {
        if (this.cipher == null) {
            try {
                // If the provider lacks this transformation, the exception is ignored, the field
                // stays null, and the lookup is tried again on the next call.
                this.cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            } 
            catch (NoSuchAlgorithmException | NoSuchPaddingException e) { 
            }
        }
        return this.cipher;
    }
    
    private IvParameterSpec iv;
    
    private IvParameterSpec getIv() {
        try {
            if (this.iv == null) {
                String s = this.loadSecret();
                // The IV is the UTF-8 bytes of the text between the first and second '@' of the
                // secret; CBC needs exactly 16 bytes, or init in encrypt and decrypt throws and
                // they return null.
                this.iv = new IvParameterSpec(s.split("@")[1].getBytes("UTF-8"));
            }
        } 
        catch (UnsupportedEncodingException e) {}
        return this.iv;
    }
    
    private SecretKeySpec secretKey;
    
    private SecretKeySpec getKey() {
        try {
            if (this.secretKey == null) {   

                String q = this.loadSecret();
                // The key is the text before the first '@' with its first three characters
                // dropped, as UTF-8 bytes; a part of 3 + 16 characters gives a 16-byte AES-128
                // key, and AES accepts only 16, 24 or 32 bytes.
                this.secretKey = new SecretKeySpec(q.split("@")[0].substring(3).getBytes("UTF-8"), "AES");
            }
        } 
        catch (UnsupportedEncodingException e) {}
        return this.secretKey;
    }
    
    private String loadSecret() {
        return AppsFlyerKeyResolver.resolve(CLibController.getInstance().getDE(this.buildKeySource()));
    }

    public synchronized String decrypt(String data) {
        try {
            // Mode 2 is Cipher.DECRYPT_MODE; init runs on every call because the one cipher is
            // shared with encrypt, and synchronized stops the two from interleaving on this
            // instance.
            AesCrypto.getInstance().getCipher().init(2, AesCrypto.getInstance().getKey(), AesCrypto.getInstance().getIv());
            byte crypted[] = Base64.decode(data, android.util.Base64.DEFAULT);
            byte decrypted[] = AesCrypto.getInstance().getCipher().doFinal(crypted);
            return new String(decrypted, "UTF-8");
        }
        catch (Exception e) {
            // Bad Base64, a wrong key or IV, or bad padding all end here, so callers must check
            // for null.
            return null;
        }
    }

    public synchronized String encrypt(String data) {
        try {
            // Mode 1 is Cipher.ENCRYPT_MODE, with the same key and IV that decrypt uses, so its
            // output can be read back by decrypt.
            AesCrypto.getInstance().getCipher().init(1, AesCrypto.getInstance().getKey(), AesCrypto.getInstance().getIv());
            // A null data throws here, and the catch turns that into a null result.
            byte[] bytes = data.getBytes("UTF-8");
            byte[] encrypted = AesCrypto.getInstance().getCipher().doFinal(bytes);
            return Base64.encodeToString(encrypted,android.util.Base64.DEFAULT);
        }
        catch (Exception e) {
            return null;
        }
    }
    
    public String getCredentials() {
        
        // Each part comes from its own native call and is fetched only while null, so repeated
        // calls reuse the cached values.
        if (this.username == null)
            this.username = AppsFlyerKeyResolver.resolve(CLibController.getInstance().getU(this.buildKeySource()));
        
        if (this.password == null)
            this.password = AppsFlyerKeyResolver.resolve(CLibController.getInstance().getUP(this.buildKeySource()));
        
        // Gives "username:password"; a part that is still null is printed as the text null.
        return  String.format("%s:%s", this.username, this.password);
        
        
    }
}
