/*
 * Immutable config record for one topic, keyed by an Integer id held in Holder but identified by a
 * uuid. The constructor fills in a random uuid when none is given and passes the session id, rules
 * and options through CollectionUtils. equals and hashCode use only the uuid, so two configs with
 * the same id but different uuids are distinct, and configs that differ in every other field are
 * equal when their uuids match.
 */
package app.autopilot.base.data;

import android.text.TextUtils;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.autopilot.base.Holder;
import f.a.a.m.n.request.Kind;
import f.a.a.m.n.request.RequestKey;
import app.util.CollectionUtils;

public class TopicConfig extends Holder<Integer> {
    private final int priority;
    private final Double weight;
    private final Kind kind;
    private final Map<Integer, String> options;
    private final String uuid;
    private final String name;
    private final String sessionId;
    private final long timestamp;
    private final boolean needToFix;
    private final List<RequestKey> rules;
    private final String accountId;

    public TopicConfig(
            Integer id,
            String uuid,
            boolean needToFix,
            String name,
            Double weight,
            Kind kind,
            long timestamp,
            String sessionId,
            List<RequestKey> rules,
            Map<Integer, String> options,
            int priority,
            String accountId) {
        super(id);
        this.accountId = accountId;

        // An empty or null uuid gets UUID.randomUUID(), so uuid is never null and hashCode cannot
        // fail; building twice with uuid "" yields two unequal configs.
        if (!TextUtils.isEmpty(uuid)) {
            this.uuid = uuid;
        } else {
            this.uuid = UUID.randomUUID().toString();
        }

        this.weight = weight;
        this.kind = kind;
        this.priority = priority;
        this.needToFix = needToFix;
        this.name = name;
        this.timestamp = timestamp;
        // Session id, rules and options go through CollectionUtils. Every other field is kept
        // exactly as passed, so weight and kind may be null.
        this.sessionId = CollectionUtils.safeString(sessionId);
        this.rules = CollectionUtils.safeList(rules);
        this.options = CollectionUtils.safeMap(options);
    }

    public String getAccountId() {
        return accountId;
    }

    /**
     * The id is the Holder value and, being an Integer, may be null.
     */
    public Integer getId() {
        return getValue();
    }

    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public Kind getKind() {
        return kind;
    }

    public Double getWeight() {
        return weight;
    }

    public Map<Integer, String> getOptions() {
        return options;
    }

    public int getPriority() {
        return priority;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public List<RequestKey> getRules() {
        return rules;
    }

    public boolean isNeedToFix() {
        return needToFix;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (obj instanceof TopicConfig) {
            TopicConfig another = (TopicConfig) obj;
            // Id, name, priority and all other fields are ignored; for example ids 1 and 2 that
            // share uuid "u" are equal.
            return TextUtils.equals(uuid, another.uuid);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }
}
