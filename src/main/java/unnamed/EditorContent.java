package unnamed;

/** The main editor content the activity shows between sub-tools. */
public interface EditorContent {
}
