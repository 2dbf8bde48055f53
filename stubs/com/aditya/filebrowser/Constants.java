// Stand-in for the com.aditya.filebrowser library, which no registry serves.
package com.aditya.filebrowser;

/** Selection modes and filter options of the file browser. */
public class Constants {
    public enum SELECTION_MODES {SINGLE_SELECTION, MULTIPLE_SELECTION}

    public enum FILTER_OPTIONS {ALL, FILES, FOLDERS}
}
