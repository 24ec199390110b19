package sh.lilith.lilithforum.common.web;

/**
 * The forum screen's orientation, which a page may switch (ActivityInfo screen orientations).
 */
public interface IOrientation {
    int getCurrentOrientation();

    void setForumOrientation(int orientation);
}
