package core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The statistics of an ad, banner or config, kept by type ("impression", "click", "start", ...),
 * plus the VAST extensions a wrapper passes down its chain.
 */
public class StatHolder {

    public final ArrayList<VastExtension> extensions = new ArrayList<>();
    /** The media duration set by setTiming(float, float), -1 while unknown. */
    public float duration = -1;

    /**
     * A LinkedHashMap keeps the types in the order they were first added. Each list keeps
     * insertion order, and duplicates are kept.
     */
    private final LinkedHashMap<String, ArrayList<AdStatistic>> statistics = new LinkedHashMap<>();

    public void addStatistic(AdStatistic statistic) {
        ArrayList<AdStatistic> list = statistics.get(statistic.type);
        if (list == null) {
            list = new ArrayList<>();
            statistics.put(statistic.type, list);
        }
        list.add(statistic);
    }

    public void addStatistics(Collection<AdStatistic> list) {
        for (AdStatistic statistic : list) {
            addStatistic(statistic);
        }
    }

    public List<AdStatistic> getStatistics(String type) {
        ArrayList<AdStatistic> list = statistics.get(type);
        // For an unknown type this returns a new list that is not stored, so adding to it does not
        // change the holder. For a known type the stored list itself is returned.
        return list != null ? list : new ArrayList<AdStatistic>();
    }

    /**
     * Adds copies of the other holder's statistics, with relative ones resolved against the given
     * duration. The copies keep the source unchanged, so ads of different durations each get
     * their own times. A duration of zero or less leaves relative statistics unresolved.
     */
    public void setTiming(StatHolder from, float duration) {
        for (ArrayList<AdStatistic> list : from.statistics.values()) {
            for (AdStatistic s : list) {
                // Working on a copy leaves the source holder's values untouched, so the same
                // source can be timed against other durations.
                AdStatistic copy = new AdStatistic(s.type, s.url);
                copy.value = s.value;
                copy.percent = s.percent;
                // Copies resolve from time zero, with no offset.
                resolve(copy, duration, 0);
                addStatistic(copy);
            }
        }
    }

    /**
     * Sets this holder's media duration and resolves its relative statistics to offset plus their
     * share of that duration.
     */
    public void setTiming(float duration, float offset) {
        // The duration is stored even when it is zero or less. In that case relative statistics
        // are left as they are.
        this.duration = duration;
        for (ArrayList<AdStatistic> list : statistics.values()) {
            for (AdStatistic s : list) {
                // Values are resolved in place. The percent is kept, so a later call recomputes
                // them. For example, a percent of 25, a duration of 40 and an offset of 5 give 15.
                resolve(s, duration, offset);
            }
        }
    }

    private static void resolve(AdStatistic s, float duration, float offset) {
        // Statistics with a percent of -1 are fixed-time statistics and keep their value.
        if (s.percent >= 0 && duration > 0) {
            s.value = offset + duration * s.percent / 100f;
        }
    }
}
