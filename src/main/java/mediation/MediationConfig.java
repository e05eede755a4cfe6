package mediation;

import java.util.ArrayList;

import core.MediationNetwork;

/**
 * A mediation answer: its networks, best priority first, and how often (seconds) to refresh.
 * The constructor takes the default refreshTimeout.
 */
public class MediationConfig {

    /**
     * Order matters: index 0 is the network with the best priority.
     */
    public final ArrayList<MediationNetwork> networks = new ArrayList<>();
    public int refreshTimeout;

    public MediationConfig(int refreshTimeout) {
        this.refreshTimeout = refreshTimeout;
    }
}
