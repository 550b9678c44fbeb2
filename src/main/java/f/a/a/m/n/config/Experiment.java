package f.a.a.m.n.config;

import f.a.a.m.n.placement.Placement;
import app.util.CollectionUtils;

import java.util.List;

/**
 * One experiment: ap uid, device id, an optional timestamp, targeting, and placements.
 */
public final class Experiment {
    private final String apUid;
    /**
     * Boxed Long, so an absent timestamp stays null rather than 0.
     */
    private final Long timestamp;
    private final String deviceId;
    private final Targeting targeting;
    private final List<Placement> placements;

    public Experiment(Long timestamp, Targeting targeting, List<Placement> placements, String apUid, String deviceId) {
        this.timestamp = timestamp;
        this.targeting = targeting;
        this.placements = CollectionUtils.copyList(placements);
        this.apUid = apUid;
        this.deviceId = deviceId;

    }

    public String getApUid() {
        return apUid;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Targeting getTargeting() {
        return targeting;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public List<Placement> getPlacements() {
        return placements;
    }
}
