// Stand-in for the billing library's TransactionDetails: wraps one PurchaseInfo.
package g2;

public class TransactionDetails {
    public PurchaseInfo purchaseInfo;

    public TransactionDetails(PurchaseInfo info) { this.purchaseInfo = info; }
}
