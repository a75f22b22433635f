package com.velrotor.reader.model.content;

/**
 * Three headline parts, empty rather than null until a setter is called. The setters accept null.
 */
public class Titles {
    private String superTitle = "";
    private String title = "";
    private String subTitle = "";

    /**
     * Set the super title headline
     *
     * @param superTitle The super title
     */
    public void setSuperTitle(String superTitle) {
        this.superTitle = superTitle;
    }

    /**
     * Get the super title
     *
     * @return superTitle The super title
     */
    public String getSuperTitle() {
        return superTitle;
    }

    /**
     * Set the title
     *
     * @param title The title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Get the title
     *
     * @return The title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Set the subtitle
     *
     * @param subTitle The sub title
     */
    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    /**
     * Get the sub title
     *
     * @return subTitle The sub title
     */
    public String getSubTitle() {
        return subTitle;
    }

    /**
     * Each part is wrapped in single quotes; a null part prints as null.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Titles{");
        sb.append("superTitle='").append(superTitle).append("', ");
        sb.append("title='").append(title).append("', ");
        sb.append("subTitle='").append(subTitle).append("'");
        sb.append("}");
        return sb.toString();
    }
}
