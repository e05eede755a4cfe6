package com.my.target;

/**
 * The loader's state that a parsed response sets: useMs is the response's "sdk_ms" flag, kept
 * on both the loader and its callback.
 */
public class AdLoader {

    /**
     * False until a parsed response sets it.
     */
    public boolean useMs;

    /** The caller's side of a load. */
    public static class AdLoaderCallback {
        /**
         * Set together with the loader's flag.
         */
        public boolean useMs;
    }
}
