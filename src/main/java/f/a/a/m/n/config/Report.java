/*
 * Holds a report: an overall score, named groups of items, and a flat list of weighted items.
 * Fields are not final and have only getters, so any of them reads as null if never set.
 */
package f.a.a.m.n.config;

import java.util.List;

public final class Report {

    /**
     * Boxed Double, so a missing score is null rather than 0.0.
     */
    private Double score;

    private List<ReportGroup> groups;

    private List<ReportItem> items;

    public Double getScore() {
        return score;
    }

    public List<ReportGroup> getGroups() {
        return groups;
    }

    public List<ReportItem> getItems() {
        return items;
    }

    public static final class ReportItem {
        private String name;
        private Double weight;

        public String getName() {
            return name;
        }

        public Double getWeight() {
            return weight;
        }
    }

    public static final class ReportGroup {
        private String name;
        private List<ReportItem> items;

        public List<ReportItem> getItems() {
            return items;
        }

        public String getName() {
            return name;
        }
    }
}
