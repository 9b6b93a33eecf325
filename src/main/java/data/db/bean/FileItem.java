/*
 * Holds one stored row, with a getter and setter per field. FileDatabase copies the persisted
 * fields in and out through these accessors. Gson serializes whole FileItem arrays into a parent's
 * children text, so these objects also appear nested inside other rows.
 */
package data.db.bean;

/** A stored file or folder (a row of the files table); children and images hold JSON lists. */
public class FileItem {
    /**
     * Stays 0 until FileDatabase.insert writes the generated row id here.
     */
    private int id;
    private String name;
    private int type;
    private String typeName;
    /**
     * The field is named folder, but Kotlin callers see it as the isFolder property through
     * isFolder() and setFolder().
     */
    private boolean folder;
    private int level;
    /**
     * children holds a JSON array of FileItem, and images holds a JSON array of page file paths.
     * Callers decode both with Gson.
     */
    private String children;
    private String images;
    private long time;
    private long updateTime;
    private String label;
    /**
     * selected and disabled are transient, so Gson skips them when nesting items, and FileDatabase
     * never stores them. They only carry list UI state.
     */
    private transient boolean selected;
    private transient boolean disabled;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getTypeName() { return typeName; }
    public void setTypeName(String typeName) { this.typeName = typeName; }
    public boolean isFolder() { return folder; }
    public void setFolder(boolean folder) { this.folder = folder; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public String getChildren() { return children; }
    public void setChildren(String children) { this.children = children; }
    public String getImages() { return images; }
    public void setImages(String images) { this.images = images; }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
    public long getUpdateTime() { return updateTime; }
    public void setUpdateTime(long updateTime) { this.updateTime = updateTime; }
    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
    public boolean isDisabled() { return disabled; }
    public void setDisabled(boolean disabled) { this.disabled = disabled; }
}
