// Stand-in for the myTarget SDK logger.
package j7;

public class w_2 {
    public static void c(String message) {
        android.util.Log.d("myTarget", String.valueOf(message));
    }
}
