/*
 * An immutable pair of a title and an int icon value, both set in the constructor.
 */
package co.in.telvotia.app.olx.model;

public class MenuItem {
    private String title;
    private int Icon;

    public MenuItem(String title, int Icon) {
        this.title = title;
        this.Icon = Icon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return Icon;
    }
}
