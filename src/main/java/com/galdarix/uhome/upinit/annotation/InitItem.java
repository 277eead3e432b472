package com.galdarix.uhome.upinit.annotation;

/**
 * InitItem，初始化配置项：one initializer named in an init config, ordered by priority, then name.
 */
public class InitItem implements Comparable<InitItem> {
    private String name;
    private String module;
    private int priority;
    private InitType type;
    /**
     * Full class name of the Initializer.
     */
    private String path;

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int compareTo(InitItem other) {
        int byPriority = Integer.compare(priority, other.priority);
        if (byPriority != 0) {
            return byPriority;
        }
        return String.valueOf(name).compareTo(String.valueOf(other.name));
    }

    @Override
    public String toString() {
        return "InitItem{name='" + name + "', module='" + module + "', priority=" + priority + ", type=" + type
                + ", path='" + path + "'}";
    }
}
