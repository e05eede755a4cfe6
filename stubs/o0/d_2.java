// Stand-in for the billing library's purchase signature check: really verifies SHA1withRSA.
package o0;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

public class d_2 {
    public static boolean h(String productId, String base64PublicKey, String signedData, String signature) {
        if (isEmpty(base64PublicKey) || isEmpty(signedData) || isEmpty(signature)) return false;
        try {
            byte[] keyBytes = Base64.getDecoder().decode(base64PublicKey.replaceAll("\\s", ""));
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initVerify(key);
            s.update(signedData.getBytes(StandardCharsets.UTF_8));
            return s.verify(Base64.getDecoder().decode(signature.replaceAll("\\s", "")));
        } catch (Exception e) { // bad key, bad Base64, bad signature
            return false;
        }
    }

    static boolean isEmpty(String s) { return s == null || s.isEmpty(); }
}
