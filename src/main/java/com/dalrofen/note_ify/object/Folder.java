package com.dalrofen.note_ify.object;

/**
 * A folder document under Users/{uid}/Main. folderDate holds the folder's colour name.
 * The setters are for Firestore's toObject.
 */
public class Folder {
    private String folder;
    private String folderDate;

    public Folder() {}

    public Folder(String folder, String folderDate) {
        this.folder = folder;
        this.folderDate = folderDate;
    }

    public String getFolder() {
        return folder;
    }
    public String getFolderDate() {
        return folderDate;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }
    public void setFolderDate(String folderDate) {
        this.folderDate = folderDate;
    }
}
