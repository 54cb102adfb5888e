/*
 * Turns a signed purchase into a stored unlock and checks for that unlock later.
 * verifyAndStoreLicense parses the Base64 X.509 RSA key and verifies a SHA1withRSA signature over
 * the signed data. On success it writes a token built from the device's ANDROID_ID into the
 * zsysconf2 preferences under pxdepth. getIconSize rebuilds the token and compares it with the
 * stored one, returning "8x8" on a match and "16x16" otherwise; MxConfigureActivity reads that as
 * unlocked or locked. Both sides must build the token through buildDeviceToken so that they stay
 * comparable.
 */
package com.cytania.mxclock;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.cytania.mxclock.billing.Base64;
import com.cytania.mxclock.billing.Base64DecoderException;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * helper class for application license operations
 */
public class LicenseUtil {
	
	/**
	 * builds a device-bound token from parts of the Android ID
	 *
	 * @param context - application context
	 * @return token string
	 */
	protected static String buildDeviceToken(Context context)
	{
		// Stays empty if reading the ID throws, which then produces the short token.
		String did = "";
		
		try
		{
			did = Settings.Secure.getString(context.getContentResolver(), 
					Settings.Secure.ANDROID_ID);
		}
		catch (Exception e)
		{
			// hope it doesn't happen but not writing anything here using Log
		}
		
		// Example: an ID "0123456789abcdef" contributes characters 8-9, 5-6 and 2-3 in that order,
		// giving "1d893f56230c"; a null ID or one of 10 characters or fewer gives just "1d0c".
		String ident = "1d";
		
		// parts of the id are only used when it is long enough
		if (did != null && did.length() > 10) {
			ident += did.substring(8, 10);
			
			ident += "3f";
			
			ident += did.substring(5, 7);
			ident += did.substring(2, 4);
		}
		
		ident += "0c";
		
		return ident;
	}
	
	
    /** Decodes a Base64-encoded X.509 public key.
     * @param encodedPublicKey Base64-encoded public key
     */
    protected static PublicKey parsePublicKey(
            String encodedPublicKey) {

        // A bad Base64 string or key spec becomes IllegalArgumentException and a missing RSA
        // factory becomes RuntimeException, so callers see only unchecked exceptions.
        try {
            byte[] decodedKey = Base64.decode(encodedPublicKey);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            throw new IllegalArgumentException(e);
        } catch (Base64DecoderException e) {
            throw new IllegalArgumentException(e);
        }
    }
    
    /**
     * Verifies the signed data and, when it is valid, stores the device token
     * @return whether the signature was valid and the token stored
     */
    public static boolean verifyAndStoreLicense(Context context, String base64PublicKey, 
    		String signedData, String signature)
    {
		boolean verifiedAndProtected = false;
		// Null data or an empty signature returns false without parsing the key or touching the
		// preferences.
		if (signedData != null && !TextUtils.isEmpty(signature))
		{
            // A malformed key makes parsePublicKey throw instead of returning, so this method can
            // throw too.
            PublicKey key = parsePublicKey(base64PublicKey);
			if (verifySignature(key, signedData, signature))
			{
				// remember the unlock as a device-bound token
				SharedPreferences zprefs = context.getSharedPreferences("zsysconf2", 0);
				// commit writes synchronously, so the token is stored before true is returned;
				// MxConfigureActivity picks it up on its next onResume.
				zprefs.edit().putString("pxdepth", buildDeviceToken(context)).commit();
				
				verifiedAndProtected = true;
			}
		}
    	
		return verifiedAndProtected;
    }
    
	protected static String KEY_FACTORY_ALGORITHM = "RSA";
	
	protected static String SIGNATURE_ALGORITHM = "SHA1withRSA";
	
    /**
     * Verifies that the Base64 signature matches the data for the given public key.
     *
     * @param publicKey public key to verify with
     * @param data signed data
     * @param signature Base64-encoded signature
     * @return true if the data and signature match
     */
    protected static boolean verifySignature(PublicKey publicKey, String data, String signature){
        try {
            Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(publicKey);
            // getBytes uses the platform default charset, so the signature is checked against the
            // data's bytes in that encoding.
            sig.update(data.getBytes());
			
            if (!sig.verify(Base64.decode(signature)))
			{
                return false;
			}
			
            return true;
        }
		catch (Exception e)
		{
            // assume bad signature on any thrown exception
        }
		
        // Reached when any step throws, for example on an undecodable signature or an unusable
        // key.
        return false;
    }
    
	/**
	 * The configure activity only compares this result with "8x8"; any other value means locked.
	 */
	public static String getIconSize(Context context) 
	{
		String iconSize = "16x16";
		
		String freshToken = buildDeviceToken(context);
		SharedPreferences zprefs = context.getSharedPreferences("zsysconf2", 0);

		// The default "24x24" can never equal a built token, which always starts with "1d", so a
		// missing entry always reads as locked.
		String privToken = zprefs.getString("pxdepth", "24x24");
		
		if (freshToken.equals(privToken))
		{
			iconSize = "8x8";
		}
		
		return iconSize;
	}
	
}
