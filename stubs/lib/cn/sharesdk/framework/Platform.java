package cn.sharesdk.framework;

/** Stand-in for ShareSDK's Platform: a sharing platform known by its name. */
public class Platform {
    private final String name;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
