/*
 * Scans the placements in the stored config for values that name a file in the app's assets
 * folder, and checks that each file opens and, when the config gives a checksum, that the computed
 * checksum matches. run takes the config from the shared ValueProvider and passes each placement
 * to checkTopicResources. That method passes each attribute to checkValueResources, which hands
 * every ResourceValue, direct or held by a MembersValue member, to checkAssetResource. Problems
 * are reported through Logger.wtf, and the scan stops at the first bad file. Nothing is checked
 * unless the PlaybackState service is present and ready.
 */
package net.vallara.autopilot.core.topic.init;

import android.content.Context;
import android.text.TextUtils;

import app.autopilot.base.ModuleProvider;

import app.util.Logger;

import f.a.a.m.n.config.ConfigResponse;
import app.autopilot.sdk.base.data.placement.Placement;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import net.vallara.autopilot.base.data.topic.x.Member;
import net.vallara.autopilot.base.data.topic.x.MembersValue;
import net.vallara.autopilot.base.data.topic.x.ResourceType;
import net.vallara.autopilot.base.data.topic.x.ResourceValue;
import net.vallara.autopilot.base.data.topic.x.TopicData;
import app.util.CollectionUtils;
import net.vallara.autopilot.core.util.FileChecksum;
import net.vallara.autopilot.module.base.framework.result.rule.ResultListener;
import net.vallara.autopilot.module.base.playback.PlaybackState;
import net.vallara.autopilot.module.base.provider.ActionHandler;

final class AssetResourceChecker extends ActionHandler {

    /**
     * Used only to reach the AssetManager that opens the named files.
     */
    private final Context appContext;

    AssetResourceChecker(final Context context, ModuleProvider cachedConfig) {
        super(cachedConfig);
        this.appContext = context;
    }

    // Returns true when the asset file is missing or its checksum does not match the config.
    private boolean checkAssetResource(String placementKey, ResourceValue resourceValue) {
        // Values that are not ASSET resources are not this checker's concern, so they count as
        // fine.
        if (resourceValue.getType() != ResourceType.ASSET) {
            return false;
        }
        String fileName = resourceValue.getValue();
        // The alias carries the expected checksum; an empty alias means only the file's presence
        // is checked.
        String checksum = resourceValue.getAlias();
        // An empty file name is treated as nothing to check, not as a missing file.
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }

        InputStream in = null;
        try {
            in = appContext.getAssets().open(fileName);

            // check checksum only if checksum is not empty
            if (!TextUtils.isEmpty(checksum)) {
                // The checksum is read from the stream that was just opened, so the file is opened
                // once for both the existence check and the checksum check.
                String assetChecksum = FileChecksum.computeChecksum(in);
                // TextUtils.equals tolerates null, so a null computed checksum against a non-empty
                // configured one counts as a mismatch.
                if (!TextUtils.equals(assetChecksum, checksum)) {
                    Logger.wtf("err : the checksum of file in assets folder does not match the checksum in config," +
                            " topicID:'%s' fileName:'%s'", placementKey, fileName);
                    return true;
                }
            }
            // The finally block below still closes the stream when this return is taken.
            return false;
        } catch (IOException e) {
            // Reached when the asset cannot be opened; control then falls through to the final
            // return true.
            Logger.wtf("err :  file is not found in assets folder," +
                    " topicID:'%s' fileName:'%s'", placementKey, fileName);
        } finally {
            // The stream stays null when open threw, so there is nothing to close in that case.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Only the IOException path reaches this line; every other path has already returned.
        return true;
    }

    /**
     * Returns true as soon as any attribute of the placement holds a failing asset; a placement
     * with no attributes passes.
     */
    private boolean checkTopicResources(Placement placement) {
        String key = placement.getKey();
        List<TopicData<?>> allAttrs = placement.getAttributes();
        if (CollectionUtils.isEmpty(allAttrs)) {
            return false;
        }
        for (TopicData<?> attr : allAttrs) {
            if (checkValueResources(key, attr)) {
                return true;
            }
        }
        return false;
    }

    private boolean checkValueResources(String key, TopicData<?> attr) {
        if (attr.getValues().size() <= 0) {
            return false;
        }
        for (Object obj : attr.getValues().getItems()) {
            if (obj instanceof ResourceValue) {
                ResourceValue resourceValue = (ResourceValue) obj;
                if (checkAssetResource(key, resourceValue)) {
                    return true;
                }
            } else if (obj instanceof MembersValue) {
                // Inside a MembersValue only members whose value is a ResourceValue are checked;
                // members with other value types are skipped.
                Map<String, Member> memberMap = ((MembersValue) obj).getMembers();
                for (Member member : memberMap.values()) {
                    if (!(member.getValue() instanceof ResourceValue)) {
                        continue;
                    }

                    ResourceValue resourceValue = (ResourceValue) member.getValue();
                    if (checkAssetResource(key, resourceValue)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void run(final ValueProvider valueProvider, final ResultListener resultListener) {
        PlaybackState state = context.getService(PlaybackState.class);
        // The whole scan is skipped until playback state exists and reports ready.
        if (state == null || !state.isReady()) {
            return;
        }

        ConfigResponse configResponse = valueProvider.get();
        if (configResponse == null) {
            return;
        }
        List<Placement> validPlacements = configResponse.getRules();
        if (validPlacements.isEmpty()) {
            return;
        }

        for (Placement placement : validPlacements) {
            // Stops at the first placement with a bad asset, so later placements are not scanned
            // and each run logs at most one problem.
            if (checkTopicResources(placement)) {
                return;
            }
        }
    }
}
