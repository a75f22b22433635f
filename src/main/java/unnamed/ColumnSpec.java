/*
 * Immutable column description holding a name, a min, a max and a step.
 */
package unnamed;

public final class ColumnSpec {
    public final String name;
    public final int min;
    public final int max;
    public final int step;

    /**
     * Three-argument form stores width as min and widthDP as max, and sets step to -1.
     */
    public ColumnSpec(String name, int width, int widthDP) {
        this.name = name;
        this.min = width;
        this.max = widthDP;
        this.step = -1;
    }

    public ColumnSpec(String name, int min, int max, int step) {
        this.name = name;
        this.min = min;
        this.max = max;
        this.step = step;
    }

}
