/*
 * One row of the tips list: a section header or a tip. A header row has header set; a tip row has
 * header null.
 */
package tips;

/**
 * One row of the battery tips: a section header (header set, the rest null) or a tip with its
 * level (0 a habit to keep, 1 a tip, 2 a warning), title and text.
 */
public class TipItem {
    public final String header;
    /**
     * For a header row this is unused; the adapter reads it only for tips.
     */
    public final int level;
    public final String title;
    public final String text;

    public TipItem(String header, int level, String title, String text) {
        this.header = header;
        this.level = level;
        this.title = title;
        this.text = text;
    }
}
