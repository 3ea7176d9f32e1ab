package ymst.android.sylalix;

/**
 * One entry of the museum spinner. The label is what the spinner shows.
 */
class MuseumItem {
    private final MuseumType type;
    private final String id;
    private final String label;

    MuseumItem(MuseumType type, String id, String label) {
        this.type = type;
        this.id = id;
        this.label = label;
    }

    MuseumType getType() {
        return type;
    }

    String getId() {
        return id;
    }

    @Override
    public String toString() {
        return label;
    }
}
