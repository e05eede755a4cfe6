// Stand-in for one purchase: product id + its PurchaseInfo.
package billing;

import g2.PurchaseInfo;

public class PurchaseDetails {
    public String productId;
    public PurchaseInfo purchaseInfo;

    public PurchaseDetails(String productId, PurchaseInfo purchaseInfo) {
        this.productId = productId;
        this.purchaseInfo = purchaseInfo;
    }
}
