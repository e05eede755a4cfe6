package core;

import mediation.MediationConfig;

/**
 * A parsed response: a banner to show, a mediation config to run, or neither.
 */
public class AdResult extends AdResponse {

    /**
     * Both may be null, meaning there is nothing to show.
     */
    public Banner banner;
    public MediationConfig mediationConfig;
}
