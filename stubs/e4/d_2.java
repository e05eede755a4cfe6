// Stand-in for the AdMob ad request (AdRequest) and its builder.
package e4;

public class d_2 {
    public d_2(a_2 builder) {}

    // the request builder
    public static class a_2 {}
}
