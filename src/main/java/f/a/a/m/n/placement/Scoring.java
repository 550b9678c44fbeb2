/*
 * Maps keys to Score entries and keeps a separate default score.
 */
package f.a.a.m.n.placement;

import android.text.TextUtils;

import app.util.CollectionUtils;

import java.util.Map;

/**
 * Placement的筛选条件.
 */
public final class Scoring {
    private final int defaultScore;

    private final Map<String, Score> scores;

    public Scoring(int defaultScore, Map<String, Score> scores) {
        this.defaultScore = defaultScore;
        this.scores = CollectionUtils.copyMap(scores);
    }

    /**
     * Example: with scores {"x": 5}, getScore("x") is 5 and getScore("y") or getScore("") is -1;
     * defaultScore is read only through getDefaultScore.
     */
    public int getScore(String key) {
        if (!TextUtils.isEmpty(key)) {
            Score scoreObject = scores.get(key);
            if (scoreObject != null) {
                return scoreObject.getScore();
            }
        }
        return -1;
    }

    public Map<String, Score> getScores() {
        return scores;
    }

    public int getDefaultScore() {
        return defaultScore;
    }
}
