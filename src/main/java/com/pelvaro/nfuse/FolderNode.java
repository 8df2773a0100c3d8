package com.pelvaro.nfuse;

import java.util.Vector;

/**
 * One folder of the application tree that AppEnumerator builds and walks.
 * folders and apps stay null until the first subfolder or application is added.
 */
class FolderNode
{
        String folderName;
        FolderNode parentFolder;
        Vector<FolderNode> folders;
        Vector<App> apps;
        int numContainedApps;
        boolean isRoot;
        boolean isFlatEnumStart;
        int currentApp;
        int currentFolder;
}
