/*
 * Wraps one int score, fixed at construction.
 */
package f.a.a.m.n.placement;

public final class Score {
    private final int score;

    public Score(String name, int score) {
        this.score = score;
    }

    public int getScore() {
        return score;
    }
}
