/*
 * Abstract module describing one configuration: getters expose names, weights, limits, content,
 * credentials, schedule, locale and time values, and the nested Builder stages changes. A caller
 * gets a Builder from toBuilder, chains setters that each return the Builder, and finishes with
 * apply. Many getters return boxed types, so unboxing a null result throws NullPointerException.
 */
package net.vallara.autopilot.module.base.model;

import app.autopilot.base.Module;
import f.a.a.m.n.config.ConfigGroup;
import app.engine.model.NamedSet;
import app.engine.model.StringKey;

public abstract class ModuleConfig extends Module {

    public abstract String getName();

    /**
     * Boxed, matching setPriorityLevel(Integer), so the builder accepts null for the priority
     * level.
     */
    public abstract Integer getPriorityLevel();

    public abstract String getKind();

    public abstract String getPath();

    /**
     * Returned as Integer, while setWeight takes a primitive int, so the builder cannot stage a
     * null weight.
     */
    public abstract Integer getWeight();

    public abstract Integer getLimit();

    public abstract ConfigGroup getContent();

    public abstract String getSummary();

    public abstract String getNote();

    public abstract String getOrigin();

    /**
     * Abstract chainable builder returned by toBuilder; every setter returns Builder, so one
     * expression can stage many values before apply.
     */
    public abstract static class Builder {
        public abstract Builder setName(String name);

        public abstract Builder setPriorityLevel(Integer priorityLevel);

        public abstract Builder setKind(String kind);

        public abstract Builder setPath(String path);

        public abstract Builder setWeight(int weight);

        /**
         * Takes int, so a limit staged here is never null even though getLimit returns Integer.
         */
        public abstract Builder setLimit(int limit);

        public abstract Builder setContent(ConfigGroup entity);

        public abstract Builder setSummary(String summary);

        public abstract Builder setNote(String note);

        public abstract Builder setOrigin(String origin);

        public abstract Builder setSchedule(NamedSet schedule);

        public abstract Builder setLevel(Integer level);

        public abstract Builder setTitle(String title);

        public abstract Builder setDescription(String description);

        public abstract Builder setCategory(String category);

        public abstract Builder setLabel(String label);

        public abstract Builder setScore(Double score);

        public abstract Builder setToken(String token);

        public abstract Builder setUrl(String url);

        public abstract Builder setPriority(int priority);

        public abstract Builder setDuration(long duration);

        public abstract Builder setTag(String tag);

        public abstract Builder setFormat(String format);

        public abstract Builder setPlacement(String id);

        public abstract Builder setWidth(int width);

        public abstract Builder setHeight(int height);

        public abstract Builder setTtl(int ttl);

        /**
         * Takes a boxed Long, unlike the primitive setDuration and setCreateTime, so null can be
         * passed.
         */
        public abstract Builder setExpireTime(Long time);

        public abstract Builder setSource(String source);

        public abstract Builder setSlots(int slots);

        public abstract Builder setMimeType(String mimeType);

        public abstract Builder setAppKey(String appKey);

        public abstract Builder setAppSecret(String appSecret);

        public abstract Builder setChannel(String channel);

        public abstract Builder setDeviceId(String id);

        public abstract Builder setVersion(int version);

        public abstract Builder setRank(int rank);

        public abstract Builder setCreateTime(long createTime);

        public abstract Builder setLocale(String locale);

        public abstract Builder setPolicy(StringKey policy);

        /**
         * Stores what the setters staged. Returns void, so calling it ends a setter chain.
         */
        public abstract void apply();

        public abstract Builder setInterval(long reportInterval);

        public abstract Builder setRetryLimit(int retryLimit);

        /**
         * Takes a primitive long while getTimeout returns Long, so a timeout staged here is never
         * null.
         */
        public abstract Builder setTimeout(long timeout);

        /**
         * Primitive boolean here, but isSandbox returns Boolean, so unboxing that result without a
         * null check can throw NullPointerException.
         */
        public abstract Builder setSandbox(boolean isSandbox);

        public abstract Builder setCountry(String country);

        public abstract Builder setPackageName(String packageName);

        public abstract Builder setRegion(String region);

    }

    public abstract boolean isEnabled();

    public abstract String getAppKey();

    public abstract String getAppSecret();

    public abstract String getChannel();

    public abstract String getDeviceId();

    /**
     * Entry point for changing a config; the returned Builder stages values that apply then
     * stores.
     */
    public abstract Builder toBuilder();

    public abstract Integer getVersion();

    public abstract boolean isDebug();

    public abstract StringKey getPolicy();

    public abstract Long getCreateTime();

    public abstract Long getUpdateTime();

    public abstract String getLocale();

    public abstract String getRegion();

    public abstract Boolean isSandbox();

    public abstract String getCountry();

    public abstract String getPackageName();

    public abstract String getSdkVersion();

    public abstract NamedSet getSchedule();

    public abstract Integer getLevel();

    public abstract String getLabel();

    public abstract Long getExpireTime();

    public abstract Long getTimeout();
}
