package unnamed;

/**
 * One entry of the web page's right menu: an icon URL (may be empty) and a title.
 */
public class RightMenuItem {
    public String iconUrl;
    public String title;
}
