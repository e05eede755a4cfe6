package s7;

/**
 * One offer of the shop: a quiz (status "free" or "paid", url of its zip) or the subscription.
 */
public class ShopItem {
    /**
     * All fields are plain strings, and a subscription entry uses the same fields.
     */
    public String quizId, rusName, category, comment, status, url;

    public ShopItem(String quizId, String rusName, String category, String comment, String status, String url) {
        this.quizId = quizId;
        this.rusName = rusName;
        this.category = category;
        this.comment = comment;
        this.status = status;
        this.url = url;
    }
}
