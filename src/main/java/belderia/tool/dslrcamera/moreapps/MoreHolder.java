package belderia.tool.dslrcamera.moreapps;

/**
 * One app offered on the exit screen: its name, its link and its icon's URL.
 */
public class MoreHolder {

    private final String name;
    private final String link;
    private final String icon;

    public MoreHolder(String name, String link, String icon) {
        this.name = name;
        this.link = link;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return link;
    }

    public String getIcon() {
        return icon;
    }
}
