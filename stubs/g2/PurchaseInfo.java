// Stand-in for the billing library's PurchaseInfo: the signed purchase data and its signature.
package g2;

public class PurchaseInfo {
    public String responseData;
    public String signature;

    public PurchaseInfo(String responseData, String signature) {
        this.responseData = responseData;
        this.signature = signature;
    }
}
